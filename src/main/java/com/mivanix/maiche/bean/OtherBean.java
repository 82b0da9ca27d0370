package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Answer of GiveCoupon: the text to show.
 */
public class OtherBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Success;

    public String getSuccess() {
        return Success;
    }
}
