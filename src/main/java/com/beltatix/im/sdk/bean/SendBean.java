package com.beltatix.im.sdk.bean;

/**
 * An outgoing frame as written to the socket: type, msg_id, to, group and the payload built by
 * the session bean's getSendObj.
 */
public class SendBean extends MsgBaseBean {
    private String to;
    private String group;
    private Object data;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
