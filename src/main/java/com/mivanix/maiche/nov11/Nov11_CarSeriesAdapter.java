/*
 * Binds car series, grouped by section key, into a sectioned list. Each row shows the series logo,
 * name and starting price. The first row of a section carries an inline header, and the last row
 * hides its divider. Positions are turned into a section and an index inside it through
 * SectionListAdapter, and logos load through the BitmapUtils passed in.
 */
package com.mivanix.maiche.nov11;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.view.SectionListAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class Nov11_CarSeriesAdapter extends SectionListAdapter<CarSeriesBean> {

    /**
     * Supplied by the caller and used on every getView without a null check, so it must be
     * non-null.
     */
    private BitmapUtils bitmapUtils = null;

    public Nov11_CarSeriesAdapter(LayoutInflater mInflater,
                                  Map<String, List<CarSeriesBean>> mDatas, BitmapUtils bitmapUtils) {
        super(mInflater, mDatas);
        this.bitmapUtils = bitmapUtils;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Same one-row shift as in the car adapter: list position 5 takes the section of adapter
        // row 4.
        int realPosition = position - 1;
        int section = getSectionForPosition(realPosition);
        String title = mSections[section];
        TextView textView = (TextView) (header.findViewById(R.id.tv_pinner));
        textView.setText(title);

    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.nov11_item_series, null);

            holder = new ViewHolder();

            holder.seriesName = (TextView) convertView
                    .findViewById(R.id.txt_seriesName);
            holder.seriesLogo = (ImageView) convertView
                    .findViewById(R.id.img_seriesLogo);
            holder.headerParent = convertView
                    .findViewById(R.id.rv_pinner_parent);
            holder.headerTv = (TextView) convertView.findViewById(R.id.tv_pinner);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.minPrice_textView = (TextView) convertView.findViewById((R.id.minPrice_textView));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int sectionIndex = getSectionForPosition(position);
        String section = mSections[sectionIndex];
        List<CarSeriesBean> list = mDatas.get(section);
        int sectionPosition = getPositionForSection(sectionIndex);
        // For example, a section starting at row 10 makes row 12 its third item, at index 2.
        int positionInSection = position - sectionPosition;
        Logger.v("PriceAdapter", "size =" + list.size());
        Logger.v("PriceAdapter", "position" + positionInSection);
        CarSeriesBean bean = list.get(positionInSection);
        final String serialName = bean.getSerialName();


        // Each bind starts a load for the row's logo URL with a fade-in callback, including on
        // recycled rows.
        bitmapUtils.display(holder.seriesLogo, bean.getSerialPhoto(), new FadeInBitmapLoadCallBack());
        if (bean != null) {
            holder.seriesName.setText(serialName);
            holder.minPrice_textView.setText(bean.getMinPrice() + "万起");
            if (positionInSection == 0) {
                holder.headerParent.setVisibility(View.VISIBLE);
                holder.headerTv.setText(section);
            } else {
                holder.headerParent.setVisibility(View.GONE);
            }

            // The divider is hidden under the last item of a section, such as index 2 in a
            // three-item list, and shown on every other row.
            if (positionInSection == list.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    static class ViewHolder {
        TextView seriesName;
        ImageView seriesLogo;
        TextView headerTv;
        View headerParent;
        View lineView;
        TextView minPrice_textView;
    }

}
