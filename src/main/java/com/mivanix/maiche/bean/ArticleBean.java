/*
 * Holds one article's content, link, picture list and read count as strings. Its standard
 * Serializable support lets instances be written and read whole.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class ArticleBean implements Serializable {
    private static final long serialVersionUID = 7566786998142986966L;

    private String Content;
    private String LinkUrl;
    /**
     * The array is stored and returned by reference, so changes made through either the getter or
     * the setter argument show up in the bean.
     */
    private String[] Pictures;
    /**
     * Has only a getter and no constructor sets it, so it stays null unless filled by
     * deserialisation or reflection.
     */
    private String ReadCounts;

    public String getReadCounts() {
        return ReadCounts;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String[] getPictures() {
        return Pictures;
    }

    public void setPictures(String[] pictures) {
        Pictures = pictures;
    }

}
