/*
 * Builds the last-session and chat-item beans for news-center messages read through
 * NewsMessageCenterImpl. getLastSessionList walks the list from getLastNewsMessageList, asks
 * IMHelper for the factory matching each message, and fills each LastSessionBean with an icon and
 * display name looked up in a MsgType table parsed from a CommonConfigBean JSON value.
 * getSessionItemList loads one page of messages for a type, marks that type read, reverses the
 * page and turns each message into an item through buildSessionItem(bean, useId). Both paths parse
 * the create time with the pattern "yyyy/MM/dd HH:mm:ss" and fall back to 0 when parsing fails.
 */
package com.mivanix.maiche.im.sessionfactory;

import android.text.TextUtils;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionBean;
import com.mivanix.maiche.im.LastSessionNewsMessageCenterBean;
import com.mivanix.maiche.im.OnlineCounselorSessionItem;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.im.SessionNewsMessageCenterItem;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;
import com.mivanix.maiche.utils.CommonConfigUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMessageCenterSessionFactory implements ISessionFactory<NewsMessageCenterBean, LastSessionNewsMessageCenterBean, SessionNewsMessageCenterItem, SessionMsgData.NewsMessageCenterMsgData> {

    @Override
    public LastSessionNewsMessageCenterBean buildLastSession() {
        return new LastSessionNewsMessageCenterBean();
    }

    @Override
    public SessionNewsMessageCenterItem buildSessionItem() {
        return new SessionNewsMessageCenterItem();
    }

    /**
     * Ignores the message data and returns a new empty bean, as the other buildMsg overload does.
     */
    @Override
    public NewsMessageCenterBean buildMsg(SessionMsgData.NewsMessageCenterMsgData data) {
        return new NewsMessageCenterBean();
    }

    @Override
    public NewsMessageCenterBean buildMsg(String friendId, String group, SessionMsgData.NewsMessageCenterMsgData data) {
        return new NewsMessageCenterBean();
    }

    /**
     * Returns null for every message, so callers get no pull text from this factory.
     */
    @Override
    public CharSequence getPullMsgText(NewsMessageCenterBean newsMessageCenterBean) {
        return null;
    }

    /**
     * 获取最近聊天对话列表
     */
    public List<LastSessionBean> getLastSessionList() {
        // Stays empty when the message store returns null, so callers always get a list.
        List<LastSessionBean> beanList = new ArrayList<LastSessionBean>();
        List<NewsMessageCenterBean> mcList = NewsMessageCenterImpl.getInstance( MaiCheApplication.mApp ).getLastNewsMessageList();
        if (mcList != null) {
            // The config is looked up by the device IMEI, the NewsMsgType type and the key
            // "MsgTypeData"; a missing config leaves the lookup map empty.
            CommonConfigBean msgTypeBean = CommonConfigUtils.getConfig(DeviceUtil.getPhoneImei( MaiCheApplication.mApp),
                    CommonConfigType.NewsMsgType, "MsgTypeData");

            // Maps each MsgType to {IconUrl, Description}; if the config is missing or its JSON is
            // malformed, sessions keep no image or name.
            Map<String, String[]> map = new HashMap<>();
            if (msgTypeBean != null) {
                String json = msgTypeBean.getConfigValue();
                try {
                    JSONObject msgTypeJson = new JSONObject(json);
                    // optJSONArray gives null when "MsgTypeList" is absent, which makes the loop
                    // run zero times.
                    JSONArray MsgTypeList = msgTypeJson.optJSONArray("MsgTypeList");
                    for (int i = 0; MsgTypeList != null && i < MsgTypeList.length(); i++) {
                        // A per-entry try means an entry missing any of the three keys is skipped
                        // alone; a repeated MsgType overwrites the earlier entry.
                        try {
                            JSONObject jsonObject = MsgTypeList.getJSONObject(i);
                            String msgType = jsonObject.getString("MsgType");
                            String iconUrl = jsonObject.getString("IconUrl");
                            String description = jsonObject.getString("Description");
                            map.put(msgType, new String[]{iconUrl, description});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            for (int i = 0; i < mcList.size(); i++) {
                NewsMessageCenterBean newsBean = mcList.get(i);
                // The factory is chosen per message through IMHelper, and messages with no factory
                // are skipped.
                ISessionFactory factory = IMHelper.getIMSessionFactory(newsBean);
                if (factory != null) {
                    LastSessionBean bean = factory.buildLastSession();
                    // The type id becomes the friend id, which is the key matched against the
                    // MsgType map below.
                    bean.setFriendId(newsBean.getTypeId());
                    bean.setGroup("");
                    bean.setSessionObj(newsBean);
                    long msgTime = 0L;
                    try {
                        // An unparseable create time leaves msgTime at 0, so that session sorts as
                        // the oldest wherever time is compared.
                        msgTime = simpleDateFormat.parse(newsBean.getCreatetime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    bean.setMsgTime(msgTime);
                    bean.setSendStatus(1);
                    bean.setUnreadNum(newsBean.getNoReadNumInGroup());
                    bean.setSessionType(IMHelper.SESSION_TYPE_NEWSMESSAGE);
                    bean.setDefaultHeadImg(R.drawable.item_newsmsg_list_icon);
                    // Sessions with an empty type id are built but never added to the result.
                    if (!TextUtils.isEmpty(bean.getFriendId())) {
                        if (map.containsKey(bean.getFriendId())) {
                            String[] array = map.get(bean.getFriendId());
                            // Index 0 holds the icon URL and index 1 the description, which is
                            // shown as the friend name.
                            bean.setUserImg(array[0]);
                            bean.setFriendName(array[1]);
                        }
                        beanList.add(bean);
                    }
                }
            }
        }
        return beanList;
    }

    /**
     * The useId argument is stored as the head URL as given; the time is parsed the same way as in
     * getLastSessionList, with 0 on failure.
     */
    public SessionNewsMessageCenterItem buildSessionItem(NewsMessageCenterBean bean, String useId) {
        SessionNewsMessageCenterItem item = buildSessionItem();
        item.setHeadUrl(useId);
        item.setLayoutType(OnlineCounselorSessionItem.LayoutType_News);
        item.setSessionObj(bean);
        item.setMsgId(bean.getMsgId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long msgTime = 0;
        try {
            Date date = sdf.parse(bean.getCreatetime());
            msgTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        item.setMsgTime(msgTime);
        return item;
    }

    /**
     * The group argument is unused; friendId is the message type id.
     */
    public List<OnlineCounselorSessionItem> getSessionItemList(String friendId, String group, String useId, Object loadMoreFlag, int loadMoreCount) {
        List<OnlineCounselorSessionItem> itemList = new ArrayList<OnlineCounselorSessionItem>();
        try {
            NewsMessageCenterImpl newsMessageCenterImpl = NewsMessageCenterImpl.getInstance(MaiCheApplication.mApp);
            // A null loadMoreFlag sends an empty msgId to getPartMessageBeanList; otherwise its
            // toString() value is used as the paging anchor.
            String msgId = "";
            if (loadMoreFlag != null) {
                msgId = loadMoreFlag.toString();
            }
            List<NewsMessageCenterBean> messageCenterBeanList = newsMessageCenterImpl.getPartMessageBeanList(msgId, friendId, loadMoreCount);
            // Runs after the page is fetched, so the messages returned still carry their unread
            // state.
            newsMessageCenterImpl.updateIsReadByTypeId(friendId);
            // Reverses the fetched list in place before items are built, so the items come out in
            // the opposite order to the store's.
            Collections.reverse(messageCenterBeanList);
            for (int i = 0; i < messageCenterBeanList.size(); i++) {
                OnlineCounselorSessionItem bean = buildSessionItem(messageCenterBeanList.get(i), useId);
                itemList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }
}
