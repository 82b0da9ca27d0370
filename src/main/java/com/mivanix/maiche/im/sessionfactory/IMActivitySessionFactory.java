/*
 * Factory for "link" custom messages. It creates SessionActivityItem and LastSessionActivityBean
 * instances and packs an icon, link, summary and title into a JSON payload on an
 * IMSDKSessionCustomBean. Received messages of this type get a generic notification line.
 */
package com.mivanix.maiche.im.sessionfactory;

import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionActivityBean;
import com.mivanix.maiche.im.SessionActivityItem;
import com.mivanix.maiche.im.SessionMsgData;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;

import org.json.JSONException;
import org.json.JSONObject;

public class IMActivitySessionFactory extends IMAbstractSessionFactory<IMSDKSessionCustomBean, LastSessionActivityBean, SessionActivityItem, SessionMsgData.IMActivityMsgData> {

    @Override
    public LastSessionActivityBean buildLastSession() {
        return new LastSessionActivityBean();
    }

    @Override
    public SessionActivityItem buildSessionItem() {
        return new SessionActivityItem();
    }

    /**
     * Send status 0 marks the new message as not yet sent. If any JSON put fails, the exception is
     * printed and null is returned.
     */
    @Override
    public IMSDKSessionCustomBean buildMsg(SessionMsgData.IMActivityMsgData msgData) {
        IMSDKSessionCustomBean imsdkSessionCustomBean = new IMSDKSessionCustomBean();
        imsdkSessionCustomBean.setSendStatus(0);
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("type", "link");
            msgObj.put("iconURL",msgData.iconURL);
            msgObj.put("linkURL",msgData.linkURL);
            msgObj.put("summary",msgData.summary);
            msgObj.put("title",msgData.title);
            imsdkSessionCustomBean.setData(msgObj);
        } catch (JSONException e) {
            e.printStackTrace();
            imsdkSessionCustomBean = null;
        }
        return imsdkSessionCustomBean;
    }

    /**
     * Builds the payload, then addresses it to the recipient and group and stamps it with
     * IMHelper.getGMT8Time().
     */
    @Override
    public IMSDKSessionCustomBean buildMsg(String to, String group, SessionMsgData.IMActivityMsgData msgData) {
        IMSDKSessionCustomBean bean = buildMsg(msgData);
        bean.setTo(to);
        bean.setGroup(group);
        bean.setMsg_time(IMHelper.getGMT8Time());
        return bean;
    }

    /**
     * Only the sender's name varies; the payload content is not shown in the notification.
     */
    @Override
    public CharSequence getPullMsgText(IMSDKSessionCustomBean imsdkSessionCustomBean) {
        return imsdkSessionCustomBean.getFrom_name() + "：你收到一条消息";
    }
}
