// Replacement for com.jcodecraeer.xrecyclerview.ArrowRefreshHeader (XRecyclerView): the pull-to-refresh header row. Its height is the
// pulled distance; the content sits at its bottom. Subclasses may replace the content and react to setState().
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ArrowRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private int mState = STATE_NORMAL;
    private int mContentHeight;
    private ValueAnimator mAnimator;
    private TextView mStatusText;
    private ProgressBar mProgressBar;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        int pad = dp(16);
        // Only a spinner and a status text are built here; the library's header also shows an
        // arrow and the last refresh time.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        mStatusText = new TextView(context);
        mStatusText.setPadding(pad / 2, 0, 0, 0);
        row.addView(mProgressBar);
        row.addView(mStatusText);
        addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(STATE_NORMAL);
    }

    /** Style of the refreshing spinner; only the platform spinner is drawn here. */
    public void setProgressStyle(int style) {
    }

    public void setState(int state) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
            mStatusText.setText(state == STATE_RELEASE_TO_REFRESH ? "释放立即刷新" : state == STATE_REFRESHING ? "正在刷新..."
                    : state == STATE_DONE ? "刷新完成" : "下拉刷新");
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /** Height of the content, the pull needed before a release refreshes. */
    public int getContentHeight() {
        if (mContentHeight <= 0) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(unspecified, unspecified);
            mContentHeight = getMeasuredHeight();
        }
        return mContentHeight;
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) return;
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /** Follows the finger while pulling. */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > getContentHeight() ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** On finger up: true when the pull was long enough to start refreshing. */
    public boolean releaseAction() {
        boolean refresh = false;
        if (getVisibleHeight() > getContentHeight() && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        smoothScrollTo(mState == STATE_REFRESHING ? getContentHeight() : 0);
        return refresh;
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            public void run() {
                reset();
            }
        }, 200);
    }

    public void reset() {
        smoothScrollTo(0);
        setState(STATE_NORMAL);
    }

    protected int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void smoothScrollTo(int dest) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(getVisibleHeight(), dest);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
