/*
 * Public-field holder for title bar settings, plus the EPWebView they apply to. Callers read and
 * write the fields directly, since there are no accessors.
 */
package com.mivanix.maiche.bean;

import com.mivanix.eputils.views.webview.EPWebView;

/**
 * 标题栏控制参数
 */
public class TitleBarControlBean {

    /**
     * 是否显示分享的按钮
     */
    public int showShare;

    /**
     * 标题栏的标题
     */
    public String title;

    /**
     * 右上角按钮的类型
     */
    public int btnType;

    /**
     * 右上角按钮的标题
     */
    public String btnTitle;

    /**
     * 右上角按钮的链接
     */
    public String btnUrl;

    /**
     * The web view these settings belong to, assigned directly by the caller.
     */
    public EPWebView webView;
}
