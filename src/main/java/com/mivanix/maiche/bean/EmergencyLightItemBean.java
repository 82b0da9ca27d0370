/*
 * Read-only holder of one warning light's id, title, content and image URL, all as text.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Dashboard warning light of EmergencyLightList.
 */
public class EmergencyLightItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String Title;
    private String Content;
    /**
     * Passed to BitmapHelp.display by EmergencyLightAdapter to load the cell image.
     */
    private String ImageUrl;

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
