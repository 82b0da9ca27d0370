package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.mivanix.maiche.StandIns;
import com.mivanix.maiche.activity.WebPayActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.standin.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J60: a web page asks the app to pay (jsInterface.callPay through the prompt bridge) → PayUtils → the Alipay stand-in answers
 * "cancelled" (6001) → the result goes back to the page's setPayResultForBitautoApp; WebPayActivity shows the pay HTML and hands
 * back RESULT_OK on leaving, so the order page asks the server for the payment state.
 */
@RunWith(RobolectricTestRunner.class)
public class J60WebPayTest {

    @Test
    public void pagePaymentAnswersCancelled() throws Exception {
        StandIns.start();
        Intent i = new Intent().putExtra("url", ApiServer.baseUrl() + "/h5/pay?orderid=1").putExtra("titleText", "支付");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView view = J59WebPageTest.webView(web);
        String prompt = "epjs:{\"obj\":\"jsInterface\",\"func\":\"callPay\",\"args\":[\"{\\\"payType\\\":1,\\\"payInfo\\\":\\\"order=1\\\"}\"]}";
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), prompt, "", new JsPromptResult(r -> { })));
        assertTrue(StandIns.waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith("javascript:setPayResultForBitautoApp(")));
        String back = shadowOf(view).getLastLoadedUrl();
        assertTrue(back, back.contains("\"payType\":1") && back.contains("resultStatus={6001}"));

        Intent pay = new Intent().putExtra("HTML", "<html><body><form action='" + ApiServer.baseUrl() + "/h5/pay'></form></body></html>");
        WebPayActivity payScreen = Robolectric.buildActivity(WebPayActivity.class, pay).setup().get();
        payScreen.onBackPressed();
        assertTrue(payScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payScreen).getResultCode());
    }
}
