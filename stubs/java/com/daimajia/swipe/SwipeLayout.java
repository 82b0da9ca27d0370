// Replacement for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout): a FrameLayout whose last child (the surface) can be swiped left
// to reveal the first child (the bottom view, placed at the right edge). close() slides the surface back. One row is open at a time;
// a tap that no child takes is passed on as an item click of the list holding the row.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Only a left swipe that reveals the first child at the right edge is supported; the library's
 * drag edges, show modes, swipe listeners and open() are not here.
 */
public class SwipeLayout extends FrameLayout {
    /**
     * The one-open-row rule is kept here across every SwipeLayout, whereas in the library it is a
     * setting of the adapter's item manager (single or multiple mode).
     */
    private static WeakReference<SwipeLayout> sOpen;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging, mSwallow, mChildTookDown;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        slideTo(0);
    }

    private View surface() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    private int bottomWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            View b = getChildAt(0);
            int w = b.getMeasuredWidth();
            b.layout(getWidth() - getPaddingRight() - w, b.getTop(), getWidth() - getPaddingRight(), b.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View s = surface();
        if (s == null) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mSwallow = s.getTranslationX() < 0 && ev.getX() < getWidth() - bottomWidth();
                if (mSwallow) {
                    close(); // a tap on the surface of an open row closes it
                    return true;
                }
                mChildTookDown = super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) return true;
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop && Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    if (mAnimator != null) mAnimator.cancel();
                    float x = s.getTranslationX() + ev.getX() - mLastX;
                    s.setTranslationX(Math.max(-bottomWidth(), Math.min(0, x)));
                    mLastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow) return true;
                if (mDragging) {
                    mDragging = false;
                    if (s.getTranslationX() < -bottomWidth() / 2f) {
                        slideTo(-bottomWidth());
                        SwipeLayout previous = sOpen == null ? null : sOpen.get();
                        if (previous != null && previous != this) previous.close();
                        sOpen = new WeakReference<SwipeLayout>(this);
                    } else {
                        close();
                    }
                    return true;
                }
                if (!mChildTookDown && ev.getActionMasked() == MotionEvent.ACTION_UP) performItemClick();
                break;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void performItemClick() {
        View row = this;
        ViewParent p = getParent();
        while (p instanceof View && !(p instanceof AdapterView)) {
            row = (View) p;
            p = p.getParent();
        }
        if (!(p instanceof AdapterView)) return;
        AdapterView<?> list = (AdapterView<?>) p;
        int position = list.getPositionForView(row);
        if (position != AdapterView.INVALID_POSITION)
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private void slideTo(float x) {
        final View s = surface();
        if (s == null) return;
        if (mAnimator != null) mAnimator.cancel();
        if (s.getTranslationX() == x) return;
        mAnimator = ValueAnimator.ofFloat(s.getTranslationX(), x);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                s.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
