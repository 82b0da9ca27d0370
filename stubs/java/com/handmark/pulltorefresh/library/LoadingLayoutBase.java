// Replacement for the fork-only com.handmark.pulltorefresh.library.LoadingLayoutBase of Android-PullToRefresh: the header/footer a
// PullToRefreshBase shows while pulling. It is sized by the PullToRefreshBase to the longest pull; content should sit at its bottom (header).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class LoadingLayoutBase extends FrameLayout {
    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /** Pull distance (px) past which releasing starts a refresh. */
    public abstract int getContentSize();

    /** Called while pulling with pull distance / getContentSize(). */
    public abstract void onPull(float scaleOfLayout);

    public abstract void pullToRefresh();

    public abstract void refreshing();

    public abstract void releaseToRefresh();

    public abstract void reset();

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);
}
