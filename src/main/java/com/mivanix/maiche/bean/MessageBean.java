/*
 * Holds one unread order message: numeric message and action ids, the order id, the message text
 * and a timeout time string.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Unread order message of GetMessageList (OrderMsg), kept per order id.
 */
public class MessageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int MsgId;
    private int ActionId;
    private String OrderId;
    private String Msg;
    private String TimeOutTime;

    public int getMsgId() {
        return MsgId;
    }

    public void setMsgId(int msgId) {
        MsgId = msgId;
    }

    public int getActionId() {
        return ActionId;
    }

    public void setActionId(int actionId) {
        ActionId = actionId;
    }

    /**
     * OrderId and TimeOutTime can be set but have no getter in this class.
     */
    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public void setTimeOutTime(String timeOutTime) {
        TimeOutTime = timeOutTime;
    }
}
