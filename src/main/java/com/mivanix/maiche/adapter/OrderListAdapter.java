/*
 * Binds a list of orders into list rows, keeping each row's child views in a holder stored as the
 * row tag so recycled rows skip the view lookups. getView inflates a row only when no recycled
 * view is supplied, then fillData writes one order into it. fillData reads the order's fields,
 * optional JSON extension text for the status color and icon, and a JSON array of operations that
 * becomes one clickable button per entry, each opening its Url through Tool.showActivityByURI. The
 * list comes from the constructor or from setDatas, which only swaps the reference and does not
 * notify observers. handleString and handleOrderTypeNameString build space-padded text that
 * setFlagAndText uses to show an order-type flag over the car-type line.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.MessageBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表的adapter
 */
public class OrderListAdapter extends BaseAdapter {
    /**
     * Tag for the JSON parse error that fillData logs.
     */
    private final String LOG_TAG = OrderListAdapter.class.getSimpleName();
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private List<OrderBean> datas;
    private Context context;

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public OrderListAdapter(Context context, List<OrderBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public OrderBean getItem(int position) {
        return datas == null ? null : datas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse, so the layout is inflated
        // and its views are looked up once. Inflating with a null parent means the parent does not
        // apply the layout root's layout attributes.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
            viewHolder.layoutOrderListItemStatusNews = (LinearLayout) convertView.findViewById(R.id.layout_order_list_item_status_news);
            viewHolder.tvOrderListItemStatus = (TextView) convertView.findViewById(R.id.tv_order_list_item_status);
            viewHolder.tvOrderListItemContent = (TextView) convertView.findViewById(R.id.tv_order_list_item_content);
            viewHolder.sdvOrderListItemCarPic = (SimpleDraweeView) convertView.findViewById(R.id.sdv_order_list_item_car_pic);
            viewHolder.tvOrderListItemCarType = (TextView) convertView.findViewById(R.id.tv_order_list_item_car_type);
            viewHolder.sdvOrderListItemOrderType = (SimpleDraweeView) convertView.findViewById(R.id.sdv_order_list_item_order_type);
            viewHolder.tvOrderListItemSecTitle = (TextView) convertView.findViewById(R.id.tv_order_list_item_sec_title);
            viewHolder.tvOrderListItemOrderId = (TextView) convertView.findViewById(R.id.tv_order_list_item_order_id);
            viewHolder.tvOrderListItemDirectSalePrice = (TextView) convertView.findViewById(R.id.tv_order_list_item_direct_sale_price);
            viewHolder.tvOrderListItemOrderTypeFlag = (TextView) convertView.findViewById(R.id.tv_order_list_item_order_type_flag);
            viewHolder.tv_order_list_item_order_tag = (TextView) convertView.findViewById(R.id.tv_order_list_item_order_tag);
            viewHolder.layout_container_btn = (LinearLayout) convertView.findViewById(R.id.layout_container_btn);
            viewHolder.img_orderTypeArrow = (ImageView) convertView.findViewById(R.id.img_orderTypeArrow);
            // Storing the holder as the tag is what lets the else branch skip every findViewById
            // on later binds of this view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row index is used directly as the index into datas.
        fillData(viewHolder, datas.get(position));
        return convertView;
    }

    /**
     * 填充内容
     *
     * @param holder    View内容载体
     * @param orderBean 填充内容,红点状态
     */
    private void fillData(ViewHolder holder, OrderBean orderBean) {
        // Stays null when the order or its extension bean is absent, and then the default color
        // and empty icon below are kept.
        String strExt = null;
        if (orderBean != null && orderBean.getOrderExtInfoBean() != null) {
            strExt = orderBean.getOrderExtInfoBean().getExtContent();
        }
        String tvStatusTextColor = "#FF6200";// 状态文字颜色
        String orderTypeIcon = "";// 用于跟踪提示动态logo url
        if (!StringUtil.strIsNull(strExt)) {
            // For an extension such as {"StateTextColor":"#00A0E9"} the status text turns that
            // color. A malformed string is logged and the defaults stay.
            try {
                JSONObject jsonObject = new JSONObject(strExt);
                if (jsonObject.has("StateTextColor"))
                    tvStatusTextColor = jsonObject.getString("StateTextColor");// 状态文字颜色
                if (jsonObject.has("StateTextColor"))
                    orderTypeIcon = jsonObject.getString("StateTextColor");// 用于跟踪提示动态logo url
            } catch (JSONException e) {
                Logger.e(LOG_TAG, "fillData--------->" + e.toString());
                e.printStackTrace();
            }
        }
        // Every visible property is set again on each bind because rows are recycled, so a reused
        // row would otherwise keep what an earlier order left on it.
        holder.layoutOrderListItemStatusNews.setBackgroundColor(Color.parseColor("#FFFFFF"));// 设置订单列表背景色
        // An empty value read from the JSON would make Color.parseColor throw, so it falls back to
        // the default orange.
        if (TextUtils.isEmpty(tvStatusTextColor))
            tvStatusTextColor = "#FF6200";
        holder.tvOrderListItemStatus.setTextColor(Color.parseColor(tvStatusTextColor));// 状态文字颜色
        // Wraps the title in corner brackets, so a title X shows as 【X】.
        holder.tvOrderListItemStatus.setText("【" + orderBean.getTitle() + "】");// 状态
        holder.tvOrderListItemContent.setText(orderBean.getDescription());// 订单动态
        // 动态为空的话，不显示打开详情页的箭头
        if (TextUtils.isEmpty(orderBean.getDescription()))
            holder.img_orderTypeArrow.setVisibility(View.GONE);
        else
            holder.img_orderTypeArrow.setVisibility(View.VISIBLE);
        BitmapHelp.display(holder.sdvOrderListItemCarPic, orderBean.getSerialPhoto());
        String tvOrderListItemCarType = "";
        // Adds a year prefix only when the year is present and not "0". Year "2016", series "A"
        // and type "B" give "2016款 A B". Year "0" gives "A B".
        if (!StringUtil.strIsNull(orderBean.getYearType()) && !orderBean.getYearType().equals("0")) {
            tvOrderListItemCarType += orderBean.getYearType();
            tvOrderListItemCarType += "款 ";
        }
        tvOrderListItemCarType += orderBean.getSerialShowName() + " " + orderBean.getCarTypeName();// 车型款名称
        // Hidden on every bind. Only setFlagAndText makes the flag visible.
        holder.tvOrderListItemOrderTypeFlag.setVisibility(View.GONE);
        holder.tvOrderListItemCarType.setText(tvOrderListItemCarType);
        // Visibility is set in both branches so a recycled row does not keep a previous order's
        // third-title state.
        if (TextUtils.isEmpty(orderBean.getThirdTitle()))
            holder.tvOrderListItemDirectSalePrice.setVisibility(View.GONE);
        else {
            holder.tvOrderListItemDirectSalePrice.setText(orderBean.getThirdTitle());
            holder.tvOrderListItemDirectSalePrice.setVisibility(View.VISIBLE);
        }
        BitmapHelp.display(holder.sdvOrderListItemOrderType, orderTypeIcon);// 跟踪提示动态logo
        if (!StringUtil.strIsNull(orderBean.getSecTitle())) {
            holder.tvOrderListItemSecTitle.setVisibility(View.VISIBLE);
            holder.tvOrderListItemSecTitle.setText(orderBean.getSecTitle());
        } else
            holder.tvOrderListItemSecTitle.setVisibility(View.GONE);
        // New params on each bind, so a RIGHT_OF rule added for one order type does not stay on a
        // recycled row bound to another type.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        // Order type 5 shows the group-buy tag and places the order ID to its right with an 8dp
        // margin. Any other type hides the tag and uses a 32dp margin from the left.
        if (orderBean.getOrderType() == 5) {
            holder.tv_order_list_item_order_tag.setText(context.getString(R.string.order_list_orderType_group_buy));
            holder.tv_order_list_item_order_tag.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_8dp);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_order_list_item_order_tag);
            holder.tvOrderListItemOrderId.setLayoutParams(layoutParams);
        } else {
            holder.tv_order_list_item_order_tag.setVisibility(View.GONE);
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.tvOrderListItemOrderId.setLayoutParams(layoutParams);
        }
        holder.tvOrderListItemOrderId.setText(context.getString(R.string.orderInfo_orderId) + "：" + orderBean.getOrderID());
        // 按钮
        String operations = orderBean.getOperations();
        // Operations is JSON text for an array of objects with Text and Url keys. Empty text hides
        // the button row.
        if (TextUtils.isEmpty(operations)) {
            holder.layout_container_btn.setVisibility(View.GONE);
        } else {
            try {
                JSONArray operationsArray = new JSONArray(operations);
                if (null != operationsArray) {
                    if (operationsArray.length() == 0) {
                        holder.layout_container_btn.setVisibility(View.GONE);
                    } else {
                        holder.layout_container_btn.setVisibility(View.VISIBLE);
                    }
                    // Buttons from an earlier bind of this recycled row are cleared before new
                    // ones are added. For example, [{"Text":"Pay","Url":"u"}] leaves exactly one
                    // button.
                    holder.layout_container_btn.removeAllViews();
                    for (int i = 0; i < operationsArray.length(); i++) {
                        JSONObject srcobj = operationsArray.getJSONObject(i);
                        // When Text is missing, the button keeps the text from its layout. A
                        // missing Url becomes the empty string.
                        String text = srcobj.optString("Text", "");
                        // Declared final so the click listener below can capture it. Each button
                        // keeps its own Url.
                        final String url = srcobj.optString("Url", "");

                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        View layout_btn_container = layoutInflater.inflate(R.layout.layout_btn_container, null);
                        TextView tv_orderlist_btn = (TextView) layout_btn_container.findViewById(R.id.tv_orderlist_btn);
                        if (!TextUtils.isEmpty(text)) {
                            tv_orderlist_btn.setText(text);
                        }
                        tv_orderlist_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tool.showActivityByURI(context, url);
                            }
                        });
                        holder.layout_container_btn.addView(layout_btn_container);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 需要打开消息内容的话，这里给出提示
     *
     * @param holder  View内容载体
     * @param orderId 订单ID
     */
    private void needShowMessage(ViewHolder holder, String orderId) {
        // The application's message map is keyed by order ID. A match tints the row and replaces
        // the dynamic text with the message.
        MessageBean messageBean = MaiCheApplication.mApp.messageMap.get(orderId);
        if (null != messageBean) {
            holder.layoutOrderListItemStatusNews.setBackgroundColor(Color.parseColor("#FFE1BA"));// 需要显示消息内容
            holder.tvOrderListItemContent.setText(messageBean.getMsg());
        }
    }

    /**
     * 设置订单列表信息
     *
     * @param datas 订单列表信息
     */
    public void setDatas(List<OrderBean> datas) {
        // Only replaces the reference. The caller still has to notify the adapter before rows
        // change.
        this.datas = datas;
    }

    /**
     * Caches one row's child views so they are looked up only when the row is inflated.
     */
    private class ViewHolder {
        LinearLayout layoutOrderListItemStatusNews;
        TextView tvOrderListItemStatus;
        TextView tvOrderListItemContent;
        SimpleDraweeView sdvOrderListItemCarPic;
        TextView tvOrderListItemCarType;
        SimpleDraweeView sdvOrderListItemOrderType;
        TextView tvOrderListItemSecTitle;
        TextView tvOrderListItemOrderId;
        TextView tvOrderListItemDirectSalePrice;
        TextView tvOrderListItemOrderTypeFlag;
        TextView tv_order_list_item_order_tag;
        LinearLayout layout_container_btn;
        ImageView img_orderTypeArrow;
    }

    /**
     * For a length n, builds one big space, then 2n big spaces, then n small spaces, then one big
     * space. For n = 2 that is 6 big and 2 small spaces. setFlagAndText puts this padding before
     * the third title, sized from the flag name's length.
     */
    public String handleString(int orderTypeNameStringLength) {
        String spaceString = "";
        for (int i = 0 ; i < ( orderTypeNameStringLength * 2); i ++)
            spaceString += context.getResources().getString(R.string.big_space);
        for (int i = 0; i < orderTypeNameStringLength; i++)
            spaceString += context.getResources().getString(R.string.small_space);
        String forthString = context.getResources().getString(R.string.big_space);
        return forthString + spaceString + forthString;
    }

    public String handleOrderTypeNameString(String orderTypeName) {
        // Empty or null names give an empty string. Any other name is wrapped in one big space on
        // each side.
        if (TextUtils.isEmpty(orderTypeName))
            return "";
        return context.getResources().getString(R.string.big_space) + orderTypeName
                + context.getResources().getString(R.string.big_space);
    }

    /**
     * 填充订单类型,背景色
     */
    public void setFlagAndText(ViewHolder viewHolder, String orderTypeName, int flagColotId, String thirdTitle) {
        // Acts only when both the third title and the type name are non-empty. Otherwise the flag
        // stays as fillData left it. When it does act, it replaces the whole car-type text with
        // padding plus the third title.
        if (!TextUtils.isEmpty(thirdTitle) && !TextUtils.isEmpty(orderTypeName)) {
            viewHolder.tvOrderListItemOrderTypeFlag.setText(handleOrderTypeNameString(orderTypeName));// 订单类型
            viewHolder.tvOrderListItemOrderTypeFlag.setBackgroundResource(flagColotId);// 订单类型背景色
            viewHolder.tvOrderListItemOrderTypeFlag.setVisibility(View.VISIBLE);
            viewHolder.tvOrderListItemCarType.setText(handleString(orderTypeName.length()) + thirdTitle);
        }
    }
}
