/*
 * Draws a flat horizontal progress bar in code. onDraw first fills the whole measured area with
 * the background colour, then draws a foreground rectangle from the left edge whose width is
 * progress / maxValue of the full width, capped at full width. The setters store their values and
 * call postInvalidate to request a redraw. Until setProgress is called, the bar shows 50 of 100.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 通过存入的数据显示进度的进度条
 *
 */
public class SimpleProgressBar extends View {

    private int foreColor=0xFF00FF00;//前景色
    private int bgColor=0xFFFFFFFF;//背景色
    private int maxValue=100;
    private int progress=50;
    /**
     * The paint and rectangle are reused on every draw instead of being allocated inside onDraw.
     */
    Paint paint =new Paint();
    RectF rect=new RectF();
    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setColor(this.bgColor);
        int maxw=this.getMeasuredWidth();
        int h=this.getMeasuredHeight();
        rect.left=0;
        rect.top=0;
        rect.right=maxw;
        rect.bottom=h;
        canvas.drawRect(rect, paint);
        paint.setColor(this.foreColor);
        int w;
        // A progress at or above the maximum fills the full width. Otherwise, multiplying before
        // dividing keeps integer precision; for example, 25 of 100 on a 300px view gives 25 * 300
        // / 100 = 75px.
        if(this.maxValue<=this.progress){
            w=maxw;
        }else {
            w=this.progress*maxw/this.maxValue;
        }

        rect.left=0;
        rect.top=0;
        rect.right=w;
        rect.bottom=h;
        canvas.drawRect(rect, paint);
    }
    /**
     * postInvalidate lets this be called from a non-UI thread; the new values are drawn on the
     * next pass.
     */
    public  void setProgress(int progress,int maxValue){
        this.maxValue=maxValue;
        this.progress=progress;
        this.postInvalidate();
    }
    public void setForeColor(int color){
        this.foreColor=color;
        this.postInvalidate();
    }
    public int getBgColor(){
        return this.bgColor;
    }
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        this.postInvalidate();
    }
}
