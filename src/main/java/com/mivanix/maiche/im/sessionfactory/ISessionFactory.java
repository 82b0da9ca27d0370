package com.mivanix.maiche.im.sessionfactory;

import com.mivanix.maiche.im.LastSessionBean;
import com.mivanix.maiche.im.OnlineCounselorSessionItem;
import com.mivanix.maiche.im.SessionMsgData;

import java.util.List;

/**
 * 会话工厂接口
 */
public interface ISessionFactory<T, L extends LastSessionBean, O extends OnlineCounselorSessionItem, D extends SessionMsgData> {
    /**
     * 获取一个最近会话
     * @return 最近会话
     */
    public L buildLastSession();

    /**
     *获取一个对话项
     * @return 对话项
     */
    public O buildSessionItem();

    /**
     * Builds a display item from one message; useId is handed on to the item as the implementation
     * chooses.
     */
    public O buildSessionItem(T msg, String useId);

    /**
     * 获取一个消息
     * @return 消息
     */
    public T buildMsg(D msgData);

    /**
     * 构造一个消息
     * @param friendId 好友ID
     * @param group 组名
     * @param data 消息数据对象
     * @return 消息
     */
    public T buildMsg(String friendId, String group, D data);

    public CharSequence getPullMsgText(T msg);

    /**
     * 获取最近回话列表
     * @return 最近会话列表
     */
    public List<LastSessionBean> getLastSessionList();

    /**
     * Returns one conversation's messages as display items; loadMoreFlag and loadMoreCount select
     * which page to load.
     */
    public List<OnlineCounselorSessionItem> getSessionItemList(String friendId, String group, String useId, Object loadMoreFlag, int loadMoreCount);
}
