package com.beltatix.im.sdk.bean;

import java.io.Serializable;

/**
 * Fields every frame carries: its type (one of SocketConstant.TYPE_*) and its msg_id, which the
 * server repeats in the ack for that frame.
 */
public class MsgBaseBean implements Serializable {
    public String type;
    public String msg_id;

    public MsgBaseBean() {
    }

    public MsgBaseBean(String type, String msg_id) {
        this.type = type;
        this.msg_id = msg_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }
}
