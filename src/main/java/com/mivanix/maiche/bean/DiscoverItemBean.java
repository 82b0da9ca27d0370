/*
 * Read-only holder of one entry's title, image URL, link URL and time, all as text.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Entry of the old discover list.
 */
public class DiscoverItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Title;
    private String ImageUrl;
    private String LinkUrl;
    /**
     * Text, not a date, so ordering entries by time requires parsing it first.
     */
    private String DiscoverTime;

    public String getTitle() {
        return Title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getDiscoverTime() {
        return DiscoverTime;
    }
}
