/*
 * Pairs an outgoing session bean with the SendBean built from it, and runs a 30-second timeout
 * that posts the original bean to a Handler. The constructor converts the bean once. setSendBean
 * rebuilds only the SendBean and leaves BaseBean as it was. Each starttimeout should be matched by
 * a stopTimeout once the send is confirmed; otherwise the handler receives a message with what 0
 * and obj set to BaseBean.
 */
package com.beltatix.im.sdk.bean;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class SendQueueBean {

    IMSDKSessionBaseBean BaseBean;
    SendBean sendBean;

    private TimerTask mTimerTask;

    private Timer mTimer;

    private Handler timeOutHandler = null;

    public SendQueueBean() {
    }

    public SendQueueBean(IMSDKSessionBaseBean baseBean, Handler timeout) {
        this.BaseBean = baseBean;
        sendBean = castBaseBeanToSendBean(baseBean);
        timeOutHandler = timeout;
    }

    public void stopTimeout() {
        // mTimerTask and mTimer are set together in starttimeout, so one check covers both.
        // Nulling them lets a later starttimeout begin fresh.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimerTask = null;
            mTimer = null;
            System.gc();
        }
    }

    /**
     * Each call makes a new Timer, which has its own background thread. Any earlier Timer is
     * cancelled first, so only the latest schedule can fire.
     */
    public void starttimeout() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Exceptions are swallowed so a failure while posting does not end the timer
                    // thread with an error.
                    runOnUiThread(0, BaseBean);
                } catch (Exception exception) {
                }
            }
        };
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // report a timeout after 30 seconds
        mTimer.schedule(mTimerTask, 30000L);
    }

    /**
     * Despite its name, this only posts to timeOutHandler, and the handler's Looper decides which
     * thread runs it. Without a handler, the timeout is dropped.
     */
    private void runOnUiThread(int what, Object objs) {
        if (timeOutHandler != null) {
            Message msg = timeOutHandler.obtainMessage(what);
            msg.obj = objs;
            timeOutHandler.sendMessage(msg);
        }
    }

    public SendBean getSendBean() {
        return sendBean;
    }

    public IMSDKSessionBaseBean getIMSDKSessionBaseBean() {
        return BaseBean;
    }

    public void setSendBean(IMSDKSessionBaseBean baseBean) {
        this.sendBean = castBaseBeanToSendBean(baseBean);
    }

    /**
     * Null to and group become empty strings, so the SendBean never carries null for them. Data
     * comes from getSendObj, so for a ping it is null; for an image or voice bean, this is where a
     * blank size or md5 is read from the file.
     */
    private SendBean castBaseBeanToSendBean(IMSDKSessionBaseBean baseBean) {
        SendBean sendbean = new SendBean();
        sendbean.setType(baseBean.getType());
        sendbean.setTo(baseBean.getTo() == null ? "" : baseBean.getTo());
        sendbean.setGroup(baseBean.getGroup() == null ? "" : baseBean.getGroup());
        sendbean.setMsg_id(baseBean.getMsg_id());
        sendbean.setData(baseBean.getSendObj());
        return sendbean;
    }
}
