/*
 * Holds one exterior colour option as plain strings: an id and display name, an RGB value, an
 * interior colour and two stock fields. Each getter returns its field unchanged and each setter
 * overwrites it, with no parsing or checks, so null or empty values pass straight through.
 */
package com.mivanix.maiche.bean;

/**
 * 外观颜色
 * @ClassName FBColorBean
 */
public class FBColorBean {

    private String ColorId;

    private String ColorName;

    private String RGB;

    private String InteriorColor;

    /**
     * The stock count is text, so callers must parse it before doing any arithmetic.
     */
    private String StockNum;

    private String StockId;

    public String getColorId() {
        return ColorId;
    }

    public void setColorId(String colorId) {
        ColorId = colorId;
    }

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    public String getRGB() {
        return RGB;
    }

    public void setRGB(String rGB) {
        RGB = rGB;
    }

    public String getInteriorColor() {
        return InteriorColor;
    }

    public void setInteriorColor(String interiorColor) {
        InteriorColor = interiorColor;
    }

    public String getStockNum() {
        return StockNum;
    }

    public void setStockNum(String stockNum) {
        StockNum = stockNum;
    }

    public String getStockId() {
        return StockId;
    }

    public void setStockId(String stockId) {
        StockId = stockId;
    }
}
