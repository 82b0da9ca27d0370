/*
 * Binds car models, grouped by section key, into a sectioned list, with an inline header on each
 * section's first row and a pinned header for the top section. getView maps a flat list position
 * to a section and an index inside it, reads that CarModelsBean, and fills in the name, gearbox,
 * price and selection mark. configurePinnedHeader uses the same position-to-section lookup from
 * SectionListAdapter to label the floating header.
 */
package com.mivanix.maiche.nov11;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarModelsBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.SectionListAdapter;

import java.util.List;
import java.util.Map;

public class Nov11_CarAdapter extends SectionListAdapter<CarModelsBean> {

    /**
     * The map's keys are the section titles that getView looks up through mSections.
     */
    public Nov11_CarAdapter(LayoutInflater mInflater,
                            Map<String, List<CarModelsBean>> mDatas) {
        super(mInflater, mDatas);
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Shifts back by one before the lookup, so list position 5 is labelled with the section of
        // adapter row 4.
        int realPosition = position - 1;
        int section = getSectionForPosition(realPosition);
        String title = mSections[section];
        TextView textView = (TextView) (header.findViewById(R.id.tv_pinner));
        textView.setText(title);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row inflates the layout and caches its views in a ViewHolder
        // tag, while a reused row reads that tag back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nov11_item_car, null);
            holder = new ViewHolder();

            holder.carName = (TextView) convertView
                    .findViewById(R.id.txt_carName);
            holder.carGearbox = (TextView) convertView
                    .findViewById(R.id.txt_carGearbox);

            holder.selectIImage = (ImageView) convertView
                    .findViewById(R.id.img_carSelect);

            holder.headerParent = convertView
                    .findViewById(R.id.rv_pinner_parent);
            holder.headerTv = ((TextView) convertView
                    .findViewById(R.id.tv_pinner));

            holder.carPriceTv = (TextView) convertView.findViewById(R.id.carPriceTv);
            holder.tip1 = (TextView) convertView.findViewById(R.id.tip1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int sectionIndex = getSectionForPosition(position);
        String section = mSections[sectionIndex];
        List<CarModelsBean> list = mDatas.get(section);
        int sectionPosition = getPositionForSection(sectionIndex);
        // Index inside the section. For example, if section B starts at row 3, then row 4 gives
        // index 1 in B's list.
        int positionInSection = position - sectionPosition;
        Logger.v("PriceAdapter", "size =" + list.size());
        Logger.v("PriceAdapter", "position" + positionInSection);
        CarModelsBean bean = list.get(positionInSection);
        String carName = bean.getCarName();
        String carGearbox = bean.getCarGearbox();
        String carPrice = bean.getOneSalePrice();
        if (bean != null) {
            holder.carGearbox.setText(carGearbox);
            holder.carName.setText(carName);

            //显示车价
            if (!Tool.isZero(carPrice)) {
                holder.carPriceTv.setVisibility(View.GONE);
                holder.tip1.setVisibility(View.GONE);
            } else {
                holder.carPriceTv.setVisibility(View.VISIBLE);
                holder.tip1.setVisibility(View.VISIBLE);
                holder.carPriceTv.setText(Tool.getDouble(carPrice) + "万");
            }
            // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows
            // lay out the same way.
            if (bean.isSelect()) {
                holder.selectIImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectIImage.setVisibility(View.INVISIBLE);
            }

            // Only the first row of a section shows the inline header with the section title.
            // Later rows hide it with GONE.
            if (positionInSection == 0) {
                holder.headerParent.setVisibility(View.VISIBLE);
                holder.headerTv.setText(section);
            } else {
                holder.headerParent.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView carName;
        TextView carPriceTv;
        TextView carGearbox;
        ImageView selectIImage;

        TextView headerTv;
        View headerParent;
        TextView tip1;
    }

}
