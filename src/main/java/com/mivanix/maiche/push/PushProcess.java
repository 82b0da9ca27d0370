/*
 * Routes a parsed push to the parts of the app that must react. Quotation and counselor changes
 * are announced by broadcast with the orderId, and a quotation timeout updates the stored order
 * and posts an EventBus event. A push with message ids fetches message-center data on a new
 * thread, and an order push with a page posts an EventBus event. Each step returns whether the
 * push was fully handled, and only the timeout step ever returns true;
 * MaicheBasePushReceiver.process uses this to stop its chain.
 */
package com.mivanix.maiche.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.MessageCenterUtils;
import com.mivanix.maiche.utils.MessageDownLoadCallBack;

import org.simple.eventbus.EventBus;

public class PushProcess {

    /**
     * 报价单
     */
    private static final int ACT_ID_NEWSUBMINT = 1002;
    private static final int ACT_ID_NEWSUBMINTEND = 1003;

    private static final int ACT_ID_SUBMITING = 1017;

    /**
     * 非爆款下单成功（开始报价）
     */
    private static final int ACT_ID_NEWSUBMINT_NB = 100201;
    /**
     * 非爆款报价单
     */
    private static final int ACT_ID_NEWSUBMINTEND_NB = 100202;
    /**
     * 非爆款已超时未报价
     */
    private static final int ACT_ID_QUOTATION_TIMEOUT_NB = 100401;

    /**
     * 顾问信息
     */
    private static final int ACT_ID_COUNSELOR_CHANGECOUNSELOR = 1023;
    private static final int ACT_ID_COUNSELOR_MAKEAPPOINTEMENT = 1022;

    public static boolean processSystemMessage(String message, String MessageId, String MessageTypeId, Context context, Handler handler) {
        // Both MessageId and MessageTypeId must be non-empty. The fetch always starts with isTop
        // true, and false is returned so the later steps still run.
        if (!(TextUtils.isEmpty(MessageId) || TextUtils.isEmpty(MessageTypeId))) {
            newSystemMessage(context, message, MessageId, MessageTypeId, true, handler);
        }
        return false;
    }

    public static boolean processNewQuotation(int messageActionId, String orderId, Context context) {

        // Seven action ids trigger the quotation-change broadcast, among them 100301 and 100302,
        // which have no named constant. The method still returns false, so the push goes on
        // through the remaining steps.
        if (messageActionId == ACT_ID_SUBMITING || messageActionId == ACT_ID_NEWSUBMINT || messageActionId == ACT_ID_NEWSUBMINTEND ||
                messageActionId == ACT_ID_NEWSUBMINT_NB || messageActionId == ACT_ID_NEWSUBMINTEND_NB ||
                messageActionId == 100301 || messageActionId == 100302) {
            Intent bIntent = new Intent("com.mivanix.maiche.action.quotationStatueChange");
            bIntent.putExtra("orderId", orderId);
            context.sendBroadcast(bIntent);
        }
        return false;
    }

    public static boolean processTimeOutOfNotQuotation(int messageActionId, String orderId, Context context) {
        boolean hasHandle = false;
        // Action 100401 first marks the order's quotation as timed out in the database, then
        // notifies subscribers of the Quotation_TimeOut_NB tag, and reports the push as handled.
        if (messageActionId == ACT_ID_QUOTATION_TIMEOUT_NB) {
            //更新数据库
            OrderImpl.getInstance(MaiCheApplication.mApp).updateOrderNBQuotationTimeOut(orderId);
            //EventBus 通知
            EventBus.getDefault().post(orderId, "Quotation_TimeOut_NB");
            hasHandle = true;
        }
        return hasHandle;
    }

    public static boolean processCounselorChange(int messageActionId, String orderId, String message, Context context) {

        if (messageActionId == ACT_ID_COUNSELOR_CHANGECOUNSELOR || messageActionId == ACT_ID_COUNSELOR_MAKEAPPOINTEMENT) {
            Intent bIntent = new Intent("com.mivanix.maiche.action.counselorInfoChange");
            bIntent.putExtra("orderId", orderId);
            context.sendBroadcast(bIntent);
        }

        return false;
    }

    public static boolean processNewOrderMsg(String orderID, String page) {

        // Needs both orderID and page to be non-empty. Subscribers to LoadServerMessages receive
        // the orderID.
        if (!TextUtils.isEmpty(orderID) && !TextUtils.isEmpty(page)) {
            EventBus.getDefault().post(orderID, "LoadServerMessages");
        }

        return false;
    }

    /**
     * 加入消息中心
     *
     * @param message 消息描述/标题
     */
    private static void newSystemMessage(final Context context, final String message, final String MessageId, final String MessageTypeId,
                                         final boolean isTop, final Handler handler) {
        // Each push gets its own new thread for the remote load, so the caller does not wait on
        // it. The callback is given the handler, message, ids and isTop flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageCenterUtils mUtils = new MessageCenterUtils(context);
                MessageDownLoadCallBack callBack = new MessageDownLoadCallBack(context, message, MessageId,
                        MessageTypeId, isTop, handler);
                mUtils.loadRemoteMessageCenterData(callBack);
            }
        }).start();
    }
}
