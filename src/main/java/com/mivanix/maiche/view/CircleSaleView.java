/*
 * Draws a circular progress dial whose look depends on one of five states and on whether the
 * current dealer count is above zero. setData stores the counts, texts and state, turns the dealer
 * ratio into a sweep angle, lays out up to four centered text lines and starts an animation.
 * PeAnimation acts as a per-frame tick: it fades text in, grows the arc or pulses the pointer
 * image, then requests a redraw. onDraw layers the background, rotating ring, arc and text by
 * state. While attached, the view takes a tagged EventBus boolean that pauses those updates.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.mivanix.maiche.R;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressLint("NewApi")
public class CircleSaleView extends SurfaceView
{

    /**
     * 预报价状态
     */
    private static final int  STATE_INIT     = -2;
    /**
     * 预报价生效中状态
     */
    private static final int  STATE_PREQUO   = -1;
    /**
     * 报价中状态
     */
    private static final int  STATE_QUOTING  = 0;
    /**
     * 成交状态
     */
    private static final int  STATE_COMPLETE = 1;
    /**
     * 超时或未成交状态
     */
    private static final int  STATE_TIMEOUT  = 2;

    /**
     * These are decoded once in init(). Only bg_circlesale sets the drawing size, and every
     * background is drawn from the same origin (startX, startY).
     */
    private Bitmap            bg_circlesale;
    private Bitmap            bg_circlesale_noquo;
    private Bitmap            bg_circlesale_pre;

    /**
     * 画笔组
     */
    private Paint             paint_normal;
    private TextPaint         paint_text1;
    private TextPaint         paint_text2;
    private TextPaint         paint_text3;
    private TextPaint         paint_text4;

    /**
     * 色值组
     */
    private int               fontcolor_white;
    private int               fontcolor_blace;
    private int               color_white;

    /**
     * 背景width、height
     */
    private int               width;
    private int               height;

    /**
     * 画布起始X、Y
     */
    private int               startX;
    /**
     * A fixed 10 px margin on each side. onMeasure adds it twice to the background size.
     */
    private int               startY;

    /**
     * 圆心X、Y
     */
    private int               cx;
    /**
     * The center of the background bitmap in view coordinates. Text is centered on it horizontally
     * and stacked around it vertically.
     */
    private int               cy;

    /**
     * 动画实例
     */
    PeAnimation               animation;

    // ----------------以下变量为动画控制类型

    /**
     * 全局进度条起始角度【-90°：正北方向】
     */
    private float             timeline_startAngle;
    // 全局进度条时间轴圆圈背景Bitmap
    private Bitmap            halo_bitmap;
    // 全局进度条时间轴圆圈画布绘制面积
    private RectF             rectf_timeline;
    // 全局进度条时间轴滑动位置图片指针
    private Bitmap            head_bitmap;

    /**
     * 文字内容
     */
    private String            text1, text2, text3, text4;
    /**
     * x values are left edges that center each line on cx. y values are baselines. Both are
     * recomputed only by setFontFacade.
     */
    private float             text1_x, text1_y, text2_x, text2_y, text3_x,
            text3_y, text4_x, text4_y;
    /**
     * 字体大小
     */
    private int               fontSizeA, fontSizeB, fontSizeC;
    /**
     * 字体间距
     */
    private int               space_large_1, space_large_2, space_small,
            space_middle;

    /**
     * 经销商总共个数
     */
    private int               dealerSumNum;
    /**
     * 当前经销商个数
     */
    private int               currentDealerNum;

    /**
     * 时间轴本次滑动角度
     */
    private float             currentSweepAngle;
    /**
     * 经销商个数比重计算角度
     */
    private float             sweepAngle;

    // 当前状态
    private int               state;
    /**
     * 0：预报价 <br>
     * 1：进入 <br>
     * 2：等待
     */
    private int               animType = 0;
    /**
     * 当前文字透明度
     */
    private int               currentAlpha = 0;

    /**
     * 当前进程状态（暂停：true）
     */
    private boolean           isPause;

    // ---------------------预报价旋转背景Bitmap
    private Matrix            preRotateMatrix;

    // ---------------------时间轴圆圈半径
    private float             timeLine_head_radius;
    /**
     * The pointer image pulses between 0.8 and 1.2 times its natural radius. For example, a 40 px
     * wide pointer ranges from 16 to 24 px.
     */
    private float             timeLine_head_radius_max;
    private float             timeLine_head_radius_min;
    private float             timeLine_head_radius_curr;
    private boolean           timeLine_head_radius_isAdd;

    /**
     * SurfaceView does not call onDraw by default, so each constructor clears the will-not-draw
     * flag before init().
     */
    public CircleSaleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init();
    }

    public CircleSaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    public CircleSaleView(Context context)
    {
        super(context);
        setWillNotDraw(false);
        init();
    }

    @Override
    protected void onAttachedToWindow()
    {
        // The registration pairs with the unregister in onDetachedFromWindow, so postSetPause only
        // receives events while the view is attached.
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    /**
     * 初始化数值量
     */
    private void init()
    {
        // 使用硬件层绘制
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        state = STATE_INIT;
        isPause = false;

        /**
         * 图片组
         */
        dealerSumNum = 0;
        // Both counts start at zero, so the sweepAngle computed below is 0 until setData supplies
        // real counts.
        currentDealerNum = 0;
        bg_circlesale = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_circlesale);
        head_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_circlesale_point);
        halo_bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_circlesale_halo);
        bg_circlesale_pre = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_circlesale_pre);
        bg_circlesale_noquo = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_circlesale_noquo);

        /** 背景width、height */
        width = bg_circlesale.getWidth();
        // The widget's size comes from the background bitmap. For example, 300×300 gives cx = cy =
        // 10 + 150 = 160.
        height = bg_circlesale.getHeight();
        startX = 10;
        startY = 10;
        cx = startX + width / 2;
        cy = startY + height / 2;

        /** 预报价旋转背景Bitmap */
        preRotateMatrix = new Matrix();

        /** 全局进度条起始角度【-90°：正北方向】 */
        rectf_timeline = new RectF(startX, startY, startX + width, startY
                + height);
        // Canvas angles run clockwise from the positive x axis, so -90 points straight up and the
        // arc grows clockwise from 12 o'clock.
        timeline_startAngle = -90;
        /** 经销商个数比重计算角度 */
        sweepAngle = dealerSumNum == 0 ? 0 : currentDealerNum * 1.0f
                / dealerSumNum * 360f;

        /** 时间轴圆圈半径及缩放范围 */
        timeLine_head_radius = (float) head_bitmap.getWidth() / 2;
        timeLine_head_radius_curr = timeLine_head_radius;
        timeLine_head_radius_max = timeLine_head_radius * 1.2f;
        timeLine_head_radius_min = timeLine_head_radius * 0.8f;
        timeLine_head_radius_isAdd = true;

        /**
         * 画笔组
         */
        // 抗锯齿
        paint_normal = new Paint();
        paint_normal.setAntiAlias(true);

        /**
         * 文字内容
         */
        text1 = "";
        text2 = "";
        text3 = "";
        text4 = "";

        /**
         * 字体大小
         */
        fontSizeA = getResources().getDimensionPixelSize(
                R.dimen.circlesale_fontsize_a);
        fontSizeB = getResources().getDimensionPixelSize(
                R.dimen.circlesale_fontsize_b);
        fontSizeC = getResources().getDimensionPixelSize(
                R.dimen.circlesale_fontsize_c);

        /**
         * 字体间距
         */
        space_small = getResources().getDimensionPixelSize(
                R.dimen.circlesale_space_small);
        space_large_1 = getResources().getDimensionPixelSize(
                R.dimen.circlesale_space_large_1);
        space_large_2 = getResources().getDimensionPixelSize(
                R.dimen.circlesale_space_large_2);
        space_middle = getResources().getDimensionPixelSize(
                R.dimen.circlesale_space_middle);

        /**
         * 色值组
         */
        fontcolor_white = getResources().getColor(R.color.white);
        fontcolor_blace = getResources().getColor(R.color.black);
        color_white = getResources().getColor(R.color.white);

        /** 画笔 */
        paint_text1 = new TextPaint();
        paint_text1.setAntiAlias(true);
        Typeface bold = Typeface.DEFAULT;
        paint_text1.setTypeface(bold);
        paint_text2 = new TextPaint();
        paint_text2.setAntiAlias(true);
        paint_text2.setTypeface(bold);
        paint_text3 = new TextPaint();
        paint_text3.setAntiAlias(true);
        paint_text3.setTypeface(bold);
        paint_text4 = new TextPaint();
        paint_text4.setAntiAlias(true);
        paint_text4.setTypeface(bold);
        // This runs before any text is set. With empty strings every x position equals cx.
        setFontFacade(state);

        // 初始透明度为0
        paint_text1.setAlpha(0);
        paint_text2.setAlpha(0);
        paint_text3.setAlpha(0);
        paint_text4.setAlpha(0);
    }

    /**
     * 根据状态同步字体样式
     *
     * @param state
     */
    private void setFontFacade(int state)
    {
        paint_text1.setColor(fontcolor_white);
        paint_text2.setColor(fontcolor_white);
        paint_text3.setColor(fontcolor_white);
        paint_text4.setColor(fontcolor_white);
        // A three-line layout is used for init, pre-quote, and quoting before any dealer is
        // counted. text4 is not positioned here, and drawText does not draw it in these states.
        if (state == STATE_INIT
                || state == STATE_PREQUO
                || (state == STATE_QUOTING && currentDealerNum <= 0))
        {
            // 字体
            paint_text1.setTextSize(fontSizeB);
            paint_text2.setTextSize(fontSizeB);
            paint_text3.setTextSize(fontSizeC);

            // Y轴
            text2_y = cy + (getFontHeight(paint_text2) - getFontLeading(paint_text2) * 2) / 2;
            text1_y = text2_y - getFontHeight(paint_text2) + getFontLeading(paint_text2) - space_small;
            text3_y = text2_y + space_large_2
                    + getFontHeight(paint_text3);
        }
        else if (state == STATE_QUOTING)
        {
            // 字体
            paint_text1.setTextSize(fontSizeC);
            paint_text2.setTextSize(fontSizeA);
            paint_text3.setTextSize(fontSizeC);
            paint_text4.setTextSize(fontSizeC);

            // Y轴
            text2_y = cy + (getFontHeight(paint_text2) - getFontLeading(paint_text2) * 2) / 3;
            text1_y = text2_y - getFontHeight(paint_text2) + getFontLeading(paint_text2) * 2;
            text3_y = text2_y + space_large_1
                    + getFontHeight(paint_text3);
            text4_y = text3_y + getFontHeight(paint_text4) + space_small;
        }
        else if (state == STATE_COMPLETE
                || (state == STATE_TIMEOUT && currentDealerNum > 0))
        {
            // 字体
            paint_text1.setTextSize(fontSizeC);
            paint_text2.setTextSize(fontSizeA);
            paint_text3.setTextSize(fontSizeC);

            // Y轴
            text2_y = cy + (getFontHeight(paint_text2) - getFontLeading(paint_text2) * 2) / 3;
            text1_y = text2_y - getFontHeight(paint_text2) + getFontLeading(paint_text2) * 2 - space_small;
            text3_y = text2_y + space_large_2 + getFontHeight(paint_text3);
        }
        else if (state == STATE_TIMEOUT)
        {
            // 字体
            paint_text1.setTextSize(fontSizeB);
            paint_text2.setTextSize(fontSizeB);
            paint_text1.setColor(fontcolor_blace);
            paint_text2.setColor(fontcolor_blace);

            // Y轴
            text1_y = cy - space_middle;
            text2_y = cy + getFontHeight(paint_text2);
        }

        // X轴
        setTextStartX();
    }

    /**
     * 设置绘画控制类型
     *
     * @param dealerSumNum
     *            经销商总共个数
     * @param currDealerNum
     *            当前经销商个数
     * @param text1
     *            文字1
     * @param text2
     *            文字2
     * @param text3
     *            文字3
     * @param text4
     *            文字4
     * @param state
     *            当前状态
     */
    public void setData(int dealerSumNum, int currDealerNum, String text1,
            String text2, String text3, String text4, int state)
    {
        this.dealerSumNum = dealerSumNum;
        currentDealerNum = currDealerNum;

        // The state and counts are stored before setFontFacade, whose branches read
        // currentDealerNum.
        this.state = state;

        // 经销商个数比重计算角度
        sweepAngle = dealerSumNum == 0 ? 0 : currentDealerNum * 1.0f
                / dealerSumNum * 360f;

        // 文字内容
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;

        // 字体初始化
        setFontFacade(state);

        // 执行动画
        switch (state)
        {
            case STATE_INIT:
            case STATE_PREQUO:
                startPreAnimations();
                break;
            case STATE_QUOTING:
                if (currDealerNum <= 0)
                {
                    startPreAnimations();
                }
                else
                {
                    startAnimations();
                }
                break;
            // With no break, this falls through into the timeout case. Both end states draw a full
            // 360° arc and enter the animation through startAnimations.
            case STATE_COMPLETE:
                // 填满时间轴比重
                sweepAngle = 360;
            case STATE_TIMEOUT:
                // 填满时间轴比重
                sweepAngle = 360;
                // A state value outside the five constants starts no animation, and onDraw then
                // paints only the white fill.
                startAnimations();
                break;
        }
    }

    /**
     * 开始动画（预报价中）
     */
    public void startPreAnimations()
    {
        // Only the first call creates an animation. Once any instance exists, later calls just
        // reset animType to 0 and start nothing new.
        animType = 0;
        if (animation == null)
        {
            paint_text1.setAlpha(0);
            paint_text2.setAlpha(0);
            paint_text3.setAlpha(0);
            paint_text4.setAlpha(0);
            currentSweepAngle = 0;
            animation = new PeAnimation();
            animation.setDuration(5000); // 设置动画时间
            // An infinite 5 s linear loop. Text alpha reaches 255 halfway through the first cycle,
            // and each frame's redraw advances the rotating ring.
            animation.setRepeatCount(-1); // 设置重复次数
            animation.setInterpolator(new LinearInterpolator()); // 设置动画速率，LinearInterpolator为匀速
            startAnimation(animation);
        }
    }

    /**
     * 开始动画
     */
    public void startAnimations()
    {
        // In mode 1, the existing animation is restarted without resetting alpha or arc progress.
        // From modes 0 and 2, a fresh 3 s decelerating animation starts from an empty arc and
        // transparent text.
        clearAnimation();
        if (animType == 0 || animType == 2)
        {
            animType = 1;
            paint_text1.setAlpha(0);
            paint_text2.setAlpha(0);
            paint_text3.setAlpha(0);
            paint_text4.setAlpha(0);
            currentSweepAngle = 0;
            currentAlpha = 0;
            timeLine_head_radius_curr = timeLine_head_radius;
            animation = new PeAnimation();
            animation.setDuration(3000); // 设置动画时间
            animation.setRepeatCount(1); // 设置重复次数
            animation.setInterpolator(new DecelerateInterpolator()); // 设置动画速率，DecelerateInterpolator为先快后慢
        }
        startAnimation(animation);
    }

    /**
     * 设置所有文字显示位置始于：最中央
     */
    private void setTextStartX()
    {
        text1_x = cx - getFontlength(paint_text1, text1) / 2;
        text2_x = cx - getFontlength(paint_text2, text2) / 2;
        text3_x = cx - getFontlength(paint_text3, text3) / 2;
        text4_x = cx - getFontlength(paint_text4, text4) / 2;
    }

    /**
     * 绘制文字
     *
     * @param canvas
     */
    private void drawText(Canvas canvas)
    {
        // Only quoting with dealers counted draws the fourth line, matching the four-line layout
        // in setFontFacade.
        if (state == STATE_QUOTING && currentDealerNum > 0)
        {
            canvas.drawText(text1, text1_x, text1_y, paint_text1);
            canvas.drawText(text2, text2_x, text2_y, paint_text2);
            canvas.drawText(text3, text3_x, text3_y, paint_text3);
            canvas.drawText(text4, text4_x, text4_y, paint_text4);
        }
        else if (state == STATE_TIMEOUT && currentDealerNum <= 0)
        {
            canvas.drawText(text1, text1_x, text1_y, paint_text1);
            canvas.drawText(text2, text2_x, text2_y, paint_text2);
        }
        else
        {
            canvas.drawText(text1, text1_x, text1_y, paint_text1);
            canvas.drawText(text2, text2_x, text2_y, paint_text2);
            canvas.drawText(text3, text3_x, text3_y, paint_text3);
        }
    }

    private void drawTimeLine(Canvas canvas)
    {
        // 时间轴末端角度
        float endAngle = timeline_startAngle + currentSweepAngle;

        // head图片中心所在圆的半径
        float head_half = (width - head_bitmap.getWidth()) / 2f;

        // head图片中心坐标
        float point_x = (float) (startX + width / 2 + head_half
                * Math.cos(endAngle * Math.PI / 180));
        // The angle is converted from degrees to radians for cos/sin. At -90°, the point is
        // straight above the center.
        float point_y = (float) (startY + height / 2 + head_half
                * Math.sin(endAngle * Math.PI / 180));

        // ===========================画内半圆背景图片===========================
        canvas.save();
        /**
         * 扇形裁剪路径：从顶部沿圆弧到当前角度，再回到圆心
         */
        Path p = new Path();
        p.moveTo(startX + width / 2, startY);
        p.addArc(rectf_timeline, timeline_startAngle, currentSweepAngle);
        /** 移动至圆心 */
        p.lineTo(startX + width / 2, startY + height / 2);
        // 画布裁减上刚建立的结果
        canvas.clipPath(p);
        // ===============画内环背景===============
        canvas.drawBitmap(halo_bitmap, startX, startY, paint_normal);
        // =======================================
        canvas.restore();

        // ===========================画head图片===========================
        canvas.drawBitmap(head_bitmap, new Rect(0, 0, head_bitmap.getWidth(),
                head_bitmap.getHeight()), new RectF(point_x
                - timeLine_head_radius_curr, point_y
                - timeLine_head_radius_curr, point_x
                + timeLine_head_radius_curr, point_y
                + timeLine_head_radius_curr), paint_normal);
    }

    /**
     * 画背景（进度条圆圈）
     *
     * @param canvas
     */
    private void drawBg(Canvas canvas)
    {
        // ===========================画背景图片===========================
        canvas.drawBitmap(bg_circlesale, startX, startY, paint_normal);
    }

    /**
     * 画背景（进度条圆圈）
     *
     * @param canvas
     */
    private void drawNoQuoBg(Canvas canvas)
    {
        // ===========================画背景图片===========================
        canvas.drawBitmap(bg_circlesale_noquo, startX, startY, paint_normal);
    }

    /**
     * 画预报价背景（进度条圆圈）
     *
     * @param canvas
     */
    private void drawPreBg(Canvas canvas)
    {
        // ===========================画预报价背景图片===========================
        preRotateMatrix.preRotate(2, bg_circlesale_pre.getWidth() / 2f,
                bg_circlesale_pre.getHeight() / 2f);
        canvas.save();
        canvas.translate(startX, startY);
        canvas.drawBitmap(bg_circlesale_pre, preRotateMatrix, paint_normal);
        canvas.restore();
    }

    /**
     * 画一切
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Filling with white first clears the previous frame, since the rotating and pulsing
        // layers are redrawn every time.
        canvas.drawColor(color_white);

        switch (state)
        {
            case STATE_INIT:
                drawBg(canvas);
                break;
            case STATE_PREQUO:
                drawBg(canvas);
                drawPreBg(canvas);
                drawText(canvas);
                break;
            case STATE_QUOTING:
                // Quoting with no dealers looks like pre-quote. Otherwise it falls through to the
                // same drawing as the complete state.
                if (currentDealerNum <= 0)
                {
                    drawBg(canvas);
                    drawPreBg(canvas);
                    drawText(canvas);
                    break;
                }
            case STATE_COMPLETE:
                drawBg(canvas);
                drawTimeLine(canvas);
                drawText(canvas);
                break;
            case STATE_TIMEOUT:
                // Timeout swaps the background for the no-quote image when no dealer was counted,
                // but the full arc and pointer are still drawn.
                if (currentDealerNum <= 0)
                {
                    drawNoQuoBg(canvas);
                    drawTimeLine(canvas);
                    drawText(canvas);
                }
                else
                {
                    drawBg(canvas);
                    drawTimeLine(canvas);
                    drawText(canvas);
                }
                break;
        }
    }

    /**
     * 从窗口分离时注销事件
     */
    @Override
    protected void onDetachedFromWindow()
    {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 获取文字实际长度，方便居中
     *
     * @param paint
     * @param str
     * @return float
     */
    public float getFontlength(Paint paint, String str)
    {
        return paint.measureText(str);
    }

    /**
     * 获取文字高度
     *
     * @param paint
     * @return float
     */
    public float getFontHeight(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public float getFontLeading(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and top is at or above it, so this is the non-negative space the font
        // reserves above its ascent.
        return fm.ascent - fm.top;
    }

    /**
     * 尺寸为背景大小加四周留白
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored. A 300×300 background always measures 320×320.
        setMeasuredDimension(width + startX * 2, height + startY * 2);
    }

    public boolean isPause()
    {
        return isPause;
    }

    /**
     * 设置进程暂停
     *
     * @param isPause
     *            boolean
     */
    public void setPause(boolean isPause)
    {
        // While true, PeAnimation returns before updating or redrawing, so the picture freezes.
        // The animation clock keeps running, so interpolated time jumps ahead on resume.
        this.isPause = isPause;
    }

    /**
     * 设置暂停开关，主动注册推送
     *
     * @param isPause
     *            boolean
     */
    @Subscriber(tag = "CircleSaleViewSetPause")
    public void postSetPause(boolean isPause)
    {
        setPause(isPause);
    }

    public int getDealerSumNum()
    {
        return dealerSumNum;
    }

    /**
     * 设置经销商总数量
     *
     * @param dealerSumNum
     */
    public void setDealerSumNum(int dealerSumNum)
    {
        // This setter and setCurrentDealerNum change neither sweepAngle nor the text layout;
        // setData recomputes both.
        this.dealerSumNum = dealerSumNum;
    }

    public int getCurrentDealerNum()
    {
        return currentDealerNum;
    }

    /**
     * 设置经销商当前数量
     *
     * @param currentDealerNum
     */
    public void setCurrentDealerNum(int currentDealerNum)
    {
        this.currentDealerNum = currentDealerNum;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        // onDraw uses the new state on its next redraw, but fonts, layout and animation mode stay
        // as the last setData left them.
        this.state = state;
    }

    public String getText1()
    {
        return text1;
    }

    public void setText1(String text1)
    {
        this.text1 = text1;
    }

    public String getText2()
    {
        return text2;
    }

    public void setText2(String text2)
    {
        this.text2 = text2;
    }

    public String getText3()
    {
        return text3;
    }

    public void setText3(String text3)
    {
        this.text3 = text3;
    }

    public String getText4()
    {
        return text4;
    }

    public void setText4(String text4)
    {
        this.text4 = text4;
    }

    public class PeAnimation extends Animation
    {

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t)
        {
            // 暂停时不做任何更新
            if (isPause)
                return;
            // In pre-quote mode, alpha rises at twice the interpolated time: 255 × 2 × 0.25 ≈ 127
            // at a quarter of the cycle. Once 255, the branch stops touching the paints.
            if (animType == 0 && currentAlpha < 255)
            {
                currentAlpha = (int) (255 * 2f * interpolatedTime);
                currentAlpha = currentAlpha > 255 ? 255 : currentAlpha;
                paint_text1.setAlpha(currentAlpha);
                paint_text2.setAlpha(currentAlpha);
                paint_text3.setAlpha(currentAlpha);
                paint_text4.setAlpha(currentAlpha);

            }
            if (animType == 1)
            {
                // 渐入
                if (currentAlpha < 255)
                {
                    // 文字透明度随进度条角度同步增加
                    currentAlpha = (int) (255f * sweepAngle * interpolatedTime / Math.min(sweepAngle, 180));
                    currentAlpha = currentAlpha > 255 ? 255 : currentAlpha;
                    paint_text1.setAlpha(currentAlpha);
                    paint_text2.setAlpha(currentAlpha);
                    paint_text3.setAlpha(currentAlpha);
                    paint_text4.setAlpha(currentAlpha);
                }

                // With the decelerating interpolator, the arc grows quickly and then slows toward
                // sweepAngle.
                if (currentSweepAngle < sweepAngle)
                    currentSweepAngle = sweepAngle * interpolatedTime;

                // When the arc reaches its target, it is clamped. The same animation instance is
                // then reused for mode 2 as an endless 1 s linear loop that only pulses the
                // pointer. With a zero target this switch happens on the first frame.
                if (currentSweepAngle >= sweepAngle)
                {
                    currentSweepAngle = sweepAngle;
                    clearAnimation();
                    animType = 2;
                    animation.setDuration(1000); // 设置动画时间
                    animation.setRepeatCount(-1); // 设置重复次数
                    animation.setInterpolator(new LinearInterpolator()); // 设置动画速率，LinearInterpolator为匀速
                    startAnimation(animation);
                }
            }

            if (animType == 2)
            {

                // The radius moves 0.2 px per frame and reverses at the 1.2× and 0.8× bounds. For
                // a 20 px radius, one sweep between the bounds takes about 40 frames, so the pulse
                // speed depends on frame rate.
                if (timeLine_head_radius_isAdd)
                {
                    timeLine_head_radius_curr += 0.2f;
                    if (timeLine_head_radius_curr >= timeLine_head_radius_max)
                    {
                        timeLine_head_radius_isAdd = false;
                    }
                }
                else
                {
                    timeLine_head_radius_curr -= 0.2f;
                    if (timeLine_head_radius_curr <= timeLine_head_radius_min)
                    {
                        timeLine_head_radius_isAdd = true;
                    }
                }
            }

            // 调用重绘方法，实现每次绘制
            postInvalidate();
            super.applyTransformation(interpolatedTime, t);
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }
}
