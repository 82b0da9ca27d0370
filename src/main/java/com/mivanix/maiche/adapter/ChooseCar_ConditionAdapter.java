/*
 * Backs a list of selectable car filter conditions and draws each CarConditionItemBean in one of
 * two layouts chosen by DataType: 3 uses a text chip, and any other value uses a logo image with a
 * caption. setList swaps in new data and refreshes. getView inflates or reuses the row, then
 * restyles it on every bind from the bean's selected, selector, border and name fields. ItemHolder
 * keeps the text chip's original text colours and background so that reused rows can be restored
 * to them.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarConditionItemBean;

import java.util.ArrayList;
import java.util.List;

public class ChooseCar_ConditionAdapter extends BaseAdapter {

    /**
     * Never null: both the constructor and setList fall back to an empty list.
     */
    private List<CarConditionItemBean> conditionlistBeans;

    private Context mContext;
    private int f_iszero=0;
    /**
     * 0xffffffff is -1 as an int, so the default white fails the check in getView and no colour is
     * applied unless setItemBackColor sets another one.
     */
    private int mColor = 0xffffffff;// -1
    private final LayoutInflater mInflater;
    private int DataType;

    /**
     * 构造方法
     */
    public ChooseCar_ConditionAdapter(Context context, int DataType) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        conditionlistBeans = new ArrayList<CarConditionItemBean>();
        this.DataType = DataType;
        f_iszero=0;
    }

    // 获取我的list
    public List<CarConditionItemBean> getListData() {
        return conditionlistBeans;
    }

    // 获取指定项
    public CarConditionItemBean getItemdata(int nIndex) {
        // Only indexes past the end return null; a negative index goes straight to the list.
        if (nIndex >= conditionlistBeans.size()) {
            return null;
        }
        return conditionlistBeans.get(nIndex);

    }
    public void setList(List<CarConditionItemBean> list) {
        // The caller's list is kept by reference, so changes made through it show up on the next
        // refresh.
        conditionlistBeans = list;
        if (conditionlistBeans == null) {
            conditionlistBeans = new ArrayList<CarConditionItemBean>();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Takes effect only for text rows inflated after the call, because the colour is applied at
     * inflation time.
     */
    public void setItemBackColor(int color) {
        this.mColor = color;
    }

    @Override
    public int getCount() {
        return conditionlistBeans.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int position) {
        return conditionlistBeans.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ItemHolder holder;
        CarConditionItemBean page = conditionlistBeans.get(position);
        if (DataType == 3) {
            if (view == null) {
                view = mInflater.inflate(R.layout.selectitem_txt_type, null);
                // Padding and background colour are applied only when the view is inflated.
                // Later binds of a recycled view do not set them again.
                if(!page.getShowBorder())
                view.findViewById(R.id.main_container).setPadding(0, 0, 0, 0);
                if (mColor != -1) {
                    view.findViewById(R.id.main_container).setBackgroundColor(mColor);
                    view.findViewById(R.id.back1).setBackgroundColor(mColor);
                }
                holder = new ItemHolder();
                holder.tx_car_name = (TextView) view.findViewById(R.id.tx_car_name);
                holder.mImgR_arr = (ImageView) view.findViewById(R.id.mImgR_arr);
                holder.defaultTextColors = holder.tx_car_name.getTextColors();
                // Stored as a ConstantState so that each bind can create a fresh copy of the
                // original background with newDrawable.
                holder.defaultBack = view.getBackground() == null ? null : view.getBackground().getConstantState();
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
        } else {
            if (view == null) {
                view = mInflater.inflate(R.layout.selectitem_img_type, null);
                holder = new ItemHolder();
                holder.tx_car_name = (TextView) view.findViewById(R.id.tx_car_name);
                holder.btn_car_logo = (ImageView) view.findViewById(R.id.btn_car_logo);
                view.setTag(holder);
            }  else {
                holder = (ItemHolder) view.getTag();
            }
            // An id of "0" hides the logo. Any other id loads the image as a selected/unselected
            // state list, with empty_pic_420_280 as the placeholder.
            if(page.getId().equals("0"))
                holder.btn_car_logo.setVisibility(View.GONE);
            else {
                holder.btn_car_logo.setVisibility(View.VISIBLE);
            ImageUtil.showStateListImageEx(mContext,page.getImgurl(),holder.btn_car_logo, R.drawable.empty_pic_420_280,-android.R.attr.state_selected, android.R.attr.state_selected);
            }
        }
        holder.tx_car_name.setText(page.getName_txt());

        if (DataType == 3) {
            // Every bind first restores the original background, which undoes colours set for the
            // item the view showed before.
            view.setBackgroundDrawable(holder.defaultBack == null ? null : holder.defaultBack.newDrawable());
            // The item named "更多" gets blue text and a visible arrow; all other items hide the
            // arrow.
            if(page.getName_txt().equals("更多")){
                holder.tx_car_name.setTextColor(Color.rgb(0, 122, 255));
                holder.mImgR_arr.setVisibility(View.VISIBLE);
            }else{
                holder.mImgR_arr.setVisibility(View.GONE);
                // Selector items are orange when selected and show a light blue-grey background
                // with black text otherwise. Non-selector items get the original text colours
                // back.
                if (page.getSelector()) {
                    if (page.getisselected()) {
                        view.setBackgroundColor(Color.rgb(255, 102, 6));
                        holder.tx_car_name.setTextColor(Color.rgb(255, 102, 6));
                    } else {
                        view.setBackgroundColor(Color.rgb(223,229,242));
                        holder.tx_car_name.setTextColor(Color.rgb(0, 0, 0));
                    }
                } else {
                    holder.tx_car_name.setTextColor(holder.defaultTextColors);
                }
            }
            // Runs last, so a borderless item is always white whatever its selection state.
            if(!page.getShowBorder())
                view.setBackgroundColor(Color.rgb(255, 255, 255));
        } else {
            // In the image layout, the selected flag also sets the logo's selected state, which
            // picks the matching image from the state list loaded above.
            if (page.getisselected()) {
                holder.tx_car_name.setTextColor(Color.rgb(255, 102, 6));
                holder.btn_car_logo.setSelected(true);
            } else {
                holder.tx_car_name.setTextColor(Color.rgb(0, 0, 0));
                holder.btn_car_logo.setSelected(false);
            }
        }
        return view;
    }

    /**
     * Views and original styling cached per row. btn_car_logo is set only in the image layout, and
     * mImgR_arr plus the defaults only in the text layout.
     */
    class ItemHolder {
        TextView tx_car_name;
        ImageView btn_car_logo,mImgR_arr;
        ColorStateList defaultTextColors;
        Drawable.ConstantState defaultBack;
    }
}
