/*
 * Shows an array of discover items in a list widget. setData replaces the array and immediately
 * notifies, so the list redraws. getView inflates a row or reuses a recycled one, caches its child
 * views in a DiscoverItemHolder tag, and fills the image, title and time from the bean at that
 * position.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoverItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

public class DiscoverListAdapter extends BaseAdapter {

    private DiscoverItemBean[] beans;
    private LayoutInflater inflater;



    public DiscoverListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(DiscoverItemBean[] beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so getView is not reached before setData supplies data.
        return beans == null ? 0 : beans.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        return beans.length > position ? beans[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoverItemHolder holder;
        // The four child views are looked up only when a row is first inflated; later reuse reads
        // the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_discover, null);
            holder = new DiscoverItemHolder();
            holder.item_discover_img = (SimpleDraweeView) convertView.findViewById(R.id.item_discover_img);
            holder.item_discover_title = (TextView) convertView.findViewById(R.id.item_discover_title);
            holder.item_discover_time = (TextView) convertView.findViewById(R.id.item_discover_time);
            holder.item_discover_link = (TextView) convertView.findViewById(R.id.item_discover_link);
            convertView.setTag(holder);
        }
        else {
            holder = (DiscoverItemHolder) convertView.getTag();
        }
        // The array is indexed directly, which relies on getCount having bounded position to its
        // length.
        DiscoverItemBean bean = beans[position];
        BitmapHelp.display(holder.item_discover_img, bean.getImageUrl());
        holder.item_discover_title.setText(bean.getTitle());
        holder.item_discover_time.setText(bean.getDiscoverTime());

        return convertView;
    }

    public final class DiscoverItemHolder {
        public SimpleDraweeView item_discover_img;
        public TextView item_discover_title;
        public TextView item_discover_time;
        public TextView item_discover_link;
    }
}
