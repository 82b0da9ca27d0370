/*
 * Holds one interior colour entry as a single Serializable name string, which its note shows can
 * list several colours joined by commas.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 内饰颜色
 * @ClassName InnerColorBean
 */
public class InnerColorBean implements Serializable {

    private static final long serialVersionUID = -886081296226406675L;
    //"ColorName": "黑色, 棕色"
    private String ColorName;

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }
}
