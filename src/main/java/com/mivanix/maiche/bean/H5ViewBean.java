/*
 * Pairs a title with a link URL for one entry; both strings are stored and returned unchanged, and
 * either may be null.
 */
package com.mivanix.maiche.bean;

/**
 * 查询中心
 * 保险、上险、贷款、代办等
 */
public class H5ViewBean {

    private String Title;
    private String LinkUrl;

    public void setTitle(String title) {
        Title = title;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getTitle() {
        return Title;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }
}
