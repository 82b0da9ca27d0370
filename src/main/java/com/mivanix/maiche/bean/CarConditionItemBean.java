package com.mivanix.maiche.bean;

/**
 * Holds one selectable filter condition: id, name text, image url, an int data type and three
 * boolean flags. Unlike most of the other beans it does not implement Serializable.
 */
public class CarConditionItemBean {
    private String Id;
    private String Name_txt;
    private String Imgurl;
    /**
     * A primitive int, so a fresh item reports 0 here rather than an unset value.
     */
    private int DataType;
    private boolean IsSelected; // 默认不选择
    /**
     * Both flags start true, unlike IsSelected, so they read true until explicitly set to false.
     */
    private boolean mShowBorder = true;
    private boolean mSelector = true;

    public void setId(String id) {
        this.Id = id;
    }

    public void setName_txt(String name) {
        this.Name_txt = name;
    }

    public void setImgurl(String url) {
        this.Imgurl = url;
    }

    public void setDataType(int type) {
        this.DataType = type;
    }

    public String getId() {
        return this.Id;
    }

    public String getName_txt() {
        return this.Name_txt;
    }

    public String getImgurl() {
        return this.Imgurl;
    }

    public int getDataType() {
        return this.DataType;
    }

    /**
     * The selection accessors are all lowercase as setisselected and getisselected, not the usual
     * camel-case pair.
     */
    public void setisselected(boolean isSelected) {
        this.IsSelected = isSelected;
    }

    public boolean getisselected() {
        return this.IsSelected;
    }

    /**
     * Setter and getter names differ: setmShowBorder pairs with getShowBorder, and setmSelector
     * with getSelector.
     */
    public void setmShowBorder(boolean showborader) {
        this.mShowBorder = showborader;
    }

    public void setmSelector(boolean showselector) {
        this.mSelector = showselector;
    }

    public boolean getShowBorder() {
        return this.mShowBorder;
    }

    public boolean getSelector() {
        return this.mSelector;
    }
}
