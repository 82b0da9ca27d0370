/*
 * Holds a buying-guide entry's text and link. With no setters or constructor, both stay null
 * unless filled by deserialisation or reflection.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 用车导购
 */

public class CarBuyNewsBean implements Serializable {
    private String Text;
    private String Link;

    public String getText() {
        return Text;
    }

    public String getLink() {
        return Link;
    }

}
