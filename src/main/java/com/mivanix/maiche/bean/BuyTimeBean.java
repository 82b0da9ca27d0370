package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * One planned-purchase-time option of GetCreateOrderInfo (BuyTimes). Day is sent back as SellTime.
 */
public class BuyTimeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Title;
    private String Day;

    public String getTitle() {
        return Title;
    }

    public String getDay() {
        return Day;
    }
}
