/*
 * Holds one favourite series: the favourite record id, series id, display name, photo address and
 * reference price, each a private string with only a getter.
 */
package com.mivanix.maiche.bean.response;

import java.io.Serializable;

/**
 * A favourite car series of MyFavorites.
 */
public class MyFavoriteBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String SerialId;
    private String SerialShowName;
    private String SerialPhoto;
    /**
     * The price stays text; formatting it, for example with Tool.getDouble, is left to the caller.
     */
    private String CarReferPrice;

    public String getId() {
        return Id;
    }

    public String getSerialId() {
        return SerialId;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    public String getCarReferPrice() {
        return CarReferPrice;
    }
}
