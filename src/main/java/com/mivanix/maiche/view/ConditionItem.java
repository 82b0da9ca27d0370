/*
 * A selectable option cell for car filtering. SetData must be called once before use: it inflates
 * an image-style or text-style layout into the cell, sets the label and installs a click handler.
 * Each tap flips the selected state, recolors text cells and reports the new state to the
 * listener. SetSelectUI and clearSelect change only the flag and colors without notifying;
 * OnSelect notifies without recoloring.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.listener.OnChooseCarSelectDataListener;

public class ConditionItem extends LinearLayout{
    public String Id;
    public String Descrpt;
    /**
     * Either IMG_GridView or another value; any value other than IMG_GridView uses the text
     * layout.
     */
    public int mItemType;
    public static final int IMG_GridView = 2;
    public static final int TXT_GridView = 3;
    private final int PADDING_H = 20;
    private final int PADDING_V = 10;
    public boolean isSelect = false;
    public OnChooseCarSelectDataListener listener = null;
    private TextView tx_car_name;
    private ImageView img_car_logo;
    private Context m_context;

    public ConditionItem(Context context) {
        super(context);
        m_context = context;
        isSelect = false;
    }

    public void SetData(String id, String descrpt, int ItemType,OnChooseCarSelectDataListener _listener,String otherData)
    {
        Id = id;
        Descrpt = descrpt;
        mItemType = ItemType;
        listener = _listener;
        isSelect = false;

        // Image-type cells hide the logo and never change color when selected, since SetSelectUI
        // skips them.
        if (ItemType == IMG_GridView) {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.selectitem_img_type, this);
            img_car_logo = (ImageView) findViewById(R.id.img_car_logo);
            img_car_logo.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.selectitem_txt_type, this);
        }
        tx_car_name = (TextView) findViewById(R.id.tx_car_name);
        tx_car_name.setText(descrpt);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is applied visually first and then reported, so the listener sees the
                // cell already recolored.
                isSelect = !isSelect;
                SetSelectUI(isSelect);
                OnSelect(isSelect);
            }
        });
        // Every SetData call leaves the cell unselected, even if it was selected before.
        SetSelectUI(false);
    }

    public void SetSelectDataListener(OnChooseCarSelectDataListener _listener)
    {
        listener = _listener;
    }
    //清除选中状态
    public void clearSelect()
    {
        // Does not call the listener, so callers clearing many cells get no callbacks.
        SetSelectUI(false);
    }
    public void SetSelectUI(boolean select)
    {
        isSelect = select;
        if (mItemType != IMG_GridView) {
            if (select) {
                // Selected text cells use an orange background with white text; unselected ones
                // use a pale blue-grey background with black text.
                this.setBackgroundColor(Color.rgb(255, 102, 6));
                tx_car_name.setTextColor(Color.rgb(255, 255, 255));
            } else {
                this.setBackgroundColor(Color.rgb(223, 229, 242));
                tx_car_name.setTextColor(Color.rgb(0, 0, 0));
            }
        }
    }

    public void OnSelect(boolean select)
    {
        isSelect = select;
        // Without a listener, the selection still changes but nothing is reported.
        if(listener != null)
            listener.OnData(this, select);
    }
}
