package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.mivanix.eputils.views.webview.EPWebView;

/**
 * EPWebView embedded in a scrolling page: it takes the height the page reports through the
 * "resize" JS call (CSS pixels), so the whole page shows without inner scrolling.
 */
public class AutoHeightEPWebView extends EPWebView {

    public AutoHeightEPWebView(Context context) {
        super(context);
    }

    public AutoHeightEPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onReSize(EPWebView webView, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null || height <= 0) {
            return;
        }
        lp.height = (int) (height * getResources().getDisplayMetrics().density + 0.5f);
        setLayoutParams(lp);
    }
}
