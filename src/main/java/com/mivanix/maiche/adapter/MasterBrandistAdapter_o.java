/*
 * Shows a flat list of car brands, each row with a name and a logo. The backing list is never
 * null, because both the constructor and setList fall back to an empty list. Rows reuse their
 * views through a holder stored in the view tag.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MasterBrandistAdapter_o extends BaseAdapter {

	public MasterBrandistAdapter_o(Context context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		brandBeans = new ArrayList<MasterBean>();
	}

	private List<MasterBean> brandBeans;
	private final LayoutInflater mInflater;

	public void setList(List<MasterBean> list) {
		this.brandBeans = list;
		// A null list becomes empty so getCount and getView can use the list without checks;
		// setList also refreshes the rows.
		if (this.brandBeans == null) {
			this.brandBeans = new ArrayList<>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.brandBeans.size();
	}

	@Override
	public Object getItem(int i) {
		return this.brandBeans.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Inflates and caches the two child views only for a fresh row; a recycled row gets them back
	 * from its tag before its name and logo are set.
	 */
	public View getView(final int position, View view, ViewGroup parent) {

		BrandItemHolder itemHolder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_brand, null);
			itemHolder = new BrandItemHolder();
			itemHolder.imgLogo = (SimpleDraweeView) view
					.findViewById(R.id.img_brandLogo);
			itemHolder.txtBrandName = (TextView) view
					.findViewById(R.id.txt_brandName);

			view.setTag(itemHolder);
		} else {
			itemHolder = (BrandItemHolder) view.getTag();
		}
		itemHolder.txtBrandName.setText(this.brandBeans.get(position)
				.getMBrandName());
		BitmapHelp.display(itemHolder.imgLogo, this.brandBeans
				.get(position).getLogo());
		return view;
	}

	private class BrandItemHolder {
		private SimpleDraweeView imgLogo;
		private TextView txtBrandName;

	}

	private Context mContext;

}
