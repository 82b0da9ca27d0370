package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * A chosen gift, sent as JSON (Gifts) when a flash-buy order is created.
 */
public class GiftsPostBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String Type;

    public GiftsPostBean(String id, String type) {
        Id = id;
        Type = type;
    }

    public String getId() {
        return Id;
    }

    public String getType() {
        return Type;
    }
}
