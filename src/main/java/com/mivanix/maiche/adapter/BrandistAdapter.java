/*
 * Feeds a list-backed widget with brand rows, each showing a brand name and a logo. setList swaps
 * in the data and asks for a redraw. getView then builds or reuses a row and fills it from the
 * BrandBean at that position, passing the logo value to BitmapHelp.display.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BrandistAdapter extends BaseAdapter {
	private Context mContext;
	private List<BrandBean> brandBeans;
	private final LayoutInflater mInflater;

	public BrandistAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		brandBeans = new ArrayList<BrandBean>();
	}

	/**
	 * Stores the given list itself, so later changes to it appear on the next redraw. A null list
	 * becomes an empty one, so getCount returns 0.
	 */
	public void setList(List<BrandBean> list) {
		this.brandBeans = list;
		if (brandBeans == null) {
			brandBeans = new ArrayList<BrandBean>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return brandBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return brandBeans.get(position);
	}

	/**
	 * The row id is simply the position.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BrandItemHolder viewHolder = null;
		View v = view;
		// A new row is inflated once and its two views are cached in a holder kept as the row's
		// tag. A reused row hands that holder back.
		if (view == null) {
			v = mInflater.inflate(R.layout.item_brand,null);
			viewHolder = new BrandItemHolder();
			viewHolder.imgLogo= (SimpleDraweeView) v.findViewById(R.id.img_brandLogo);
			viewHolder.txtBrandName = (TextView) v.findViewById(R.id.txt_brandName);
			v.setTag(viewHolder);
		} else {
			viewHolder = (BrandItemHolder) view.getTag();
		}
		viewHolder.txtBrandName.setText(brandBeans.get(position).getBrandName());
		BitmapHelp.display(viewHolder.imgLogo,brandBeans.get(position).getBrandLogo());

		return v;

	}

	private class BrandItemHolder {
		private TextView txtBrandName;
		private SimpleDraweeView imgLogo;
	}

}
