/*
 * Base model for one row of the recent-sessions list. The list code fills the fields through
 * setters, and subclasses supply the preview text and the click action. getLastMsgTime formats
 * msgTime against the current GMT+8 time from IMHelper, and isGroupSession depends only on whether
 * group is set.
 */
package com.mivanix.maiche.im;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.DateTimeUtil;

/**
 * Subclasses read sessionObj and cast it to the type they expect, so the setter must be given an
 * object of that subclass's type.
 */
public abstract class LastSessionBean {
  private String  friendId;
  private String  friendName;
  private String  group;
  /**
   * Holds either an SDK session bean or a NewsMessageCenterBean, depending on the subclass. A
   * mismatched type makes getLastMsgText throw ClassCastException.
   */
  private Object  sessionObj;
  /**
   * Must use the same clock and units as IMHelper.getGMT8Time, because getLastMsgTime compares the
   * two values directly.
   */
  private long    msgTime;//时间戳
  private int     sendStatus;
  private int     unreadNum;
  private String  userImg;
  private int     sessionType;
  /**
   * An int, presumably a drawable resource id, shown when userImg is missing; nothing in this
   * class resolves or validates it.
   */
  private int     defaultHeadImg;//默认头像

  /**
   * Each subclass decides what opening this row does, for example starting a chat activity.
   */
  public abstract void onClick(Context context);

  /**
   * A CharSequence rather than a String, so subclasses can return spanned text such as emoji
   * spans.
   */
  public abstract CharSequence getLastMsgText();

    /**
     * The reference time is fetched on every call, so the same row can render differently as time
     * passes, for example "today" becoming a date.
     */
    public String getLastMsgTime() {
      long gmt8Time = IMHelper.getGMT8Time();
        return DateTimeUtil.getIMListTimeDisplay(msgTime, gmt8Time);
    }

    /**
     * Both null and "" count as non-group; any non-empty group string makes this a group session.
     */
    public boolean isGroupSession() {
        return !TextUtils.isEmpty(getGroup());
    }

    /**
     * 获取friendId
     * @return friendId
     */
    public String getFriendId() {
        return friendId;
    }

    /**
     * 设置friendId
     * @param friendId friendId
     */
    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    /**
     * 获取friendName
     * @return friendName
     */
    public String getFriendName() {
        return friendName;
    }

    /**
     * 设置friendName
     * @param friendName friendName
     */
    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    /**
     * 获取group
     * @return group
     */
    public String getGroup() {
        return group;
    }

    /**
     * 设置group
     * @param group group
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * 获取sessionObj
     * @return sessionObj
     */
    public Object getSessionObj() {
        return sessionObj;
    }

    /**
     * 设置sessionObj
     * @param sessionObj sessionObj
     */
    public void setSessionObj(Object sessionObj) {
        this.sessionObj = sessionObj;
    }

    /**
     * 获取msgTime
     * @return msgTime
     */
    public long getMsgTime() {
        return msgTime;
    }

    /**
     * 设置msgTime
     * @param msgTime msgTime
     */
    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * 获取sendStatus
     * @return sendStatus
     */
    public int getSendStatus() {
        return sendStatus;
    }

    /**
     * 设置sendStatus
     * @param sendStatus sendStatus
     */
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * 获取unreadNum
     * @return unreadNum
     */
    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * 设置unreadNum
     * @param unreadNum unreadNum
     */
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    /**
     * 获取userImg
     * @return userImg
     */
    public String getUserImg() {
        return userImg;
    }

    /**
     * 设置userImg
     * @param userImg userImg
     */
    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getDefaultHeadImg() {
        return defaultHeadImg;
    }

    public void setDefaultHeadImg(int defaultHeadImg) {
        this.defaultHeadImg = defaultHeadImg;
    }
}
