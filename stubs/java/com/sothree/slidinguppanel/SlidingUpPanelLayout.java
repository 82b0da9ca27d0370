// Replacement for com.sothree.slidinguppanel.SlidingUpPanelLayout (the 2.x API the app calls): the first child is the main content,
// the second the panel, of which panelHeight px show at the bottom when collapsed. Dragging the panel (or flinging it) slides it up
// to its full height or back; the PanelSlideListener hears the slide and the end states.
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Moves the panel with offsetTopAndBottom and a 250 ms ValueAnimator, not with the library's drag
 * helper. It draws no shadow above the panel and does not dim the main content as the library
 * does, and it has no anchor point, parallax or hidden state.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private int mPanelHeight;
    /** 0 collapsed, 1 fully expanded. */
    private float mSlideOffset;
    private PanelSlideListener mListener;
    private final int mTouchSlop;
    private float mDownY, mLastY;
    private boolean mDragging;
    private VelocityTracker mVelocity;
    private ValueAnimator mAnimator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPanelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
        requestLayout();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void collapsePanel() {
        smoothSlideTo(0f);
    }

    private View panel() {
        return getChildCount() < 2 ? null : getChildAt(1);
    }

    /** How far the panel can travel. */
    private int slideRange() {
        View p = panel();
        return p == null ? 0 : Math.max(0, p.getMeasuredHeight() - mPanelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int inner = height - getPaddingTop() - getPaddingBottom();
        int innerW = width - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int h = i == 0 ? inner - (panel() != null ? mPanelHeight : 0) : inner;
            int hSpec = lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
                    : lp.height == LayoutParams.MATCH_PARENT || i == 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.min(lp.height, h), MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY), hSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View p = panel();
        if (p != null) {
            int top = panelTop();
            p.layout(left, top, left + p.getMeasuredWidth(), top + p.getMeasuredHeight());
        }
    }

    private int panelTop() {
        return getHeight() - getPaddingBottom() - mPanelHeight - (int) (mSlideOffset * slideRange());
    }

    private void setSlideOffset(float offset) {
        mSlideOffset = Math.max(0f, Math.min(1f, offset));
        View p = panel();
        if (p == null) return;
        p.offsetTopAndBottom(panelTop() - p.getTop());
        invalidate();
        if (mListener != null) mListener.onPanelSlide(p, mSlideOffset);
    }

    private boolean isOverPanel(float y) {
        View p = panel();
        return p != null && y >= p.getTop() && y < p.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOverPanel(mDownY) && Math.abs(ev.getY() - mDownY) > mTouchSlop && slideRange() > 0) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocity == null) mVelocity = VelocityTracker.obtain();
        mVelocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                return isOverPanel(mDownY);
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop && isOverPanel(mDownY)) mDragging = true;
                if (mDragging && slideRange() > 0) {
                    if (mAnimator != null) mAnimator.cancel();
                    setSlideOffset(mSlideOffset + (mLastY - ev.getY()) / slideRange());
                }
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocity.computeCurrentVelocity(1000);
                float vy = mVelocity.getYVelocity();
                mVelocity.recycle();
                mVelocity = null;
                if (mDragging) {
                    mDragging = false;
                    boolean expand = Math.abs(vy) > 500 ? vy < 0 : mSlideOffset > 0.5f;
                    smoothSlideTo(expand ? 1f : 0f);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOverPanel(mDownY) && slideRange() > 0) {
                    smoothSlideTo(mSlideOffset > 0f ? 0f : 1f);
                }
                return true;
        }
        return false;
    }

    private void smoothSlideTo(final float target) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                View p = panel();
                if (cancelled || mListener == null || p == null) return;
                // Only the expanded and collapsed ends are reported: onPanelAnchored and
                // onPanelHidden are never called here, whereas the library calls them when the
                // panel stops at its anchor point or is hidden.
                if (target >= 1f) mListener.onPanelExpanded(p);
                else mListener.onPanelCollapsed(p);
            }
        });
        mAnimator.start();
    }
}
