/*
 * Feeds a set of city name cells in which one index is highlighted. setData replaces the names and
 * the checked index, then refreshes the view. getView reuses a Holder that remembers each text
 * view's original colours and background, so unchecked cells are restored after reuse.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;

/**
 * 城市adapter
 * 
 */
public class CityFormAdapter extends BaseAdapter {

	private String[] cities;
	private LayoutInflater inflater;
	
	/**
	 * Index of the highlighted cell; any index outside the rows leaves every cell unhighlighted.
	 */
	private int checkedIndex;
	private boolean isInit;

	public CityFormAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Passing new data arms the highlight. Binding checkedIndex turns it white on
	 * orange and clears isInit.
	 */
	public void setData(String[] items,int checkedIndex) {
		this.cities = items;
		this.checkedIndex = checkedIndex;
		this.isInit =true;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is fixed at 31, so setData must supply at least 31 names, because getView and
		// getItem index the array directly.
		return 31;
	}

	@Override
	public Object getItem(int position) {
		return cities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_city_form, null);

			holder = new Holder();

			holder.item_city_form_text = (TextView) convertView.findViewById(R.id.item_city_form_text);
			// Captured once at inflation so that a recycled cell that was checked can be returned
			// to its original look.
			holder.defaultTextColors = holder.item_city_form_text.getTextColors();
			holder.defaultBackground = holder.item_city_form_text.getBackground();

			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();
		}
		
		holder.item_city_form_text.setText(cities[position]);
		// Only the checked row is styled. Every other row is set back to its default look.
		if(position == checkedIndex){
			holder.item_city_form_text.setTextColor(0xFFffffff);
			// The checked cell gets white text on the round_orange drawable.
			holder.item_city_form_text.setBackgroundResource(R.drawable.round_orange);
			isInit = false;
		} else {
			holder.item_city_form_text.setTextColor(holder.defaultTextColors);
			holder.item_city_form_text.setBackgroundDrawable(holder.defaultBackground);
		}
		return convertView;
	}

	public final class Holder {

		public TextView item_city_form_text;
		private ColorStateList defaultTextColors;
		private Drawable defaultBackground;
	}

}
