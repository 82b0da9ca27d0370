/*
 * Lists car-series results in a BaseAdapter, each row showing the series name, its photo and a
 * price range. setList replaces the data and records the row id of the last entry as MaxRowId ("0"
 * when the list is empty), which callers read through getMaxRowId. Rows are recycled by keeping an
 * ItemHolder in each view's tag.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.ConditionResultBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ConditionResultAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConditionResultBean> conditionResultBeans;
    private String MaxRowId="0";


    private final LayoutInflater mInflater; // Stores the layout inflater

    public ConditionResultAdapter(Context context, List<ConditionResultBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The empty list is replaced at once by the argument, so the adapter keeps the caller's
        // list by reference.
        conditionResultBeans =  new ArrayList<>();
        conditionResultBeans = list;
    }

    public List<ConditionResultBean> getListData(){ return conditionResultBeans;}

    public ConditionResultBean getItemdata(int index){
        // Indexes at or past the end return null instead of throwing; a negative index still
        // reaches List.get.
        return index >= conditionResultBeans.size() ? null : conditionResultBeans.get(index);
    }

    public void setList(List<ConditionResultBean> list){
        conditionResultBeans = list;
        // A null argument becomes an empty list, so getCount and getView keep working.
        if(conditionResultBeans == null){
            conditionResultBeans = new ArrayList<>();
        }
        if(conditionResultBeans.size() > 0){
            // MaxRowId comes from the last element, so it depends on list order; rows with ids "5"
            // then "9" give "9".
            MaxRowId = conditionResultBeans.get(conditionResultBeans.size() - 1).getRowId();
        }else{
            MaxRowId = "0";
        }
        notifyDataSetChanged();
    }

    public String getMaxRowId(){ return MaxRowId;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView =  mInflater.inflate(R.layout.item_choosecar_result, null);
            // Creates a ViewHolder and stores references to the child views
            // we bind data to
            holder = new ItemHolder();
            holder.txt_brandName = (TextView) convertView
                    .findViewById(R.id.txt_brandName);
            holder.img_brandLogo = (SimpleDraweeView) convertView
                    .findViewById(R.id.img_brandLogo);
            // Scaling is set only when the row view is created, because reused rows keep the same
            // drawee view.
            holder.img_brandLogo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            holder.carPriceTv = (TextView)convertView.findViewById(R.id.carPriceTv);
            convertView.setTag(holder);
        } else {
            // Reuses the holder of the recycled view
            holder = (ItemHolder) convertView.getTag();
        }

        holder.txt_brandName.setText(conditionResultBeans.get(position).getSerialShowName());
        BitmapHelp.display(holder.img_brandLogo, conditionResultBeans.get(position).getSerialPhoto());
        // Price text is min, a dash, max and the unit suffix, e.g. "10" and "15" give "10-15万".
        holder.carPriceTv.setText(conditionResultBeans.get(position).getMinPrice()+"-"+conditionResultBeans.get(position).getMaxPrice()+"万");
        return convertView;
    }

    @Override
    public int getCount() {
        return conditionResultBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return conditionResultBeans.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position, so it does not follow an entry when the list changes.
        return i;
    }


    static class ItemHolder
    {
        TextView txt_brandName;
        SimpleDraweeView img_brandLogo;
        TextView carPriceTv;
    }

}
