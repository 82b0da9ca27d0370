/*
 * Shows knowledge articles as rows with an image, a title and a second line that depends on the
 * type given to the constructor. Rows are recycled with a Holder kept in each row's tag. setData
 * only swaps the list and does not refresh.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.KnowledgeItemBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class KnowledgeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<KnowledgeItemBean> lists;
	/**
	 * Type 1 shows the publish date and type 2 a two-line summary. Any other value leaves the
	 * second line unset.
	 */
	private int type;

	public KnowledgeListAdapter(Context context, int type) {
		this.inflater = LayoutInflater.from(context);
		this.type = type;
	}

	public void setData(List<KnowledgeItemBean> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows, so getView is not asked for a row before setData.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public KnowledgeItemBean getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_knowledge_list, null);
			holder = new Holder();
			holder.knowledgeImg = (SimpleDraweeView) convertView
					.findViewById(R.id.item_knowledge_img);
			holder.knowledgeTitleTv = (TextView) convertView
					.findViewById(R.id.item_knowledge_title);
			holder.knowledgeSpTv = (TextView) convertView
					.findViewById(R.id.item_knowledge_sp);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		KnowledgeItemBean knowledgeItemBean = lists.get(position);
		BitmapHelp.display(holder.knowledgeImg,
				knowledgeItemBean.getImageUrl());
		holder.knowledgeTitleTv.setText(knowledgeItemBean.getTitle());
		// Type 1 reformats the publish time from the date-and-minute pattern to the date alone.
		// Type 2 caps the summary at two lines with an ellipsis at the end.
		if (type == 1) {
			holder.knowledgeSpTv.setText(DateTimeUtil.formatTimeStr(knowledgeItemBean.getPublishTime(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
		}else if(type == 2){
			holder.knowledgeSpTv.setText(knowledgeItemBean.getSummary());
			holder.knowledgeSpTv.setMaxLines(2);
			holder.knowledgeSpTv.setEllipsize(TextUtils.TruncateAt.END);
		}

		return convertView;
	}

	public final class Holder {
		public SimpleDraweeView knowledgeImg;

		public TextView knowledgeTitleTv;
		public TextView knowledgeSpTv;

	}

}
