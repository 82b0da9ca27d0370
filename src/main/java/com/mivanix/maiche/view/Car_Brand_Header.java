/*
 * A header for the car brand page that inflates car_brand_header directly into itself and keeps
 * its hot-brand container. setHotBranderData replaces the container's children with one
 * ItemHotBrand per MasterBean, each wired to the given listener. Equal weights and centre gravity
 * share the space among the items. clearBrand empties the container and tolerates a missing
 * container view.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.MasterBean;

import java.util.List;

/**
 * 车品牌首页 头部
 *
 */
public class Car_Brand_Header extends FrameLayout {
    private LinearLayout hot_brand_container;
    /**
     * m_context is public, and each ItemHotBrand is created with it.
     */
    public Context m_context;

    public Car_Brand_Header(Context context) {
        super(context);
        m_context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_brand_header, this);
        initUI();
    }

    public Car_Brand_Header(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_brand_header, this);
        initUI();
    }

    public Car_Brand_Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_brand_header, this);
        initUI();
    }

    private void initUI() {
        hot_brand_container = (LinearLayout) findViewById(R.id.hot_brand_container);
    }

    /**
     * A null or empty list returns before anything is cleared, so the previously shown brands stay
     * on screen.
     */
    public void setHotBranderData(List<MasterBean> list, ItemHotBrand.OnClickHotBrandListener listener) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        // Clearing first means repeated calls replace the items instead of appending duplicates.
        clearBrand();
        try {
            for (int i = 0; i < list.size(); i++) {
                ItemHotBrand _item = new ItemHotBrand(m_context);
                _item.setItemHotBrand(list.get(i), listener);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every item gets weight 1 and centre gravity, so the items share the container's
                // space equally. For example, four brands each take a quarter.
                param.weight = 1f;
                param.gravity = Gravity.CENTER;
                hot_brand_container.addView(_item, param);
            }
        } catch (Exception e) {
            Log.e("setHotBranderData", e.getMessage());
            e.printStackTrace();
        }
    }


    public void clearBrand() {
        // The null check covers a layout that has no hot_brand_container, in which case initUI
        // left the field null.
        if (hot_brand_container != null) {
            hot_brand_container.removeAllViews();
        }
    }
}
