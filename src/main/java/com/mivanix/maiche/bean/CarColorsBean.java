/*
 * Holds one car colour's id, RGB value, name and picture as strings, each stored and returned
 * unchanged.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class CarColorsBean implements Serializable {

    private static final long serialVersionUID = 9125048033474331550L;

    private String ColorId;
    /**
     * Kept as text in whatever form it was set; nothing here parses or checks it as a colour
     * value.
     */
    private String RGB;
    private String ColorName;
    private String ColorPic;

    public String getColorId() {
        return ColorId;
    }

    public void setColorId(String colorId) {
        ColorId = colorId;
    }

    public String getRGB() {
        return RGB;
    }

    public void setRGB(String rGB) {
        RGB = rGB;
    }

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    public String getColorPic() {
        return ColorPic;
    }

    public void setColorPic(String colorPic) {
        ColorPic = colorPic;
    }

}
