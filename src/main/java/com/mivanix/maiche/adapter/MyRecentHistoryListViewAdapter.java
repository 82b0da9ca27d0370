/*
 * Lists recently viewed car series, each row showing a series name and photo, from a list handed
 * in through setDatas. getView inflates a row only when none is recycled, and fillValues then
 * binds it, looking the two views up again on every bind.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MyRecentHistoryListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderBean> datas;

	public MyRecentHistoryListViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Reuses the favourite-list view ids, so the recent-history row layout must contain views with
	 * those ids.
	 */
	public void fillValues(int position, View convertView) {

		TextView tvCarSerial = (TextView) convertView
				.findViewById(R.id.tv_my_favorite_list_item_car_serial);
		tvCarSerial.setText(datas.get(position).getSerialShowName());
		SimpleDraweeView imageView = (SimpleDraweeView) convertView
				.findViewById(R.id.iv_my_favorite_list_item_car_pic);
		BitmapHelp.display(imageView, datas.get(position).getSerialPhoto());

	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
		return (datas != null && datas.size() > 0) ? datas.size() : 0;
	}

	@Override
	public OrderBean getItem(int position) {
		return datas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the list without refreshing, so call notifyDataSetChanged afterwards.
	 */
	public void setDatas(ArrayList<OrderBean> datas) {
		this.datas = datas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_recenthistory_list_item, null);
		}
		fillValues(position, convertView);
		return convertView;
	}

}
