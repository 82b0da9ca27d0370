// Replacement for com.handmark.pulltorefresh.library.PullToRefreshScrollView (Android-PullToRefresh): pull-to-refresh around a
// ScrollView; the child declared in XML goes into the ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView v = getRefreshableView();
        // No child counts as ready here; the library's ScrollView version returns false when there
        // is no child.
        return v.getChildCount() == 0 || v.getScrollY() >= v.getChildAt(0).getHeight() - v.getHeight();
    }
}
