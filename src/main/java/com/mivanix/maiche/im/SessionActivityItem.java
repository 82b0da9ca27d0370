/*
 * Renders an activity card message in the online counselor chat and opens its link when tapped.
 * initView reads linkURL, iconURL, title and summary from the custom message's JSON data into
 * fields, inflates the card layout and fills only the non-empty values. onMsgClick later depends
 * on the linkURL that initView stored. Left and right views share one layout and differ only in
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
 * 活动消息对象
 */
public class SessionActivityItem extends OnlineCounselorSessionItem {

    /**
     * Filled by initView from the message data and read by onMsgClick. They keep their earlier
     * values when the session object or its data is null.
     */
    String linkURL;
    String iconURL;
    String title;
    String summary;

    @Override
    public View getLeftView(Context context, LayoutInflater inflater) {
        return initView(context,inflater, true);
    }

    @Override
    public View getRightView(Context context, LayoutInflater inflater) {
        return initView(context,inflater, false);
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
        // No navigation happens until initView has run and stored a non-empty linkURL.
        if(!TextUtils.isEmpty(linkURL)){
            Tool.showActivityByURI(v.getContext(),linkURL);
        }
    }

    public View initView(Context context,LayoutInflater inflater, Boolean isLeft){

        IMSDKSessionBaseBean imsdkSessionBaseBean = (IMSDKSessionBaseBean)getSessionObj();

        if(imsdkSessionBaseBean!=null ){
            IMSDKSessionCustomBean sessionCustomBean = (IMSDKSessionCustomBean)imsdkSessionBaseBean;
            JSONObject activitydata = sessionCustomBean.getData();
            if(activitydata!=null) {
                // optString returns an empty string for a missing key, so every call that has data
                // overwrites all four fields. An absent key then leaves its view untouched below.
                linkURL = activitydata.optString("linkURL");
                iconURL = activitydata.optString("iconURL");
                title = activitydata.optString("title");
                summary = activitydata.optString("summary");
            }
        }

        View view = inflater.inflate(R.layout.session_activity_item_layout, null);
        LinearLayout layout_activity = (LinearLayout)view.findViewById(R.id.layout_activity);
        TextView tv_activity_title = (TextView)view.findViewById(R.id.tv_activity_title);
        SimpleDraweeView img_activity_pic = (SimpleDraweeView) view.findViewById(R.id.img_activity_pic);
        TextView tv_activity_content = (TextView)view.findViewById(R.id.tv_activity_content);
        if(isLeft){
            // The left view gets 38dp on its left side and the right view 38dp on its right side;
            // the other three sides get 24dp in both cases.
            layout_activity.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_38dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp));
        }else{
            layout_activity.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp),context.getResources().getDimensionPixelSize(R.dimen.margin_38dp),context.getResources().getDimensionPixelSize(R.dimen.margin_24dp));
        }

        // Empty values skip their view, so the layout's default image or text stays in place.
        if(!TextUtils.isEmpty(iconURL)){
           BitmapHelp.display(img_activity_pic,iconURL);
        }
        if(!TextUtils.isEmpty(title)){
            tv_activity_title.setText(title);
        }
        if(!TextUtils.isEmpty(summary)){
            tv_activity_content.setText(summary);
        }

        return view;
    }
}
