/*
 * Holds one knowledge article as plain strings: title, summary, image and link addresses, and a
 * publish time. Each value is copied in and out by getters and setters without parsing.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Car-use knowledge article of KnowledgeList. PublishTime is text.
 */
public class KnowledgeItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Title;
    private String Summary;
    /**
     * The image and link addresses are not checked, so an empty or null value passes through
     * unchanged.
     */
    private String ImageUrl;
    private String LinkUrl;
    private String PublishTime;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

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

    public String getPublishTime() {
        return PublishTime;
    }

    public void setPublishTime(String publishTime) {
        PublishTime = publishTime;
    }
}
