/*
 * Waits in the background for a given number of milliseconds, then posts a NeedToGuideRateApp
 * event.
 */
package com.mivanix.maiche.utils;

import android.os.AsyncTask;

import org.simple.eventbus.EventBus;

/**
 * 一段时间后显示去应用市场获取评论
 */
public class ShowRateAppViewTask extends AsyncTask<Integer, Void, Void> {

    @Override
    protected Void doInBackground(Integer... params) {
        // Cancellation is checked only once, before sleeping.
        if (!isCancelled()) {
            // params[0] is the delay in milliseconds and must be supplied, or indexing it throws.
            try {
                // 休眠一段时间
                Thread.sleep(params[0]);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short, but the event is still posted.
                e.printStackTrace();
            }
            // 发送一个广播通知显示
            EventBus.getDefault().post("", "NeedToGuideRateApp");
        }

        return null;
    }
}
