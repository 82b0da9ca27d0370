/*
 * Serializable holder of one banner's image URL and the link it opens, with a getter and a setter
 * for each.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Banner of the discover page (ActivityList).
 */
public class DiscoverBannerItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null or empty URL is stored as given; nothing here checks it.
     */
    private String ImageUrl;
    private String LinkUrl;

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }
}
