/*
 * Holds one brand's name, icon and phone as strings, the element type of BrandSaleBean's list.
 * Setters store values unchanged and getters return them, null until set.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class BrandSaleItemBean implements Serializable {
    private String BrandName;
    private String BrandIcon;
    private String BrandPhone;


    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public void setBrandIcon(String BrandIcon) {
        this.BrandIcon = BrandIcon;
    }

    public void setBrandPhone(String BrandPhone) {
        this.BrandPhone = BrandPhone;
    }

    public String getBrandName() {
        return this.BrandName;
    }

    public String getBrandIcon() {
        return this.BrandIcon;
    }

    public String getBrandPhone() {
        return this.BrandPhone;
    }


}
