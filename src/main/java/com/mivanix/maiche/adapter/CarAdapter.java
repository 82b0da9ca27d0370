/*
 * Renders car model rows grouped into sections for a list with a pinned header. It draws on the
 * section titles (mSections) and per-section lists (mDatas) held by the SectionListAdapter base.
 * getView maps an absolute position to a section and an index inside it. It then fills the name,
 * gearbox, guide price, popularity bar, selection mark and divider lines from that CarModelsBean.
 * setCompare and setCalculation do not redraw, so they take effect on the next bind.
 */
package com.mivanix.maiche.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.SectionListAdapter;

import java.util.List;
import java.util.Map;

public class CarAdapter extends SectionListAdapter<CarModelsBean> {
    /**
     * When true, rows hide the selection check and the space beside it.
     */
    private boolean mIsCompare = false;
    /**
     * Has the same effect on rows as mIsCompare; either flag alone is enough.
     */
    private boolean mIsCalculation=false;
    public CarAdapter(LayoutInflater inflater, Map<String, List<CarModelsBean>> datas) {
        super(inflater, datas);
    }

    /**
     * 车型对比
     *
     * @param isCompare 是否车型对比
     */
    public void setCompare(boolean isCompare) {
        this.mIsCompare = isCompare;
    }

    public void setCalculation(boolean iscalculation){
        mIsCalculation=iscalculation;
    }


    /**
     * Looks up the section of the item one position earlier than the one passed in. It writes that
     * section's title into the header's tv_pinner text view.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        position = position - 1;
        int section = getSectionForPosition(position);
        String title = mSections[section];
        ((TextView) header.findViewById(R.id.tv_pinner)).setText(title);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse the holder
        // from their tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_car, null);
            holder = new ViewHolder();
            holder.carName = (TextView) convertView.findViewById(R.id.txt_carName);
            holder.carGearbox = (TextView) convertView
                    .findViewById(R.id.txt_carGearbox);
            holder.selectIImage = (ImageView) convertView.findViewById(R.id.img_carSelect);
            holder.headerParent = convertView.findViewById(R.id.rv_pinner_parent);
            holder.headerTv = (TextView) convertView.findViewById(R.id.tv_pinner);

            holder.carPriceTv = (TextView) convertView.findViewById(R.id.carPriceTv);
            holder.tip1 = (TextView) convertView.findViewById(R.id.tip1);
            holder.empty_space = (RelativeLayout) convertView.findViewById(R.id.empty_space);

            holder.hotProgressBar = (ProgressBar) convertView.findViewById(R.id.hotProgressBar);
            holder.line = convertView.findViewById(R.id.line);
            holder.line2 = convertView.findViewById(R.id.line2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // 普通iteam
        int sectionIndex = getSectionForPosition(position);
        String section = this.mSections[sectionIndex];
        List<CarModelsBean> list = this.mDatas.get(section);

        // Example: if position is 12 and its section starts at 10, positionInSection is 2, the
        // index into that section's list.
        int sectionPosition = getPositionForSection(sectionIndex);
        int positionInSection = position - sectionPosition;


        Logger.v("PriceAdapter", "size =" + list.size());
        Logger.v("PriceAdapter", "position" + positionInSection);


        CarModelsBean carModel = list.get(positionInSection);
        String carName = carModel.getCarName() ;
        String carGearbox = carModel.getCarGearbox();
        String carPrice = carModel.getCarReferPrice();

        //热度
        String hot = carModel.getPV();

        if (carModel != null) {
            // 变速箱
            if (!TextUtils.isEmpty(carGearbox)) {
                holder.carGearbox.setVisibility(View.VISIBLE);
            } else {
                holder.carGearbox.setVisibility(View.GONE);
            }
            holder.carGearbox.setText(carGearbox);
            // 车型
            holder.carName.setText(carName);
            // 指导价
            if (!Tool.isZero(carPrice)) {
                holder.carPriceTv.setVisibility(View.GONE);
                holder.tip1.setVisibility(View.GONE);
            } else {
                holder.carPriceTv.setVisibility(View.VISIBLE);
                holder.tip1.setVisibility(View.VISIBLE);
                holder.carPriceTv.setText("指导价 " + Tool.getDouble(carPrice) + "万");
            }
            // In compare or calculation mode, the check and empty_space are both GONE. Otherwise
            // the check is VISIBLE for a selected model and INVISIBLE, still keeping its room, for
            // an unselected one.
            if (mIsCompare) {
                // 对号：选中状态
                //整个车系对比
                holder.selectIImage.setVisibility(View.GONE);
                holder.empty_space.setVisibility(View.GONE);
            } else if(mIsCalculation)
            {
                holder.selectIImage.setVisibility(View.GONE);
                holder.empty_space.setVisibility(View.GONE);
            }else {
                if (carModel.isSelect()) {
                    holder.selectIImage.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIImage.setVisibility(View.INVISIBLE);
                }
                holder.empty_space.setVisibility(View.VISIBLE);
            }

            // PinnerHeader
            if (positionInSection == 0) {
                holder.headerParent.setVisibility(View.VISIBLE);
                holder.headerTv.setText(section);
            } else {
                holder.headerParent.setVisibility(View.GONE);
            }

            // This block runs after the price block and decides tip1's final visibility. An empty
            // or missing PV hides tip1 and the bar. A numeric PV such as "35" sets progress to 35
            // and shows both. A non-numeric one like "hot" makes Integer.valueOf throw, which
            // hides both.
            if (hot == null || hot.equals("")) {
                holder.tip1.setVisibility(View.GONE);
                holder.hotProgressBar.setVisibility(View.GONE);
            } else {
                try {
                    int iHotPro = Integer.valueOf(hot);
                    holder.hotProgressBar.setProgress(iHotPro);
                    holder.tip1.setVisibility(View.VISIBLE);
                    holder.hotProgressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.tip1.setVisibility(View.GONE);
                    holder.hotProgressBar.setVisibility(View.GONE);
                }
            }

            // Both dividers are reset first because the holder is recycled. Then line2 shows when
            // getAllLast is true; otherwise line shows unless getIslast is true.
            holder.line.setVisibility(View.GONE);
            holder.line2.setVisibility(View.GONE);
            if (carModel.getAllLast()) {
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                if (!carModel.getIslast()) {
                    holder.line.setVisibility(View.VISIBLE);
                }

            }

        }
        return convertView;
    }

    /**
     * Caches the child views of one item_car row so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        TextView carName;
        TextView carGearbox;
        ImageView selectIImage;
        View headerParent;
        TextView headerTv;
        TextView carPriceTv;
        TextView tip1;
        RelativeLayout empty_space;

        ProgressBar hotProgressBar;

        View line;
        View line2;
    }
}
