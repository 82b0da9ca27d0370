package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Background image of the choose-car page, GetSelectPageInfo BGinfo. Width and Height are text.
 */
public class CarHomePageBgBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ImageUrl;
    private String LinkUrl;
    private String Width;
    private String Height;

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getWidth() {
        return Width;
    }

    public String getHeight() {
        return Height;
    }
}
