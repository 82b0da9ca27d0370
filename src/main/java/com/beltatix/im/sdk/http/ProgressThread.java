package com.beltatix.im.sdk.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Simulates progress while waiting. It starts at begin and adds step/2 every 500 ms, capped at 99.
 */
public class ProgressThread extends Thread {
    private Handler progressHandler;
    public volatile Boolean m_stop = false;
    public volatile Boolean b_isRun = false;
    public int leftSec = 0;
    public float step = 0.00F;
    public int begin;

    public void setProgressThread(int left, int begin, float step, Handler handler) {
        this.leftSec = left;
        this.begin = begin;
        this.step = step;
        this.progressHandler = handler;
    }

    public void run() {
        b_isRun = true;
        float p = begin;
        Log.i("ProgressThread================================>", "start");
        try {
            while (!m_stop) {
                if (progressHandler != null) {
                    // For example, with begin 90 and step 3 the values are 91.5, 93, …, 99. The
                    // next tick gives 100.5, which sends 99 and stops.
                    p = (float) (p + step / 2.0);
                    if (p <= 99) {
                        runOnUiThread(0, (int) p);
                    } else {
                        runOnUiThread(0, 99);
                        m_stop = true;
                    }
                }
                Thread.sleep(500); //阻断0.5s
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        b_isRun = false;
        m_stop = true;
        Log.i("ProgressThread================================>", "end");
    }

    private void runOnUiThread(int msgId, int p) {
        if (progressHandler != null) {
            // what = 0 matches the only case MyTask's handler handles, and arg1 carries the
            // percent.
            Message msg = progressHandler.obtainMessage(msgId);//msgId 对应 msg.what
            msg.arg1 = p;
            progressHandler.sendMessage(msg);
        }
    }

    /**
     * Sets the flag and waits for a running thread to end, after its current 500 ms sleep at most,
     * so no update arrives after the stop, such as one after the upload's result. A stop before
     * the thread runs holds too.
     */
    public void stopProgressThread() {
        m_stop = true;
        while (b_isRun) {
            m_stop = true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
