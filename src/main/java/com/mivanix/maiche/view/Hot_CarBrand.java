/*
 * Fills the two row containers of car_hotbrand_list with ItemHotBrand views, one per MasterBean,
 * each wired to the caller's click listener. Each call with a non-empty list replaces all current
 * items. A null or empty list is ignored and leaves the rows as they were. Only the first ten
 * entries appear, five per row.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.MasterBean;

import java.util.List;

public class Hot_CarBrand extends LinearLayout {
    public Hot_CarBrand(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootV = inflater.inflate(R.layout.car_hotbrand_list, this);
        initUI();
    }

    public Hot_CarBrand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootV = inflater.inflate(R.layout.car_hotbrand_list, this);
        initUI();

    }

    public Hot_CarBrand(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootV = inflater.inflate(R.layout.car_hotbrand_list, this);
        initUI();

    }

    public Context mContext;

    private View rootV;

    private LinearLayout mHot_brand_container;
    private LinearLayout mHot_brand_container2;


    private void initUI() {
        mHot_brand_container = (LinearLayout) rootV.findViewById(R.id.mHot_brand_container);
        mHot_brand_container2 = (LinearLayout) rootV.findViewById(R.id.mHot_brand_container2);
    }

    /**
     * Example with 12 beans: beans 0 to 4 go to the first row and 5 to 9 to the second. Items for
     * beans 10 and 11 are built, but neither branch adds them, so they are not shown.
     */
    public void setHotBranderData(List<MasterBean> list, ItemHotBrand.OnClickHotBrandListener onClickHotBrandListener) {
        if (list == null || list.size() == 0) {
            return;
        }
        clearBrand();
        ItemHotBrand _item;
        for (int i = 0; i < list.size(); i++) {
            _item = new ItemHotBrand(mContext);
            _item.setItemHotBrand(list.get(i), onClickHotBrandListener);
            // Width 0 with weight 1 splits each row evenly among its items. A full row gives each
            // item one fifth of the width, and a short second row spreads its fewer items wider.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.width = 0;
            p.weight = 1.0f;
            p.gravity = Gravity.CENTER;
            // 前5个放第一行，第6到10个放第二行
            if (i < 5) {
                mHot_brand_container.addView(_item, p);
            } else if (i >= 5 && i < 10) {
                mHot_brand_container2.addView(_item, p);
            }


        }
    }

    /**
     * Empties both rows. HotAndConditionNavigation also calls it directly before applying a list.
     */
    public void clearBrand() {
        if (mHot_brand_container != null) {
            mHot_brand_container.removeAllViews();
        }
        if (mHot_brand_container2 != null) {
            mHot_brand_container2.removeAllViews();
        }
    }

}
