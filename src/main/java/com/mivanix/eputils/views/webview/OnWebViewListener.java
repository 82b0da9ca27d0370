/*
 * Callbacks an EPWebView host implements to react to page loads, closing, title bar changes,
 * events, sharing, new windows, login, payment and city changes.
 */
package com.mivanix.eputils.views.webview;

import org.json.JSONObject;

public interface OnWebViewListener {

    /**
     * @param url url地址
     * @return 返回true表示上层代码(webview)拦截这次操作，后续代码不再执行原有操作
     */
    boolean onPageStarted(EPWebView wvContent, String url);

    void onPageFinished(EPWebView wvContent, String url);

    /**
     * 用户点击系统返回按钮，销毁当前webview
     */
    void onClose(EPWebView wvContent);

    /**
     * Receives the title and both title bar buttons, each given as text and as a drawable id.
     */
    void onTitleBarControl(EPWebView wvContent, String title, String leftTxtButton, String rightTxtButton, int leftDrawable, int rightDrawable);

    /**
     * @param index 0 无效,取消  ...
     */
    void onEvent(EPWebView webView, String index);

    void onValueResult(String key, String value);

    /**
     * The share request arrives as a CallShareBean together with the view that raised it.
     */
    void onShare(EPWebView webView, CallShareBean shareBean);

    void onPage(String url);

    /**
     * @param modal 是否模态打开,true:新的页面无法返回，网页根据modal回调传回页面，并关闭本窗口
     */
    void popNewWin(String url, String modalName, boolean modal);

    void onLogin(EPWebView webView, String action);

    /**
     * Receives the payment request as raw JSON together with the originating view.
     */
    void onPay(JSONObject payInfo, EPWebView webView);

    void onCityChange(String cityId, String cityName);
}
