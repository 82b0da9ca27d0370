/*
 * Counts down once per second on a java.util.Timer thread, posting each value to the default
 * EventBus under the given tag as Object[]{cdId, value}. The first tick fires immediately, and the
 * last post carries endValue, after which the timer cancels itself. stop() only clears isRunning,
 * so the next tick posts endValue and ends. A start() after stop() creates a new timer, and the
 * old one notices it is no longer activeTimer on its next tick and cancels itself without posting.
 */
package com.mivanix.eputils;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

/**
 * description:
 * 使用Timer类实现倒计时逻辑，结合EventBus将事件抛出进行响应
 */
@Deprecated
public class CountdownTool {
    private int initValue;
    private int endValue;
    private boolean isRunning;
    /**
     * Read on the timer thread to tell whether that timer is still the current one.
     */
    private volatile Timer activeTimer;
    private String cdId;
    private int currentValue;
    private String tag;//事件标识，需与即将要用到的EventBus中的标签一致

    public CountdownTool(int initValue, int endValue, String tagMark) {
        this(StringUtil.getNewGuid(), initValue, endValue, tagMark);
    }

    /**
     * 每秒递减1
     * @param cdId
     * @param initValue 起始值
     * @param endValue  结束值
     * @param tagMark   接收事件的标签
     */
    public CountdownTool(String cdId, int initValue, int endValue, String tagMark) {
        this.cdId = cdId;
        this.initValue = initValue;
        this.endValue = endValue;
        this.tag=tagMark;
        isRunning=false;
    }

    /**
     * 启动倒计时
     * 抛出的事件包含id，因此可以根据id作为判断标识(以Object数组作为载体)。
     */
    public void start(){
        // A second start while running is ignored, so it neither restarts the count nor adds a
        // timer.
        if(isRunning==true)return;
        final Timer timer=new Timer();
        isRunning=true;
        activeTimer=timer;
        currentValue=initValue;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(activeTimer!=timer){
                    timer.cancel();
                    return;
                }
                // Example with initValue 3 and endValue 0: the ticks post 3, 2 and 1, then post 0
                // and cancel. If initValue is not above endValue, the first tick posts endValue at
                // once.
                int tmpValue=currentValue--;
                if(tmpValue>endValue&&isRunning==true){
                    EventBus.getDefault().post(new Object[]{cdId,tmpValue},tag);
                }else{
                    EventBus.getDefault().post(new Object[]{cdId,endValue},tag);
                    timer.cancel();
                    isRunning=false;
                }
            }
        }, 0, 1000);
    }

    public void stop(){
        isRunning=false;
    }

    public String getCdId() {
        return cdId;
    }

    public void setCdId(String cdId) {
        this.cdId = cdId;
    }
}
