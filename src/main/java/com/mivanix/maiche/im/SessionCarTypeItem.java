/*
 * Renders a car model card message in the online counselor chat and opens the model's app page
 * when tapped. initView accepts only a custom session bean and copies the car fields from its JSON
 * data into instance fields. It then inflates the card, fills name, photo and price, and shows the
 * engine and gearbox lines only when they have values. onMsgClick uses the appUrl that initView
 * stored, so a click before the view is built does nothing. Left and right views differ only in
 * padding and bubble background.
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

/**
 * 车型详情信息栏
 */
public class SessionCarTypeItem extends OnlineCounselorSessionItem {
    /**
     * Filled by initView, where each missing key reads as an empty string through optString. The
     * fields keep earlier values when no data arrives.
     */
    String carphoto=null;
    String carShowName=null;
    String carPrice=null;
    String engine=null;
    String gearbox=null;
    String orderId=null;
    String carId;
    String colorName=null;
    String sellType=null;
    String appUrl;
    String pcUrl;
    String type;

    @Override
    public View getLeftView(Context context, LayoutInflater inflater) {
        return initView(context,inflater,true);
    }

    @Override
    public View getRightView(Context context, LayoutInflater inflater) {
        return initView(context,inflater,false);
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
        // Does nothing until initView has stored a non-empty appUrl.
        if(!TextUtils.isEmpty(appUrl)){
            Tool.showActivityByURI(v.getContext(),this.appUrl);
        }
    }

    public View initView(Context context, LayoutInflater inflater,boolean isleft){
        IMSDKSessionBaseBean imsdkSessionBaseBean = (IMSDKSessionBaseBean)getSessionObj();
        // The instanceof test sends non-custom messages on to an empty card rather than into a
        // failing cast.
        if(imsdkSessionBaseBean!=null &&imsdkSessionBaseBean instanceof IMSDKSessionCustomBean){
            IMSDKSessionCustomBean sessionCustomBean = (IMSDKSessionCustomBean)imsdkSessionBaseBean;
            JSONObject cartypedata = sessionCustomBean.getData();
            if(cartypedata!=null) {

                type = cartypedata.optString("type");
                carId =  cartypedata.optString("carId");
                carphoto =  cartypedata.optString("carphoto");
                carShowName =cartypedata.optString("carShowName");
                carPrice = cartypedata.optString("carPrice");
                engine = cartypedata.optString("engine");
                gearbox = cartypedata.optString("gearbox");
                appUrl = cartypedata.optString("appUrl");
                pcUrl = cartypedata.optString("pcUrl");
            }
        }

        View view = inflater.inflate(R.layout.session_cartype_item_layout, null);
        LinearLayout layout_cartype = (LinearLayout)view.findViewById(R.id.layout_cartype);
        TextView tv_carType_name = (TextView) view.findViewById(R.id.tv_carType_name);
        SimpleDraweeView img_carType_pic = (SimpleDraweeView) view.findViewById(R.id.img_carType_pic);
        TextView tv_carType_price = (TextView)view.findViewById(R.id.tv_carType_price);
        TextView tv_carType_engine = (TextView)view.findViewById(R.id.tv_carType_engine);
        TextView tv_carType_gearbox = (TextView)view.findViewById(R.id.tv_carType_gearbox);
        if(isleft){
            // The left view gets 38dp on its left side and the right view 38dp on its right side,
            // with 24dp on the other sides.
            layout_cartype.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_38dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp));
        }else{
            layout_cartype.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_38dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp));
        }
        if(!TextUtils.isEmpty(carphoto)){
                BitmapHelp.display(img_carType_pic,carphoto);
        }
        if(!TextUtils.isEmpty(carShowName)){
            tv_carType_name.setText(carShowName);
        }
        if(!TextUtils.isEmpty(carPrice)){
            // The price is shown after a guide price label, so carPrice "12.98" shows as
            // "指导价：12.98".
            tv_carType_price.setText("指导价："+carPrice);
        }

        // Engine and gearbox lines are set to GONE when empty, so the card shrinks. Name, price
        // and photo instead keep their layout defaults when empty.
        if(!TextUtils.isEmpty(engine)){
            tv_carType_engine.setVisibility(View.VISIBLE);
            tv_carType_engine.setText(engine);
        }else{
            tv_carType_engine.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(gearbox)){
            tv_carType_gearbox.setVisibility(View.VISIBLE);
            tv_carType_gearbox.setText(gearbox);
        }else{
            tv_carType_gearbox.setVisibility(View.GONE);
        }

        return view;
    }

}
