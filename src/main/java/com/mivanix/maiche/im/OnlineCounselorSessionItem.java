/*
 * Base class for one message bubble in the counselor chat. It holds the message id, session
 * object, send state, time and avatar URL. Subclasses supply the left and right views, their
 * background resources and the per-message click. The class handles the shared clicks itself: the
 * bubble, the failed-send icon (a confirm dialog that resets the state and resends), and the
 * avatar (opens the counselor intro for the sender and city). Resending posts OnReSendParam before
 * asking IMHelper to send, and isShowMsgTimeText decides whether a time header appears above this
 * item.
 */
package com.mivanix.maiche.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.OnlineCounselorIntroduceActivity;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;

import org.simple.eventbus.EventBus;

public abstract class OnlineCounselorSessionItem implements View.OnClickListener
        , View.OnLongClickListener {
    /**
     * Layout type values stored in layoutType and chosen per item.
     */
    public static final int LayoutType_Sent     = 0;
    public static final int LayoutType_Received = 1;
    public static final int LayoutType_Tip      = 2;
    public static final int LayoutType_News      = 3;

    /**
     * Drawable ids for the bubble covers that subclasses return from getLeftMsgCoverResId and
     * getRightMsgCoverResId.
     */
    public static final int MsgCoverResId_Left_Normal     = R.drawable.bg_online_msg_left;
    public static final int MsgCoverResId_Left_NoBorder   = R.drawable.bg_online_msg_left_noborder;
    public static final int MsgCoverResId_Left_Click      = R.drawable.bg_online_msg_left_click;

    public static final int MsgCoverResId_Right_Normal    = R.drawable.bg_online_msg_right;
    public static final int MsgCoverResId_Right_BlueBorder= R.drawable.bg_online_msg_right_blueborder;

    //消息右边背景没有圆角矩形底框
    public static final int MsgCoverResId_Right_NoBorder  = R.drawable.bg_online_msg_right_noborder;
    public static final int MsgCoverResId_Right_Click     = R.drawable.bg_online_msg_right_click;

    /**
     * Center (tip) items use 0, meaning no cover drawable.
     */
    public static final int MsgCoverResId_Center_Normal   = 0;
    public static final int MsgCoverResId_Center_Click    = 0;

    protected String      msgId;
    protected Object      sessionObj;
    protected String      otherMsg;
    /**
     * Set to 0 just before a resend. The other values are interpreted by subclasses in
     * changeSendState.
     */
    protected int         sendState;
    protected long        msgTime;        //消息发送/接收的时间戳
    protected String      headUrl;
    protected int         layoutType;
    /**
     * 设置会话对象
     * @param sessionObj 会话对象
     */
    public void setSessionObj(Object sessionObj) {
        this.sessionObj = sessionObj;
    }

    /**
     * The dialog needs an Activity, so a null view, a null context or a non-Activity context
     * returns silently with no dialog.
     */
    protected void showReSendDialog(View v) {
        if(null == v
            ||null == v.getContext()
            ||!(v.getContext() instanceof Activity)){
            return ;
        }
        PopupUtil.createConfirmDialog((Activity) v.getContext(), "重新发送", "消息发送失败，重新发送此消息？", "确定",
            new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // The state is reset before reSendMsg, so the bubble can show sending again
                    // while the new attempt runs.
                    setSendState(0);
                    reSendMsg();
                    dialog.dismiss();
                }
            }, "取消", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public abstract void onMsgClick(View v);


    @Override
    public void onClick(View v) {
        // Dispatch depends on the clicked view's id, so subclass layouts must use cover_view,
        // sendFail_imageView and head_view for these actions. Other ids are ignored.
        if(v.getId() == R.id.cover_view) {
            onMsgClick(v);
        }else if(v.getId() == R.id.sendFail_imageView){
            showReSendDialog(v);
        }else if(v.getId() == R.id.head_view){
            // The avatar only opens the intro when the session is an SDK bean. Its getFrom value
            // is taken as the counselor id, together with the stored city id.
            if(null!=sessionObj
                &&(sessionObj instanceof IMSDKSessionBaseBean)) {
                String cityId = PreferenceTool.get("CITY_ID");
                OnlineCounselorIntroduceActivity.startActivity(v.getContext()
                    ,((IMSDKSessionBaseBean) sessionObj).getFrom(),cityId);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long clicks unconsumed unless a subclass overrides this.
        return false;
    }

    public Object getSessionObj() {
        return sessionObj;
    }

    public abstract View getLeftView(Context context, LayoutInflater inflater);

    public abstract int getLeftMsgCoverResId();

    public abstract View getRightView(Context context, LayoutInflater inflater);

    public abstract int getRightMsgCoverResId();

    public void reSendMsg(){
        final IMSDKEventParam.OnReSendParam event2Send = new IMSDKEventParam.OnReSendParam();
        // The cast throws if sessionObj is not an IMSDKSessionBaseBean. The event is posted before
        // sending, so listeners can update the list before any send callbacks arrive.
        event2Send.sessionBean = (IMSDKSessionBaseBean) sessionObj;
        EventBus.getDefault().post(event2Send, "OnEventByIMSDK");
        IMHelper.sendMsg((IMSDKSessionBaseBean)sessionObj);

    }

    public abstract boolean isClickable();

    public abstract void changeSendState(int progress, View view);

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;

    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * 获取消息时间字符串
     * @param compareTime 比较时间
     */
    public String getMsgTimeText(long compareTime){
        String msgTimeTxStr = DateTimeUtil.getIMMessageTimeDisplay(msgTime,
            compareTime);
        return msgTimeTxStr ;
    }

    /**
     * Subclasses override this to return false when they have no progress view to update.
     */
    public boolean isSendProgrossViewUsable(){
        return true;
    }

    /**
     * 是否显示消息时间
     * @param preItemMsgTime 前一个会话项的消息时间
     * @return true 显示，否则 false
     */
    public boolean isShowMsgTimeText(  long preItemMsgTime){
        // The header shows when the gap reaches 300000 in msgTime's units. Example: msgTime
        // 1,000,400,000 with previous 1,000,000,000 gives 400,000 ≥ 300,000, so it returns true. A
        // gap of 299,999 returns false, and so does a negative gap where the previous item is
        // later.
        long timeSpace = msgTime-preItemMsgTime;
        boolean isOverThreshold = timeSpace >= 300000L ;
        return isOverThreshold;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
}
