/*
 * Locates one picture inside tabbed picture arrays by its url, the tab it belongs to, its position
 * in that tab's array, and that array's size.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarListItemBean implements Serializable {
    private String picUrl;//图片url
    private int tabIndex;//图片所在标签序数
    /**
     * Nothing checks this index against currArraySize. For an array of size 5, the valid positions
     * are 0 to 4, since Java arrays start at 0.
     */
    private int currArrayIndex;//图片在数组中的的序数
    private int currArraySize;//当前数组大小

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getCurrArrayIndex() {
        return currArrayIndex;
    }

    public void setCurrArrayIndex(int currArrayIndex) {
        this.currArrayIndex = currArrayIndex;
    }

    public int getCurrArraySize() {
        return currArraySize;
    }

    public void setCurrArraySize(int currArraySize) {
        this.currArraySize = currArraySize;
    }
}
