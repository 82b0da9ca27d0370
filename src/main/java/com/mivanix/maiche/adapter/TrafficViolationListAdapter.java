/*
 * Binds individual traffic violations to list rows, reusing each row's views through a holder
 * stored as the row's tag. setData only swaps the list, so callers must call notifyDataSetChanged
 * afterwards. Each row shows the status, the points and fine with the number coloured orange, the
 * action, the contents and a reformatted violation date.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.TrafficViolationItemBean;

import java.util.List;

/**
 * 违章列表适配器
 */
public class TrafficViolationListAdapter extends BaseAdapter {

	private List<TrafficViolationItemBean> lists;

	private LayoutInflater inflater;

	public TrafficViolationListAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	/**
	 * Does not refresh the list itself.
	 */
	public void setData(List<TrafficViolationItemBean> lists) {
		this.lists = lists;
	}

	public int getCount() {

		return lists == null ? 0 : lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DiscoverItemHolder viewHolder;
		// A new row is inflated and its views cached in a tag-held holder. Recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_traffic_violation_list, null);
			viewHolder = new DiscoverItemHolder();
			viewHolder.statusTv = (TextView) convertView.findViewById(R.id.usecar_traffic_violation_status);
			viewHolder.pointsTv = (TextView) convertView.findViewById(R.id.usecar_traffic_violation_points);
			viewHolder.fineamountTv = (TextView) convertView.findViewById(R.id.usecar_traffic_violation_fineamount);
			viewHolder.actionTv = (TextView) convertView.findViewById(R.id.usecar_traffic_violation_action);
			viewHolder.contentsTv = (TextView) convertView.findViewById(R.id.usecar_traffic_violation_contents);
			viewHolder.violationdateTv = (TextView) convertView.findViewById(R.id.usecar_traffic_violation_violationdate);
			viewHolder.gapView = convertView.findViewById(R.id.usecar_traffic_violation_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DiscoverItemHolder) convertView.getTag();
		}
		// Only the first row shows the gap view. It is set on every bind because recycled rows may
		// carry the other state.
		if (position == 0) {
			viewHolder.gapView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.gapView.setVisibility(View.GONE);
		}

		TrafficViolationItemBean item = lists.get(position);

		// Only statuses "0" and "1" show a status text; any other status clears it.
		if ("0".equals(item.getStatus())) {
			viewHolder.statusTv.setText("[ 未处理 ]");
		} else if ("1".equals(item.getStatus())) {
			viewHolder.statusTv.setText("[ 已处理 ]");
		} else {
			viewHolder.statusTv.setText("");
		}

		SpannableString p = new SpannableString("扣" + item.getPoints() + "分");

		// The span starts after "扣" and covers only the number. For "扣12分" it spans indices 1 to
		// 3, colouring "12".
		p.setSpan(new ForegroundColorSpan(convertView.getContext().getResources().getColor(R.color.orange_v20)), 1, item.getPoints()
				.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		viewHolder.pointsTv.setText(p);

		SpannableString pn = new SpannableString("罚款" + item.getFineAmount() + "元");
		// The offset is 2 to skip "罚款". For "罚款200元" the span covers indices 2 to 5, colouring
		// "200".
		pn.setSpan(new ForegroundColorSpan(convertView.getContext().getResources().getColor(R.color.orange_v20)), 2, item
				.getFineAmount().length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		viewHolder.fineamountTv.setText(pn);

		viewHolder.actionTv.setText(item.getAction());

		viewHolder.contentsTv.setText(item.getContents());

		// Converts a slash-separated date with seconds into a dash-separated one without seconds.
		viewHolder.violationdateTv.setText(DateTimeUtil.formatTimeStr(item.getViolationDate(), "yyyy/MM/dd HH:mm:ss",
				"yyyy-MM-dd HH:mm"));

		return convertView;
	}

	public final class DiscoverItemHolder {
		public TextView statusTv;
		public TextView pointsTv;
		public TextView fineamountTv;
		public TextView actionTv;
		public TextView contentsTv;
		public TextView violationdateTv;
		public View gapView;
	}
}
