/*
 * Binds a list of OrderBean records to the rows of an online order list. getView inflates a row or
 * reuses a recycled one, keeping its child views in a ViewHolder stored as the row's tag. fillData
 * then writes the order ID, the title, the car picture, a car-type line, an optional type flag and
 * an optional second title. The flag's label and background come from setFlagAndText, which pads
 * the label through handleOrderTypeNameString. The list is held by reference and may be null, and
 * getCount reports no rows in that case.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class OrderListOnlineAdapter extends BaseAdapter {

    private Context context;
    private List<OrderBean> datas;

    public OrderListOnlineAdapter(Context context) {
        this.context = context;
    }

    public OrderListOnlineAdapter(Context context, List<OrderBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    //获取条目条数
    @Override
    public int getCount() {
        return null == datas ? 0 : datas.size();
    }

    //获取item对象
    @Override
    public OrderBean getItem(int position) {
        return null == datas ? null : datas.get(position);
    }

    //获取条目id
    @Override
    public long getItemId(int position) {
        return position;
    }

    //获取每条的视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. A recycled row reuses the holder saved in its tag, so
        // findViewById is not repeated.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orderlist_online, null);
            viewHolder.itemOrderlistOnlineTypeFlagTv = (TextView) convertView.findViewById(R.id.item_orderlist_online_type_flag_tv);
            viewHolder.itemOrderlistOnlineIdTv = (TextView) convertView.findViewById(R.id.item_orderlist_online_id_tv);
            viewHolder.itemOrderlistOnlineStatusTv = (TextView) convertView.findViewById(R.id.item_orderlist_online_status_tv);
            viewHolder.itemOrderListOnlineCarPicImg = (SimpleDraweeView) convertView.findViewById(R.id.item_orderlist_online_carpic_img);
            viewHolder.itemOrderlistOnlineCarTypeTv = (TextView) convertView.findViewById(R.id.item_orderlist_online_cartype_tv);
            viewHolder.itemOrderlistOnlineSecTitleTv = (TextView) convertView.findViewById(R.id.item_orderlist_online_sec_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // fillData rewrites every field, including visibilities, because a recycled row still
        // shows whatever the previous order set.
        fillData(viewHolder, datas.get(position));
        return convertView;
    }


    private void fillData(ViewHolder viewHolder, OrderBean orderBean) {

        // The text is the label resource, a full-width colon and the order ID, so order 123 shows
        // the label followed by "：123".
        viewHolder.itemOrderlistOnlineIdTv.setText(context.getString(R.string.orderInfo_orderId) + "：" + orderBean.getOrderID());
        viewHolder.itemOrderlistOnlineStatusTv.setText(orderBean.getTitle());

        //填充订单数据到对应布局中
        BitmapHelp.display(viewHolder.itemOrderListOnlineCarPicImg, orderBean.getSerialPhoto());
        String strCarType = "";
        // The year prefix is skipped when the year type is empty or "0". Year "0" with serial "S"
        // and car type "T" gives "S T", while year "Y" gives "Y款 S T".
        if (!StringUtil.strIsNull(orderBean.getYearType()) && !orderBean.getYearType().equals("0")) {
            strCarType += orderBean.getYearType();
            strCarType += "款" + " ";
        }
        strCarType += orderBean.getSerialShowName() + " " + orderBean.getCarTypeName();

        // Type 0 hides the flag. Types 5, 10, 11, 12 and 14 show a labelled, coloured flag. Any
        // other type hides the flag and shows the car type, as type 0 does.
        viewHolder.itemOrderlistOnlineTypeFlagTv.setVisibility(View.GONE);
        // Hiding the flag and setting the car type first gives the default for every order type
        // and clears any flag left by a recycled row. The type branches below only override this
        // default.
        viewHolder.itemOrderlistOnlineCarTypeTv.setText(strCarType);
        if (orderBean.getOrderType() == 0) {
            viewHolder.itemOrderlistOnlineTypeFlagTv.setVisibility(View.GONE);
            viewHolder.itemOrderlistOnlineCarTypeTv.setText(strCarType);
        }
        if (orderBean.getOrderType() == 5) {
            // strCarType always contains the literal space that joins the serial and car-type
            // names, so setFlagAndText shows the flag whenever the label resource is non-empty.
            setFlagAndText(viewHolder, context.getResources().getString(R.string.order_list_orderType_group_buy), R.color.red_fa3200, strCarType);
        }
        if (orderBean.getOrderType() == 10) {
            setFlagAndText(viewHolder, context.getResources().getString(R.string.order_list_orderType_directSelling), R.color.orange_f75a0e, strCarType);
        }

        if (orderBean.getOrderType() == 11) {
            setFlagAndText(viewHolder, context.getResources().getString(R.string.order_list_orderType_parallelImport), R.color.green_33ac52, strCarType);
        }
        if (orderBean.getOrderType() == 12) {
            setFlagAndText(viewHolder, context.getResources().getString(R.string.order_list_orderType_Nonvehicle), R.color.red_fa3200, strCarType);
        }
        if (orderBean.getOrderType() == 14) {
            setFlagAndText(viewHolder, context.getResources().getString(R.string.order_list_orderType_CarConsultant), R.color.orange_v20, strCarType);
        }

        if (!StringUtil.strIsNull(orderBean.getSecTitle())) {
            viewHolder.itemOrderlistOnlineSecTitleTv.setVisibility(View.VISIBLE);
            viewHolder.itemOrderlistOnlineSecTitleTv.setText(orderBean.getSecTitle());
        } else {
            viewHolder.itemOrderlistOnlineSecTitleTv.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the list reference only, and the rows refresh once notifyDataSetChanged is called.
     */
    public void setDatas(List<OrderBean> datas) {
        this.datas = datas;
    }

    private class ViewHolder {
        TextView itemOrderlistOnlineTypeFlagTv;
        TextView itemOrderlistOnlineIdTv;
        TextView itemOrderlistOnlineStatusTv;
        SimpleDraweeView itemOrderListOnlineCarPicImg;
        TextView itemOrderlistOnlineCarTypeTv;
        TextView itemOrderlistOnlineSecTitleTv;
    }

    /**
     * 处理订单类型名 （订单类型名前后加一个空格）
     *
     * @param orderTypeName
     * @return
     */
    public String handleOrderTypeNameString(String orderTypeName) {
        // A null or empty name returns an empty string, so no padding is produced on its own.
        if (TextUtils.isEmpty(orderTypeName)) {
            return "";
        }
        // Puts the big_space string on both sides of the name, giving the label room inside its
        // coloured background.
        return context.getResources().getString(R.string.big_space) +
                orderTypeName + context.getResources().getString(R.string.big_space);
    }

    /**
     * Shows the flag only when both the car-type text and the label are non-empty. Otherwise the
     * flag keeps the hidden state that fillData set before the call. flagColotId is a resource id
     * used as the flag's background.
     */
    public void setFlagAndText(ViewHolder viewHolder, String flagText, int flagColotId, String strCarType) {

        if (!TextUtils.isEmpty(strCarType) && !TextUtils.isEmpty(flagText)) {
            viewHolder.itemOrderlistOnlineTypeFlagTv.setText(handleOrderTypeNameString(flagText));
            viewHolder.itemOrderlistOnlineTypeFlagTv.setBackgroundResource(flagColotId);
            viewHolder.itemOrderlistOnlineTypeFlagTv.setVisibility(View.VISIBLE);
            viewHolder.itemOrderlistOnlineCarTypeTv.setText(strCarType);
        }
    }
}
