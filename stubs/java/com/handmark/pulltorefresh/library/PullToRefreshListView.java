// Replacement for com.handmark.pulltorefresh.library.PullToRefreshListView (Android-PullToRefresh): pull-to-refresh around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // Like the library's list extras: one unselectable header row (the refreshing header's frame) comes
        // first, so the positions that item-click listeners get start at 1.
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }
}
