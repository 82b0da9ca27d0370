/*
 * Factory for "carInfo" custom messages that share a car with the chat. It creates
 * SessionCarTypeItem and LastSessionCarTypeBean instances and copies city, car, price, name,
 * engine and gearbox fields into a JSON payload on an IMSDKSessionCustomBean. It also makes sure a
 * desktop link is always present in that payload.
 */
package com.mivanix.maiche.im.sessionfactory;

import android.text.TextUtils;

import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionCarTypeBean;
import com.mivanix.maiche.im.SessionCarTypeItem;
import com.mivanix.maiche.im.SessionMsgData;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCarTypeSessionFactory extends IMAbstractSessionFactory<IMSDKSessionCustomBean, LastSessionCarTypeBean, SessionCarTypeItem, SessionMsgData.IMCarTypeMsgData> {
    @Override
    public LastSessionCarTypeBean buildLastSession() {
        return new LastSessionCarTypeBean();
    }

    @Override
    public SessionCarTypeItem buildSessionItem() {
        return new SessionCarTypeItem();
    }

    /**
     * Send status 0 marks the new message as not yet sent. If any JSON put fails, the exception is
     * printed and null is returned.
     */
    @Override
    public IMSDKSessionCustomBean buildMsg(SessionMsgData.IMCarTypeMsgData msgData) {
        IMSDKSessionCustomBean bean = new IMSDKSessionCustomBean();
        bean.setSendStatus(0);
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("type", "carInfo");
            msgObj.put("cityId", msgData.cityId);
            msgObj.put("appUrl", msgData.appUrl);
            msgObj.put("carId", msgData.carId);
            msgObj.put("carphoto", msgData.carphoto);
            msgObj.put("carPrice", msgData.carPrice);
            msgObj.put("carShowName", msgData.carShowName);
            msgObj.put("engine", msgData.engine);
            msgObj.put("gearbox", msgData.gearbox);
            // When no desktop link is supplied, one is built from carId and cityId. For example,
            // carId 123 and cityId 201 give a path ending in "/car/123/?ccode=201".
            if (!TextUtils.isEmpty(msgData.pcUrl)) {
                msgObj.put("pcUrl", msgData.pcUrl);
            } else {
                String pcUrl = "http://item.carshop.example/car/" + msgData.carId + "/?ccode=" + msgData.cityId;
                msgObj.put("pcUrl", pcUrl);
            }
            bean.setData(msgObj);
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }


    /**
     * Builds the payload, then sets the recipient, group and a timestamp from
     * IMHelper.getGMT8Time().
     */
    @Override
    public IMSDKSessionCustomBean buildMsg(String to, String group, SessionMsgData.IMCarTypeMsgData msgData) {
        IMSDKSessionCustomBean bean = buildMsg(msgData);
        bean.setTo(to);
        bean.setGroup(group);
        bean.setMsg_time(IMHelper.getGMT8Time());
        return bean;
    }

    /**
     * A generic line with the sender's name; car details are not included.
     */
    @Override
    public CharSequence getPullMsgText(IMSDKSessionCustomBean imsdkSessionCustomBean) {
        return imsdkSessionCustomBean.getFrom_name() + "：你收到一条消息";
    }
}
