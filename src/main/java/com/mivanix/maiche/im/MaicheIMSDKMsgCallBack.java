/*
 * Receives every IM SDK callback and message-change notice, logs it, and re-posts most of them as
 * IMSDKEventParam payloads on the default EventBus under "OnEventByIMSDK". Screens therefore
 * subscribe to one tag and never register with the SDK directly. Some callbacks add side effects.
 * Connect success stores the IM user id in the common config and then pulls history. A receive
 * while the app is in the background also raises a notification. A send failure whose status is
 * -203 shows a file-too-large toast. Connect error, generic error and socket-close results are
 * only logged; no event is posted for them.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.beltatix.im.sdk.IMSDKManager;
import com.beltatix.im.sdk.bean.IMSDKCommandKickedBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 透传IM回调
 */
public class MaicheIMSDKMsgCallBack implements IMSDKManager.IMSDKMsgCallBack,
        IMSDKManager.IMSDKMessageChangeCallBack {

    /**
     * Used for the background check, notifications and toasts, so it should be a long-lived
     * context such as the application.
     */
    private Context context;

    public MaicheIMSDKMsgCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void onConnectSuccess(JSONObject data) {
        Logger.i("MaicheIMSDKMsgCallBack", "### onConnectSuccess data = " + data);
        // The id is read from the application-wide SDK instance, not through the stored context.
        String imUserId = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetUserId();
        String  tokenKey  = PreferenceTool.get("TokenKey");
        // The id is saved only for a logged-in user (a non-empty TokenKey) who is not "anonymous".
        // A null user id would throw here.
        if(!TextUtils.isEmpty(tokenKey) && !imUserId.equals("anonymous")){
            CommonConfigUtils.createConfig(tokenKey, CommonConfigType.IM_USERID, "IM_USERID", imUserId);
        }
        // History is pulled before the success event is posted, so subscribers run after the pull
        // has at least been started.
        IMHelper.pullHistory(0L);
        IMSDKEventParam.OnConnectSuccessParam eventObj = new IMSDKEventParam.OnConnectSuccessParam();
        eventObj.data = data;
        // The tag string must match the subscribers' tag exactly; a payload posted under another
        // tag is not delivered to them.
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onConnectError(int state, String msg) {
        Logger.e("MaicheIMSDKMsgCallBack", "### onConnectError state = " + state + ", msg=" + msg);
    }

    @Override
    public void onReceive(IMSDKSessionBaseBean imsdkSessionBaseBean) {
        // Dereferences the bean's fields for logging, so a null bean would fail here before any
        // event is posted.
        Logger.i("MaicheIMSDKMsgCallBack",
                "### onReceive {" + imsdkSessionBaseBean.from_name + ":" + imsdkSessionBaseBean.from + "} [" + imsdkSessionBaseBean.msg_time + "] -> " + imsdkSessionBaseBean.dataJson);
        IMSDKEventParam.OnReceiveParam eventObj = new IMSDKEventParam.OnReceiveParam();
        eventObj.sessionBean = imsdkSessionBaseBean;
        // The event is posted first, then the background check, so in-app listeners see the
        // message even when a notification is also raised.
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
        boolean isRunBg = AppUtils.isRunningBackground(context);
        if(isRunBg){
            IMHelper.addMsgPullNotificaction(context,imsdkSessionBaseBean);
        }
    }

    @Override
    public void onError(int errortype, String msgid) {
        Logger.e("MaicheIMSDKMsgCallBack", "### onError errortype = " + errortype + ", msgId=" + msgid);
    }

    @Override
    public void onSendSuccess(String msg_id, IMSDKSessionBaseBean imsdkSessionBaseBean) {
        Logger.i("MaicheIMSDKMsgCallBack", "### onSendSuccess msg_id = " + msg_id);
        IMSDKEventParam.OnSendSuccessParam eventObj = new IMSDKEventParam.OnSendSuccessParam();
        eventObj.msgId = msg_id;
        eventObj.sessionBean = imsdkSessionBaseBean;
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onSendFail(String msg_id, IMSDKSessionBaseBean imsdkSessionBaseBean) {
        Logger.e("MaicheIMSDKMsgCallBack", "### onSendFail msg_id = " + msg_id);
        // -203: 文件过大
        if (null != imsdkSessionBaseBean
                && -203 == imsdkSessionBaseBean.getStatus()) {
            PopupUtil.showToast(context,"文件过大无法上传");
        }

        IMSDKEventParam.OnSendFailParam eventObj = new IMSDKEventParam.OnSendFailParam();
        eventObj.msgId = msg_id;
        eventObj.sessionBean = imsdkSessionBaseBean;
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onSendTimeOut(String msg_id) {
        // Timeouts carry only the message id, so subscribers must match the pending message by id.
        Logger.w("MaicheIMSDKMsgCallBack", "### onSendTimeOut msg_id = " + msg_id);
        IMSDKEventParam.OnSendTimeOutParam eventObj = new IMSDKEventParam.OnSendTimeOutParam();
        eventObj.msgId = msg_id;
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onSocketCloseSuccess() {
        Logger.e("MaicheIMSDKMsgCallBack", "### onSocketCloseSuccess");
    }

    @Override
    public void onSocketCloseFail(Exception e) {
        // Calls getMessage on the exception directly, so a null exception would throw here.
        Logger.e("MaicheIMSDKMsgCallBack", "### onSocketCloseFail e:" + e.getMessage());

    }

    @Override
    public void onCancelUploadFile(String msg_id) {
        Logger.w("MaicheIMSDKMsgCallBack", "### onCancelUploadFile msg_id = " + msg_id);
        IMSDKEventParam.OnCancelUploadFileParam eventObj = new IMSDKEventParam.OnCancelUploadFileParam();
        eventObj.msgId = msg_id;
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");

    }

    @Override
    public void onUpload(String msg_id, int progress) {
        Logger.i("MaicheIMSDKMsgCallBack", "### onUpload msg_id = " + msg_id + ", p = [" + progress + "]");
        IMSDKEventParam.OnUploadParam eventObj = new IMSDKEventParam.OnUploadParam();
        eventObj.msgId = msg_id;
        eventObj.p = progress;
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");

    }

    @Override
    public void onLostConnect() {
        Logger.w("MaicheIMSDKMsgCallBack", "### onLostConnect");
        IMSDKEventParam.OnLostConnectParam eventObj = new IMSDKEventParam.OnLostConnectParam();
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onSocketOffLine() {
        Logger.w("MaicheIMSDKMsgCallBack", "### onSocketOffLine");
        IMSDKEventParam.OnSocketOffLineParam eventObj = new IMSDKEventParam.OnSocketOffLineParam();
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onKicked(IMSDKCommandKickedBean imsdkCommandKickedBean) {
        // The kick message is only logged; the posted payload carries no details.
        Logger.w("MaicheIMSDKMsgCallBack", "### onKicked message=" + imsdkCommandKickedBean.getMessage());
        IMSDKEventParam.OnKickedParam eventObj = new IMSDKEventParam.OnKickedParam();
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

    @Override
    public void onMessageChangeCallBack() {
        // This callback comes from the message-change interface and takes no data, so the payload
        // is empty as well.
        Logger.i("MaicheIMSDKMsgCallBack", "### onMessageChangeCallBack");
        IMSDKEventParam.OnMessageChange eventObj = new IMSDKEventParam.OnMessageChange();
        EventBus.getDefault().post(eventObj, "OnEventByIMSDK");
    }

}
