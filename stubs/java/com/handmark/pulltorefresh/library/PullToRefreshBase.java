// Replacement for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, the app's fork): a vertical LinearLayout
// holding a header, the refreshable view and a footer. Pulling down at the top (or up at the end) reveals the header (footer);
// releasing past its content size calls the listener, and onRefreshComplete() hides it again.
// The mode comes from setMode() or from an XML attribute named "ptrMode" (disabled|pullFromStart|pullFromEnd|both, or 0-3).
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Much of the library's API is absent, such as setRefreshing, isRefreshing, getLoadingLayoutProxy,
 * getCurrentMode and horizontal pulling, so only vertical pulls exist.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * There are no BOTH or MANUAL_REFRESH_ONLY constants as in the library, so pulling from
         * both ends can only be set through the XML ptrMode value.
         */
        DISABLED(0), PULL_FROM_START(1), PULL_FROM_END(2);

        final int flags;

        Mode(int flags) {
            this.flags = flags;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    static final float FRICTION = 2.0f;
    private static final int START = 1, END = 2;
    private static final int RESET = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private LoadingLayoutBase mHeader;
    private final LoadingLayoutBase mFooter;
    private int mModeFlags = START;
    private int mCurrentPull = START;
    private int mState = RESET;
    private int mMaxPull;
    private final int mTouchSlop;
    private float mLastX, mLastY, mInitY;
    private boolean mIsBeingDragged;
    private ValueAnimator mScrollAnimator;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Only ptrMode is read, matched by attribute name; the library's other ptr attributes,
        // such as header background, drawables and animation style, are ignored here.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++)
                if ("ptrMode".equals(attrs.getAttributeName(i))) mModeFlags = parseMode(attrs.getAttributeValue(i));
        }
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mHeader = new DefaultLoadingLayout(context, true);
        mFooter = new DefaultLoadingLayout(context, false);
        super.addView(mHeader, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Creates the view that gets the pull gesture (the XML attributes are passed on to it). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its start, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view is scrolled to its end, so a pull up starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Holds the refreshable view; empty views go here too. */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /** Children declared in XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public void setMode(Mode mode) {
        mModeFlags = mode.flags;
        if (mState != REFRESHING) setState(RESET);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Replaces the header shown when pulling from the start. */
    public void setHeaderLayout(LoadingLayoutBase headerLayout) {
        if (headerLayout == null || headerLayout == mHeader) return;
        int index = indexOfChild(mHeader);
        removeViewInLayout(mHeader);
        mHeader = headerLayout;
        super.addView(mHeader, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mMaxPull));
        requestLayout();
    }

    /** Ends a refresh: the header/footer is reset and hidden. */
    public void onRefreshComplete() {
        if (mState == REFRESHING) setState(RESET);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int maxPull = Math.round(h / FRICTION);
        if (maxPull == mMaxPull) return;
        mMaxPull = maxPull;
        // Header and footer are as tall as the longest pull and sit outside the padding; scrolling reveals them.
        post(new Runnable() {
            @Override
            public void run() {
                mHeader.getLayoutParams().height = mMaxPull;
                mFooter.getLayoutParams().height = mMaxPull;
                setPadding(0, -mMaxPull, 0, -mMaxPull);
                requestLayout();
            }
        });
    }

    /**
     * There is no scrolling-while-refreshing option as in the library, so during a refresh touches
     * still reach the list and new pulls are handled as at any other time.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mModeFlags == 0) return false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) return true;
        if (action == MotionEvent.ACTION_DOWN) {
            mLastY = mInitY = ev.getY();
            mLastX = ev.getX();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkDragStart(ev);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mModeFlags == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mInitY = ev.getY();
                mLastX = ev.getX();
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) checkDragStart(ev);
                if (mIsBeingDragged) {
                    mLastY = ev.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == RELEASE_TO_REFRESH && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        setState(REFRESHING);
                    } else if (mState == REFRESHING) {
                        smoothScrollTo(0);
                    } else {
                        setState(RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isReadyForPull() {
        return ((mModeFlags & START) != 0 && isReadyForPullStart()) || ((mModeFlags & END) != 0 && isReadyForPullEnd());
    }

    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - mLastY;
        float dx = Math.abs(ev.getX() - mLastX);
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= dx) return;
        if ((mModeFlags & START) != 0 && dy >= 1f && isReadyForPullStart()) {
            mCurrentPull = START;
        } else if ((mModeFlags & END) != 0 && dy <= -1f && isReadyForPullEnd()) {
            mCurrentPull = END;
        } else {
            return;
        }
        mLastY = ev.getY();
        mIsBeingDragged = true;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void pullEvent() {
        float diff = mInitY - mLastY;
        int scroll = mCurrentPull == START ? Math.round(Math.min(diff, 0) / FRICTION) : Math.round(Math.max(diff, 0) / FRICTION);
        scroll = Math.max(-mMaxPull, Math.min(mMaxPull, scroll));
        cancelScrollAnimation();
        scrollTo(0, scroll);
        if (scroll == 0 || mState == REFRESHING) return;
        LoadingLayoutBase layout = currentLayout();
        int size = contentSize(layout);
        layout.onPull(Math.abs(scroll) / (float) size);
        if (mState != PULL_TO_REFRESH && size >= Math.abs(scroll)) {
            setState(PULL_TO_REFRESH);
        } else if (mState == PULL_TO_REFRESH && size < Math.abs(scroll)) {
            setState(RELEASE_TO_REFRESH);
        }
    }

    private LoadingLayoutBase currentLayout() {
        return mCurrentPull == START ? mHeader : mFooter;
    }

    private int contentSize(LoadingLayoutBase layout) {
        int size = layout.getContentSize();
        return size > 0 ? size : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    private void setState(int state) {
        mState = state;
        LoadingLayoutBase layout = currentLayout();
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeader.reset();
                mFooter.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                int size = Math.min(contentSize(layout), mMaxPull);
                smoothScrollTo(mCurrentPull == START ? -size : size);
                // The listener is called as soon as the scroll to the header starts, while the
                // library waits for that scroll to finish before calling it.
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                } else if (mOnRefreshListener2 != null) {
                    if (mCurrentPull == START) {
                        mOnRefreshListener2.onPullDownToRefresh(this);
                    } else {
                        mOnRefreshListener2.onPullUpToRefresh(this);
                    }
                }
                break;
        }
    }

    private void cancelScrollAnimation() {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    private void smoothScrollTo(int y) {
        cancelScrollAnimation();
        if (getScrollY() == y) return;
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(200);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    private static int parseMode(String value) {
        if (value == null) return START;
        if (value.equals("disabled")) return 0;
        if (value.equals("pullFromStart") || value.equals("pullDownFromTop")) return START;
        if (value.equals("pullFromEnd") || value.equals("pullUpFromBottom")) return END;
        if (value.equals("both")) return START | END;
        try {
            return Integer.decode(value) & (START | END);
        } catch (NumberFormatException e) {
            return START;
        }
    }

    /** The header/footer used until setHeaderLayout: a spinner and a label at the edge next to the list. */
    private static class DefaultLoadingLayout extends LoadingLayoutBase {
        private final LinearLayout mInner;
        private final TextView mLabel;
        private final ProgressBar mProgress;
        private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

        /**
         * The default layout is a spinner and a text label, without the library's rotating or
         * flipping indicator image or its sub-label.
         */
        DefaultLoadingLayout(Context context, boolean header) {
            super(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
            mInner = new LinearLayout(context);
            mInner.setGravity(Gravity.CENTER);
            mInner.setPadding(pad, pad, pad, pad);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(View.GONE);
            mLabel = new TextView(context);
            mLabel.setPadding(pad / 2, 0, 0, 0);
            mInner.addView(mProgress);
            mInner.addView(mLabel);
            addView(mInner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    header ? Gravity.BOTTOM : Gravity.TOP));
            // The labels are fixed Chinese strings rather than the library's string resources, so
            // they do not follow the device language.
            mPullLabel = header ? "下拉刷新" : "上拉加载更多";
            mReleaseLabel = header ? "松开刷新" : "松开加载更多";
            mRefreshingLabel = "正在加载…";
            reset();
        }

        @Override
        public int getContentSize() {
            return mInner.getHeight();
        }

        @Override
        public void onPull(float scaleOfLayout) {
        }

        @Override
        public void pullToRefresh() {
            mLabel.setText(mPullLabel);
        }

        @Override
        public void refreshing() {
            mProgress.setVisibility(View.VISIBLE);
            mLabel.setText(mRefreshingLabel);
        }

        @Override
        public void releaseToRefresh() {
            mLabel.setText(mReleaseLabel);
        }

        @Override
        public void reset() {
            mProgress.setVisibility(View.GONE);
            mLabel.setText(mPullLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }
    }
}
