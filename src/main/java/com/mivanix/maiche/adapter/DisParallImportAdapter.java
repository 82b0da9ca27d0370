/*
 * Feeds a list widget with discover parallel-import items and uses the same row layout and view
 * ids as the direct-selling list. getView inflates or reuses a row, caches its child views in a
 * ViewHolder tag, and passes the holder and bean to fillData. fillData fills the image, name and
 * two prices and installs a click handler. When the item has a link, the handler records a
 * "Discovery_Car" click event and opens the link through Tool.showActivityByURI. setDatas only
 * swaps the list, so the caller must request a redraw.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoverParallelImportItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisParallImportAdapter extends BaseAdapter {

	private Context context;
	private List<DiscoverParallelImportItemBean> datas;

	public DisParallImportAdapter(Context context) {
		this.context = context;
	}

	public DisParallImportAdapter(Context context, List<DiscoverParallelImportItemBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list means zero rows, which lets the one-argument constructor be used before data
		// is available.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public DiscoverParallelImportItemBean getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0, so ids cannot tell them apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Child views are looked up only for a newly inflated row. A recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The direct-selling row layout is reused here, so the holder's field names follow
			// that layout's ids.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_direct_sell_item, null);
			viewHolder.img_direct_sell_item = (SimpleDraweeView) convertView.findViewById(R.id.img_direct_sell_item);
			viewHolder.img_direct_sell_item = (SimpleDraweeView) convertView.findViewById(R.id.img_direct_sell_item);
			GenericDraweeHierarchy hierarchy = viewHolder.img_direct_sell_item.getHierarchy();
			viewHolder.tv_direct_sell_item_carname = (TextView) convertView.findViewById(R.id.tv_direct_sell_item_carname);
			viewHolder.tv_direct_sell_item_price = (TextView) convertView.findViewById(R.id.tv_direct_sell_item_price);
			viewHolder.tv_direct_sell_item_guide_price = (TextView) convertView.findViewById(R.id.tv_direct_sell_item_guide_price);
			viewHolder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list is read directly, which is reached only after getCount reported rows and datas
		// is therefore non-null.
		fillData(viewHolder, datas.get(position));
		return convertView;
	}

	private void fillData(ViewHolder viewHolder, final DiscoverParallelImportItemBean discoverParallelImportItemBean) {
		BitmapHelp.display(viewHolder.img_direct_sell_item, discoverParallelImportItemBean.getImageUrl());

		// An empty field clears its text. Both prices get the "万起" suffix.
		if (!TextUtils.isEmpty(discoverParallelImportItemBean.getShowName())) {
			viewHolder.tv_direct_sell_item_carname.setText(discoverParallelImportItemBean.getShowName());
		} else {
			viewHolder.tv_direct_sell_item_carname.setText("");
		}
		if (!TextUtils.isEmpty(discoverParallelImportItemBean.getPrice())) {
			viewHolder.tv_direct_sell_item_price.setText(discoverParallelImportItemBean.getPrice() + "万起");
		} else {
			viewHolder.tv_direct_sell_item_price.setText("");
		}
		if (!TextUtils.isEmpty(discoverParallelImportItemBean.getReferPrice())) {
			viewHolder.tv_direct_sell_item_guide_price.setText(discoverParallelImportItemBean.getReferPrice() + "万起");
		} else {
			viewHolder.tv_direct_sell_item_guide_price.setText("");
		}

		// The handler is reset on every fill, so a recycled row opens the link of the bean it now
		// displays.
		viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a link, the click does nothing and logs no event.
				if (!TextUtils.isEmpty(discoverParallelImportItemBean.getLinkUrl())) {

                    Map<String, String> map = new HashMap<String, String>();
                    // The event name and page match the direct-selling list; only this value marks
                    // the click as parallel-import.
                    map.put("Car_Click", "平行进口");
                    StatisticalCollection.onEventEx(context, "Discovery_Car", map, CalnenixDC.WTEventType.Click, "DiscoverFragment");

					Tool.showActivityByURI(context, discoverParallelImportItemBean.getLinkUrl());
				}
			}
		});
	}

	public void setDatas(List<DiscoverParallelImportItemBean> datas) {
		// Nothing is notified here, so the caller must call notifyDataSetChanged after swapping
		// the list.
		this.datas = datas;
	}

	private class ViewHolder {
		SimpleDraweeView img_direct_sell_item;
		TextView tv_direct_sell_item_carname;
		TextView tv_direct_sell_item_price;
		TextView tv_direct_sell_item_guide_price;
		LinearLayout layout_item;
	}
}
