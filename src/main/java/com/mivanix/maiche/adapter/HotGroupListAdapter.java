/*
 * Binds a list of group-buy items to recycled rows. getView inflates a row once and keeps its
 * child views in a ViewHolder stored as the row's tag; fillData then writes one item into them.
 * The picture is sized from the screen width. Every text and badge is set in both branches, so a
 * reused row keeps nothing from its previous item. setData only swaps the list, so callers call
 * notifyDataSetChanged afterwards; a null list counts as zero rows.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DiscoverGroupItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HotGroupListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Null until setData. getCount treats null as empty, so getView is not reached then.
	 */
	private List<DiscoverGroupItemBean> lists;
	private Context context;

	public HotGroupListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<DiscoverGroupItemBean> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {

		return lists == null ? 0 : lists.size();
	}

	@Override
	public DiscoverGroupItemBean getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is built only when none is offered for reuse. Otherwise the holder in the
		// row's tag gives the child views without more lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_group_item, null);
			viewHolder.img_group_item = (SimpleDraweeView) convertView.findViewById(R.id.img_group_item);
			GenericDraweeHierarchy hierarchy = viewHolder.img_group_item.getHierarchy();
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
			viewHolder.tv_group_item_lookcar_time = (TextView)convertView.findViewById(R.id.tv_group_item_lookcar_time);
			viewHolder.img_group_item_carlogo = (SimpleDraweeView)convertView.findViewById(R.id.img_group_item_carlogo);
			viewHolder.tv_group_item_carbrand = (TextView)convertView.findViewById(R.id.tv_group_item_carbrand);
			viewHolder.layout_group_item_history_low = (LinearLayout)convertView.findViewById(R.id.layout_group_item_history_low);
			viewHolder.tv_group_item_history_low_details = (TextView)convertView.findViewById(R.id.tv_group_item_history_low_details);
			viewHolder.tv_group_item_sign_up_count = (TextView)convertView.findViewById(R.id.tv_group_item_sign_up_count);
			viewHolder.margin_layout = (RelativeLayout)convertView.findViewById(R.id.margin_layout);
			viewHolder.marginTop_layout = (RelativeLayout)convertView.findViewById(R.id.marginTop_layout);
			viewHolder.img_group_item_hot = (ImageView)convertView.findViewById(R.id.img_group_item_hot);
			viewHolder.layout_group_item = (LinearLayout)convertView.findViewById(R.id.layout_group_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		fillData(viewHolder, lists.get(position));
		return convertView;
	}

	private void fillData(ViewHolder viewHolder, DiscoverGroupItemBean discoverGroupItemBean) {
		BitmapHelp.display(viewHolder.img_group_item,discoverGroupItemBean.getImageUrl());
		// Width is 9/20 of the screen and height is 9/16 of that width, in integer steps: a
		// 1080-pixel screen gives 486 by 273. The height is then raised to the margin_200dp
		// dimension in pixels when it is smaller.
		int iw = DeviceUtil.getScreenWidth(context);
		ViewGroup.LayoutParams layoutParams = viewHolder.img_group_item.getLayoutParams();
		layoutParams.width = iw*9/20;
		layoutParams.height = iw*9/20*9/16;
		if(layoutParams.height < context.getResources().getDimension(R.dimen.margin_200dp)){
			layoutParams.height = (int) context.getResources().getDimension(R.dimen.margin_200dp);
		}
		viewHolder.img_group_item.setLayoutParams(layoutParams);
		BitmapHelp.display(viewHolder.img_group_item_carlogo,discoverGroupItemBean.getBrandImg());
		if(!TextUtils.isEmpty(discoverGroupItemBean.getLookCarDateTime())){
			// The viewing time is reformatted from the full date-time pattern to month and day. An
			// empty value clears the text.
			viewHolder.tv_group_item_lookcar_time.setText("看车时间: "+DateTimeUtil.formatTimeStr(discoverGroupItemBean.getLookCarDateTime(),"yyyy-MM-dd HH:mm:ss","MM月dd日"));
		}else{
			viewHolder.tv_group_item_lookcar_time.setText("");
		}
		if(!TextUtils.isEmpty(discoverGroupItemBean.getBrandName())){
			viewHolder.tv_group_item_carbrand.setText(discoverGroupItemBean.getBrandName());
		}else{
			viewHolder.tv_group_item_carbrand.setText("");
		}
		// The history-low block shows only when there is a discount, with the text padded by a
		// space on each side.
		if(!TextUtils.isEmpty(discoverGroupItemBean.getDiscount())){
			viewHolder.layout_group_item_history_low.setVisibility(View.VISIBLE);
			viewHolder.tv_group_item_history_low_details.setText(" "+discoverGroupItemBean.getDiscount()+" ");
		}else{
			viewHolder.layout_group_item_history_low.setVisibility(View.GONE);
		}
		// The sign-up count gets a suffix, and an empty value clears the text.
		if(!TextUtils.isEmpty(discoverGroupItemBean.getSignUp())){
			viewHolder.tv_group_item_sign_up_count.setText(discoverGroupItemBean.getSignUp()+"人已报名");
		}else{
			viewHolder.tv_group_item_sign_up_count.setText("");
		}
		// Only type "2" shows the hot badge; any other value, empty included, hides it.
		if(!TextUtils.isEmpty(discoverGroupItemBean.getType())){
			if(discoverGroupItemBean.getType().equals("2")){
				viewHolder.img_group_item_hot.setVisibility(View.VISIBLE);
			}else{
				viewHolder.img_group_item_hot.setVisibility(View.GONE);
			}
		}else{
			viewHolder.img_group_item_hot.setVisibility(View.GONE);
		}
		// Every row shows the top margin and hides the other margin.
		viewHolder.margin_layout.setVisibility(View.GONE);
		viewHolder.marginTop_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	public final class ViewHolder {
		SimpleDraweeView img_group_item,img_group_item_carlogo;
		TextView tv_group_item_history_low_details,tv_group_item_lookcar_time,tv_group_item_carbrand,tv_group_item_sign_up_count;
		LinearLayout layout_group_item,layout_group_item_history_low;
		RelativeLayout margin_layout,marginTop_layout;
		ImageView img_group_item_hot;
	}

}
