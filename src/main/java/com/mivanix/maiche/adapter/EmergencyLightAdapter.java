/*
 * Binds a list of warning-light beans to grid cells inflated from item_emergency_light. A Holder
 * kept in each cell's tag lets the two child views be found once per cell. The list arrives after
 * construction through setData, and until then the grid is empty. The image is loaded through
 * BitmapHelp.display with the bean's URL, and the title is set directly.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.EmergencyLightItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Grid of dashboard warning lights: each cell shows the light's image and title.
 */
public class EmergencyLightAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<EmergencyLightItemBean> lists;

    public EmergencyLightAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * This does not notify; the caller must call notifyDataSetChanged.
     */
    public void setData(List<EmergencyLightItemBean> lists) {
        this.lists = lists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before any data arrives.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public EmergencyLightItemBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_emergency_light, parent, false);
            holder = new Holder();
            holder.lightImg = (SimpleDraweeView) convertView.findViewById(R.id.item_emergency_light_img);
            holder.lightTitleTv = (TextView) convertView.findViewById(R.id.item_emergency_light_title);
            convertView.setTag(holder);
        } else {
            // Assumes the recycled view was created by this adapter and so carries a Holder tag.
            holder = (Holder) convertView.getTag();
        }
        EmergencyLightItemBean bean = lists.get(position);
        // Both the image and the title are set on every bind, so a recycled cell does not keep the
        // previous light's picture or text.
        BitmapHelp.display(holder.lightImg, bean.getImageUrl());
        holder.lightTitleTv.setText(bean.getTitle());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static final class Holder {
        SimpleDraweeView lightImg;
        TextView lightTitleTv;
    }
}
