/*
 * Shared logic for the per-type message factories. It turns SDK session beans into chat list
 * items, builds the conversation list's last-message entries, and loads a page of history.
 * Subclasses supply the empty item and last-session objects plus message construction. The two
 * list methods pick a factory per bean through IMHelper.getIMSessionFactory, so one list can mix
 * message types. All data comes from IMSDKManager, keyed by IMHelper.getIMUserId().
 */
package com.mivanix.maiche.im.sessionfactory;

import android.text.TextUtils;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.im.IMHelper;
import com.mivanix.maiche.im.LastSessionBean;
import com.mivanix.maiche.im.OnlineCounselorSessionItem;
import com.mivanix.maiche.im.SessionMsgData;
import com.mivanix.maiche.utils.Tool;
import com.beltatix.im.sdk.IMSDKManager;
import com.beltatix.im.sdk.bean.IMSDKAdvisorSessionsBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IMAbstractSessionFactory<T extends IMSDKSessionBaseBean, L extends LastSessionBean, O extends OnlineCounselorSessionItem,D extends SessionMsgData> implements ISessionFactory<T, L, O, D> {
    /**
     * Received messages get the peer's head URL and the Received layout. Sent messages get an
     * empty head and the Sent layout, with a send state derived from getSendStatus: 1 gives 100, 0
     * gives the info string parsed as a number, and -1 gives -1. Any other status leaves the send
     * state unset. Both branches attach the bean, message id and time.
     */
    @Override
    public O buildSessionItem(T t, String headUrl) {
        O session = buildSessionItem();
        if (t.isReceive()) {
            session.setHeadUrl(headUrl);// 对方的头像
            session.setLayoutType(OnlineCounselorSessionItem.LayoutType_Received);
            // The Tip layout replaces Received. The info text is shown only when it is non-empty.
            if (t.isDelete == 1) {// 对于撤回的消息
                if (!TextUtils.isEmpty(t.getInfo())) {
                    // 消息内容
                    session.setOtherMsg(t.getInfo());
                }
                session.setLayoutType(OnlineCounselorSessionItem.LayoutType_Tip);
            }
            session.setSessionObj(t);
            session.setMsgId(t.getMsg_id());
            session.setMsgTime(t.getMsg_time());
        } else {// 自己的聊天内容
            session.setHeadUrl("");
            session.setLayoutType(OnlineCounselorSessionItem.LayoutType_Sent);
            if (t.getSendStatus() == 1) {
                // 成功
                session.setSendState(100);
            } else if (t.getSendStatus() == 0) {
                // 等待，或失败
                int percent = 0;
                // For example, info "42" gives 42, while empty or non-numeric info such as "abc"
                // leaves 0; a parse failure is only printed.
                if (!TextUtils.isEmpty(t.getInfo())) {
                    try {
                        percent = Integer.parseInt(t.getInfo());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                session.setSendState(percent);

            } else if (t.getSendStatus() == -1) {
                // 聊天拒绝
                session.setSendState(-1);
            }
            session.setSessionObj(t);
            session.setMsgId(t.getMsg_id());
            session.setMsgTime(t.getMsg_time());
        }
        return session;
    }

    /**
     * A null SDK result gives an empty list. Sessions whose data bean has no matching factory are
     * skipped. Each entry copies friend, group, time, send status, unread count and image from the
     * session, and is marked as a plain IM session.
     */
    @Override
    public List<LastSessionBean> getLastSessionList() {
        //最后一条消息列表
        List<IMSDKAdvisorSessionsBean> list = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetAllAdvisorSessions(IMHelper.getIMUserId());
        List<LastSessionBean> beanList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ISessionFactory factory = IMHelper.getIMSessionFactory(list.get(i).getData());
                if (factory != null) {
                    IMSDKAdvisorSessionsBean source = list.get(i);
                    LastSessionBean lastSessionBean = factory.buildLastSession();
                    lastSessionBean.setFriendId(source.getFriendId());
                    lastSessionBean.setFriendName(source.getFriendName());
                    lastSessionBean.setGroup(source.getData().getGroup());
                    lastSessionBean.setSessionObj(source.getData());
                    lastSessionBean.setMsgTime(source.getData().getMsg_time());
                    lastSessionBean.setSendStatus(source.getData().getSendStatus());
                    lastSessionBean.setUnreadNum(source.getUnReadNum());
                    lastSessionBean.setDefaultHeadImg(R.drawable.item_onlinecounselor_list_icon);
                    lastSessionBean.setUserImg(source.getUserImg());
                    lastSessionBean.setSessionType(IMHelper.SESSION_TYPE_IM);//普通消息
                    //防止重复消息错误数据展示
                    if(!TextUtils.isEmpty(lastSessionBean.getFriendId()))
                    beanList.add(lastSessionBean);
                }
            }
        }
        return beanList;
    }

    /**
     * With no time given, the SDK's last tick for the current user is the starting point.
     * Otherwise the value's string form is parsed with Tool.parseLong. At most number messages are
     * requested, passed as a string.
     */
    @Override
    public List<OnlineCounselorSessionItem> getSessionItemList(String friendId, String group, String targetHeadUrl, Object time, int number) {
        //所有最新消息列表
        List<OnlineCounselorSessionItem> itemList = new ArrayList<>();
        long lastTick;
        if (time != null) {
            lastTick = Tool.parseLong(time.toString());
        } else {
            lastTick = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetLastTick(IMHelper.getIMUserId());
        }
        List<IMSDKSessionBaseBean> sessionBeanList = IMSDKManager.getInstance(MaiCheApplication.mApp).IMSDKGetSessionsByTimeAndTopDesc(IMHelper.getIMUserId(), friendId, lastTick, 0, number + "");
        // For example, a result of [m3, m2, m1] becomes [m1, m2, m3].
        Collections.reverse(sessionBeanList);//数据进行翻转 并且在下一次展示到最上面，保证消息出现顺序的正确性
        for (int j = 0; j < sessionBeanList.size(); j++) {
            //创建factory
            ISessionFactory factory = IMHelper.getIMSessionFactory(sessionBeanList.get(j));
            // Beans with no matching factory are left out, so the list can be shorter than the SDK
            // result.
            if (factory != null) {
                OnlineCounselorSessionItem item = factory.buildSessionItem(sessionBeanList.get(j), targetHeadUrl);
                itemList.add(item);
            }
        }
        return itemList;
    }
}
