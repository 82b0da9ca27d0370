/*
 * Fills list rows for discover user-like items with an image, a series name and a buying-count
 * line. getView inflates or reuses a row, keeps its child views in a ViewHolder tag, and passes
 * the holder and bean to fillData. fillData highlights the buying count through an HTML font tag
 * whose color comes from a string resource. Unlike the other discover adapters, no click handler
 * is installed on these rows.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoverUserLikeItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class DisUserLikeAdapter extends BaseAdapter{
	
	private Context context;
	private List<DiscoverUserLikeItemBean> datas;
	
	public DisUserLikeAdapter(Context context) {
		this.context = context;
	}

	public DisUserLikeAdapter(Context context, List<DiscoverUserLikeItemBean> datas) {
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be attached before any data is set.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public DiscoverUserLikeItemBean getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Views are looked up once per inflated row; recycled rows take their cached holder from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_uesrlike_item, null);
			viewHolder.img_userlike_item = (SimpleDraweeView)convertView.findViewById(R.id.img_userlike_item);
            viewHolder.tv_userlike_item_carname = (TextView) convertView.findViewById(R.id.tv_userlike_item_carname);
            viewHolder.tv_userlike_item_buyingcount = (TextView) convertView.findViewById(R.id.tv_userlike_item_buyingcount);
            viewHolder.layout_item = (LinearLayout)convertView.findViewById(R.id.layout_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Reached only when getCount reported rows, which means datas is non-null.
		fillData(viewHolder,datas.get(position));
		return convertView;
	}

	
	private void fillData(ViewHolder viewHolder,final DiscoverUserLikeItemBean discoverUserLikeItemBean) {
		BitmapHelp.display(viewHolder.img_userlike_item, discoverUserLikeItemBean.getImageUrl());
		
		if (!TextUtils.isEmpty(discoverUserLikeItemBean.getSerialName())) {
            viewHolder.tv_userlike_item_carname.setText(discoverUserLikeItemBean.getSerialName());
		} else {
			viewHolder.tv_userlike_item_carname.setText("");
		}

		// The count is wrapped in a font tag using the resource color and followed by fixed text,
		// for example <font color='C'>35</font> then the suffix. Html.fromHtml turns this into
		// styled text so only the number is colored.
		if (!TextUtils.isEmpty(discoverUserLikeItemBean.getBuyingCount())) {
			String highColor = context.getResources().getString(R.string.gift_orange_color);
			StringBuffer desc = new StringBuffer();
			desc.append("<font color='").append(highColor).append("'>").append(discoverUserLikeItemBean.getBuyingCount());
			desc.append("</font>");
			desc.append("人正在购买");
            viewHolder.tv_userlike_item_buyingcount.setText(Html.fromHtml(desc.toString()));
		} else {
			// The text is cleared explicitly so that a recycled row does not keep the previous
			// item's count.
			viewHolder.tv_userlike_item_buyingcount.setText("");
		}
	}

	public void setDatas(List<DiscoverUserLikeItemBean> datas) {
		// Only the reference changes. A redraw needs notifyDataSetChanged from the caller.
		this.datas = datas;
	}
	
	private class ViewHolder {
        SimpleDraweeView img_userlike_item;
		TextView tv_userlike_item_carname;
        TextView tv_userlike_item_buyingcount;
		LinearLayout layout_item;
	}
}
