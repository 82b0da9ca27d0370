package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Shortcut tool of the choose-car page, GetSelectPageInfo ShortcutMenu. NeedLogin is "1" when
 * the link needs a signed-in user.
 */
public class CarShortCutMenuBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Title;
    private String ImageUrl;
    private String LinkUrl;
    private String FontColor;
    private String NeedLogin;

    public String getTitle() {
        return Title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public String getFontColor() {
        return FontColor;
    }

    public String getNeedLogin() {
        return NeedLogin;
    }
}
