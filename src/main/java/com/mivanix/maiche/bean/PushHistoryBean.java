/*
 * Holds one received push: message id, task id, message body, extras, arrival channel and receive
 * time. All of them are strings copied unchanged through getters and setters.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * A received push message, stored in table PUSH_HISTORY.
 */
public class PushHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mid;
    private String taskId;
    private String message;
    /**
     * Opaque text; this class neither parses it nor checks that it is well formed.
     */
    private String extras;
    private String pushChannel;
    /**
     * Stored as text, so its format is whatever the writer chose.
     */
    private String receiveTime;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getPushChannel() {
        return pushChannel;
    }

    public void setPushChannel(String pushChannel) {
        this.pushChannel = pushChannel;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }
}
