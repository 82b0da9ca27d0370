/*
 * Lists direct-sale filter options, each with a name, an optional logo and a check mark taken from
 * the bean's selected flag. setList replaces the options together with a key name, which defaults
 * to "-1" and can be read back through getKeyName. A null list becomes an empty one, so getView
 * and getCount keep working.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.DirectSellingConditionBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DirectSellingConditionAdapter extends BaseAdapter {

    //上下文对象
    private Context mContext;

    private List<DirectSellingConditionBean> directSellingConditionBeans;
    /**
     * Label for the current option set; it stays "-1" until setList supplies one.
     */
    private String keyName = "-1";

    //布局
    private final LayoutInflater mInflater;


    /**
     * 构造函数
     *
     * @param ctx 上下文
     */
    public DirectSellingConditionAdapter(Context ctx) {
        this.mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        directSellingConditionBeans = new ArrayList<>();
    }

    public void setList(List<DirectSellingConditionBean> list, String keyname) {
        this.directSellingConditionBeans = list;
        this.keyName = keyname;
        if (directSellingConditionBeans == null) {
            directSellingConditionBeans = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public List<DirectSellingConditionBean> getDirectSellingConditionBeans() {
        return directSellingConditionBeans == null ? new ArrayList<DirectSellingConditionBean>() : this.directSellingConditionBeans;
    }

    public String getKeyName() {
        return this.keyName;
    }

    @Override
    public int getCount() {
        return directSellingConditionBeans == null ? 0 : directSellingConditionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return directSellingConditionBeans == null ? null : directSellingConditionBeans.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new holder is built on every call; for a recycled view it is dropped and replaced by
        // the one stored in the tag.
        DirectSellingConditionItemHolder Holder = new DirectSellingConditionItemHolder();
        if (view == null) {
            // The view is inflated without a parent, so layout_ attributes on the layout's root
            // are not applied.
            view = mInflater.inflate(R.layout.item_directselling_condition,
                    null);
            Holder.img_brandLogo = (SimpleDraweeView) view.findViewById(R.id.img_brandLogo);
            Holder.img_carSelect = (ImageView) view.findViewById(R.id.img_carSelect);

            Holder.txt_Name = (TextView) view.findViewById(R.id.txt_Name);
            view.setTag(Holder);
        } else {
            Holder = (DirectSellingConditionItemHolder) view.getTag();
        }

        //获取数据
        DirectSellingConditionBean bean = directSellingConditionBeans.get(position);
        Holder.txt_Name.setText(bean.getName());//名称
        // A null or empty URL hides the logo; the VISIBLE branch restores it for recycled rows.
        if (bean.getImageUrl() != null && !bean.getImageUrl().equals("")) {
            Holder.img_brandLogo.setVisibility(View.VISIBLE);
            BitmapHelp.display(Holder.img_brandLogo, bean.getImageUrl());
        } else {
            Holder.img_brandLogo.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the check mark's space, so names line up whether or not
        // a row is selected.
        if (bean.getIsSelected()) {
            Holder.img_carSelect.setVisibility(View.VISIBLE);
        } else {
            Holder.img_carSelect.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class DirectSellingConditionItemHolder {
        private SimpleDraweeView img_brandLogo;
        private ImageView img_carSelect;
        private TextView txt_Name;
    }


}
