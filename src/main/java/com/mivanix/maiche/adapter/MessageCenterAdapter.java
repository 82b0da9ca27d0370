/*
 * Lists message-centre entries, each with a title, body, relative timestamp and optional banner
 * image, and opens the entry's link when its layout is tapped. setData stores the list, and
 * getView binds each row through fillData using a holder cached on the row view.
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

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
	private List<NewsMessageCenterBean> lists;
	private LayoutInflater inflater;
	private Context context;

	public MessageCenterAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context=context;
	}

	/**
	 * Stores the list without refreshing, so call notifyDataSetChanged afterwards; a null list
	 * shows no rows.
	 */
	public void setData(List<NewsMessageCenterBean> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public NewsMessageCenterBean getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_item_layout, null);
			viewHolder.timeTv = (TextView) convertView
					.findViewById(R.id.timeTv);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.titleTv);
			viewHolder.msgImg = (SimpleDraweeView) convertView.findViewById(R.id.msgImg);
			viewHolder.introductionTv = (TextView) convertView
					.findViewById(R.id.introductionTv);
			viewHolder.tempLayout = (LinearLayout) convertView
					.findViewById(R.id.tempLayout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		fillData(viewHolder, lists.get(position));
		return convertView;
	}

	private void fillData(ViewHolder viewHolder,final NewsMessageCenterBean bean){
		// Rows without an image hide it; visibility is set on both branches because rows are
		// recycled.
		if(TextUtils.isEmpty(bean.getImage())){
			viewHolder.msgImg.setVisibility(View.GONE);
		}else{
			viewHolder.msgImg.setVisibility(View.VISIBLE);
			// Height is two fifths of the screen width less two margins, both read from
			// cc_left_pad. For example, a 1080 px screen with 30 px margins gives a 1020 px width
			// and a 408 px image height.
			int ml = (int) context.getResources().getDimension(R.dimen.cc_left_pad);
			int mr = (int) context.getResources().getDimension(R.dimen.cc_left_pad);
			int iw = DeviceUtil.getScreenWidth(context) - ml - mr;
			ViewGroup.LayoutParams layoutParams= viewHolder.msgImg.getLayoutParams();
			layoutParams.height=iw*2/5;
			viewHolder.msgImg.setLayoutParams(layoutParams);
			GenericDraweeHierarchy hierarchy = viewHolder.msgImg.getHierarchy();
			// Centre crop fills that fixed-height box, trimming whatever does not fit.
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
			BitmapHelp.display(viewHolder.msgImg,bean.getImage());
		}
		viewHolder.titleTv.setText(bean.getTitle());
		viewHolder.introductionTv.setText(bean.getBody());
		// Createtime is parsed with the yyyy/MM/dd HH:mm:ss pattern and then shown relative to the
		// current time.
		long timeForYYYYMMDDHHMMSS = DateTimeUtil.getTimeForYYYYMMDDHHMMSS(bean.getCreatetime(), "yyyy/MM/dd HH:mm:ss");
		viewHolder.timeTv.setText(DateTimeUtil.getIMMessageTimeDisplay(timeForYYYYMMDDHHMMSS, System.currentTimeMillis()));

		// A fresh listener on each bind keeps the tap tied to the bean now shown in this recycled
		// row.
		viewHolder.tempLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.i("MessageCenterAdapter","----infoLayout click");
				Tool.showActivityByURI(context,bean.getLink());
			}
		});
	}

	/**
	 * Holds the row's child views so each inflated row looks them up only once.
	 */
	public final class ViewHolder {
		TextView titleTv, introductionTv, timeTv;
		SimpleDraweeView msgImg;
		LinearLayout tempLayout;
	}
}
