/*
 * Holds an incoming message: status, to, from, group, an int msg_time and a raw Map payload, plus
 * type and msg_id on the base fields. The full constructor sets every field. The no-arg one leaves
 * them at 0 or null for setters or a deserializer to fill.
 */
package com.beltatix.im.sdk.bean;

import java.io.Serializable;
import java.util.Map;

public class ReceiveMsgBean extends MsgBaseBean implements Serializable {

    int status;
    String to;
    String from;
    String group;
    /**
     * The time is kept as an int here, so the header fields are held as plain numbers on this
     * side.
     */
    int msg_time;

    /**
     * A raw Map, so payload values come back untyped and readers must cast each one.
     */
    Map data;

    public ReceiveMsgBean() {
    }

    /**
     * Type and msg_id are assigned straight onto inherited fields rather than through a base
     * constructor.
     */
    public ReceiveMsgBean(String type, int status, String to, String from, String group, String msg_id, int msg_time, Map data) {
        this.type = type;
        this.status = status;
        this.to = to;
        this.from = from;
        this.group = group;
        this.msg_id = msg_id;
        this.msg_time = msg_time;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(int msg_time) {
        this.msg_time = msg_time;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }
}
