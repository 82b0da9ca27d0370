package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MainActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J59: Mine "buy guide" → WebViewActivity on the stand-in /h5/ page; the page's login and close links are intercepted; http links open the web screen. */
@RunWith(RobolectricTestRunner.class)
public class J59WebPageTest {

    @Test
    public void webScreenLoadsAndInterceptsLinks() throws Exception {
        MainActivity main = J11PhoneLoginTest.mine();
        main.findViewById(R.id.layout_mine_buyCarGuide).performClick();
        Intent toWeb = shadowOf(main).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toWeb).setup().get();
        assertEquals(web.getString(R.string.setting_buy_guide), ((TextView) web.findViewById(R.id.title_textView)).getText().toString());
        WebView view = webView(web);
        // The first load uses the url extra that the Mine entry put into the intent.
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().contains("/h5/help"));

        // Calling onPageStarted by hand with a "longin" address, spelled as the code matches it,
        // is enough to start LoginActivity; no real page load takes place.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://api.carbuy.example/longin?redirecturl=http%3A%2F%2Fx", null);
        Intent toLogin = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login is started with fromPage 5; the 0 passed here is only the default returned
        // when the extra is absent.
        assertEquals(5, toLogin.getIntExtra("fromPage", 0));

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "ep://api.carbuy.example/close");
        assertTrue(web.isFinishing());

        // showActivityByURI hands an https link to WebViewActivity, passing the whole address
        // unchanged as the url extra.
        Tool.showActivityByURI(main, "https://news.example/a.html");
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://news.example/a.html", link.getStringExtra("url"));
    }

    /**
     * The view with this id is a PullToRefreshBase whose refreshable view is an EPWebView wrapping
     * the WebView; both casts fail if that nesting changes.
     */
    static WebView webView(WebViewActivity web) {
        return ((EPWebView) ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) web.findViewById(R.id.pullToWebView))
                .getRefreshableView()).getWebView();
    }
}
