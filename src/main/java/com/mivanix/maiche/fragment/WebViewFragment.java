/*
 * Hosts an EPWebView under its own title bar, and can drive a title bar that belongs to the
 * hosting screen. Callers pick one of the setParams overloads before the fragment is created.
 * onActivityCreated then finds the views, wires the buttons, and initParam applies the visibility
 * flags and loads url. Page callbacks arrive through OnWebViewListenerImpl. Title-bar requests
 * pass through the handler into changeTitleBar, which also records canGoBack for the back button.
 * Login and new-window requests return through onActivityResult, and dimiss restores the parent
 * bar's visibility captured on first load.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.ShareActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.TitleBarControlBean;
import com.mivanix.maiche.utils.PayUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

import org.json.JSONObject;

/**
 * The framework recreates fragments through the no-argument constructor, so the Context passed to
 * the other constructor is lost on recreation; the suppression silences the lint warning about
 * that constructor.
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseMaiCheFragment {
    /**
     * Start page loaded by initParam; setPageInfo also falls back to it when no page change has
     * been reported.
     */
    private String url;

    /**
     * Copied from the web view history in changeTitleBar; until the first title-bar callback it
     * stays false, so the back button dismisses instead of going back.
     */
    private boolean canGoBack;

    /**
     * Shown in this fragment's title bar and passed to child WebViewActivity screens when the page
     * gives no title.
     */
    private String titleText;

    private TextView title_textView;

    private EPWebView content_webView;

    private ImageView coBackBtn;

    /**
     * Title bar owned by the hosting screen; null when the two-argument setParams is used.
     */
    private View parentTitleLayout;

    public Context mContext;

    private LayoutInflater inflater;

    /**
     * Constructor used on recreation; mContext stays null here.
     */
    public WebViewFragment() {
        super();
    }

    public WebViewFragment(Context context) {
        super();
        mContext = context;
    }

    private RelativeLayout title_layout;

    private String redirectURL;

    private boolean showTitleLayout;

    private boolean showParentTitleLayout;

    private View view;

    private Button close_button;

    private Button right_button, parent_right_button;

    private LinearLayout leftBtn_layout, rightBtn_layout;

    private boolean IsMenuIgnoredView = true;

    private boolean isShowBackBtn = true;//是否显示返回按钮 - 默认显示
    private boolean isShowProgressBar = true;//是否显示进度条 - 默认显示

    /**
     * Visibility that dimiss restores on the parent bar; VISIBLE when there is no parent bar.
     */
    private int initParentTitleLayoutState;

    /**
     * Set once initParam has captured the parent bar's visibility, so refreshes do not overwrite
     * the captured state.
     */
    private boolean parentTitleLayoutStateRead;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reuses the shared request id if one exists; otherwise makes a new GUID with dashes
        // removed and lowercased. Views must be found before setListener and initParam, because
        // both dereference them.
        GlobalHelper.REQUEST_ID = StringUtil.strIsNull(GlobalHelper.REQUEST_ID)?StringUtil.getNewGuid().replace("-","").toLowerCase():GlobalHelper.REQUEST_ID;
        mRequestId = GlobalHelper.REQUEST_ID;

        initViews();
        setListener();

        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_webview, container, false);

        return view;
    }

    /**
     * Shows this fragment's own bar and hides the parent bar while open; parentTitleLayout must be
     * non-null because its visibility is read at once.
     */
    public void setParams(String url, String titleText, View parentTitleLayout) {
        this.url = url;
        this.showTitleLayout = true;
        this.titleText = titleText;
        this.parentTitleLayout = parentTitleLayout;
        this.showParentTitleLayout = false;
        this.initParentTitleLayoutState = parentTitleLayout.getVisibility();
    }

    /**
     * No parent bar, so dimiss has nothing to restore and the VISIBLE state is never applied.
     */
    public void setParams(String url, String titleText) {
        this.url = url;
        this.showTitleLayout = true;
        this.titleText = titleText;
        this.parentTitleLayout = null;
        this.showParentTitleLayout = false;
        this.initParentTitleLayoutState = View.VISIBLE;
    }

    /**
     * The parent bar replaces this fragment's own bar. Its right_button is looked up so
     * changeTitleBar can copy the page's right button there; if the lookup finds nothing, later
     * null checks skip it.
     */
    public void setParams(String url, View parentTitleLayout) {
        this.url = url;
        this.showTitleLayout = false;
        this.titleText = "";
        this.parentTitleLayout = parentTitleLayout;
        this.showParentTitleLayout = true;
        this.parent_right_button = (Button) this.parentTitleLayout.findViewById(R.id.right_button);
        this.initParentTitleLayoutState = parentTitleLayout.getVisibility();
    }

    /**
     * 是否显示返回按钮
     * @param isShowBackBtn 是否显示返回按钮：true:显示，false:不显示
     */
    public void setShowBackBtn(boolean isShowBackBtn) {
        this.isShowBackBtn = isShowBackBtn;
    }

    /**
     * 是否显示进度条
     * @param isShowProgressBar 是否显示进度条：true:显示，false:不显示
     */
    public void setShowProgressBar(boolean isShowProgressBar) {
        // If the view already exists the change applies now; otherwise initParam applies the
        // stored flag.
        this.isShowProgressBar = isShowProgressBar;
        if(content_webView!=null){
            content_webView.setShowProgressBar(isShowProgressBar);
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh reapplies every visibility flag and reloads the start url, not the page
        // currently shown.
        initParam();
    }

    private void initParam() {
        if (showTitleLayout) {
            title_layout.setVisibility(View.VISIBLE);
        } else {
            title_layout.setVisibility(View.GONE);
        }
        title_textView.setText(titleText);



        if (parentTitleLayout != null) {
            // Re-reads the parent bar's visibility just before this method first changes it, so dimiss()
            // restores whatever state it had on the initial load.
            if (!parentTitleLayoutStateRead) {
                this.initParentTitleLayoutState = parentTitleLayout.getVisibility();
                parentTitleLayoutStateRead = true;
            }
            if (showParentTitleLayout) {
                parentTitleLayout.setVisibility(View.VISIBLE);
            } else {
                parentTitleLayout.setVisibility(View.GONE);
            }
        }


        //显示返回按钮
        if(isShowBackBtn){
            coBackBtn.setVisibility(View.VISIBLE);
        }
        else{
            coBackBtn.setVisibility(View.GONE);
        }


        //显示进度条
        content_webView.setShowProgressBar(isShowProgressBar);


        // Loads the configured url, so after a refresh or a web view rebuild the user is back on
        // the start page.
        content_webView.loadUrl(url);
    }

    private void setListener() {
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tool.isFastDoubleClick drops rapid repeat taps.
                if (!Tool.isFastDoubleClick()) {
                    String url = content_webView.getWebView().getUrl();
                    // A URL matched by Tool.checkForceCloseUrl dismisses the fragment even when
                    // back history exists.
                    boolean isForceClose = Tool.checkForceCloseUrl(url);
                    if (!isForceClose && canGoBack) {
                        content_webView.getWebView().goBack();
                    } else {
                        dimiss();
                    }

                }
            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!Tool.isFastDoubleClick()) {
                    // Finishes the whole host activity with RESULT_OK, not only this fragment.
                    getMaiCheActivity().setResult(Activity.RESULT_OK);
                    getMaiCheActivity().finish();
                }
            }
        });
    }

    /**
     * Receives the callbacks of content_webView; registered in initViews.
     */
    class OnWebViewListenerImpl implements OnWebViewListener {

        @Override
        public void onPageFinished(EPWebView webView, String url) {

        }

        @Override
        public boolean onPageStarted(EPWebView webView, String url) {

            return false;
        }

        /**
         * Opens a new WebViewActivity with request code 5000, carrying closedIsRef as ISREF. An
         * empty title falls back to this fragment's title. A RESULT_OK return refreshes this page
         * in onActivityResult.
         */
        @Override
        public void popNewWin(String url, String titleText, boolean closedIsRef) {
            Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ISREF", closedIsRef);
            if (!TextUtils.isEmpty(titleText)) {
                intent.putExtra("titleText", titleText);
            } else {
                intent.putExtra("titleText", WebViewFragment.this.titleText);
            }
            startActivityForResult(intent, 5000);
        }

        /**
         * Reports the previous page's stay and starts timing the new one. A leave time is taken
         * only when none is recorded (zero or negative). The stay runs from mEnterTime to that
         * leave time, which then becomes the next enter time.
         */
        @Override
        public void onPage(String changedUrl) {

            //记录页面信息
            mPageBean.setUrl(changedUrl);

            //更新离开时间
            if (mLeaveTime <= 0) {
                mLeaveTime = System.currentTimeMillis();
            }

            //记录页统计
            InterAgent.onPage(getContext(), WebViewFragment.this.getClass().getName(), mEnterTime, mLeaveTime, GlobalHelper.REQUEST_ID, mPageBean);

            //更新进入时间
            mEnterTime = mLeaveTime;

            GlobalHelper.REQUEST_ID = StringUtil.strIsNull(GlobalHelper.REQUEST_ID)?StringUtil.getNewGuid().replace("-","").toLowerCase():GlobalHelper.REQUEST_ID;
            mRequestId = GlobalHelper.REQUEST_ID;
            // setPageInfo uses this latest URL in preference to the start url.
            lastUrl = changedUrl;
        }

        /**
         * Saves returnURL, then opens LoginActivity with request code 1. On RESULT_OK,
         * onActivityResult loads redirectURL if the isLogin preference is true.
         */
        @Override
        public void onLogin(EPWebView webView, String returnURL) {
            redirectURL = returnURL;
            Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
            intent.putExtra("fromPage", 5);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onCityChange(String cityCode, String cityName) {

        }

        @Override
        public void onClose(EPWebView web) {

        }

        @Override
        public void onValueResult(String retValue, String type) {
            Logger.v("WebViewFragment.listener.onValueResult", "@@ 返回onValueResult retValue=" + retValue + ",tag=" + type);
        }

        @Override
        public void onPay(JSONObject jsonObject, EPWebView webView) {
            // A new PayUtils is built for each payment request, bound to the web view that asked
            // for it.
            PayUtils mPayUtils = new PayUtils(getMaiCheActivity(), webView);
            mPayUtils.doPay(jsonObject);
        }

        @Override
        public void onTitleBarControl(EPWebView webView, String title, String btnName, String btnUrl, int btnType, int showShare) {
            Logger.i("WebViewFragment.onTitleBarControl", "@@ 返回frag onTitleBarControl title=" + title + "," + btnName);

            // Packs the values into a TitleBarControlBean and posts it with what = 1, so
            // changeTitleBar runs on the handler's thread rather than the caller's.
            TitleBarControlBean b = new TitleBarControlBean();
            b.webView = webView;
            b.title = title;
            b.btnTitle = btnName;
            b.btnUrl = btnUrl;
            b.btnType = btnType;
            b.showShare = showShare;

            Message msg = new Message();
            msg.what = 1;
            msg.obj = b;
            handler.sendMessage(msg);
        }

        @Override
        public void onShare(EPWebView webView, CallShareBean callShareBean) {
            Intent intent = new Intent(getMaiCheActivity(), ShareActivity.class);
            // ShareActivity.appendExtras puts the share data into the intent.
            ShareActivity.appendExtras(intent, callShareBean);
            startActivity(intent);
        }

        @Override
        public void onEvent(EPWebView webView, String openUrl) {

        }
    }

    /**
     * Must run after onCreateView has inflated fragment_webview, because every view comes from
     * that layout.
     */
    private void initViews() {
        title_textView = (TextView) findViewById(R.id.title_textView);
        coBackBtn = (ImageView) findViewById(R.id.btn_cancel);
        content_webView = (EPWebView) findViewById(R.id.content_webView);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        content_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
        close_button = (Button) findViewById(R.id.close_button);
        right_button = (Button) findViewById(R.id.right_button);
        leftBtn_layout = (LinearLayout) findViewById(R.id.leftBtn_layout);
        rightBtn_layout = (LinearLayout) findViewById(R.id.rightBtn_layout);
    }

    /**
     * Links this fragment as the previous one and shows the target in R.id.mainframe; it does
     * nothing when no host activity is attached.
     */
    private void toFragment(BaseMaiCheFragment fragment) {
        fragment.setPrevious(this);
        if (getMaiCheActivity() != null) {
            fragment.show(getMaiCheActivity(), R.id.mainframe);
        }
    }

    @Override
    public void dimiss() {
        // Puts the parent bar back to the visibility captured on first load, and only when that
        // visibility has changed.
        if (parentTitleLayout != null) {
            if (initParentTitleLayoutState != parentTitleLayout.getVisibility()) {
                parentTitleLayout.setVisibility(initParentTitleLayoutState);
            }
        }

        // The mirrored right button on the parent bar is hidden only when the parent bar was in
        // use.
        if (!showTitleLayout && parent_right_button != null) {
            parent_right_button.setVisibility(View.GONE);
        }
        if (title_layout.getVisibility() == View.VISIBLE) {
            title_layout.setVisibility(View.GONE);
        }
        super.dimiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void setIsMenuIgnoredView(boolean b) {
        this.IsMenuIgnoredView = b;
        if (!IsMenuIgnoredView) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onFragmentEnd in onPause under the same class name, so each visible period
        // is counted once.
        StatisticalCollection.onFragmentStart(WebViewFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(WebViewFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Code 5000 refreshes, code 1 handles login, and
        // any other code rebuilds the web view.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 5000) {
                content_webView.refresh();
            } else if (requestCode == 1) {
                boolean isLogin = PreferenceTool.get("isLogin", false);
                if (isLogin) {
                    content_webView.loadUrl(redirectURL);
                }
            } else {
                // 重新创建 WebView 并重新加载页面
                RelativeLayout layout_main = (RelativeLayout) view.findViewById(R.id.layout_main);
                layout_main.removeAllViews();
                content_webView = new EPWebView(getMaiCheActivity());
                layout_main.addView(content_webView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                initParam();
            }
        }
    }

    public EPWebView getWebView() {
        return content_webView;
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment; only what =
     * 1 is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TitleBarControlBean b = (TitleBarControlBean) msg.obj;
                    changeTitleBar(b);
                    break;
            }

        }

    };

    private void changeTitleBar(TitleBarControlBean bean) {
        final EPWebView webView = bean.webView;
        final String title = bean.title;
        // History flags come from the web view that made the request, while the force-close check
        // below reads content_webView's URL.
        boolean canGoBack = webView.getWebView().canGoBack();
        boolean canGoForward = webView.getWebView().canGoForward();

        String btnTitle = bean.btnTitle;
        final String btnUrl = bean.btnUrl;
        final int btnType = bean.btnType;
        final int showShare = bean.showShare;

        close_button.invalidate();
        this.canGoBack = canGoBack;

        String url = content_webView.getWebView().getUrl();
        boolean isForceClose = Tool.checkForceCloseUrl(url);
        // The close button shows only when there is both back and forward history and the URL is
        // not force-close. For example, back history with no forward history hides it.
        if (canGoBack && canGoForward) {
            if (isForceClose) {
                close_button.setVisibility(View.GONE);
            } else {
                close_button.setVisibility(View.VISIBLE);
            }
        } else {
            close_button.setVisibility(View.GONE);
        }

        // A non-empty button title shows the right button and its copy on the parent bar. btnType
        // 1 loads btnUrl in this web view; any other value opens it in a new WebViewActivity.
        if (!TextUtils.isEmpty(btnTitle)) {
            right_button.setVisibility(View.VISIBLE);
            right_button.setText(btnTitle);

            if (!showTitleLayout && parent_right_button != null) {
                parent_right_button.setVisibility(View.VISIBLE);
                parent_right_button.setText(btnTitle);
            }

            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (btnType == 1) {
                        content_webView.loadUrl(btnUrl);
                    } else {
                        Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
                        intent.putExtra("url", btnUrl);
                        startActivity(intent);
                    }
                }
            };
            right_button.setOnClickListener(listener);
            if (parent_right_button != null) {
                parent_right_button.setOnClickListener(listener);
            }
        } else {
            // An empty title hides only this fragment's right button; the parent copy keeps its
            // state until dimiss.
            right_button.setVisibility(View.GONE);
        }

        // measure(0, 0) passes UNSPECIFIED specs, giving each side its natural width. The narrower
        // side is widened to match; for example, left 120 and right 80 set the right width to 120.
        leftBtn_layout.measure(0, 0);
        int leftWidth = leftBtn_layout.getMeasuredWidth();

        rightBtn_layout.measure(0, 0);
        int rightWidth = rightBtn_layout.getMeasuredWidth();

        if (leftWidth > rightWidth) {
            ViewGroup.LayoutParams lp = rightBtn_layout.getLayoutParams();
            lp.width = leftWidth;
            rightBtn_layout.setLayoutParams(lp);
        } else if (rightWidth > leftWidth) {
            ViewGroup.LayoutParams lp = leftBtn_layout.getLayoutParams();
            lp.width = rightWidth;
            leftBtn_layout.setLayoutParams(lp);
        }
        // An empty title keeps the text already shown.
        if (!TextUtils.isEmpty(title)) {
            title_textView.setText(title);
        }

        // Both side layouts are hidden and then shown again, ending visible with the new widths.
        leftBtn_layout.setVisibility(View.GONE);
        rightBtn_layout.setVisibility(View.GONE);

        leftBtn_layout.setVisibility(View.VISIBLE);
        rightBtn_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Latest URL reported by onPage; empty until the first page change.
     */
    private String lastUrl;
    @Override
    public void setPageInfo() {
        //页面信息
        if (TextUtils.isEmpty(lastUrl)) {
            mPageBean.setUrl(url);
        } else {
            mPageBean.setUrl(lastUrl);
        }
    }
}
