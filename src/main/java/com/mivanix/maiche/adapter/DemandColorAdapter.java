/*
 * Adapter for car color items: each item shows a square swatch drawn by Tool.getSquare from the
 * bean's RGB string, next to the color name. One position can be marked through setSeclection and
 * is drawn with the pressed background and orange text; -1 marks none. setSeclection and setData
 * do not notify, so the caller must refresh the view after changing either.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarColorsBean;
import com.mivanix.maiche.utils.Tool;

import java.util.List;

/**
 * 描述：需求颜色
 */
public class DemandColorAdapter extends BaseAdapter {
    private List<CarColorsBean> datas;
    private Context context;

    /**
     * Index of the highlighted item; -1 matches no position, so nothing is highlighted at first.
     */
    private int clickTemp = -1;

    public DemandColorAdapter(Context context) {
        this.context = context;
    }

    public DemandColorAdapter(Context context, List<CarColorsBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    public int getClickTemp() {
        return clickTemp;
    }

    public void setData(List<CarColorsBean> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // The one-argument constructor leaves datas null, and a null list counts as empty here.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public CarColorsBean getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A holder is created only when a view is inflated; recycled views reuse the one
            // stored in their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.demand_color_item, null);
            viewHolder.coColorItemTV = (TextView) convertView.findViewById(R.id.coColorItemTV);
            viewHolder.coColorItemImg = (ImageView) convertView.findViewById(R.id.coColorItemImg);
            viewHolder.coColorItemMainLayout = (RelativeLayout) convertView.findViewById(R.id.coColorItemMainLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CarColorsBean bean = datas.get(position);
        // Swatch side length in pixels, taken from the 40dp dimension.
        int size = (int) context.getResources().getDimension(R.dimen.margin_40dp);
        // An empty RGB draws a white square without parsing.
        if (TextUtils.isEmpty(bean.getRGB())) {
            viewHolder.coColorItemImg.setImageBitmap(Tool.getSquare(context, size, Color.WHITE));
        } else {
            // Black is the fallback when Color.parseColor rejects the string, for example a value
            // without a leading # or with the wrong digit count. The error is logged and the row
            // still renders.
            int color = Color.BLACK;
            try {
                color = Color.parseColor(bean.getRGB());
            } catch (Exception ex) {
                Logger.e("paserColor", ex.toString());
            }
            viewHolder.coColorItemImg.setImageBitmap(Tool.getSquare(context, size, color));
        }
        viewHolder.coColorItemTV.setText(bean.getColorName());

        // Both branches set background and text color, so a recycled view never keeps the
        // highlight of another position.
        if (clickTemp == position) {
            viewHolder.coColorItemMainLayout.setBackgroundResource(R.drawable.img_calculate_loan_param_press);
            viewHolder.coColorItemTV.setTextColor(context.getResources().getColor(R.color.orange_ff6200));
        } else {
            viewHolder.coColorItemMainLayout.setBackgroundResource(R.drawable.img_calculate_loan_param_normal);
            viewHolder.coColorItemTV.setTextColor(context.getResources().getColor(R.color.black));

        }
        return convertView;
    }

    private class ViewHolder {
        TextView coColorItemTV;
        ImageView coColorItemImg;
        RelativeLayout coColorItemMainLayout;
    }
}
