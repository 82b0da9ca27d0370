/*
 * Holds one guide article's title, image URL and link URL. There are no setters, so the private
 * fields can be filled only from outside, by reflection or deserialization.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Guide article of GetSelectPageInfo (GuideArticles).
 */
public class CarGuideArticlesBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Title;
    private String ImgUrl;
    private String LinkUrl;

    public String getTitle() {
        return Title;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }
}
