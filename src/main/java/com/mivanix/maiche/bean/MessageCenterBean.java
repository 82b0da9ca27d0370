/*
 * Extends the order bean with one message-centre entry: ids, type, title, summary, image, display
 * window, delete and update info, a jump link, plus a local image path and read and deleted
 * markers. It is Serializable with its own serialVersionUID. Four accessors override
 * same-signature methods in OrderBean, so a MessageCenterBean used through an OrderBean reference
 * reads and writes this class's private CanDelete and UpdateTime fields, not OrderBean's.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class MessageCenterBean extends OrderBean implements Serializable {
    /**
     * Fixed so that saved instances still deserialize while the field set stays compatible.
     */
    private static final long serialVersionUID = -1776086354223293988L;
    /**消息ID**/
    private String MessageId;
    /**消息关联的订单ID**/
    private String OrderNum;
    /**消息类型（详情请参考MessageType）**/
    private String MessageTypeId;
    /**消息标题**/
    private String MessageTitle;
    /**消息摘要**/
    private String MessageSummary;
    /**消息标识**/
    private String ShowLocationString;
    /**消息摘要图URL**/
    private String ImageUrl;
    /**开始显示时间**/
    private String BeginTime;
    /**消息显示结束时间**/
    private String EndTime;
    /**是否可删除**/
    private String CanDelete;
    /**修改时间**/
    private String UpdateTime;
    /**跳转链接**/
    private String Url;
    
    /**本地消息摘要图路径**/
    private String localImagePath;
    /***是否已读 0为未读，1为已读**/
    private String isReaded;
    /***是否已删除 0为未删除，1为已删除**/
    private String isDeleted;

    public String getMessageId() {
        return MessageId;
    }
    public void setMessageId(String messageId) {
        MessageId = messageId;
    }
    public String getOrderNum() {
        return OrderNum;
    }
    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }
    public String getMessageTypeId() {
        return MessageTypeId;
    }
    public void setMessageTypeId(String messageTypeId) {
        MessageTypeId = messageTypeId;
    }
    public String getMessageTitle() {
        return MessageTitle;
    }
    public void setMessageTitle(String messageTitle) {
        MessageTitle = messageTitle;
    }
    public String getMessageSummary() {
        return MessageSummary;
    }
    public void setMessageSummary(String messageSummary) {
        MessageSummary = messageSummary;
    }
    public String getShowLocationString() {
        return ShowLocationString;
    }
    public void setShowLocationString(String showLocationString) {
        ShowLocationString = showLocationString;
    }
    public String getImageUrl() {
        return ImageUrl;
    }
    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
    public String getBeginTime() {
        return BeginTime;
    }
    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }
    public String getEndTime() {
        return EndTime;
    }
    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
    /**
     * Getter and setter are both overridden, so reads and writes meet on this one field;
     * overriding only one would split the value across two fields.
     */
    @Override
    public String getCanDelete() {
        return CanDelete;
    }
    @Override
    public void setCanDelete(String canDelete) {
        CanDelete = canDelete;
    }
    /**
     * Same pairing as CanDelete: this field backs both calls, and it holds text in whatever time
     * format was set.
     */
    @Override
    public String getUpdateTime() {
        return UpdateTime;
    }
    @Override
    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
    public String getUrl() {
        return Url;
    }
    public void setUrl(String url) {
        Url = url;
    }
    /**
     * The local path is kept apart from ImageUrl, so the remote URL is still there when this path
     * is null or empty.
     */
    public String getLocalImagePath() {
        return localImagePath;
    }
    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }
    /**
     * Returns the raw marker string rather than a boolean, so compare it with "1" using equals,
     * not ==.
     */
    public String getIsReaded() {
        return isReaded;
    }
    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }
    public String getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
}
