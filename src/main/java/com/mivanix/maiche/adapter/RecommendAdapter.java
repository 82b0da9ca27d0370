/*
 * Feeds a list of recommended-car beans into grid cells that each show a picture, a buy count and
 * a series name, and opens NewCarDetailActivity when a cell is tapped. Cells are reused through an
 * ItemHolder kept in the view's tag. A fresh click listener carrying the current bean is set on
 * every bind, so a reused cell opens the right car. The detail screen gets the series id, name and
 * picture URL, plus a recommendTag of "1".
 */
package com.mivanix.maiche.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 推荐车型
 */
public class RecommendAdapter extends BaseAdapter {
	private List<RecommendBean> recommendList;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private Context context;

	public RecommendAdapter(Context context, List<RecommendBean> recommendList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = BitmapHelp.getBitmapUtils(context);
		this.recommendList = recommendList;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells instead of throwing.
		return recommendList == null ? 0 : recommendList.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// The bean is read before the reuse branch so that new and recycled cells are bound the
		// same way.
		RecommendBean recommendBean = recommendList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flashbuy_recommend_grid,
					null);
			holder = new ItemHolder();
			holder.car_imageView = (ImageView) convertView
					.findViewById(R.id.car_imageView);
			holder.buyNum_textView = (TextView) convertView
					.findViewById(R.id.buyNum_textView);
			holder.serialName_textView = (TextView) convertView
					.findViewById(R.id.serialName_textView);
			ViewGroup.LayoutParams lp = holder.car_imageView.getLayoutParams();
			// Keeps a 3:2 picture ratio from the inflated width: a width of 300 gives a height of
			// 200.
			lp.height = lp.width * 2 / 3;
			holder.car_imageView.setLayoutParams(lp);
			convertView.setTag(holder);

		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// 复用的视图也要绑定当前位置的数据
		convertView
				.setOnClickListener(new OnClickListenerImpl(recommendBean));
		// An empty URL clears the image so a recycled cell does not keep the previous item's
		// picture.
		if (!TextUtils.isEmpty(recommendBean.getPicUrl()))
			bitmapUtils.display(holder.car_imageView,
					recommendBean.getPicUrl(), new FadeInBitmapLoadCallBack());
		else
			holder.car_imageView.setImageDrawable(null);
		holder.buyNum_textView.setText(recommendBean.getBuyNum());
		holder.serialName_textView.setText(recommendBean.getSerialName());
		return convertView;
	}

	private class ItemHolder {
		private ImageView car_imageView;
		private TextView buyNum_textView;
		private TextView serialName_textView;
	}

	class OnClickListenerImpl implements View.OnClickListener {
		/**
		 * Holds the bean bound at display time, not the position, so the click stays tied to the
		 * data the cell shows.
		 */
		private RecommendBean recommendBean;

		public OnClickListenerImpl(RecommendBean recommendBean) {
			this.recommendBean = recommendBean;
		}

		@Override
		public void onClick(View v) {

			// Proceeds only when Tool.isFastDoubleClick() returns false, so a quick second tap
			// opens nothing.
			if (!Tool.isFastDoubleClick()) {

				Intent intent = new Intent(context, NewCarDetailActivity.class);
				intent.putExtra("serialId", recommendBean.getSerialId());
				intent.putExtra("serialName", recommendBean.getSerialName());
				intent.putExtra("serialPhoto", recommendBean.getPicUrl());
				intent.putExtra("recommendTag", "1");

				// startActivityForResult needs an Activity, so request code 210 is used only then;
				// any other Context falls back to a plain start.
				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, 210);
				} else {
					context.startActivity(intent);
				}
			}

		}

	}
}
