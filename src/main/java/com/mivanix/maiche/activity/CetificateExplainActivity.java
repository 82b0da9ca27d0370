/*
 * Shows the help page full-screen in an EPWebView built in code, with no layout file.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.impl.OrderImpl;

/**
 * 购车凭证（承诺价格）说明：打开购车帮助页面（配置H5URL_Help）
 */
public class CetificateExplainActivity extends BaseMaiCheFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EPWebView webView = new EPWebView(this);
        setContentView(webView);
        // The address is the stored config entry H5URL_Help, read through the order layer's config
        // table, with the literal passed to getConfig as the fallback.
        String url = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_Help", "https://help.m.shop.example",
                OrderImpl.getInstance(this).getConfigDao());
        webView.loadUrl(url);
    }

    @Override
    public void setPageInfo() {
    }
}
