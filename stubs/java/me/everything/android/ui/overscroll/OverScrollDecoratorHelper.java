// Replacement for me.everything.android.ui.overscroll.OverScrollDecoratorHelper (overscroll-decor) for the support RecyclerView:
// dragging past either end moves the view with resistance, and on release it bounces back.
package me.everything.android.ui.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Any orientation other than ORIENTATION_VERTICAL gives a horizontal bounce in this stub,
        // whereas overscroll-decor throws IllegalArgumentException for values other than its two
        // orientation constants.
        BounceDecor decor = new BounceDecor(recyclerView, orientation == ORIENTATION_VERTICAL);
        recyclerView.setOnTouchListener(decor);
        return decor;
    }

    private static class BounceDecor implements IOverScrollDecor, View.OnTouchListener {
        private static final int STATE_IDLE = 0, STATE_DRAG_START_SIDE = 1, STATE_DRAG_END_SIDE = 2, STATE_BOUNCE_BACK = 3;
        private static final float RATIO_FORWARD = 3f, RATIO_BACK = 1f;
        private final View mView;
        private final boolean mVertical;
        private IOverScrollStateListener mListener;
        private int mState = STATE_IDLE;
        private float mLast;
        private boolean mHasLast;
        private float mOffset;
        private ObjectAnimator mBounce;

        BounceDecor(View view, boolean vertical) {
            mView = view;
            mVertical = vertical;
        }

        @Override
        public void setOverScrollStateListener(IOverScrollStateListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            float pos = mVertical ? ev.getY() : ev.getX();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (!mHasLast) {
                        mLast = pos;
                        mHasLast = true;
                        return false;
                    }
                    float delta = pos - mLast;
                    mLast = pos;
                    if (mState == STATE_IDLE || mState == STATE_BOUNCE_BACK) {
                        if (delta > 0 && !canScroll(-1)) {
                            start(STATE_DRAG_START_SIDE);
                        } else if (delta < 0 && !canScroll(1)) {
                            start(STATE_DRAG_END_SIDE);
                        } else {
                            return false;
                        }
                    }
                    boolean towardsEdge = mState == STATE_DRAG_START_SIDE ? delta > 0 : delta < 0;
                    mOffset += delta / (towardsEdge ? RATIO_FORWARD : RATIO_BACK);
                    if ((mState == STATE_DRAG_START_SIDE && mOffset <= 0) || (mState == STATE_DRAG_END_SIDE && mOffset >= 0)) {
                        mOffset = 0;
                        translate(0);
                        setState(STATE_IDLE);
                        return false;
                    }
                    translate(mOffset);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHasLast = false;
                    if (mState == STATE_DRAG_START_SIDE || mState == STATE_DRAG_END_SIDE) {
                        bounceBack();
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_DOWN:
                    mLast = pos;
                    mHasLast = true;
                    return false;
                default:
                    return false;
            }
        }

        private boolean canScroll(int direction) {
            return mVertical ? mView.canScrollVertically(direction) : mView.canScrollHorizontally(direction);
        }

        private void start(int state) {
            if (mBounce != null) mBounce.cancel();
            mOffset = mVertical ? mView.getTranslationY() : mView.getTranslationX();
            setState(state);
        }

        private void translate(float offset) {
            if (mVertical) mView.setTranslationY(offset); else mView.setTranslationX(offset);
        }

        private void bounceBack() {
            setState(STATE_BOUNCE_BACK);
            mBounce = ObjectAnimator.ofFloat(mView, mVertical ? "translationY" : "translationX", 0f);
            // The return always takes a fixed 200 ms and starts at once in this stub, unlike
            // overscroll-decor, which first slows the view along the release velocity and
            // lengthens the bounce back for larger offsets.
            mBounce.setDuration(200);
            mBounce.setInterpolator(new DecelerateInterpolator());
            mBounce.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mOffset = 0;
                    if (!cancelled) setState(STATE_IDLE);
                }
            });
            mBounce.start();
        }

        private void setState(int state) {
            int old = mState;
            if (old == state) return;
            mState = state;
            if (mListener != null) mListener.onOverScrollStateChange(this, old, state);
        }
    }
}
