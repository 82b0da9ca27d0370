/*
 * Shows car parameters as name/value rows, one CarParaBean per row, with child views cached in an
 * ItemHolder. setList swaps the backing list and refreshes the view. It turns null into an empty
 * list, so getCount, getItem and getView never see a null list.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarParaBean;

import java.util.ArrayList;
import java.util.List;

public class ParamAdapter extends BaseAdapter {
	private List<CarParaBean> brandBeans;
	private final LayoutInflater mInflater;
	private Context mContext;

	public ParamAdapter(Context context) {
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		brandBeans = new ArrayList<CarParaBean>();
	}

	/**
	 * The list is kept by reference, so later changes to it appear only after another
	 * notifyDataSetChanged.
	 */
	public void setList(List<CarParaBean> list) {
		this.brandBeans = list;
		if (brandBeans == null) {
			brandBeans = new ArrayList<CarParaBean>();
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return brandBeans.size();
	}

	public Object getItem(int position) {
		return brandBeans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ItemHolder {
		private TextView txtName;
		private TextView txtValue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		// Views are looked up once when a row is inflated and stored in its tag, and recycled rows
		// only get new text.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_carparam, null);
			holder = new ItemHolder();
			holder.txtName=(TextView) convertView.findViewById(R.id.txt_paramName);
			holder.txtValue=(TextView) convertView.findViewById(R.id.txt_paramValue);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		holder.txtName.setText(brandBeans.get(position).getPName());
		holder.txtValue.setText(brandBeans.get(position).getPValue());
		
		return convertView;
	}

}
