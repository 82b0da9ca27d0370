/*
 * Renders an order card from a custom IM message whose payload is a JSON object. initView copies
 * JSON keys into the instance fields with optString, which yields "" for missing keys, and then
 * fills the car photo, name, order number and colour/sale-type line. onMsgClick reads appUrl from
 * those fields, so it opens nothing until initView has run with data that includes that key. Left
 * and right cards differ only in padding and in the bubble cover drawable.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Tool;
import com.facebook.drawee.view.SimpleDraweeView;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

import org.json.JSONObject;

public class SessionOrderItem extends OnlineCounselorSessionItem {
    String type;
    String carId;
    String orderType;
    /**
     * Before initView parses data these hold null or the values from an earlier build; the same
     * fields are reused on every build.
     */
    String carphoto = null;
    String carShowName;
    String orderId = null;
    String colorName = null;
    String sellType = null;
    String appUrl;
    String pcUrl;

    @Override
    public View getLeftView(Context context, LayoutInflater inflater) {
        return initView(context, inflater, true);

    }


    @Override
    public View getRightView(Context context, LayoutInflater inflater) {

        return initView(context, inflater, false);
    }


    @Override
    public int getLeftMsgCoverResId() {
        return R.drawable.bg_online_msg_left;

    }

    @Override
    public int getRightMsgCoverResId() {
        return R.drawable.bg_online_msg_right_blueborder;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void changeSendState(int sendState, View msgView) {

    }

    @Override
    public void onMsgClick(View v) {
        // An empty or null appUrl makes a click do nothing.
        if(!TextUtils.isEmpty(appUrl)){
            Tool.showActivityByURI(v.getContext(),appUrl);
        }
    }

    public View initView(Context context, LayoutInflater inflater, boolean isleft) {


        // The session object must be an IMSDKSessionCustomBean; any other non-null type makes the
        // cast fail. A null object, or null data, skips parsing, and the fields keep their
        // previous values.
        IMSDKSessionBaseBean imsdkSessionBaseBean = (IMSDKSessionBaseBean) getSessionObj();
        if (imsdkSessionBaseBean != null) {
            IMSDKSessionCustomBean sessionCustomBean = (IMSDKSessionCustomBean) imsdkSessionBaseBean;
            JSONObject orderdata = sessionCustomBean.getData();

            if (orderdata != null) {
                type = orderdata.optString("type");
                carId = orderdata.optString("carId");
                orderType = orderdata.optString("orderType");
                carphoto = orderdata.optString("carphoto");
                carShowName = orderdata.optString("carShowName");
                orderId = orderdata.optString("orderId");
                colorName = orderdata.optString("colorName");
                sellType = orderdata.optString("sellType");
                appUrl=orderdata.optString("appUrl");
                pcUrl=orderdata.optString("pcUrl");

            }
        }

        View view = inflater.inflate(R.layout.session_order_item_layout, null);
        LinearLayout layout_order = (LinearLayout) view.findViewById(R.id.layout_order);
        TextView tv_order_carType_name = (TextView) view.findViewById(R.id.tv_order_carType_name);
        TextView tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
        SimpleDraweeView img_order_carType_pic = (SimpleDraweeView) view.findViewById(R.id.img_order_carType_pic);
        TextView tv_order_carcolor = (TextView) view.findViewById(R.id.tv_order_carcolor);
        // The wider 38dp inset is on the left for a received card and on the right for a sent one;
        // the other three sides use 24dp.
        if (isleft) {
            layout_order.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_38dp),
                                        context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),
                                        context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),
                                        context.getResources().getDimensionPixelSize(R.dimen.margin_24dp));
        } else {
            layout_order.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),
                    context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),
                    context.getResources().getDimensionPixelSize(R.dimen.margin_38dp),
                    context.getResources().getDimensionPixelSize(R.dimen.margin_24dp));
        }
        // The empty checks keep the layout's own placeholder text or image whenever a field is
        // missing.
        if (!TextUtils.isEmpty(carphoto)) {
            BitmapHelp.display(img_order_carType_pic,carphoto);
        }

        if (!TextUtils.isEmpty(carShowName)) {
            tv_order_carType_name.setText(carShowName);
        }
        if (!TextUtils.isEmpty(orderId)) {
            // The order id is shown after a fixed label.
            tv_order_num.setText("订单号：" + orderId);
        }



        // The two parts are joined with a full-width semicolon only when both exist. Colour
        // "white" with sale type "lease" gives "white；lease", colour alone gives "white", and
        // neither gives an empty line.
        String orderColorAndSellType = "";
        if (!TextUtils.isEmpty(colorName)) {
            if (!TextUtils.isEmpty(sellType)) {
                orderColorAndSellType = colorName + "；" + sellType;
            } else {
                orderColorAndSellType = colorName;
            }
        } else {
            if (!TextUtils.isEmpty(sellType)) {
                orderColorAndSellType = sellType;
            }
        }
        tv_order_carcolor.setText(orderColorAndSellType);


        return view;
    }
}
