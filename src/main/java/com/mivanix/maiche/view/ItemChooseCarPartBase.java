/*
 * Abstract base for a selectable car-choice option view. Subclasses fill it from a JSON object,
 * draw its selected look and report its value, while the base holds the selected flag, id, title
 * and change callback.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * 选车参数
 *
 */

public abstract class ItemChooseCarPartBase extends FrameLayout {

    public boolean isSelected = false;
    public String titleName;
    public String id;
    public abstract void setUISelected(boolean isSelect);
    public abstract Object getData();
    public abstract void setData(JSONObject obj,OnSelectDataChange onSelectChange);
    public ItemChooseCarPartBase(Context context) {
        super(context);
    }

    public ItemChooseCarPartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemChooseCarPartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isSelected(){
        return  isSelected;
    }
    /**
     * Overrides View.setSelected without calling super, so only the flag changes and the view's
     * own selected state is left as it was; setUISelected updates the look.
     */
    public void setSelected(boolean isSelect){
        isSelected = isSelect;
    }

    public OnSelectDataChange onSelectDataChange = null;
    public interface OnSelectDataChange{
        void DataChange(String id,String name,boolean isSelect);
    }




}
