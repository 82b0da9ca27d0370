/*
 * Holds one message-center entry with its ids, title, body, image, link, creation time, read flag
 * and a per-group unread count. Every field is a private value read and written through getters
 * and setters, with no checks or conversion.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Message-center message of GetMsgList, stored in table NEWS_MESSAGE_CENTER. isReaded is "0" or
 * "1"; noReadNumInGroup is filled only by grouped queries.
 */
public class NewsMessageCenterBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String MsgId;
    private String TypeId;
    private String UserId;
    private String Title;
    private String Body;
    private String Image;
    private String Link;
    private String Createtime;
    /**
     * Kept as a string, so a read check compares text rather than a boolean; null means the flag
     * was never set.
     */
    private String isReaded;
    /**
     * Stays 0 for entries that did not come from a grouped query, so 0 alone does not show that a
     * group has no unread messages.
     */
    private int noReadNumInGroup;

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        MsgId = msgId;
    }

    public String getTypeId() {
        return TypeId;
    }

    public void setTypeId(String typeId) {
        TypeId = typeId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getCreatetime() {
        return Createtime;
    }

    public void setCreatetime(String createtime) {
        Createtime = createtime;
    }

    public String getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public int getNoReadNumInGroup() {
        return noReadNumInGroup;
    }

    public void setNoReadNumInGroup(int noReadNumInGroup) {
        this.noReadNumInGroup = noReadNumInGroup;
    }
}
