/*
 * Shows car series grouped into named sections with a pinned header, built on SectionListAdapter,
 * which supplies mSections, mDatas and the mappings between flat list positions and sections. For
 * each row, getView finds the section and turns the flat position into an index in that section's
 * list. It then fills the name, logo, a price label that depends on the car source type, a finance
 * tag, and two optional badges fitted into the width that remains. The first row of a section
 * shows the section title inline, and the last row of a section hides its divider.
 */
package com.mivanix.maiche.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.view.SectionListAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

public class CarSeriesAdapter extends SectionListAdapter<CarSeriesBean> {

    /**
     * Caches a row's views so that a recycled convertView skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView seriesName, txt_price, tip1, txt_finance,txt_ds,txt_pi;
        public View headerParent, layout_price, lineView;
        SimpleDraweeView seriesLogo;
        public TextView headerTv,txt_BuyersCount,txt_Avgsavemoney;
        public LinearLayout tag_container,rt_container;
    }

    /**
     * Parent width in pixels, used to budget the badge row. It is read when a new row is inflated,
     * and reused rows keep the last value read.
     */
    private int item_W = 0;

    public CarSeriesAdapter(LayoutInflater inflater, Map<String, List<CarSeriesBean>> datas) {
        super(inflater, datas);
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {

        // Looks up the section of the row just before the given position and writes that section's
        // title into the pinned header's tv_pinner.
        int seciton = getSectionForPosition(position - 1);
        // 获得title
        String title = mSections[seciton];
        TextView headerTextView = (TextView) v.findViewById(R.id.tv_pinner);
        headerTextView.setText(title);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_series, null);
            vh = new ViewHolder();
            vh.seriesName = (TextView) convertView.findViewById(R.id.txt_seriesName);
            vh.seriesLogo = (SimpleDraweeView) convertView.findViewById(R.id.img_seriesLogo);
            vh.headerParent = convertView.findViewById(R.id.rv_pinner_parent);
            vh.headerTv = (TextView) convertView.findViewById(R.id.tv_pinner);
            vh.lineView = convertView.findViewById(R.id.line);
            vh.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
            vh.layout_price = convertView.findViewById(R.id.layout_price);
            vh.tip1 = (TextView) convertView.findViewById(R.id.tip1);
            vh.txt_ds = (TextView) convertView.findViewById(R.id.txt_ds);
            vh.txt_pi = (TextView) convertView.findViewById(R.id.txt_pi);
            vh.txt_finance = (TextView) convertView.findViewById(R.id.txt_finance);
            vh.txt_BuyersCount = (TextView) convertView.findViewById(R.id.txt_BuyersCount);
            vh.txt_Avgsavemoney = (TextView) convertView.findViewById(R.id.txt_Avgsavemoney);
            vh.tag_container = (LinearLayout) convertView.findViewById(R.id.tag_container);
            vh.rt_container = (LinearLayout) convertView.findViewById(R.id.rt_container);
            convertView.setTag(vh);
            // Read from the parent at inflation time, so the value depends on how wide the parent
            // is at that moment.
            item_W = parent.getWidth();
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        String sectionName = mSections[section];// 字母

        List<CarSeriesBean> dataList = mDatas.get(sectionName);
        // The flat position minus the section's first position gives the index inside that
        // section's list. For example, a section starting at 5 with position 7 reads item 2.
        int sectionPosition = getPositionForSection(section);
        int itemposition = position - sectionPosition;

        Logger.v("PriceAdapter", "size =" + dataList.size());
        Logger.v("PriceAdapter", "position" + itemposition);
        CarSeriesBean vo = dataList.get(itemposition);

        String sesies = vo.getSerialShowName();
        BitmapHelp.display(vh.seriesLogo, vo.getSerialPhoto());
        if (vo != null) {
            vh.seriesName.setText(sesies);

            String minPrice = "";
            // A min or max price that is empty or "0" is left out. When both are present they are
            // joined by a dash, so "10" and "15" give "10—15".
            if (!TextUtils.isEmpty(vo.getMinReferPrice()) && !"0"
                    .equals(vo.getMinReferPrice())) {
                minPrice = vo.getMinReferPrice();
            }
            if (!TextUtils.isEmpty(vo.getMaxReferPrice()) && !"0"
                    .equals(vo.getMaxReferPrice())) {
                if (!TextUtils.isEmpty(minPrice)) {
                    minPrice += ("—");
                }
                minPrice +=vo.getMaxReferPrice();
            }

            // Both markers start hidden so a reused row never keeps the marker of the item it
            // showed before.
            vh.txt_ds.setVisibility(View.GONE);
            vh.txt_pi.setVisibility(View.GONE);
            // Source type "2" labels the price as a guide price. Types "0" and "1" label it as a
            // direct-sale price and show txt_ds or txt_pi respectively.
            if (vo.getCarSourceType().equals("2")) {
                vh.tip1.setText("指导价");
            } else {
                // For any source type other than "2", a valid min price replaces the range, so
                // "10—15" becomes "10". If only the max is valid, it stays, e.g. "15".
                if (!TextUtils.isEmpty(vo.getMinReferPrice()) && !"0"
                        .equals(vo.getMinReferPrice())) {
                    minPrice = vo.getMinReferPrice();
                }
                if (vo.getCarSourceType().equals("0")) {
                    vh.txt_ds.setVisibility(View.VISIBLE);
                    vh.tip1.setText("直销价");
                } else if (vo.getCarSourceType().equals("1")) {
                    vh.txt_pi.setVisibility(View.VISIBLE);
                    vh.tip1.setText("直销价");
                }
            }

            //标签
            if (vo.getHaveFinance().equals("1")) {
                vh.txt_finance.setVisibility(View.VISIBLE);
            } else {
                vh.txt_finance.setVisibility(View.GONE);
            }

            // Type "2" shows the price with the 万 unit alone, while other types append 万起. With no
            // valid price, the whole price block is hidden.
            if (!TextUtils.isEmpty(minPrice)) {
                if(vo.getCarSourceType().equals("2")) {
                    vh.txt_price.setText(minPrice + "万");
                }else{
                    vh.txt_price.setText(minPrice+ "万起");
                }
                vh.layout_price.setVisibility(View.VISIBLE);
            } else {
                vh.layout_price.setVisibility(View.GONE);
            }

            // Only the first row of each section shows the inline header with the section name.
            if (position == getPositionForSection(section)) {// 当前位置等于该分组第一次出现的位置
                vh.headerParent.setVisibility(View.VISIBLE);
                vh.headerTv.setText(sectionName);
            } else {
                vh.headerParent.setVisibility(View.GONE);
            }

            int cuW=0;
            String BuyersCount = vo.getBuyersCount();
            // wh is the width left for the badges: the parent width minus 115dp.
            int wh=item_W-DeviceUtil.dip2px(convertView.getContext(),115);
            // An empty or "0" buyer count hides that badge and leaves the width budget at 0.
            if (TextUtils.isEmpty(BuyersCount) || BuyersCount.equals("0")) {
                vh.txt_BuyersCount.setVisibility(View.GONE);
            } else {
                vh.txt_BuyersCount.setVisibility(View.VISIBLE);
                vh.txt_BuyersCount.setText(BuyersCount + "人正在买");
                // measure(0,0) uses unspecified measure specs, so the result is the text's natural
                // width regardless of the current layout.
                vh.txt_BuyersCount.measure(0,0);
                cuW=vh.txt_BuyersCount.getMeasuredWidth();
                if(cuW>wh){
                    vh.txt_BuyersCount.setVisibility(View.GONE);
                    cuW=0;
                }else{
                    vh.txt_BuyersCount.setVisibility(View.VISIBLE);
                }
            }

            String  Avgsavemoney = vo.getAvgsavemoney();
            if (TextUtils.isEmpty(Avgsavemoney) || Avgsavemoney.equals("0")) {
                vh.txt_Avgsavemoney.setVisibility(View.GONE);
            } else {
                vh.txt_Avgsavemoney.setVisibility(View.VISIBLE);
                vh.txt_Avgsavemoney.setText("平均节省" + Avgsavemoney );
                vh.txt_Avgsavemoney.measure(0, 0);
                // Widths accumulate. A badge that would push the total past wh is hidden and its
                // width is taken back out. For example, with wh 200, buyers 120 and saving 100,
                // the total reaches 220, so the saving badge is hidden and the total returns to
                // 120.
                cuW+=vh.txt_Avgsavemoney.getMeasuredWidth();
                if (cuW > wh) {
                    vh.txt_Avgsavemoney.setVisibility(View.GONE);
                    cuW=cuW-vh.txt_Avgsavemoney.getMeasuredWidth();
                } else {
                    vh.txt_Avgsavemoney.setVisibility(View.VISIBLE);
                }
            }

            // The last row of a section, at sectionPosition + size - 1, hides its divider line.
            if (position == sectionPosition + dataList.size() - 1) {// 最后一个列表
                vh.lineView.setVisibility(View.GONE);
            } else {
                vh.lineView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
