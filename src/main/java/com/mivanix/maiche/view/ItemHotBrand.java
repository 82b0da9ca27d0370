/*
 * Shows one brand tile with a name and logo from a MasterBean, and reports the whole bean to an
 * OnClickHotBrandListener when the tile is tapped. The constructors inflate the layout and look up
 * its views, so setItemHotBrand can be called at any time after construction and again when the
 * tile is reused.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

public class ItemHotBrand extends LinearLayout {

    public Context m_context = null;
    private SimpleDraweeView img_car_logo;
    private TextView tx_car_name;
    private OnClickHotBrandListener onClickHotBrandListener;
    public MasterBean mbrandBean;

    public ItemHotBrand(Context context) {
        super(context);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_brand_2, this);

        getUI();
    }

    public ItemHotBrand(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_brand_2, this);
        getUI();
    }

    private void getUI() {
        img_car_logo = (SimpleDraweeView) findViewById(R.id.img_car_logo);
        tx_car_name = (TextView) findViewById(R.id.tx_car_name);
    }

    /**
     * brandBean must be non-null, since its name is read straight away; the logo is loaded only
     * when the image view exists in the layout.
     */
    public void setItemHotBrand(MasterBean brandBean, OnClickHotBrandListener _onClickHotBrandListener) {
        this.mbrandBean = brandBean;
        tx_car_name.setText(mbrandBean.getMBrandName());
        if (img_car_logo != null)
            BitmapHelp.display(img_car_logo, mbrandBean.getLogo());

        onClickHotBrandListener = _onClickHotBrandListener;
        // The click handler reads the fields at tap time, and each call replaces the previous
        // handler. A later rebinding therefore changes what a tap reports.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickHotBrandListener != null)
                    onClickHotBrandListener.OnClickData(mbrandBean);
            }
        });
    }

    public interface OnClickHotBrandListener {
        public void OnClickData(MasterBean brandBean);
    }
}
