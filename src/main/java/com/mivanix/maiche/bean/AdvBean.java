/*
 * Plain serializable holder for one advert: the image's URL and local path, the link it opens, and
 * its Repeat and LastShowTime values. Every field is a String with a paired getter and setter.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Advert from GetAd / GetBuyingUserCount, stored in table ADV. Field names are the JSON keys.
 */
public class AdvBean implements Serializable {

    /**
     * A fixed version id, so stored instances still deserialize after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String Id;
    private String ImageUrl;
    /**
     * Kept separately from ImageUrl; nothing in the class derives one from the other.
     */
    private String ImagePath;
    private String LinkUrl;
    /**
     * Repeat and LastShowTime are plain text; any parsing into numbers or times is left to
     * callers.
     */
    private String Repeat;
    private String LastShowTime;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public String getLastShowTime() {
        return LastShowTime;
    }

    public void setLastShowTime(String lastShowTime) {
        LastShowTime = lastShowTime;
    }
}
