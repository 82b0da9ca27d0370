/*
 * A tappable text chip for choosing a car part option. setData reads an Id and a Text from a JSON
 * object, shows the text and starts the chip unselected. Each click then flips the selection,
 * repaints it through setUISelected and reports id, title and new state to the stored callback.
 * The selection flag, id, title and callback are fields from ItemChooseCarPartBase, and getData
 * exposes the id only while the chip is selected.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.mivanix.eputils.views.autofittextview.AutofitTextView;
import com.mivanix.maiche.R;

import org.json.JSONObject;

//按钮选择类型的item
public class ItemChooseCarPartTxt extends ItemChooseCarPartBase {


    private AutofitTextView tx_name;

    public ItemChooseCarPartTxt(Context context) {
        super(context);
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must be inflated into this view before initUI runs, because initUI looks up
        // tx_name in it and both setUISelected and setData write to that text view.
        _LayoutInflater.inflate(R.layout.item_choose_part_txt_layout, this);

        initUI();
    }

    public ItemChooseCarPartTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater _LayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _LayoutInflater.inflate(R.layout.item_choose_part_txt_layout, this);

        initUI();
    }

    public void initUI() {
        tx_name = (AutofitTextView) findViewById(R.id.tx_name);
    }

    @Override
    public void setUISelected(boolean isSelectedUI) {
        // The flag is stored before the colours are chosen, so getData and the click toggle see
        // the same state. Unselected shows the normal background with dark grey text; selected
        // shows the pressed background with orange text.
        isSelected = isSelectedUI;
        if (!isSelected) {
            setBackgroundResource(R.drawable.img_calculate_loan_param_normal);
            tx_name.setTextColor(Color.rgb(60, 60, 60));

        } else {
            setBackgroundResource(R.drawable.img_calculate_loan_param_press);
            tx_name.setTextColor(Color.rgb(255, 98, 0));
        }

    }

    @Override
    public Object getData() {
        // An unselected chip yields the empty string rather than null, so callers always get a
        // value back.
        return isSelected() ? id : "";
    }

    @Override
    public void setData(JSONObject obj, OnSelectDataChange onSelectChange) {
        // A null or empty object leaves the chip untouched, with no callback stored and no click
        // listener attached.
        if (obj == null || obj.length() == 0)
            return;
        onSelectDataChange = onSelectChange;
        try {
            // A missing key keeps the previous id or title. A JSON error stops the remaining
            // reads, but the click listener below is still installed.
            if (obj.has("Id"))
                id = obj.getString("Id");
            if (obj.has("Text")) {
                tx_name.setText(obj.getString("Text"));
                titleName = obj.getString("Text");
            }
            setUISelected(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelected = !isSelected;
                setUISelected(isSelected);
                if (onSelectDataChange != null)
                    onSelectDataChange.DataChange(id, titleName, isSelected);
            }
        });

    }

}
