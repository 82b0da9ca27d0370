/*
 * Shows car brands grouped by letter in a section list with a pinned header. It uses the base
 * class's section titles (mSections), the map from each title to its brands (mDatas) and the base
 * class's position-to-section lookups. getView turns an absolute position into a section and an
 * offset inside it. It shows the letter as an inline header on a section's first row and hides the
 * divider on its last. configurePinnedHeader puts the current section's letter into the floating
 * header.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.view.SectionListAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

public class MasterBrandistAdapter extends SectionListAdapter<MasterBean> {

	public MasterBrandistAdapter(LayoutInflater inflater,
                                 Map<String, List<MasterBean>> datas) {
		super(inflater, datas);
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Shifts the position down by one before the section lookup, so a position of 5 is looked
		// up as 4.
		int realPosition = position - 1;
		int section = getSectionForPosition(realPosition);
		String title = mSections[section];

		((TextView) header.findViewById(R.id.tv_pinner)).setText(title);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandItemHolder itemHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brand, null);

			itemHolder = new BrandItemHolder();
			itemHolder.txtBrandName = (TextView) convertView
					.findViewById(R.id.txt_brandName);
			itemHolder.imgLogo = (SimpleDraweeView) convertView
					.findViewById(R.id.img_brandLogo);
			itemHolder.headerParent = convertView
					.findViewById(R.id.rv_pinner_parent);
			itemHolder.headerTv = (TextView) convertView
					.findViewById(R.id.tv_pinner);
			itemHolder.lineView = convertView.findViewById(R.id.line);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (BrandItemHolder) convertView.getTag();
		}
		// Finds this row's section letter, then that letter's brand list in mDatas.
		int section = getSectionForPosition(position);
		String letter = mSections[section];
		List<MasterBean> list = mDatas.get(letter);

		// 该分组的起始位置
		int pos = getPositionForSection(section);
		// Offset inside the section: if the section starts at 10 and position is 12, position1 is
		// 2, the third brand under that letter.
		int position1 = position - pos;
		Logger.v("PriceAdapter", "size =" + list.size());
		Logger.v("PriceAdapter", "position" + position1);
		MasterBean vo = list.get(position1);
		vo.getMBrandEname();
		BitmapHelp.display(itemHolder.imgLogo, vo.getLogo());
		if (vo != null) {
			itemHolder.txtBrandName.setText(vo.getMBrandName());

			// Visibility is set on both branches because rows are recycled across sections.
			if (position1 == 0) { // 首行显示悬浮样式
				itemHolder.headerParent.setVisibility(View.VISIBLE);
				itemHolder.headerTv.setText(letter);

			} else {
				itemHolder.headerParent.setVisibility(View.GONE);
			}
			if (position1 == list.size() - 1) { // 尾行隐藏间距
				itemHolder.lineView.setVisibility(View.GONE);
			} else {
				itemHolder.lineView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private Context mContext;

	/**
	 * Caches the looked-up child views in the row's tag so recycled rows skip findViewById.
	 */
	private class BrandItemHolder {
		private TextView txtBrandName;
		private SimpleDraweeView imgLogo;
		private View headerParent;
		private TextView headerTv;
		private View lineView;

	}

}
