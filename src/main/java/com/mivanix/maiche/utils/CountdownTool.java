/*
 * Counts an integer down once per second on a background Timer and posts each value to the
 * EventBus under the caller's tag, as a two-element array of the tool's id and the value. start()
 * resets the count and schedules the ticks. stop() only clears the running flag, so the next tick
 * posts the end value and cancels the timer.
 */
package com.mivanix.maiche.utils;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class CountdownTool
{

    /**
     * 当前数值
     */
    private int     currentValue;

    /**
     * 起始数值
     */
    private int     initValue;

    /**
     * 结束数值
     */
    private int     endValue;

    /**
     * CountdownTool 身份ID标识
     */
    private String  cdId;

    /**
     * 运行状态标识
     */
    private boolean isRunning;

    /**
     * 当前计时器
     */
    private volatile Timer currentTimer;

    /**
     * tag
     */
    private String  tag;

    /**
     * 构造函数
     *
     * @param cdId
     *            CountdownTool 身份ID标识
     * @param initValue
     *            起始数值
     * @param endValue
     *            结束数值
     * @param tag
     *            EventBus Tag
     */
    public CountdownTool(String cdId, int initValue, int endValue, String tag)
    {
        super();
        this.cdId = cdId;
        this.initValue = initValue;
        this.endValue = endValue;
        this.tag = tag;

        isRunning = false;
    }

    /**
     * 启动计时器
     */
    public void start()
    {
        // A second start() while a countdown is running is ignored. After stop() or completion, it
        // starts again from initValue with a fresh Timer.
        if (!isRunning)
        {
            Timer timer = new Timer();
            // This is set before scheduling, so the next tick of any older Timer sees the mismatch
            // and cancels itself.
            currentTimer = timer;
            isRunning = true;
            currentValue = initValue;

            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // A timer replaced by a later start() ends without touching the shared state.
                    if (timer != currentTimer)
                    {
                        timer.cancel();
                        return;
                    }
                    // The posted value is the one before the decrement. With initValue 3 and
                    // endValue 0, ticks at 0 s, 1 s and 2 s post 3, 2 and 1, and the tick at 3 s
                    // posts 0 and stops.
                    int t = currentValue--;
                    if (t > endValue && isRunning)
                    {
                        EventBus.getDefault().post(new Object[] { cdId, t }, tag);
                    }
                    else
                    {
                        // Reached when the count hits endValue or after stop(). Either way the
                        // last event carries endValue.
                        EventBus.getDefault().post(new Object[] { cdId, endValue }, tag);
                        timer.cancel();
                        isRunning = false;
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * 停止计时器计数（但未销毁）
     */
    public void stop()
    {
        // The Timer keeps running until its next tick reads the cleared flag.
        isRunning = false;
    }
}
