/*
 * Groups an array of image strings under one picture type string, and implements Serializable so
 * Java serialization can write the whole object.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarPicItemBean implements Serializable {
    /**
     * Keeping this fixed value unchanged lets data written by Java serialization be read back.
     */
    private static final long serialVersionUID = 3818245717433471405L;
    private String[] Images;
    private String PicType;
    public String getPicType() {
        return PicType;
    }

    public void setPicType(String picType) {
        this.PicType = picType;
    }

    public String[] getImages() {
        return Images;
    }

    public void setImages(String[] Images) {
        this.Images = Images;
    }
}
