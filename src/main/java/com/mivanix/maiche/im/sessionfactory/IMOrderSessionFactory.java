/*
 * Factory for "order" custom messages. It creates SessionOrderItem and LastSessionOrderBean
 * instances and packs car, order id, order and sell type, colour and both app and desktop links
 * into a JSON payload on an IMSDKSessionCustomBean. Received messages of this type get a generic
 * notification line.
 */
package com.mivanix.maiche.im.sessionfactory;

import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionOrderBean;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.im.SessionOrderItem;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMOrderSessionFactory extends IMAbstractSessionFactory<IMSDKSessionCustomBean, LastSessionOrderBean, SessionOrderItem, SessionMsgData.IMOrderMsgData> {

    @Override
    public LastSessionOrderBean buildLastSession() {
        return new LastSessionOrderBean();
    }

    @Override
    public SessionOrderItem buildSessionItem() {
        return new SessionOrderItem();
    }

    /**
     * Unlike the car factory, pcUrl is stored exactly as given, with no fallback. Send status 0
     * marks the message as not yet sent. A JSON failure is printed and returns null.
     */
    @Override
    public IMSDKSessionCustomBean buildMsg(SessionMsgData.IMOrderMsgData msgData) {
        IMSDKSessionCustomBean bean = new IMSDKSessionCustomBean();
        bean.setSendStatus(0);
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("type", "order");
            msgObj.put("carId", msgData.carId);
            msgObj.put("orderType", msgData.orderType);
            msgObj.put("carphoto", msgData.carphoto);
            msgObj.put("carShowName", msgData.carShowName);
            msgObj.put("orderId",msgData.orderId);
            msgObj.put("colorName",msgData.colorName);
            msgObj.put("sellType",msgData.sellType);
            msgObj.put("appUrl",msgData.appUrl);
            msgObj.put("pcUrl", msgData.pcUrl);
            bean.setData(msgObj);
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }


    /**
     * Builds the payload, then addresses it to the recipient and group and stamps it with
     * IMHelper.getGMT8Time().
     */
    @Override
    public IMSDKSessionCustomBean buildMsg(String to, String group, SessionMsgData.IMOrderMsgData msgData) {
        IMSDKSessionCustomBean bean = buildMsg(msgData);
        bean.setTo(to);
        bean.setGroup(group);
        bean.setMsg_time(IMHelper.getGMT8Time());
        return bean;
    }

    /**
     * Only the sender's name varies; order details are not shown in the notification.
     */
    @Override
    public CharSequence getPullMsgText(IMSDKSessionCustomBean imsdkSessionCustomBean) {
        return imsdkSessionCustomBean.getFrom_name() + "：你收到一条消息";
    }
}
