/*
 * Connects callbacks from an EPWebView page to native screens. Login, share and new-window
 * requests start LoginActivity, ShareActivity or another WebViewActivity, and payment requests go
 * to PayUtils. The only state is the Context given at construction, and it decides whether a
 * screen is started for a result. The remaining callbacks are empty or only log their arguments.
 */
package com.mivanix.maiche.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.utils.PayUtils;

import org.json.JSONObject;

public class DefaultWebViewListener implements OnWebViewListener {

    /**
     * Serves as the origin for every launched screen, and receives their results when it is an
     * Activity.
     */
    private Context context;

    public DefaultWebViewListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLogin(EPWebView webView, String value) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.putExtra("fromPage", 5);
        // With an Activity context the login screen is started under request code 1, so that
        // activity's onActivityResult sees the outcome. Any other Context starts it with no result
        // coming back.
        if(context instanceof Activity) {
            ((Activity) context).startActivityForResult(loginIntent, 1);
        }else {
            context.startActivity(loginIntent);
        }
    }

    @Override
    public void onPage(String id) {
        //这个方法可忽略
    }

    @Override
    public void onShare(EPWebView webView, CallShareBean shareBean) {
        Intent loginIntent = new Intent(context, ShareActivity.class);
        ShareActivity.appendExtras(loginIntent, shareBean);
        context.startActivity(loginIntent);
    }

    @Override
    public boolean onPageStarted(EPWebView webView, String url) {
        //这个方法可忽略
        return false;
    }

    @Override
    public void popNewWin(String url, String title,
                          boolean isFromWebView) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("titleText", title);
        intent.putExtra("url", url);
        intent.putExtra("ISREF", isFromWebView);
        // Request code 5000 keeps results from these windows apart from the login result, which
        // uses 1.
        if(context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 5000);
        }else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onPageFinished(EPWebView webView, String url) {
    }

    @Override
    public void onClose(EPWebView webView) {
        //这个方法可忽略
    }

    @Override
    public void onTitleBarControl(EPWebView webView, String title, String btnBack,
                                  String btnName, int uiFlag, int isShowShareFlag) {
        Logger.i("DefaultWebViewListener.onTitleBarControl", "@@ 返回frag onTitleBarControl title=" + title + "," + btnBack);
    }

    @Override
    public void onPay(JSONObject jsonPay, EPWebView webView) {

        // A new PayUtils is built for each payment request and bound to the calling page. The cast
        // requires context to be an Activity.
        PayUtils payUtils = new PayUtils(((Activity) context), webView);

        payUtils.doPay(jsonPay);
    }

    @Override
    public void onEvent(EPWebView webView, String eventId) {
        //这个方法可忽略
    }

    @Override
    public void onCityChange(String cityName, String signal) {
        //这个方法可忽略
    }

    @Override
    public void onValueResult(String value, String uploadvalue) {
        Logger.v("DefaultWebViewListener.onValueResult", "@@ 返回onValueResult retValue=" + value + ",tag="+ uploadvalue);
    }
}
