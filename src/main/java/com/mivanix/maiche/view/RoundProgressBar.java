/*
 * Draws a ring with a percentage label, an outer arc for progress and, optionally, a filled pie
 * sector inside the ring. style is a bit mask of STROKE and FILL that chooses which parts are
 * drawn. setAni_FillProgress animates the sector: a Timer ticks every 50 ms and posts messages to
 * aniHandler. Each message grows the step and moves fillprogress toward desFillProgress, and
 * StopAni cancels the timer once the target is reached. release stops the timer and drops queued
 * ticks.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.mivanix.maiche.R;

import java.util.Timer;
import java.util.TimerTask;

public class RoundProgressBar extends View {
    private Paint paint;
    private int roundColor;
    private int roundFillColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth_Outer;
    private float roundWidth_Inner;
    private int max;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private boolean isdrawFill=false;
    private int desFillProgress = 0;
    private float progress;
    private float stepFillProgress = 1;
    private int fillprogress;

    private boolean textIsDisplayable;
    private int style;
    private Context mContext;

    /**
     * The two constants are separate bits, so STROKE | FILL (6) draws the progress arc plus the
     * inner fill sector.
     */
    public static final int STROKE = 2;
    public static final int FILL = 4;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);
        // Attributes are read by position in R.styleable.RoundProgressBar, so reordering the
        // styleable declaration changes which value lands where.
        roundColor = mTypedArray.getColor(0, Color.RED);
        roundProgressColor = mTypedArray
                .getColor(1, Color.GREEN);
        roundFillColor = mTypedArray
                .getColor(2, Color.GREEN);
        textColor = mTypedArray.getColor(5, Color.GREEN);
        textSize = mTypedArray.getDimension(6, 15);
        roundWidth_Inner = mTypedArray.getDimension(3, 2);
        roundWidth_Outer = mTypedArray.getDimension(4, 5);
        max = mTypedArray.getInteger(7, 100);
        textIsDisplayable = mTypedArray.getBoolean(8, false);
        style = mTypedArray.getInt(10, STROKE);
        progress = mTypedArray.getInt(9, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; // 获取圆心的x坐标
        // Only the width is used, so the circle is centred at (centre, centre) and assumes the
        // view is at least as tall as it is wide. For example, width 200 with outer width 5 and
        // inner width 2 gives centre 100 and radius 93.
        int radius = (int) (centre - roundWidth_Outer-roundWidth_Inner); // 圆环的半径
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth_Inner); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
        Log.e("log",centre+"");

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体

        // Example: progress 37 and max 200 give 0.185 * 100, truncated to 18.
        int percent = (int) ((progress / (float) max) * 100); // 中间的进度百分比
        float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间


        // The label shows only when style is exactly STROKE, not when STROKE and FILL are
        // combined, and it is hidden at 0%.
        if (textIsDisplayable && percent != 0 && style == STROKE) {
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
        }

        paint.setStrokeWidth(roundWidth_Outer); // 设置圆环的宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        // The progress arc sits one inner width further out than the base ring: 93 + 2 = 95 in the
        // example above.
        radius = (int) (radius+roundWidth_Inner);

        RectF oval = new RectF(centre - radius, centre - radius, centre + radius,
                centre + radius);
        // 用于定义的圆弧的形状和大小的界限
        if ((style & STROKE) > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // 270 degrees is the top of the circle, and the arc sweeps clockwise; progress 25 of
            // max 100 sweeps 90 degrees.
            canvas.drawArc(oval, 270, 360 * progress / max, false, paint); // 根据进度画圆弧
            if ((style & FILL) > 0 && isdrawFill) {
                paint.setColor(roundFillColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(fillprogress!=0){
                    // The sector shrinks by both ring widths so it stays inside them: 95 - 7 = 88.
                    radius=radius-(int) (roundWidth_Inner+roundWidth_Outer);
                    RectF oval2 = new RectF(centre - radius, centre - radius, centre + radius,
                            centre + radius);
                    // This uses integer arithmetic, so fillprogress 33 with max 100 gives 11880 /
                    // 100 = 118 degrees.
                    canvas.drawArc(oval2, 270, fillprogress*360/max, true, paint);
                }
            }
        } else if ((style & FILL) > 0) {
            paint.setColor(roundFillColor);
            paint.setStyle(Paint.Style.FILL);
            if(progress!=0.0F)
                canvas.drawArc(oval, 270, 360 * progress / max, true, paint);  //根据进度画圆弧
        }

        // Resetting leaves no colour, style or width behind for the next draw.
        paint.reset();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return (int)progress;
    }

    /**
     * Values above max are clamped, so they draw as a full ring. postInvalidate lets this be
     * called from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * This sets the sector directly with the same clamping as setProgress; the animation handler
     * also calls it on every tick.
     */
    public synchronized void setFillProgress(int progress){
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            fillprogress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth_Outer() {
        return roundWidth_Outer;
    }

    public void setRoundWidth_Outer(float roundWidth_Outer) {
        this.roundWidth_Outer = roundWidth_Outer;
    }

    public float getRoundWidth_Inner() {
        return roundWidth_Inner;
    }

    public void setRoundWidth_Inner(float roundWidth_Inner) {
        this.roundWidth_Inner = roundWidth_Inner;
    }

    public void drawFill(boolean isdraw){
        isdrawFill=isdraw;
    }
    /**
     * After an animation reaches 100, desFillProgress stays at 100 or more, so later calls are
     * ignored until resetFillProgress sets it back to 0.
     */
    public void setAni_FillProgress(int des){
        if(desFillProgress < 100){
            desFillProgress = des;
            drawFill(true);
            startAni(des);
        }
    }

    /**
     * While a timer is running, a second call only changes the target, and the running ticks carry
     * on toward it.
     */
    private void startAni(final int des) {
        desFillProgress = des;
        if(mTimerTask==null){
            mTimerTask = new TimerTask()
            {
                @Override
                public void run() {
                    try{
                        if(aniHandler != null){
                            Message msg = new Message();
                            msg.what = 0;
                            aniHandler.sendMessage(msg);
                        }
                    }catch(Exception ex){

                    }
                }

            };

            mTimer = new Timer(); //设置定时器
            // There is no initial delay, and the timer fires about 20 times per second.
            mTimer.schedule(mTimerTask, 0, 50); //设置定时任务的开始时间与运行间隔事件

        }
    }

    /**
     * This snaps the sector to its target and restores the default step of 1, so the next
     * animation starts slowly again.
     */
    public void StopAni(){
        fillprogress=desFillProgress;
        stepFillProgress=1;
        if(mTimerTask != null) {
            try {
                while(!mTimerTask.cancel()){};          //关闭定时器计时器
                mTimer.cancel();
                mTimerTask = null;
                mTimer = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing callbacks drops ticks the timer had already queued, so no more steps run after
     * release.
     */
    public void release(){
        StopAni();
        if(aniHandler != null){
            aniHandler.removeCallbacksAndMessages(null);
        }
    }

    public void resetFillProgress(){
        fillprogress = 0;
        stepFillProgress=1;
        desFillProgress = 0;
    }

    /**
     * A larger step makes each tick advance further, which shortens the animation.
     */
    public void addStepWeight(float step) {
        stepFillProgress += step;
    }

    /**
     * A Handler built without a Looper argument binds to the constructing thread's looper, so the
     * view must be created on a thread that has one (normally the UI thread). handleMessage
     * therefore runs there, not on the Timer thread.
     */
    public Handler aniHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 填充动画步进
            if (msg.what == 0) {
                // The step grows by 0.1 per tick, so the fill speeds up. From 0 the ticks move it
                // to 1 (step 1.1), then 2 (1.2), then 3 (1.3), and so on, because each sum is
                // truncated.
                stepFillProgress +=0.1;
                // When the next position would reach the target, the value snaps to the target
                // exactly instead of overshooting.
                if((int)(fillprogress+stepFillProgress) >= desFillProgress){
                    fillprogress = desFillProgress;
                    // Reaching 100 or more hides the sector and resets it to 0, while
                    // desFillProgress keeps its value.
                    if(fillprogress>= 100){
                        StopAni();
                        fillprogress = 0;
                        drawFill(false);
                        postInvalidate();
                    }else{
                        StopAni();
                        postInvalidate();
                    }

                }else{
                    fillprogress =(int) (fillprogress+stepFillProgress);
                    setFillProgress(fillprogress);
                }
            }
        }
    };

}
