/*
 * Fills a sales ranking list, one CarSaleRankBean per row showing rank, picture, series name,
 * price and sales count. Each row's Item holder is also the click listener on the row's root
 * layout. It is attached once at inflation, and getView updates its bean on every bind, so a click
 * opens the series currently shown. Ranks up to 3 get a red badge and a separate highlighted sales
 * view, and the others get a blue badge and a plain sales text.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.activity.SerialActivity;
import com.mivanix.maiche.bean.CarSaleRankBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SalesRankingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<CarSaleRankBean> lists;

	public SalesRankingAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * Stores the list by reference without refreshing the view, so notifyDataSetChanged must
	 * follow to redraw.
	 */
	public void setData(List<CarSaleRankBean> list) {
		this.lists = list;
	}
	
	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_salesranking, null);
			item = new Item();
			item.root_layout = (FrameLayout) convertView.findViewById(R.id.root_layout);
			item.index_layout = (LinearLayout) convertView.findViewById(R.id.index_layout);
			item.index_textView = (TextView) convertView.findViewById(R.id.index_textView);
			item.pic_image = (SimpleDraweeView) convertView.findViewById(R.id.pic_image);
			item.serialName_textView = (TextView) convertView.findViewById(R.id.serialName_textView);
			item.referPrice_textView = (TextView) convertView.findViewById(R.id.referPrice_textView);
			item.sales_textView = (TextView) convertView.findViewById(R.id.sales_textView);
			item.hotv=(LinearLayout) convertView.findViewById(R.id.hotv);
			item.sales_textViewh = (TextView) convertView.findViewById(R.id.sales_textViewh);
			item.root_layout.setOnClickListener(item);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		CarSaleRankBean bean = lists.get(position);
		// onClick reads this bean to build its intent, so it must be updated on every bind, not
		// only at inflation.
		item.bean = bean;
		// Each branch sets the visibility of both sales views, so a recycled row that crosses rank
		// 3 never keeps the other style.
		if (bean.getRank() <=3) {
			item.index_layout.setBackgroundResource(R.drawable.topbg_salesranking_red);
			item.sales_textView.setVisibility(View.GONE);
			item.hotv.setVisibility(View.VISIBLE);
			item.sales_textViewh.setText(Tool.getForStringXml(context,R.string.hotback,bean.getSaleCount()));
		} else {
			item.index_layout.setBackgroundResource(R.drawable.topbg_salesranking_blue);
			item.sales_textView.setVisibility(View.VISIBLE);
			item.hotv.setVisibility(View.GONE);
			// Ranks from 4 on build the text inline, so a sales count of 150 shows as "销量150台".
			item.sales_textView.setText("销量"+bean.getSaleCount()+"台");
		}
		item.index_textView.setText("" + bean.getRank());
		BitmapHelp.display(item.pic_image, bean.getSerialPhoto());
		item.serialName_textView.setText(bean.getSerialShowName());
		// A null, empty or "-" price shows the no-quote text. Any other value gets 万 appended, so
		// "12.5" shows as "12.5万".
		if (!TextUtils.isEmpty(bean.getPrice()) && !bean.getPrice().equals("-")) {
			item.referPrice_textView.setText(bean.getPrice()+"万");
		} else {
			item.referPrice_textView.setText("暂无报价");
		}
		return convertView;
	}

	private class Item implements View.OnClickListener {
		public CarSaleRankBean bean;
		public FrameLayout root_layout;
		public LinearLayout index_layout;
		public TextView index_textView;
		public SimpleDraweeView pic_image;
		public TextView serialName_textView;
		public TextView referPrice_textView;
		public TextView sales_textView;
		public LinearLayout hotv;
		public TextView sales_textViewh;

		@Override
		public void onClick(View v) {
			if (v == root_layout) {
				// When Tool.isSupportShowSerialByCurrentCity allows it, the series page opens with
				// the stored CITY_ID, or "201" when none is stored. Otherwise the new-car detail
				// page opens with the series id, name and photo.
				if (Tool.isSupportShowSerialByCurrentCity(context)) {
					Intent intent=new Intent(context, SerialActivity.class);
	                intent.putExtra("cityid", PreferenceTool.get("CITY_ID", "201"));
	                intent.putExtra("serialid", bean.getSerialId());
	                intent.putExtra("sourcetag", "");
	                context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, NewCarDetailActivity.class);
					intent.putExtra("serialId", bean.getSerialId());
					intent.putExtra("serialName", bean.getSerialShowName());
					intent.putExtra("serialPhoto", bean.getSerialPhoto());
					context.startActivity(intent);
				}
			}
		}
		
	}
}
