/*
 * Shows the payment HTML in a full-screen WebView with JavaScript and DOM storage enabled. The
 * back key first walks the page history, and closes the activity with RESULT_OK only when no
 * history is left.
 */
package com.mivanix.maiche.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页支付：加载支付接口返回的支付页面（extra "HTML"）。
 * 离开页面时返回RESULT_OK，由订单页向服务器查询支付状态。
 */
public class WebPayActivity extends BaseMaiCheFragmentActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String html = getIntent().getStringExtra("HTML");
        // A missing extra loads an empty page.
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is torn down.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void setPageInfo() {
    }
}
