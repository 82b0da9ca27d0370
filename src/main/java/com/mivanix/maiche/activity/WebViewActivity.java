/*
 * Shows a web page in an EPWebView inside a pull-to-refresh container and adapts the title bar to
 * callbacks from the page. onCreate reads the url, title and flags from the intent. initViews then
 * binds the views and registers OnWebViewListenerImpl, onTouch wires the back and close buttons,
 * and initParam loads the url. That order matters because the later steps use the views bound by
 * initViews. Title-bar callbacks are posted through handler to changeTitleBar, which caches
 * whether the page can go back and sets up the close and right buttons. Closing returns RESULT_OK
 * when the ISREF extra was set. onActivityResult routes file-upload, login (request 1) and
 * child-window (request 5000) results back into the page.
 */
package com.mivanix.maiche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.analytics.InterAgent;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.views.webview.CallShareBean;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.TitleBarControlBean;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshEPWebView;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WebViewActivity extends BaseMaiCheFragmentActivity {

    private String url;
    private String titleText;
    private EPWebView content_webView;
    private TextView title_textView;
    private Button close_button;
    private Button right_button;
    /**
     * Cached by changeTitleBar from the last title-bar callback, not queried when the back button
     * is clicked.
     */
    private boolean canGoBack;
    private ImageView coBackBtn;
    /**
     * Set once the user has navigated back through the page history and never cleared.
     * changeTitleBar shows the close button only after this is set.
     */
    private boolean isClickedBackBtn;
    private LinearLayout leftBtn_layout;
    private LinearLayout rightBtn_layout;
    PullToRefreshEPWebView pullToWebView;
    /**
     * Page to load after login; used by onActivityResult for request code 1.
     */
    private String redirectURL;
    private boolean usePullToRefresh;
    private boolean isSelectCity;
    /**
     * Last url reported through onPage. setPageInfo prefers it over the starting url.
     */
    private String lastUrl;
    /**
     * From the "ISREF" extra. When true, every close path sets RESULT_OK so a parent that started
     * this with request 5000 refreshes its page.
     */
    private boolean closedIsRefParent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        titleText = getIntent().getStringExtra("titleText");
        url = getIntent().getStringExtra("url");
        usePullToRefresh = getIntent().getBooleanExtra("usePullToRefresh", false);
        Logger.v("WebViewActvity", "@@ url=" + url);
        isSelectCity = getIntent().getBooleanExtra("isSelectCity", false);
        // Reuses the global request id if one exists. Otherwise it makes a GUID with the dashes
        // removed, in lower case, and shares it globally.
        GlobalHelper.REQUEST_ID = StringUtil.strIsNull(GlobalHelper.REQUEST_ID)
                ? StringUtil.getNewGuid().replace("-", "").toLowerCase() : GlobalHelper.REQUEST_ID;
        mRequestId = GlobalHelper.REQUEST_ID;
        initViews();
        onTouch();
        initParam();
    }

    private void onTouch() {
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so a double tap cannot go back twice or finish after
                // going back.
                if (!Tool.isFastDoubleClick()) {
                    String url = content_webView.getWebView().getUrl();
                    boolean isForceClose = Tool.checkForceCloseUrl(url);
                    // Steps back through the page history unless the current url is one Tool marks
                    // for forced close or no history is cached. In those cases the activity
                    // finishes, with a result when ISREF was set.
                    if (!isForceClose && canGoBack) {
                        isClickedBackBtn = true;
                        content_webView.getWebView().goBack();
                    } else {
                        if (closedIsRefParent) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                }
            }
        });
        close_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    if (closedIsRefParent) {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
    }

    class OnWebViewListenerImpl implements OnWebViewListener {

        /**
         * Copies the arguments into a bean and posts it as message 1, so changeTitleBar runs on
         * the main thread. If decoding the button url fails, the raw value is kept.
         */
        public void onTitleBarControl(EPWebView webView, String title, String btnTitle, String btnUrl, int btnType, int showShare) {
            System.out.println("@@ 返回act onTitleBarControl title=" + title + "," + btnTitle);
            TitleBarControlBean b = new TitleBarControlBean();
            b.webView = webView;
            b.title = title;
            b.btnTitle = btnTitle;
            b.btnUrl = btnUrl;
            try {
                b.btnUrl = URLDecoder.decode(b.btnUrl, "UTF-8");
            } catch (Exception e) {
            }
            b.btnType = btnType;
            b.showShare = showShare;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = b;

            handler.sendMessage(msg);
        }

        public boolean onPageStarted(EPWebView webView, String url) {
            return false;
        }

        public void onPageFinished(EPWebView webView, String url) {
        }

        /**
         * Remembers the redirect and opens login with request code 1; onActivityResult loads the
         * redirect only if the stored login flag is true.
         */
        public void onLogin(EPWebView webView, String redirectUrl) {
            redirectURL = redirectUrl;
            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            intent.putExtra("fromPage", LoginActivity.FROM_H5);
            startActivityForResult(intent, 1);
        }

        public void onClose(EPWebView webView) {
            if (closedIsRefParent) {
                setResult(RESULT_OK);
            }
            finish();
        }

        @Override
        public void onShare(EPWebView webView, CallShareBean bean) {
            Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
            ShareActivity.appendExtras(intent, bean);
            startActivity(intent);
        }

        @Override
        public void onCityChange(String cityCode, String cityName) {
            // Acts only when this screen was opened to pick a city. It returns the code and the
            // decoded name, keeping the raw name if decoding fails, then finishes.
            if (isSelectCity) {
                Intent intent = new Intent();
                intent.putExtra("cityCode", cityCode);
                String rCityName = cityName;
                try {
                    rCityName = URLDecoder.decode(cityName, "utf-8");
                } catch (Exception ex) {
                    //just ignore
                }
                intent.putExtra("cityName", rCityName);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Opens a child WebViewActivity with request code 5000 and passes closedIsRef as its
         * ISREF, so the child closing with RESULT_OK makes this page refresh. With no title, the
         * child reuses this activity's title extra.
         */
        public void popNewWin(String url, String title, boolean closedIsRef) {
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("titleText", title);
            } else {
                titleText = getIntent().getStringExtra("titleText");
                intent.putExtra("titleText", titleText);
            }
            intent.putExtra("url", url);
            intent.putExtra("ISREF", closedIsRef);
            startActivityForResult(intent,5000);
        }

        @Override
        public void onPay(JSONObject payJson, EPWebView webView) {
            // A new PayUtils is made for each payment request and given the web view that asked.
            PayUtils mPayUtil = new PayUtils(WebViewActivity.this, webView);
            mPayUtil.doPay(payJson);
        }

        public void onValueResult(String retValue, String tag) {
        }

        public void onEvent(EPWebView webView, String eventId) {
        }

        @Override
        public void onPage(String url) {
            // Reports the visit that just ended, from mEnterTime to now, then starts a new one
            // with a fresh request id. For example, enter at 1000 ms and a page change at 5000 ms
            // report a 4000 ms visit.
            mPageBean.setUrl(url);
            mLeaveTime = System.currentTimeMillis();

            InterAgent.onPage(WebViewActivity.this, WebViewActivity.this.getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);

            mRequestId = StringUtil.getNewGuid().replace("-", "").toLowerCase();
            mEnterTime = System.currentTimeMillis();
            lastUrl = url;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setPageInfo() {
        // Uses the last url reported by onPage when there is one, else the url from the intent.
        if (TextUtils.isEmpty(lastUrl)) {
            mPageBean.setUrl(url);
        } else {
            mPageBean.setUrl(lastUrl);
        }
    }

    /**
     * Closes with RESULT_OK only when told the action succeeded, letting the caller refresh.
     */
    public void close(boolean sucess) {
        if (sucess) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Runs title-bar changes on the main thread; only message 1 is handled and any other message
     * is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    TitleBarControlBean b = (TitleBarControlBean) msg.obj;
                    changeTitleBar(b);
                    break;
                default:
                    break;
            }
        }
    };
    private void initParam() {
        title_textView.setText(titleText);
        content_webView.loadUrl(url);
    }

    private void changeTitleBar(TitleBarControlBean bean) {
        // Does nothing if the activity's own web view is gone, so a late callback cannot touch a
        // torn-down page.
        if (content_webView == null || content_webView.getWebView() == null) {
            return;
        }
        EPWebView webView = bean.webView;
        final String title = bean.title;
        // Defaults to true when the bean's web view has no inner view and the null access is
        // caught.
        boolean canGoBack2 = true;
        try {
            canGoBack2 = webView.getWebView().canGoBack();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        String btnTitle = bean.btnTitle;
        String btnUrl = bean.btnUrl;
        final int btnType = bean.btnType;
        final int showShare = bean.showShare;
        canGoBack = canGoBack2;

        // The force-close check uses the url shown in this activity's web view, not the one in the
        // bean.
        String url = content_webView.getWebView().getUrl();
        boolean isForceClose = Tool.checkForceCloseUrl(url);

        // The close button appears only after the user has gone back, while there is still
        // history, and never on a force-close url.
        if (canGoBack && isClickedBackBtn) {
            if (isForceClose) {
                close_button.setVisibility(View.GONE);
            } else {
                close_button.setVisibility(View.VISIBLE);
            }
        } else {
            close_button.setVisibility(View.GONE);
        }

        //右上角按钮
        if (!TextUtils.isEmpty(btnTitle)) {
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(btnTitle);
            right_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btnType == 1) {
                        content_webView.loadUrl(btnUrl);
                    } else {
                        Intent intent2 = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent2.putExtra("url", btnUrl);
                        startActivity(intent2);
                    }
                }
            });
        } else {
            right_button.setVisibility(View.GONE);
        }

        leftBtn_layout.measure(0, 0);
        int leftWidth = leftBtn_layout.getMeasuredWidth();
        rightBtn_layout.measure(0, 0);
        int rightWidth = rightBtn_layout.getMeasuredWidth();

        // The page's title is used only when the intent gave no title, so a caller-supplied title
        // always wins.
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(titleText)) {
            title_textView.setText(title);
        }

        leftBtn_layout.setVisibility(View.GONE);
        rightBtn_layout.setVisibility(View.GONE);
        leftBtn_layout.setVisibility(View.VISIBLE);
        rightBtn_layout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        pullToWebView = (PullToRefreshEPWebView) findViewById(R.id.pullToWebView);
        HuimaicheHeaderLayout huimaicheHeaderLayout = new HuimaicheHeaderLayout(this);
        huimaicheHeaderLayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_white));
        pullToWebView.setHeaderLayout(huimaicheHeaderLayout);


        // Read before onTouch wires the buttons, since their handlers check it.
        closedIsRefParent = getIntent().getBooleanExtra("ISREF",false);
        title_textView = (TextView) findViewById(R.id.title_textView);
        coBackBtn = (ImageView) findViewById(R.id.btn_cancel);
        close_button = (Button) findViewById(R.id.close_button);
        right_button = (Button) findViewById(R.id.right_button);
        leftBtn_layout = (LinearLayout) findViewById(R.id.leftBtn_layout);
        rightBtn_layout = (LinearLayout) findViewById(R.id.rightBtn_layout);
        content_webView = pullToWebView.getRefreshableView();

        content_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);

        // Pull-to-refresh is off unless the "usePullToRefresh" extra is true.
        if (!usePullToRefresh) {
            pullToWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullToWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<EPWebView>() {

                @Override
                public void onRefresh(PullToRefreshBase<EPWebView> refreshView) {
                    // Reloads the web view's last url, or the starting url if none is known. The
                    // refresh is marked complete right after loadUrl is called, without waiting
                    // for the page to finish.
                    String url = content_webView.lastUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = WebViewActivity.this.url;
                    }
                    refreshView.getRefreshableView().loadUrl(url);//重新加载
                    refreshView.onRefreshComplete();//停止刷新
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the picked file to both the legacy and the newer chooser callback and clears each
        // one, so each is answered once, then uploads it through Tool. A missing "picPath" makes
        // the File constructor throw, and the exception is caught and logged.
        if (requestCode == EPWebView.RequestCode_UploadFile) {//文件上传
            if (resultCode == RESULT_OK && data != null) {
                if (content_webView != null) {
                    try {
                        String picturePath = data.getStringExtra("picPath");
                        File file = new File(picturePath);
                        if (content_webView.getUploadMessage() != null) {
                            Uri result = Uri.fromFile(file);
                            content_webView.getUploadMessage().onReceiveValue(result);
                            content_webView.setUploadMessage(null);
                        }

                        if (content_webView.getUploadMessageV21() != null) {
                            Uri result = Uri.fromFile(file);
                            content_webView.getUploadMessageV21().onReceiveValue(new Uri[]{result});
                            content_webView.setUploadMessageV21(null);
                        }


                        Tool.uploadFileByWebView(this, content_webView, file, content_webView.getUploadFileId());
                    } catch (Exception ex) {
                        Logger.e("WebViewActivity", "Upload File exception --------> " + ex.toString());
                        ex.printStackTrace();
                    }
                }
            } else {
                // On cancel or no data, each pending chooser callback gets null and is cleared, so
                // the page's file input is not left waiting.
                if (content_webView != null && content_webView.getUploadMessage() != null) {
                    content_webView.getUploadMessage().onReceiveValue(null);
                    content_webView.setUploadMessage(null);
                }

                if (content_webView != null && content_webView.getUploadMessageV21() != null) {
                    content_webView.getUploadMessageV21().onReceiveValue(null);
                    content_webView.setUploadMessageV21(null);
                }
            }

            return;
        } else if (requestCode == 1) {
            // Login success is read from the stored "isLogin" flag, not from resultCode.
            boolean isLogin = PreferenceTool.get("isLogin", false);
            if (isLogin) {
                content_webView.loadUrl(redirectURL);
            }
        }else if(requestCode == 5000 && resultCode == RESULT_OK){
            // A child opened by popNewWin that closed with RESULT_OK makes this page refresh.
            content_webView.refresh();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the web view so page activity stops while hidden; onResume resumes
        // it.
        content_webView.onWebViewPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        content_webView.onWebViewResume();

    }

    @Override
    public void onBackPressed() {
        if (content_webView != null) {
            // While a page video is in full screen, back only leaves full screen and keeps this
            // activity open.
            if (content_webView.getAudioFullscreenView() != null) {
                //隐藏h5全屏的视频  --不结束本身的activity
                content_webView.hideCustomView();
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
}
