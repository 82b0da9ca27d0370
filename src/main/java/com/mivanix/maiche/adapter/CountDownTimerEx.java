/*
 * Counts down on a TextView. Each tick writes the remaining whole seconds, converted by
 * Tool.timeToString, into formatText through String.format. When the countdown finishes, the text
 * is replaced by endTimeText.
 */
package com.mivanix.maiche.adapter;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.mivanix.maiche.utils.Tool;

/**
 * 自定义CountDownTimer
 */
public class CountDownTimerEx extends CountDownTimer {

    private String formatText;
    private String endTimeText;
    private TextView textView;
    public CountDownTimerEx(long millisInFuture, long countDownInterval,TextView ctrl,String formatText,String endTimeText) {
        super(millisInFuture, countDownInterval);
        textView = ctrl;
        this.formatText = formatText;
        this.endTimeText = endTimeText;
    }

    @Override
    public void onFinish() {
        textView.setText(endTimeText);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 1999 ms shows as 1 second.
        long second = (millisUntilFinished/1000);
        String time= Tool.timeToString(second);
        // The time string is the single format argument, so a %s in formatText marks where it
        // appears.
        String text = String.format(formatText,time);
        textView.setText(text);
    }
}
