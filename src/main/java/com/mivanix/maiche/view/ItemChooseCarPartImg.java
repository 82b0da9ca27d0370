/*
 * A car-choice option that shows a name and a brand logo loaded from a URL, and toggles its
 * selected state on each click. setData reads Id, Text and ImageUrl from JSON, loads the logo,
 * resets to unselected and installs the click listener. That listener flips the flag, redraws the
 * option and notifies the callback.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.views.autofittextview.AutofitTextView;
import com.mivanix.maiche.R;

import org.json.JSONObject;

/**
 * 带有image的选车参数
 */

public class ItemChooseCarPartImg  extends  ItemChooseCarPartBase{

    private AutofitTextView tx_name;
    private ImageView car_logo;
    private String ImageUrl;
    private Context mContext;


    public ItemChooseCarPartImg(Context context) {
        super(context);
        mContext = context;
        // Inflating with this view as root attaches the layout to it, so initUI can find the
        // children right after.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_choose_part_img_layout,this);
        initUI();
    }

    public ItemChooseCarPartImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_choose_part_img_layout,this);
        initUI();
    }


    public   void   initUI(){
        tx_name = (AutofitTextView) findViewById(R.id.tx_name);
        car_logo = (ImageView) findViewById(R.id.car_logo);
    }

    @Override
    public void setUISelected(boolean isSelect) {
        // Selected uses the pressed background, orange text and a selected logo; unselected uses
        // the normal background and dark grey text.
        isSelected = isSelect;
    if(!isSelected){
        this .setBackgroundResource(R.drawable.img_calculate_loan_param_normal);
        tx_name.setTextColor(Color.rgb(60,60,60));
        car_logo.setSelected(false);
    }else {
        this .setBackgroundResource(R.drawable.img_calculate_loan_param_press);
        tx_name.setTextColor(Color.rgb(255,98,0));
        car_logo.setSelected(true);
    }
    }

    @Override
    public Object getData() {
        // Selected returns the id, unselected an empty string.
        return isSelected()?id:"";
    }

    @Override
    public void setData(JSONObject obj, OnSelectDataChange onSelectChange) {
       // Null or empty JSON returns early, leaving the callback, fields and click listener unset.
       if(obj==null  || obj.length() == 0){
           return ;
       }
       onSelectDataChange = onSelectChange;
        try {
            if(obj.has("Id")){
                id =  obj.getString("Id");
            }
            if(obj.has("Text")){
               tx_name.setText(obj.getString("Text"));
                titleName = obj.getString("Text");
            }
            if(obj.has("ImageUrl")){
                ImageUrl =  obj.getString("ImageUrl");
            }

            // Runs even when ImageUrl was absent, using whatever value the field already held. The
            // negated and plain state_selected attributes pair with car_logo.setSelected in
            // setUISelected.
            ImageUtil.showStateListImageEx(mContext, ImageUrl, car_logo,R.drawable.brandlogo,-android.R.attr.state_selected,android.R.attr.state_selected);
            setUISelected(false);

        }catch (Exception e){
            e.printStackTrace();
        }


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets the new state: true on the first click after setData, false on
                // the next.
                isSelected = !isSelected;
                setUISelected(isSelected);
                if (onSelectDataChange!=null){
                    onSelectDataChange.DataChange(id,titleName,isSelected);
                }

            }
        });
    }
}
