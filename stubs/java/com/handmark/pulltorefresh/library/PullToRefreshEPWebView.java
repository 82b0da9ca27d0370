// Replacement for the fork-only com.handmark.pulltorefresh.library.PullToRefreshEPWebView: pull-to-refresh around the app's EPWebView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.mivanix.eputils.views.webview.EPWebView;

public class PullToRefreshEPWebView extends PullToRefreshBase<EPWebView> {
    public PullToRefreshEPWebView(Context context) {
        super(context);
    }

    public PullToRefreshEPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EPWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new EPWebView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        EPWebView v = getRefreshableView();
        return v.getWebView() == null || v.getWebViewScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        EPWebView v = getRefreshableView();
        if (v.getWebView() == null) return true;
        float exactContentHeight = (float) Math.floor(v.getContentHeight() * v.getWebViewScale());
        return v.getWebViewScrollY() >= exactContentHeight - v.getHeight();
    }
}
