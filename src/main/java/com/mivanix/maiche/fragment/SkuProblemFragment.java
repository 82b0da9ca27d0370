/*
 * Shows one web page as a tab's content. The view is an EPWebView that is created once and loaded
 * with an address read from configuration.
 */
package com.mivanix.maiche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.impl.OrderImpl;

/**
 * 车款详情的常见问题页签：加载配置H5URL_CommonProblem的页面
 */
public class SkuProblemFragment extends BaseMaiCheFragment {

    private EPWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is kept across onCreateView calls, so returning to the tab reuses the loaded
        // page instead of reloading it.
        if (webView == null) {
            webView = new EPWebView(getActivity());
            // The built-in address is used when the config store has no H5URL_CommonProblem value.
            String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_CommonProblem",
                    "https://h5.autoportal.example/CarSource/CommonProblem.aspx",
                    OrderImpl.getInstance(getActivity()).getConfigDao());
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void setPageInfo() {
    }
}
