/*
 * Wraps a WebView in a FrameLayout with a progress bar and reload view, and loads pages through
 * loadUrl, which applies the static host whitelist, adds version and tracker parameters and writes
 * client cookies for the page's domain. MyWebViewClient routes special URLs (login, pay, share,
 * close, location, phone, upload, app schemes) to native handlers or the OnWebViewListener, and
 * re-issues ordinary links through loadUrl. Pages call native code through an injected
 * window.jsInterface that sends "epjs:" JSON via prompt to onJsPrompt; native code calls pages
 * with javascript: URLs queued on mHandler. initConfig must run before cookies are written;
 * detaching destroys the WebView and attaching rebuilds it.
 */
package com.mivanix.eputils.views.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivanix.analytics.InterInterface;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.R;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.TrackerUtils;
import com.mivanix.eputils.activity.SchemeConfig;
import com.mivanix.eputils.bean.DoShareFromH5CallBackParamBean;
import com.mivanix.eputils.collection.ApiRequestCollectionManager;
import com.mivanix.eputils.views.AudioFullscreenView;
import com.mivanix.maiche.activity.SelectPictureActivity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 嵌套WebView
 */
@SuppressLint("NewApi")
public class EPWebView extends FrameLayout {
    /**
     * Query key read as the new window's title when a clicked link carries ispopwebview=1;
     * URLRequest lowercases keys, so any spelling of the key in the link matches.
     */
    private final String TITLE_PARAMNAME = "title";// 弹出
    /**
     * Query key whose value "1" sets the isRef flag passed to popNewWin in
     * shouldOverrideUrlLoading.
     */
    private final String CLOSEDISREFPARENT_PARAMNAME = "refresh";// 主页是否刷新
    /**
     * Page function that refresh() calls with no arguments.
     */
    private final String REF_JSFUNCTIONAME = "Loaded";// 刷新主页函数
    private AudioFullscreenView audioFullscreenView;
    /**
     * Shared by all instances. resetCookies reads it outside any try block, so writing cookies
     * before initConfig throws; in loadUrl and loadUrlWithoutCookie a null config is caught, and
     * the version and tracker parameters are then left off.
     */
    private static EPWebViewConfig config;

    public static void initConfig(EPWebViewConfig webConfig) {
        config = webConfig;
    }

    public boolean isShowProgressBar() {
        return isShowProgressBar;
    }

    public void setShowProgressBar(boolean isShowProgressBar) {
        this.isShowProgressBar = isShowProgressBar;
    }

    public AudioFullscreenView getAudioFullscreenView() {
        return audioFullscreenView;
    }

    /**
     * 重新加载webview
     */
    public void reloadWebView() {
        // removeAllViews drops the inflated layout, the old WebView is destroyed, and init()
        // inflates a new layout with a new WebView, so the page, history and per-WebView settings
        // all start over. loadData and onAttachedToWindow depend on this to get a fresh WebView.
        removeAllViews();
        if (mWebView != null) {
            mWebView.destroy();
        }
        init();
    }

    /**
     * Request code used by postUploadFile when it starts SelectPictureActivity for a result.
     */
    public static final int RequestCode_UploadFile = 120;

    /**
     * Scale that setDefaultScale writes into the WebView's internal mDefaultScale field.
     */
    private float zoomValue = 0.5f;
    private Object zoomObj;
    private Field defaultScale;
    /**
     * Set only when setDefaultScale succeeds through the mProvider path; after that the cached
     * defaultScale field and zoomObj are reused instead of looked up again.
     */
    private boolean isInit = false;// 是否初始化
    private static final String LOGIN_URL = "http://api.carbuy.example/longin";
    private static final String STARTBUY_URL = "http://api.carbuy.example/startbuy";
    private static final String PAY_URL = "ep://huimaichepay";
    private static final String Getlocation_URL = "ep://getlocation";
    private static final String SHARE_URL = "ep://api.carbuy.example/share";
    private static final String CLOSE_URL = "ep://api.carbuy.example/close";
    private static final String DoShare_URL = "maiche://doshare";
    private static final String UPLOADFILE_URL = "api.carbuy.example/startuploadfile";

    /**
     * Held softly and read through get() at each use; the constructors and init assume it is still
     * set.
     */
    private SoftReference<Context> context;

    // what == 1 时在主线程加载消息中的url（一般为javascript:）
    private Handler mHandler = new Handler() {
        // Built with the no-argument constructor, so it is bound to the Looper of the thread that
        // constructed the view and handleMessage runs there; every javascript: URL built in this
        // class is queued here instead of loaded directly.
        @Override
        public void handleMessage(Message msg) {
            // what=1 carries a URL in obj. loadUrlWithoutCookie passes javascript: URLs through
            // the whitelist (which lets them through) and straight to the WebView, without cookie,
            // cache or visibility changes.
            if (msg.what == 1) {
                String url = (String) msg.obj;
                loadUrlWithoutCookie(url, false);
            }
        }
    };

    /**
     * Set by init from the context; the full-screen video code uses it for the window, decor view
     * and orientation.
     */
    private Activity mActivity;

    /** 是否请求过数据 */
    private boolean isLoadedData = false;
    /** 是否开启缓存 */
    private boolean isEnableCache = true;

    /** 是否显示加载条 */
    private boolean isShowProgressBar = true;
    private Boolean islandport = true;
    private View view;
    private ProgressBar mProgressBar;
    private View reloadView;
    private WebView mWebView;
    private OnWebViewListener webviewListener;
    private boolean showfling;// 是否显示FLING
    private JavascriptInterface jsInterface;
    /**
     * Value placed in the obj field of every prompt message built by addJavascriptInterface, and
     * the name removed from the WebView's bridge on detach.
     */
    private String jsInterfaceName = "jsInterface";
    /**
     * Page expression evaluated by getCurrentPageRedirectJson; its value returns through
     * onValueResult under the caller's tag.
     */
    private String redirectFunc = "GetRedirectJson()";

    /**
     * Each constructor stores the context softly and runs init(), so the WebView exists as soon as
     * the view is built. init casts the context to Activity, so a non-Activity context throws
     * ClassCastException.
     */
    public EPWebView(Context context) {
        super(new SoftReference<Context>(context).get());
        this.context = new SoftReference<Context>(context);
        init();
    }

    public EPWebView(Context context, AttributeSet attrs) {
        super(new SoftReference<Context>(context).get(), attrs);
        this.context = new SoftReference<Context>(context);
        init();
    }

    public EPWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new SoftReference<Context>(context).get(), attrs, defStyleAttr);
        this.context = new SoftReference<Context>(context);
        init();
    }

    public EPWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(new SoftReference<Context>(context).get(), attrs, defStyleAttr, defStyleRes);
        this.context = new SoftReference<Context>(context);
        init();
    }

    /**
     * Display size captured in init and sent as the ScreenWidth and ScreenHeight cookies by
     * resetCookies.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Build.VERSION.SDK_INT cached for the SDKVersion cookie.
     */
    private int sdkVersion;

    private int progressBarX;
    private int progressBarY;
    /**
     * Set by onReceivedError and cleared only in onPageStarted's normal-load branch; while it is
     * true, onPageFinished leaves the reload view showing.
     */
    private boolean isError;
    /**
     * Cookie string used by synCookies: when writing, resetCookies rebuilds it by merging its
     * pairs with the client fields; when reading, it is replaced by the CookieManager's cookies
     * for the URL.
     */
    private String cookie;
    /**
     * Non-null while a full-screen view from the page is shown; showCustomView refuses a second
     * one while it is set.
     */
    private View customView;

    /**
     * File-chooser callbacks for the older openFileChooser path and for onShowFileChooser; they
     * are stored here and reachable through the getters below.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageV21;
    /**
     * The id query parameter of the upload URL, or empty when the picker was opened by the page's
     * file input.
     */
    private String uploadFileId;

    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Builds the view tree and configures the WebView. Order matters: the inflated layout is
     * attached by addViewByWebView before the WebView copies its layout params, because a view
     * inflated with a null parent has no params until addView gives it MATCH_PARENT ones. Clients,
     * settings and removal of the three bridge names follow, then device values later used by
     * resetCookies, the reload click handler and the initial image block.
     */
    @SuppressLint("JavascriptInterface")
    protected void init() {
        if (context.get() != null) {
            mActivity = (Activity) context.get();
        }

        view = LayoutInflater.from(context.get()).inflate(R.layout.view_epwebview, null);
        mWebView = new WebView(context.get());

        addViewByWebView(view);

        // Copies the params the inflated layout just received; index 0 puts the WebView before the
        // layout's other children in drawing order.
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(view.getLayoutParams()));
        ((ViewGroup) view).addView(mWebView, 0);

        reloadView = view.findViewById(R.id.layout_reLoad);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pbTitle);
        if (isShowProgressBar) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        // 设置Client对象
        mWebView.setWebViewClient(new MyWebViewClient());
        // Downloads are handed out through WebViewDownLoadListener as ACTION_VIEW intents rather
        // than fetched by the WebView.
        mWebView.setDownloadListener(new WebViewDownLoadListener());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);

        // 设置编码格式
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // The WebView does not store passwords or form data.
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);

        // The app-private "database" directory path is reused as the geolocation database path;
        // location prompts themselves are answered in onGeolocationPermissionsShowPrompt.
        mWebView.getSettings().setDatabaseEnabled(true);
        String dir = context.get().getDir("database", Context.MODE_PRIVATE).getPath();
        Logger.i("EPWebView", "@@ database.dir=" + dir);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setDomStorageEnabled(true);

        // 设置支持javaScript交互,创建实例,以及页面回到自定义的JavaBean
        mWebView.setWebChromeClient(new WebChromeClientImpl());

        // This object is not registered on the WebView's bridge; pages reach it through the prompt
        // messages decoded in onJsPrompt.
        jsInterface = new JavascriptInterface();

        // Each of the three name removals has its own try block, so a failure on one does not skip
        // the others; the same names are removed again on detach.
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
        } catch (Exception e) {
        }
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                mWebView.removeJavascriptInterface("accessibility");
            }
        } catch (Exception e) {
        }
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Exception e) {
        }

        // isLoading goes true in onPageStarted's normal branch and false in onPageFinished.
        isLoading = false;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(false);

        mWebView.getSettings().setAllowFileAccess(true);
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        mWebView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so https pages may load http resources.
            mWebView.getSettings().setMixedContentMode(0);
        }

        // AppUtils.getVersionCode and DeviceUtil.getPhoneImei are read once per init and folded
        // into the CheckCode hash and cookies in resetCookies.
        ClientVer = AppUtils.getVersionCode(context.get());
        MachineCode = DeviceUtil.getPhoneImei(context.get());
        sdkVersion = Build.VERSION.SDK_INT;

        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        /*
         * 当refresh按纽时的刷新页面
         */
        reloadView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the URL stored when the reload view was shown (by loadUrl offline
                // with cache disabled, or by onReceivedError); data: content is reloaded through
                // loadData and anything else through loadUrl with cookies written.
                String url = (String) v.getTag();
                if (url.startsWith("data:")) {
                    loadData(url);
                } else {
                    loadUrl(url, false);
                }
            }
        });

        // Hands the application's WindowManager to the WebView internals by reflection;
        // onDetachedFromWindow sets it back to null.
        setConfigCallback((WindowManager) context.get().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        // Images stay blocked until onPageFinished unblocks them, and onPageStarted blocks them
        // again for each page, so images are fetched after each page finishes.
        mWebView.getSettings().setBlockNetworkImage(true);
    }

    /**
     * Attaches the inflated layout so it fills this FrameLayout. An override must still give the
     * view layout params, because init copies them right after this call.
     */
    protected void addViewByWebView(View view) {
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 设置Cookies
     * 
     * @param cookies
     */
    public void setCookies(String url, String cookies) {
        // The given string becomes the base cookie; synCookies then merges it with the client
        // fields and writes only the client fields to the store for url's domain. Pairs from the
        // given string stay in the cookie field but are not written.
        cookie = cookies;
        synCookies(context.get(), url, true);
    }

    /**
     * 清除Cookies
     */
    public void clearCookies() {
        // Clears the field and every cookie in the process-wide CookieManager, so other WebViews
        // in the app lose their cookies too.
        cookie = null;
        CookieSyncManager.createInstance(context.get());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 设置默认缩放比例
     */
    protected void setDefaultScale() {
        // Reaches the platform zoom manager by reflection and overwrites its default scale with
        // zoomValue. Three layouts are tried in turn: WebView.mProvider.mZoomManager, then
        // WebView.mZoomManager, then WebView.mDefaultScale itself, each NoSuchFieldException
        // moving to the next. Only the first path sets isInit, so after a success on the other two
        // every call searches again. When all fail the exceptions are printed and nothing changes.
        if (!isInit) {
            try {
                Field mProviderField;
                mProviderField = WebView.class.getDeclaredField("mProvider");
                mProviderField.setAccessible(true);
                Object webviewclassic = mProviderField.get(mWebView);
                Field zoomManager = webviewclassic.getClass().getDeclaredField("mZoomManager");
                zoomManager.setAccessible(true);
                zoomObj = zoomManager.get(webviewclassic);
                defaultScale = zoomManager.getType().getDeclaredField("mDefaultScale");
                defaultScale.setAccessible(true);
                float temp = defaultScale.getFloat(zoomObj);
                defaultScale.setFloat(zoomObj, zoomValue);
                isInit = true;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                Logger.v("EPWebView.setDefaultScale",
                        "当前版本的WebView中没有mProvider属性!");
                // 没有mProvider时，直接从WebView反射获取mZoomManager
                try {
                    Field zoomManager = WebView.class.getDeclaredField("mZoomManager");
                    zoomManager.setAccessible(true);
                    zoomObj = zoomManager.get(mWebView);
                    defaultScale = zoomManager.getType().getDeclaredField("mDefaultScale");
                    defaultScale.setAccessible(true);
                    float temp = defaultScale.getFloat(zoomObj);
                    defaultScale.setFloat(zoomObj, zoomValue);
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (IllegalArgumentException | IllegalAccessException e1) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e1) {
                    Logger.v("EPWebView.setDefaultScale",
                            "当前版本的WebView中没有mZoomManager属性!");
                    // 若以上都没有找到相应类，采用直接从WebView反射获取mDefaultScale
                    try {
                        defaultScale = WebView.class.getDeclaredField("mDefaultScale");
                        zoomObj = mWebView;
                        defaultScale.setAccessible(true);
                        defaultScale.setFloat(zoomObj, zoomValue);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (defaultScale != null && zoomObj != null) {
            // Later calls only rewrite the cached field, so a changed zoomValue takes effect
            // without repeating the lookup.
            try {
                defaultScale.setFloat(zoomObj, zoomValue);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    public void removeObject(String objectid) {
        // Calls the page function RemoveObject with the id quoted as its only argument, through
        // the handler.
        callJsFunc("RemoveObject", new String[] { objectid });
    }

    public void refresh() {
        // Calls the page's Loaded() with no arguments, through the handler.
        callJsFunc(REF_JSFUNCTIONAME, null);
    }

    public void refershByJs() {
        // Reloads lastUrl with the headers of the last online loadUrl and cookies written; when
        // lastUrl is null nothing happens, because loadUrl returns on empty input.
        loadUrl(lastUrl, lastReferer, true, false);
    }

    /**
     * Static URL prefix; when a page starting with it finishes, onPageFinished reads the hmc_id
     * cookie stored for this URL.
     */
    private static String InitStatCookieUrl = null;

    public static String getInitStatCookieUrl() {
        return InitStatCookieUrl;
    }

    public static void setInitStatCookieUrl(String initStatCookieUrl) {
        InitStatCookieUrl = initStatCookieUrl;
    }

    /**
     * Allowed hosts shared by all instances; null or empty lets every URL through parseWhiteList.
     * Entries may contain * wildcards.
     */
    public static Set<String> WhiteList = null;

    /**
     * Replaces the whole list with the given entries; duplicates collapse in the set.
     */
    public static synchronized void initWhiteList(String[] array) {
        if (WhiteList == null)
            WhiteList = new HashSet<String>();
        else
            WhiteList.clear();

        for (String s : array) {
            WhiteList.add(s);
        }
    }

    /**
     * Decides whether a URL may load. It passes when no list is set, the URL is empty, it is a
     * javascript: or tel: URL, parsing throws, its host is in the list exactly, or the host
     * matches a wildcard entry; otherwise callers drop the load.
     */
    private synchronized boolean parseWhiteList(String url) {
        boolean result = false;
        if (WhiteList == null || WhiteList.isEmpty() || TextUtils.isEmpty(url)) {
            return true;
        }
        String turl = url.trim().toLowerCase();
        if (turl.startsWith("javascript:")) {
            return true;
        }
        if (turl.startsWith("tel:")) {
            return true;
        }
        String domain = "";
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host == null) {
                host = Uri.parse("http://" + url).getHost();
            }
            domain = host == null ? "" : host;
            Logger.v("EPWebView.parseWhiteList", "@@ host=" + host + ", url=" + url);
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }

        if (WhiteList.contains(domain)) {
            Logger.v("EPWebView.parseWhiteList", "@@ return true; domain=" + domain + ", url=" + url);
            return true;
        }
        // 带*的白名单项按通配符逐段匹配
        for (String item : WhiteList)
        {
            if (item.contains("*"))
            {
                // Entries with * are split into literal pieces; each must occur in order in the
                // rest of the domain, the first must be a prefix, and unless the entry ends in *
                // nothing may follow the last. Example: "*.example.com" splits to ["",
                // ".example.com"]; for "m.example.com" the empty piece matches at the start and
                // ".example.com" is found leaving "", so it passes; "example.com" fails because
                // ".example.com" is not found. An entry of just "*" splits to no pieces and
                // matches any domain.
                String[] tlist = item.split("\\*");
                result = true;
                String tdomain = domain;
                for (int i = 0; i < tlist.length; i++)
                {
                    if (!tdomain.contains(tlist[i]))
                    {
                        result = false;
                        break;
                    }

                    if (i == 0) {
                        if (!tdomain.startsWith(tlist[i]))
                        {
                            result = false;
                            break;
                        }
                    }

                    // Skips past the first occurrence of the piece, so later pieces are searched
                    // only to its right.
                    tdomain = tdomain.substring(tdomain.indexOf(tlist[i]) + tlist[i].length());

                    if (i == tlist.length - 1) {
                        if (!item.endsWith("*")) {
                            if (tdomain.length() != 0)
                            {
                                result = false;
                                break;
                            }
                        }
                    }
                }

                if (result) {
                    Logger.v("EPWebView.parseWhiteList", "@@ return true; domain=" + domain + ", item=" + item + ", url=" + url);
                    return true;
                }
            }

        }
        Logger.v("EPWebView.parseWhiteList", "@@ return false; domain=" + domain + ", url=" + url);
        return false;

    }

    /**
     * 加载url
     * 
     * @param url
     */
    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * Cookies are written on this path; c_eventid is reported only when isCheckEvent is true.
     */
    public void loadUrl(String url, boolean isCheckEvent) {
        loadUrl(url, null, true, isCheckEvent);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean isSyncCookies) {
        loadUrl(url, additionalHttpHeaders, isSyncCookies, false);
    }

    /**
     * Order: trim, whitelist, optional c_eventid report, query rewriting, then the network check
     * chooses between a cache load, the reload view and a normal load with cookies. lowerUrl is
     * taken before any rewriting, so every later scheme test sees the caller's URL, not the one
     * with parameters added.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean isSyncCookies, boolean isCheckEvent) {


        if (TextUtils.isEmpty(url)) {
            return;
        }

        url = url.trim();

        if (!parseWhiteList(url))
            return;

        if (isCheckEvent) {
            checkEventId(url);
        }

        String lowerUrl = url.toLowerCase();
        try {
            if (!lowerUrl.startsWith("javascript:")
                    && !lowerUrl.startsWith("ep://")
                    && !lowerUrl.startsWith("maiche://")) {
                // 去除ispopwebview=1
                url = url.replace("ispopwebview=1", "ispopwebview=0");
                url = url.replace("ispopwebview%3d1", "ispopwebview%3d0");
                url = url.replace("IsPopWebView=1", "IsPopWebView=0");
                url = url.replace("IsPopWebView%3d1", "IsPopWebView%3d0");

                // H5版本号监测
                String h5Version = ConfigUtil.getConfig((Application) context.get().getApplicationContext(),
                        "h5_lastmodified_version", "0", config.getConfigDao(context.get()));
                if (TextUtils.isEmpty(h5Version)) {
                    h5Version = "0";
                }
                if (lowerUrl.indexOf("?") != -1) {
                    if ((lowerUrl.indexOf("&h5_lastmodified_version") == -1)
                            && (lowerUrl.indexOf("?h5_lastmodified_version") == -1)
                            && (lowerUrl.indexOf("alipay.com") == -1)
                            && (lowerUrl.indexOf("alicdn.com") == -1)
                            && (lowerUrl.indexOf("alipayobjects.com") == -1)) {
                        url = url + "&h5_lastmodified_version=" + h5Version;
                    }
                } else {
                    url = url + "?h5_lastmodified_version=" + h5Version;
                }

                // For http(s) URLs a non-empty tracker is added as tracker_u unless the URL
                // already has one; continuing the example with tracker "t" gives
                // "...&h5_lastmodified_version=7&tracker_u=t".
                if (lowerUrl.startsWith("http://")
                        || lowerUrl.startsWith("https://")) {
                    String tracker = TrackerUtils.getTracker();
                    if (!tracker.equals("")) {
                        if (!url.contains("tracker_u")) {
                            if (url.contains("?")) {
                                url += "&tracker_u=";
                                url += tracker;
                            } else {
                                url += "?tracker_u=";
                                url += tracker;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure above, a null config included, keeps the URL as rewritten so far and the
            // load still goes ahead.
            ex.printStackTrace();
        }
        // Offline with cache enabled, the URL loads with LOAD_CACHE_ELSE_NETWORK and no cookie
        // sync or progress bar. Offline with cache disabled nothing loads; the reload view shows,
        // tagged with the URL for its click handler.
        if (!checkNetStateWithoutDialog()) {
            if (isEnableCache) {
                mWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
                reloadView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(url);
                mProgressBar.setVisibility(View.GONE);
                if (lowerUrl.startsWith("http://")
                        || lowerUrl.startsWith("https://")) {
                    lastUrl = url;
                }
            } else {
                mWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_DEFAULT);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setTag(url);
                mWebView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                if (lowerUrl.startsWith("http://")
                        || lowerUrl.startsWith("https://")) {
                    lastUrl = url;
                }
            }
        } else {
            mWebView.getSettings().setCacheMode(
                    WebSettings.LOAD_DEFAULT);
            if (!TextUtils.isEmpty(url)) {
                if (isShowProgressBar) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if (!lowerUrl.startsWith("http://")
                        && !lowerUrl.startsWith("https://")
                        && !lowerUrl.startsWith("javascript:")
                        && !lowerUrl.contains("://"))
                    url = "http://" + url;
                synCookies(context.get(), url, isSyncCookies);
                // 第2个参数：更新页面上一页的referer网址，这样就能继续点击网页。
                if (additionalHttpHeaders == null) {
                    mWebView.loadUrl(url);
                } else {
                    mWebView.loadUrl(url, additionalHttpHeaders);
                }

                if (lowerUrl.startsWith("http://")
                        || lowerUrl.startsWith("https://")) {
                    lastUrl = url;
                }

                // Stored even when null, so refershByJs repeats exactly the headers of the most
                // recent online load.
                lastReferer = additionalHttpHeaders;
            }
        }
    }

    /**
     * 加载字符串
     * 
     * @param content
     */
    public void loadData(String content) {
        // The first call only sets the flag; every later call rebuilds the WebView first, so each
        // content string starts in a fresh WebView. The content loads with a null base URL as
        // UTF-8 HTML.
        if (isLoadedData) {
            reloadWebView();
        } else {
            isLoadedData = true;
        }
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * 加载url没有cookie
     * 
     * @param url
     */
    public void loadUrlWithoutCookie(String url) {
        loadUrlWithoutCookie(url, false);
    }

    public void loadUrlWithoutCookie(String url, boolean isCheckEvent) {
        if (!parseWhiteList(url))
            return;

        if (isCheckEvent)
            checkEventId(url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        String lowerUrl = url.toLowerCase();
        try {
            if (!lowerUrl.startsWith("javascript:")) {
                // H5版本号监测
                String h5Version = ConfigUtil.getConfig((Application) context.get().getApplicationContext(),
                        "h5_lastmodified_version", "0", config.getConfigDao(context.get()));
                if (TextUtils.isEmpty(h5Version)) {
                    h5Version = "0";
                }
                if (lowerUrl.indexOf("?") != -1) {
                    if ((lowerUrl.indexOf("&h5_lastmodified_version") == -1)
                            && (lowerUrl.indexOf("?h5_lastmodified_version") == -1)
                            && (lowerUrl.indexOf("alipay.com") == -1)
                            && (lowerUrl.indexOf("alicdn.com") == -1)
                            && (lowerUrl.indexOf("alipayobjects.com") == -1)) {
                        url = url + "&h5_lastmodified_version=" + h5Version;
                    }
                } else {
                    url = url + "?h5_lastmodified_version=" + h5Version;
                }
            }
            if (lowerUrl.startsWith("http://")
                    || lowerUrl.startsWith("https://")) {
                String tracker = TrackerUtils.getTracker();
                if (!tracker.equals("")) {
                    if (!url.contains("tracker_u")) {
                        if (url.contains("?")) {
                            url += "&tracker_u=";
                            url += tracker;
                        } else {
                            url += "?tracker_u=";
                            url += tracker;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!lowerUrl.startsWith("javascript:")) {
            // Offline with cache enabled: load from cache and return with the progress bar hidden.
            // Offline with cache disabled still falls through to a normal load here, whereas
            // loadUrl shows the reload view in that case.
            if (!checkNetStateWithoutDialog() && isEnableCache) {
                mWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
                reloadView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(url);
                mProgressBar.setVisibility(View.GONE);
                return;
            } else {
                mWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_DEFAULT);
            }
        }
        if (!lowerUrl.startsWith("javascript:")) {
            reloadView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            if (isShowProgressBar) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
        if (mWebView != null)
            mWebView.loadUrl(url);
    }

    public int getWebViewScrollY() {
        return mWebView.getScrollY();
    }

    public int getContentHeight() {
        return mWebView.getContentHeight();
    }

    public float getWebViewScale() {
        return mWebView.getScale();
    }

    /**
     * 检测网络
     * 
     * @return
     */
    protected boolean checkNetState() {
        // Returns true when connected. Offline it shows a one-button alert and returns false, or
        // returns true with no dialog when the context has been cleared.
        boolean netstate = false;
        boolean tnet = NetworkUtil.isNetworkConnected(context.get());
        if (tnet) {
            netstate = true;
        } else {
            if (context.get() == null)
                return true;
            Dialog dialog = new AlertDialog.Builder(context.get())
                    .setTitle("连接失败")
                    .setMessage("连接失败，请检查您的网络设置后重试！")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).create();
            dialog.show();
            netstate = false;
        }
        return netstate;
    }

    /**
     * Same connectivity test without the dialog; loadUrl and loadUrlWithoutCookie use this one.
     */
    protected boolean checkNetStateWithoutDialog() {
        return NetworkUtil.isNetworkConnected(context.get());
    }

    /**
     * 电话跳转
     * 
     * @param url
     */
    protected void postCall(String url) {
        // Opens the dialer prefilled with the tel: URL rather than calling; failures such as no
        // dialer app are printed and ignored.
        try {
            if (context.get() != null) {
                Intent it = new Intent();
                Uri uri = Uri.parse(url);
                it.setAction(Intent.ACTION_DIAL);
                it.setData(uri);
                context.get().startActivity(it);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a cancelable spinner and starts a location request. The listener acts only on fixes
     * LocationTool.isLocationEnable accepts: it sends a JSON object to the page, removes itself,
     * stops the tool and closes the spinner. Fixes it rejects leave everything running.
     */
    protected void getLocation() {
        if (context.get() != null) {
            final Dialog dialog = ProgressDialog.show(context.get(), "", "正在获取您的位置信息...", true, true);
            dialog.show();

            LocationTool.getInstantce(context.get()).addLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (LocationTool.isLocationEnable(location)) {
                        LocationTool.saveLnglat(location);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // resultCode is "-1" when an address string is present, sent with
                            // coordinates and address parts as strings; otherwise only resultCode
                            // "0" is sent.
                            if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
                                LocationTool.saveLnglat(location);

                                jsonObject.put("resultCode", "-1");
                                jsonObject.put("coorType", location.getCoorType());
                                jsonObject.put("Longitude", location.getLongitude() + "");
                                jsonObject.put("Latitude", location.getLatitude() + "");
                                jsonObject.put("Country", location.getCountry());
                                jsonObject.put("Province", location.getProvince());
                                jsonObject.put("City", location.getCity());
                                jsonObject.put("District", location.getDistrict());
                                jsonObject.put("Street", location.getStreet());
                                jsonObject.put("Address", location.getAddrStr());

                            } else {
                                jsonObject.put("resultCode", "0");
                            }

                            Logger.i("EPWebView.getLocation", "@@ location.jsonObject " + " --> " + "jsonObject = "
                                    + jsonObject.toString());
                            // The JSON text is passed as one quoted argument through callJsFunc
                            // and the handler.
                            callJsFunc("setBitAutoLocationInfo", new String[] { jsonObject.toString() });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LocationTool.getInstantce(context.get()).removeLocationListener(this);
                        LocationTool.getInstantce(context.get()).stop();
                        dialog.dismiss();
                    }
                }
            });
            LocationTool.getInstantce(context.get()).getLocation();
        }
    }

    /**
     * 调用页面JS函数
     * 
     * @param functionName
     *            函数名
     * @param params
     *            函数参数，为null只传函数名无参数
     */
    public void callJsFunc(String functionName, String[] params) {
        // Builds a javascript: call with each argument wrapped in single quotes and separated by
        // commas, then queues it on mHandler. Example: ("setDateTime", {"c1", "v"}) gives
        // "javascript:setDateTime('c1','v')"; null params give "javascript:setDateTime()".
        StringBuffer buf = new StringBuffer("javascript:").append(functionName).append("(");
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                buf.append("'").append(params[i]).append("'");
                if (i < params.length - 1) {
                    buf.append(",");
                }
            }
        }
        buf.append(")");

        mHandler.sendMessage(mHandler.obtainMessage(1, buf.toString()));
    }

    /**
     * Builds the same call without the javascript: prefix and hands it to getWebJsValue, so the
     * function's return value comes back through onValueResult with the tag. Example: ("f", {"a"},
     * "t") queues "javascript:window.jsInterface.onValueResult(f('a'),'t');".
     */
    public void callJsFunc(String functionName, String[] params, String tag) {
        StringBuffer buf = new StringBuffer(functionName).append("(");
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                buf.append("'").append(params[i]).append("'");
                if (i < params.length - 1) {
                    buf.append(",");
                }
            }
        }
        buf.append(")");
        getWebJsValue(buf.toString(), tag);
    }

    private String getDomain(String url) {
        String result = url;
        try {
            URL myURL = new URL(url);
            String host = myURL.getHost().toLowerCase();// 获取主机名称
            Pattern p = Pattern.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)");
            Matcher m = p.matcher(host);
            while (m.find()) {
                result = m.group();
            }
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * TimeSpans, UserTokenKey and CheckCode are recomputed on each resetCookies call, ClientVer
     * and MachineCode in init; each is sent as a cookie of the same name.
     */
    private String TimeSpans;
    private String UserTokenKey;
    private String CheckCode;
    private String ClientVer;
    private String MachineCode;

    /**
     * Most recent http(s) URL passed to loadUrl or finished in onPageFinished; used by login when
     * no redirect is given, by refershByJs, and as the failing URL when onPageFinished's scheme
     * matching throws.
     */
    public String lastUrl;

    private Map<String, String> lastReferer;

    private boolean flinged;

    private boolean isLoading;

    /**
     * One LayoutParams object shared by all instances for the full-screen container and the view
     * placed in it.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 重置cookie
     * 
     * @return [0] 拼接后的cookie字符串，[1] 需按域名写入的cookie名称列表（以","分隔）
     */
    private String[] resetCookies(String cookies) {
        // Parses the caller's "k=v; k2=v2" string into a map, then adds the client fields, each
        // also recorded in the comma-delimited name list so synCookies can find it as ",Name,".
        // Keys are trimmed but values keep their spaces; a piece without "=" or starting with it
        // becomes a key with an empty value. Client fields are put later, so they replace caller
        // values of the same name.
        StringBuffer sb = new StringBuffer();
        String domainCookies = ",";

        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtil.strIsNull(cookies)) {
            String[] strings = cookies.split(";");
            for (String string : strings) {
                String key = "", value = "";
                int index = string.indexOf("=");
                if (index != -1 && index != 0) {
                    key = string.substring(0, index).trim();
                    value = string.substring(index + 1);
                } else {
                    key = string.trim();
                }
                map.put(key, value);
            }
        }

        TimeSpans = DateTimeUtil.getTicks();
        UserTokenKey = PreferenceTool.get(config.getKeyInPreference_UserTokenKey());
        String UserTokenValue = PreferenceTool.get(config.getKeyInPreference_UserTokenValue());
        try {
            // CheckCode is the MD5 of the uppercased concatenation ClientVer + UserTokenKey +
            // MachineCode + TimeSpans + UserTokenValue, uppercased again; UserTokenValue itself is
            // not sent as a cookie. TimeSpans changes on every call, so the hash does too. If
            // hashing throws, CheckCode keeps its previous value.
            CheckCode = SecurityUtil.md5((ClientVer + UserTokenKey + MachineCode + TimeSpans + UserTokenValue).toUpperCase()).toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        map.put("ClientVer", ClientVer);
        domainCookies += "ClientVer" + ",";

        map.put("UserTokenKey", UserTokenKey);
        domainCookies += "UserTokenKey" + ",";

        map.put("MachineCode", MachineCode);
        domainCookies += "MachineCode" + ",";

        map.put("TimeSpans", TimeSpans);
        domainCookies += "TimeSpans" + ",";

        map.put("CheckCode", CheckCode);
        domainCookies += "CheckCode" + ",";

        map.put("SDKVersion", String.valueOf(sdkVersion));
        domainCookies += "SDKVersion" + ",";

        map.put("ScreenHeight", String.valueOf(screenHeight));
        domainCookies += "ScreenHeight" + ",";

        map.put("ScreenWidth", String.valueOf(screenWidth));
        domainCookies += "ScreenWidth" + ",";

        String version = AppUtils.getVersionCode(context.get());
        try {
            JSONObject appInfo = new JSONObject();
            // App info JSON with PLATFORM 2, the configured source and AppUtils.getVersionCode,
            // sent as one cookie value.
            appInfo.put("PLATFORM", 2);
            appInfo.put("SOURCE", config.getAppSource());
            appInfo.put("VERSION", version);
            String appInfoString = appInfo.toString();
            map.put("BitautoAppInfo", appInfoString);
            domainCookies += "BitautoAppInfo" + ",";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token, city id and coordinate cookies are written on every call, empty when nothing
        // is stored, so an earlier value in the store is overwritten with an empty one.
        if (!TextUtils.isEmpty(UserTokenKey)) {
            map.put("BitautoAppUserToken", UserTokenKey);
        } else {
            map.put("BitautoAppUserToken", "");
        }
        domainCookies += "BitautoAppUserToken" + ",";

        String cityId = PreferenceTool.get(config.getKeyInPreference_CityId());
        if (!TextUtils.isEmpty(cityId)) {
            map.put("BitautoAppUserCityId", cityId);
            domainCookies += "BitautoAppUserCityId" + ",";
        } else {
            map.put("BitautoAppUserCityId", "");
            domainCookies += "BitautoAppUserCityId" + ",";
        }

        String lnglat = LocationTool.getLngLat();
        Logger.i("EPWebView", "@@ lnglat = " + lnglat);
        if (!TextUtils.isEmpty(lnglat)) {
            map.put("BitautoAppLngLat", lnglat);
            domainCookies += "BitautoAppLngLat" + ",";
        } else {
            map.put("BitautoAppLngLat", "");
            domainCookies += "BitautoAppLngLat" + ",";
        }

        try {
            // The configured user agent is URL-encoded as UTF-8 before use as a cookie value,
            // which turns separators such as ; and = into %-escapes.
            String info = URLEncoder.encode(config.getUserAgent(), "UTF-8");
            map.put("Hmc-Client-Info", info);
            domainCookies += "Hmc-Client-Info" + ",";
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("AllowPayTypeForBitautoApp", "3");
        domainCookies += "AllowPayTypeForBitautoApp" + ",";

        // Joins entries as "k=v;" in HashMap order, which is unspecified, and drops the final
        // semicolon, e.g. "a=1;ClientVer=5". Returns that string and the name list such as
        // ",ClientVer,UserTokenKey,...,".
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) iter.next();
            String key1 = entry.getKey().toString();
            String val = entry.getValue().toString();
            sb.append(key1);
            sb.append("=");
            sb.append(val);
            sb.append(";");
        }
        sb.delete(sb.length() - 1, sb.length());
        return new String[] { sb.toString(), domainCookies };
    }

    /*
     * 同步cookie
     * 
     * @param context
     * 
     * @param url
     * 
     * @param isSetting 标识是否设置cookie
     */
    protected void synCookies(Context context, String url, boolean isSetting) {
        if (context != null) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            if (isSetting) {
                cookieManager.setAcceptCookie(true);
                String domain = getDomain(url);
                // cookies的新增逻辑，该网站特有的cookies跟其它网站的cookies分开
                String[] strs = resetCookies(cookie);
                cookie = strs[0];
                String superCookieNames = strs[1];
                if (cookie != null) {
                    String[] arr = cookie.split(";");
                    for (int i = 0; i < arr.length; i++) {
                        try {
                            // Only the text before the first = is compared, and it is looked up as
                            // ",name," so a name cannot match inside a longer one such as
                            // ClientVer.
                            String[] cNV = arr[i].split("=");
                            String cookieName = "";
                            if (cNV != null && cNV.length > 0) {
                                cookieName = cNV[0];
                            }

                            if (superCookieNames.indexOf("," + cookieName + ",") != -1) {
                                cookieManager.setCookie(url, arr[i] + ";domain=" + domain + ";path=/");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // CookieSyncManager.getInstance() throws unless createInstance ran first, which is
                // why createInstance is called at the top.
                CookieSyncManager.getInstance().sync();
            } else {
                cookie = cookieManager.getCookie(url);
            }
        }
    }

    public void onWebViewPause() {
        mWebView.onPause();
    }

    public void onWebViewResume() {
        mWebView.onResume();
    }

    public void setOnWebViewListener(OnWebViewListener listener, boolean isShowFling) {
        webviewListener = listener;
        this.showfling = isShowFling;
    }

    public boolean isLoadedData() {
        return isLoadedData;
    }

    public void setIsLoadedData(boolean isLoadedData) {
        this.isLoadedData = isLoadedData;
    }

    public void setDateTime(String dateTime, String contrlId) {
        callJsFunc("setDateTime", new String[] { contrlId, dateTime });
    }

    /**
     * 执行页面JS并通过jsInterface.onValueResult回传结果
     */
    private void getWebJsValue(String jsfunctionName, String tag) {
        // Wraps a JS expression so its value returns through window.jsInterface.onValueResult,
        // that is prompt, onJsPrompt and the listener's onValueResult with the same tag. The page
        // must already have window.jsInterface, which addJavascriptInterface injects.
        String jsurl = "javascript:window.jsInterface.onValueResult(" + jsfunctionName + ",'" + tag + "');";
        mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
    }

    public void getCurrentPageRedirectJson(String tag) {
        getWebJsValue(redirectFunc, tag);
    }

    /**
     * 登录：重置cookie后通知监听器
     * 
     * @param url
     *            请求地址
     * @param redirecturl
     *            登录后的跳转地址
     */
    protected void login(String url, String redirecturl) {
        cookie = null;
        synCookies(context.get(), url, true);
        CookieSyncManager.createInstance(context.get());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        if (webviewListener != null) {
            String r = lastUrl;
            try {
                if (TextUtils.isEmpty(redirecturl)) {
                    r = lastUrl;
                } else {
                    r = URLDecoder.decode(redirecturl, "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webviewListener.onLogin(this, r);
        }
    }

    /**
     * Each download URL is opened with an ACTION_VIEW intent; user agent, mimetype and length are
     * not used.
     */
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (context.get() != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.get().startActivity(intent);
            }
        }
    }

    /**
     * Chrome callbacks: file choosers, JS dialogs, the prompt-based bridge, progress, geolocation
     * and full-screen video.
     */
    class WebChromeClientImpl extends WebChromeClient {

        /** 识别浏览器上传文件请求 */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // The openFileChooser overloads are older hooks the platform calls by name. A request
            // is taken only when the context is an Activity and no old-style callback is pending;
            // postUploadFile(null) opens the picker with an empty upload id.
            if (context.get() != null && (context.get() instanceof Activity)
                    && getUploadMessage() == null) {

                setUploadMessage(uploadMsg);
                postUploadFile(null);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Same checks (against the old-style callback); the Uri[] callback is stored and true
            // is returned, meaning the callback will be answered, while false leaves the request
            // to default handling.
            if (context.get() != null && (context.get() instanceof Activity)
                    && getUploadMessage() == null) {

                setUploadMessageV21(filePathCallback);
                postUploadFile(null);
                return true;
            }
            return false;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            try {
                // Shows the message in a dialog; OK and dismissal both answer with cancel(), which
                // releases alert(). If the dialog cannot be built, for example when the context is
                // gone, the result is cancelled at once so the page does not stay blocked.
                Dialog dialog = new AlertDialog.Builder(context.get())
                        .setTitle("提醒")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        result.cancel();
                                    }
                                }).create();
                dialog.show();
            } catch (Exception ex) {
                result.cancel();
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Each title re-injects window.jsInterface; the injected script does nothing when the
            // page already has it.
            addJavascriptInterface();
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            try {
                // confirm() in the page returns true only for the positive button; the negative
                // button, a back-press cancel or a failure to build the dialog make it return
                // false.
                Dialog dialog = new AlertDialog.Builder(context.get())
                        .setTitle("确认对话框")
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        result.confirm();

                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        result.cancel();
                                    }
                                })

                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        result.cancel();
                                    }
                                }).create();
                dialog.show();
            } catch (Exception ex) {
                result.cancel();
            }
            return true;
        }

        /**
         * 通过prompt("epjs:{obj,func,args}")接收页面对jsInterface的调用
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            // Bridge entry point: messages "epjs:" followed by JSON {obj, func, args} are
            // dispatched by func with positional args; other prompts get the default behaviour.
            // Example: epjs:{"obj":"jsInterface","func":"resize","args":[300]} calls
            // onReSize(this, 300).
            Logger.v("EPWebView.onJsPrompt",
                    "@@ url=" + url + ",message=" + message + ",defaultValue=" + defaultValue + ",result=" + result);
            if (!TextUtils.isEmpty(message)
                    && message.startsWith("epjs:")) {
                String jsonStr = message.substring("epjs:".length());
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    @SuppressWarnings("unused")
                    String objName = json.getString("obj");
                    String funcName = json.getString("func");
                    JSONArray args = json.getJSONArray("args");
                    Logger.v("EPWebView.onJsPrompt", "@@ args=" + args);
                    if ("callPay".equals(funcName.trim())) {
                        jsInterface.callPay(args.getString(0));
                    } else if ("onValueResult".equals(funcName.trim())) {
                        jsInterface.onValueResult(args.getString(0), args.getString(1));
                    } else if ("onTitleBarControl".equals(funcName.trim())) {
                        jsInterface.onTitleBarControl(args.getString(0), args.getString(1));
                    } else if ("callShare".equals(funcName.trim())) {
                        jsInterface.callShare(args.getString(0));
                    } else if ("resize".equals(funcName.trim())) {
                        onReSize(EPWebView.this, args.getInt(0));
                    }
                    // Each handled message cancels the prompt, so prompt() returns null to the
                    // page; an unknown func does nothing, and malformed JSON or missing args are
                    // printed and also cancelled.
                    result.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.cancel();
                }
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bridge is injected again and the bar hidden; below 100 the bar is shown
            // when allowed and updated. Focus is requested on every update.
            if (newProgress >= 100) {
                addJavascriptInterface();
                mProgressBar.setVisibility(View.GONE);
            } else {
                if ((mProgressBar.getVisibility() == View.GONE)
                        && isShowProgressBar) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);

            view.requestFocus();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every origin is granted location access without remembering it (retain false), so
            // this runs again for the next request.
            callback.invoke(origin, true, false);

            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        /**
         * 视频加载时显示的占位视图
         */
        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame is shown while video loads.
            FrameLayout frameLayout = new FrameLayout(context.get());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            return frameLayout;
        }

        /**
         * 截获H5的全屏播放
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Full-screen requests from page video go to showCustomView and exits to
            // hideCustomView.
            showCustomView(view, callback);
        }

        /**
         * 隐藏H5的全屏播放
         */
        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    /**
     * 页面加载回调
     */
    class MyWebViewClient extends WebViewClient {

        /**
         * WebView在载入页面资源时，都会抓取资源数据的调用该方法
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // 回调父类
            super.onLoadResource(view, url);
        }

        /**
         * 更新访问历史时重新注入JS接口
         * 
         * @see android.webkit.WebViewClient#doUpdateVisitedHistory(android.webkit.WebView,
         *      java.lang.String, boolean)
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // History updates re-inject the bridge.
            addJavascriptInterface();
            super.doUpdateVisitedHistory(view, url, isReload);

        }

        /**
         * 错误事件
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Ends the request metric with the error code, then swaps the WebView for the reload
            // view tagged with failingUrl; isError keeps onPageFinished from swapping back.
            ApiRequestCollectionManager.endCollect(failingUrl, "", 2, null, errorCode, 0L);
            Logger.i("EPWebView.onReceivedError", "@@ ##onReceivedError failingUrl=" + failingUrl);
            try {
                mWebView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setTag(failingUrl);
                isError = true;
            } catch (Exception e) {
                Logger.e("EPWebView.onReceivedError", e.toString());
            }
        }

        /**
         * 页面开始加载
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Fixed order: images blocked, data: and about:blank pass untouched, bridge injected,
            // the listener may claim the URL (true stops here), login, share id, scheme mapping to
            // an activity, then exactly one of the special-URL branches or the normal-load branch.
            // Only the normal branch calls super and marks loading.
            Logger.i("EPWebView.onPageStarted", "@@ ##onPageStarted url=" + url);

            mWebView.getSettings().setBlockNetworkImage(true);

            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("data:")) {
                super.onPageStarted(view, url, favicon);
                return;
            }
            if (lowerUrl.startsWith("about:blank")) {
                super.onPageStarted(view, url, favicon);
                return;
            }

            addJavascriptInterface();

            if (webviewListener != null) {
                boolean isCancel = webviewListener.onPageStarted(EPWebView.this, url);
                if (isCancel) {
                    return;
                }
            }

            // A login URL runs login() and processing continues with the checks below.
            if (lowerUrl.startsWith(LOGIN_URL.toLowerCase())) { // 登录退出
                Map<String, String> params = URLRequest(url);
                String redirecturl = params.get("redirecturl");
                login(url, redirecturl);
            }

            // A DoShare_URL link with no ShareId gets this view's share id appended as &ShareId=,
            // so the later EventBus callback can be matched; the change stays in this method's
            // copy of the URL.
            if (lowerUrl.startsWith(DoShare_URL) && (!url.contains("?ShareId=") && !url.contains("&ShareId="))) {
                url += "&ShareId=" + getShareId();
            }

            if (isMatchScheme(url)) {
                return;
            }

            if (lowerUrl.startsWith(STARTBUY_URL.toLowerCase())) { // 预约，定金
                if (webviewListener != null) {
                    Map<String, String> paraMap = URLRequest(url);
                    webviewListener.onCityChange(paraMap.get("citycode"), paraMap.get("cityname"));
                }
            } else if (lowerUrl.startsWith(PAY_URL)) { // 购车流程，支付
                // Pay and share URLs ask the page for its data: the queued script calls a page
                // function and passes the result to window.jsInterface, which arrives in callPay
                // or callShare through onJsPrompt.
                String jsurl = "javascript:window.jsInterface.callPay(getPayInfoForBitautoApp());";
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
            } else if (lowerUrl.startsWith(SHARE_URL)) { // 分享
                String jsurl = "javascript:window.jsInterface.callShare(getYiChe_HMC_ShareInfo());";
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
            } else if (lowerUrl.startsWith(CLOSE_URL)) { // 关闭
                if (webviewListener != null) {
                    webviewListener.onClose(EPWebView.this);
                }
            } else if (lowerUrl.startsWith(Getlocation_URL)) {
                // 定位
                getLocation();
            } else if (lowerUrl.startsWith("tel:")) {
                // 电话跳转
                postCall(url);
            } else if (lowerUrl.contains(UPLOADFILE_URL)) {
                postUploadFile(url);
            } else if (isOtherScheme(lowerUrl)) {
                // Any other non-web scheme is sent to the system as ACTION_VIEW in a new task; the
                // original-case URL is used, the lowercase one only for testing.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(intent);
            } else {
                // ep: becomes http: in the local copy passed to the metric and super.
                url = url.replace("ep:", "http:");
                isLoading = true;
                isError = false;
                ApiRequestCollectionManager.startCollect(url, "", 2, null, 0L);
                super.onPageStarted(view, url, favicon);
            }
        }

        /**
         * 页面完成加载
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each load. The stat cookie is captured first, images are unblocked, and
            // data: and about:blank stop there. Otherwise lastUrl and the bridge are refreshed,
            // the listener told, loading cleared and the store's cookies read back, then special
            // URLs are handled as in onPageStarted; a normal page also gets the title-bar script,
            // and the reload view is hidden unless an error was seen.
            Logger.i("EPWebView.onPageFinished", "@@ ##调用了onPageFinished url=" + url);

            // InitStatCookieUrl
            if (InitStatCookieUrl != null && !TextUtils.isEmpty(InitStatCookieUrl)) {
                if (url.toLowerCase().startsWith(InitStatCookieUrl.toLowerCase())) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookie = cookieManager.getCookie(InitStatCookieUrl);
                    Logger.i("EPWebView", "@@ onPageFinished cookie=" + cookie);
                    if (!TextUtils.isEmpty(cookie)) {
                        // Scans pairs from last to first and keeps the first hmc_id with a
                        // non-empty value, so the last such pair wins. Example: "a=1; hmc_id=abc"
                        // yields "abc". A changed id is saved, handed to
                        // InterInterface.setCookieId and posted on EventBus under
                        // OnGet_H5URL_InitStatCookie_EventTag; an unchanged one is only logged.
                        String[] cookies = cookie.split(";");
                        for (int i = cookies.length - 1; i >= 0; i--) {
                            String item = cookies[i];
                            String[] kv = item.split("=");
                            if (kv[0].trim().equalsIgnoreCase("hmc_id")) {
                                if (kv.length > 1) {
                                    String cookieId = kv[1].trim();
                                    if (!TextUtils.isEmpty(cookieId)) {
                                        String oldCookieId = PreferenceTool.get("H5URL_InitStatCookie_Value");
                                        if (!TextUtils.equals(oldCookieId, cookieId)) {
                                            PreferenceTool.put("H5URL_InitStatCookie_Value", cookieId);
                                            PreferenceTool.commit();

                                            InterInterface.setCookieId(cookieId);
                                            EventBus.getDefault().post(cookieId, "OnGet_H5URL_InitStatCookie_EventTag");
                                        }
                                        Logger.i("EPWebView", "@@ onPageFinished commit cookieId=" + cookieId);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            mWebView.getSettings().setBlockNetworkImage(false);

            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("data:")) {
                super.onPageFinished(view, url);
                return;
            }
            if (lowerUrl.startsWith("about:blank")) {
                super.onPageFinished(view, url);
                return;
            }
            if (lowerUrl.startsWith("http://")
                    || lowerUrl.startsWith("https://")) {
                lastUrl = url;
            }

            addJavascriptInterface();

            if (webviewListener != null) {
                webviewListener.onPageFinished(EPWebView.this, url);
            }

            // The read-back that follows (isSetting false) replaces the cookie field with what the
            // page left in the store, so the next write starts from those pairs.
            isLoading = false;
            // 每次加载结束后重新同步一次cookie
            synCookies(context.get(), url, false);

            // Unlike onPageStarted, a login URL returns here, skipping the title-bar script, the
            // view swap and the metric.
            if (lowerUrl.startsWith(LOGIN_URL.toLowerCase())) {// 登录退出
                Map<String, String> params = URLRequest(url);
                String redirecturl = params.get("redirecturl");
                login(url, redirecturl);
                return;
            }

            if (lowerUrl.startsWith(DoShare_URL) && (!url.contains("?ShareId=") && !url.contains("&ShareId="))) {
                url += "&ShareId=" + getShareId();
            }

            try {
                if (isMatchScheme(url)) {
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                onReceivedError(view, 0, "", lastUrl);
                return;
            }
            if (lowerUrl.startsWith("tel:")) {
                // 电话跳转
                postCall(url);
                return;
            }
            if (lowerUrl.startsWith(STARTBUY_URL.toLowerCase())) {// 预约，定金
                if (webviewListener != null) {
                    Map<String, String> paraMap = URLRequest(url);
                    webviewListener.onCityChange(paraMap.get("citycode"), paraMap.get("cityname"));
                }
                return;
            }
            // The share URL's load is stopped after the share script is queued.
            if (lowerUrl.startsWith(SHARE_URL)) { // 分享
                String jsurl = "javascript:window.jsInterface.callShare(getYiChe_HMC_ShareInfo());";
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
                mWebView.stopLoading();
                return;
            }

            if (isOtherScheme(lowerUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(intent);
                return;
            }

            // The script reads the text of the first title element and the content of the named
            // meta tag and passes both to window.jsInterface.onTitleBarControl, reaching
            // JavascriptInterface.onTitleBarControl through the prompt bridge; missing tags give
            // empty strings.
            if (!lowerUrl.startsWith("javascript:")) {
                // 客户自定义按钮加上去 title
                String method1 = "(function(){var es=document.getElementsByTagName(\"title\");"
                        + "for(var i=0;i<es.length;i++){return es[i].innerText;};return '';})";
                // 客户自定义按钮加上去 content
                String method2 = "(function(){var es=document.getElementsByTagName(\"meta\");"
                        + "for(var i=0;i<es.length;i++){"
                        + "if(es[i].name==\"BitautoCustom\"){" + "return es[i].content;" + "}" + "};" + "return '';"
                        + "})";
                String jsurl = "javascript:window.jsInterface.onTitleBarControl(" + method1
                        + "()," + method2 + "());";
                // 自动获取页面后面的标记
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
            }

            super.onPageFinished(view, url);
            if (!isError) {
                reloadView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            // Closes the request metric opened in onPageStarted, with status 200.
            ApiRequestCollectionManager.endCollect(url, "", 2, null, 200, 0L);
        }

        private boolean isMatchScheme(String url) {
            Set<String> pKeys = null;
            String param = "";

            boolean result = false;
            try {
                Uri uri = Uri.parse(url);
                pKeys = StringUtil.getQueryParameterNames(uri);

                Intent intent = new Intent();
                if (pKeys != null) {
                    Iterator<String> it = pKeys.iterator();
                    while (it.hasNext()) {
                        param = it.next();
                        intent.putExtra(param, uri.getQueryParameter(param));
                    }
                }

                String className = SchemeConfig.matchActivity(url);
                if (!TextUtils.isEmpty(className)) {
                    if (context == null) {
                        return false;
                    }
                    intent.setClassName(context.get(), className);// 类名和路径，参数一为当前程序的包名，或当前类名和路径,也可以传递ComponentName对象
                    context.get().startActivity(intent);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;

        }

        private boolean isOtherScheme(String url) {
            try {

                if (url.startsWith("http:") ||
                        url.startsWith("https:") ||
                        url.startsWith("javascript:") ||
                        url.startsWith("ep:") ||
                        url.startsWith("maiche:")) {
                    return false;
                }

                if (SchemeConfig.isCustomScheme(url)) {
                    return false;
                }

                Uri uri = Uri.parse(url);

                String scheme = uri.getScheme();

                if (!TextUtils.isEmpty(scheme)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * 点击链接跳转页面
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true on every path, so the WebView never follows a link itself; each URL is
            // handled here or re-issued through loadUrl with a Referer header. data: and
            // about:blank are therefore not loaded.
            Logger.i("EPWebView.shouldOverrideUrlLoading",
                    "@@ ##调用了shouldOverrideUrlLoading url=" + url);

            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("data:")) {
                super.shouldOverrideUrlLoading(view, url);
                return true;
            }
            if (lowerUrl.startsWith("about:blank")) {
                super.shouldOverrideUrlLoading(view, url);
                return true;
            }
            // c_eventid is reported for each link that gets past the data: and about:blank checks,
            // whether or not it is then loaded.
            checkEventId(url);

            if (!lowerUrl.startsWith("javascript:")) {
                // 客户自定义按钮加上去 title
                String method1 = "(function(){var es=document.getElementsByTagName(\"title\");"
                        + "for(var i=0;i<es.length;i++){return es[i].innerText;};return '';})";
                // 客户自定义按钮加上去 content
                String method2 = "(function(){var es=document.getElementsByTagName(\"meta\");"
                        + "for(var i=0;i<es.length;i++){"
                        + "if(es[i].name==\"BitautoCustom\"){" + "return es[i].content;" + "}" + "};" + "return '';"
                        + "})";
                String jsurl = "javascript:window.jsInterface.onTitleBarControl(" + method1
                        + "()," + method2 + "());";
                // 自动获取页面后面的标记
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
            }

            // These prefix tests use the URL in its original case, while onPageStarted tests the
            // lowercased one.
            if (url.startsWith(PAY_URL)) { // 调用支付
                String jsurl = "javascript:window.jsInterface.callPay(getPayInfoForBitautoApp());";
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
            } else if (url.startsWith(SHARE_URL)) { // 分享
                String jsurl = "javascript:window.jsInterface.callShare(getYiChe_HMC_ShareInfo());";
                mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
            } else if (url.startsWith(CLOSE_URL)) { // 关闭
                if (webviewListener != null) {
                    webviewListener.onClose(EPWebView.this);
                }
            } else if (url.startsWith(Getlocation_URL)) {
                // 定位
                getLocation();
            } else {
                if (lowerUrl.startsWith(DoShare_URL) && (!url.contains("?ShareId=") && !url.contains("&ShareId="))) {
                    url += "&ShareId=" + getShareId();
                }

                if (isMatchScheme(url)) {
                    return true;
                }

                // ep: becomes http: here, but lowerUrl still holds the original, so the branch
                // tests below see the ep: form.
                url = url.replace("ep:", "http:");

                boolean isRef = false;
                boolean pop = false;

                if (lowerUrl.startsWith(LOGIN_URL.toLowerCase())) {
                    Map<String, String> mapt = URLRequest(url);
                    String redirecturl = mapt.get("redirecturl");
                    login(url, redirecturl);
                } else if (lowerUrl.startsWith("tel:")) {
                    // 电话跳转
                    postCall(url);
                } else if (lowerUrl.contains(UPLOADFILE_URL)) {
                    postUploadFile(url);
                } else if (isOtherScheme(lowerUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.get().startActivity(intent);
                } else {
                    String rUrl = url;
                    if (!lowerUrl.startsWith("http://")
                            && !lowerUrl.startsWith("https://")) {
                        rUrl = "http://" + rUrl;
                    }

                    if (lowerUrl.startsWith(STARTBUY_URL.toLowerCase())) {
                        if (webviewListener != null) {
                            Map<String, String> paraMap = URLRequest(url);
                            webviewListener.onCityChange(paraMap.get("citycode"), paraMap.get("cityname"));
                        }
                    } else {
                        Map<String, String> paraMap = URLRequest(url);
                        // URLRequest lowercases keys, so any spelling of refresh or ispopwebview
                        // counts; the value must be exactly "1".
                        if (paraMap.get(CLOSEDISREFPARENT_PARAMNAME) != null
                                && paraMap.get(CLOSEDISREFPARENT_PARAMNAME).equals("1")) {
                            isRef = true;
                        }
                        if (paraMap.get("ispopwebview") != null
                                && paraMap.get("ispopwebview").equals("1")) {
                            pop = true;
                        }

                        // Pop links go to the listener as a new window with the URL-decoded title
                        // and every ispopwebview=1 (any case) turned to =0. Otherwise the
                        // listener's onPage is told, and the link loads here with the current page
                        // as Referer and cookies read rather than written.
                        if (pop && webviewListener != null) {

                            String title = paraMap.get(TITLE_PARAMNAME);
                            try {
                                title = URLDecoder.decode(title, "UTF-8"); // 解码
                            } catch (Exception ex) {

                            }
                            String newUrl = url;
                            // 把弹出页面的标记去掉
                            newUrl = newUrl.replaceAll("(?i)(ispopwebview)=1", "$1=0");
                            webviewListener.popNewWin(newUrl, title, isRef);

                        } else {
                            HashMap<String, String> map = new HashMap<String, String>();
                            String oldUrl = view.getUrl();
                            map.put("Referer", oldUrl);

                            if (webviewListener != null) {
                                webviewListener.onPage(rUrl);
                            }

                            // 第2个参数：更新页面上一页的referer网址，这样就能继续点击网页。
                            loadUrl(rUrl, map, false, false);
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Native targets of the bridge, invoked from onJsPrompt with the prompt's string arguments.
     */
    protected class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void callPay(String ret) {
            if (webviewListener != null) {
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    webviewListener.onPay(jsonObject, EPWebView.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * ret为JSON：Title、Content、IconURL、LinkURL、EventName、EventTagKeys、EventTagValues、CallBackJS
         */
        @android.webkit.JavascriptInterface
        public void callShare(String ret) {

            // Missing fields become empty strings through optString. Each text field is
            // URL-decoded separately, so one bad encoding leaves only that field raw; CallBackJS
            // is passed as given. The bean carries this view's share id, which
            // onEventByDoShareFromH5CallBack later compares.
            mProgressBar.setVisibility(View.GONE);
            OnWebViewListener listener = webviewListener;
            try {
                if (listener != null) {
                    JSONObject json = new JSONObject(ret);
                    String title = json.optString("Title");
                    String content = json.optString("Content");
                    String iconURL = json.optString("IconURL");
                    String linkURL = json.optString("LinkURL");
                    String eventName = json.optString("EventName");
                    String eventTagKeys = json.optString("EventTagKeys");
                    String eventTagValues = json.optString("EventTagValues");
                    String callBackJS = json.optString("CallBackJS");

                    try {
                        iconURL = URLDecoder.decode(iconURL, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        linkURL = URLDecoder.decode(linkURL, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        title = URLDecoder.decode(title, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        content = URLDecoder.decode(content, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        eventName = URLDecoder.decode(eventName, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        eventTagKeys = URLDecoder.decode(eventTagKeys, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        eventTagValues = URLDecoder.decode(eventTagValues, "UTF-8"); // 解码
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    CallShareBean bean = new CallShareBean();
                    bean.title = title;
                    bean.content = content;
                    bean.iconURL = iconURL;
                    bean.linkURL = linkURL;
                    bean.eventName = eventName;
                    bean.eventTagKeys = eventTagKeys;
                    bean.eventTagValues = eventTagValues;
                    bean.callBackJS = callBackJS;
                    bean.shareId = getShareId();
                    webviewListener.onShare(EPWebView.this, bean);
                }
            } catch (Exception ex) {
                Logger.e("JavascriptInterface.callShare", ex.toString());
            }
        }

        @android.webkit.JavascriptInterface
        public void onValueResult(String ret, String tag) {
            if (webviewListener != null) {
                webviewListener.onValueResult(ret, tag);
            }
        }

        /**
         * customInfo格式："Title=...;Url=...;Type=...;ShowShare=..."
         * 
         * @param title
         * @param customInfo
         */
        @android.webkit.JavascriptInterface
        public void onTitleBarControl(String title, String customInfo) {
            if (webviewListener != null) {
                String btnTitle = "";
                String btnUrl = "";
                String btnType = "1";
                String showShare = "0";
                if (!TextUtils.isEmpty(customInfo)) {
                    String[] array1 = customInfo.split(";");
                    Logger.i("EPWebView", "@@ customInfo=" + customInfo);
                    Map<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < array1.length; i++) {
                        String[] array2 = array1[i].split("=");
                        if (array2.length > 1) {
                            map.put(array2[0].trim(), array2[1].trim());
                        } else {
                            map.put(array2[0].trim(), "");
                        }
                    }
                    if (map.containsKey("Title")) {
                        btnTitle = map.get("Title").trim();
                    }
                    if (map.containsKey("Url")) {
                        btnUrl = map.get("Url").trim();
                    }if (map.containsKey("Type")) {
                        btnType = map.get("Type").trim();
                    }if (map.containsKey("ShowShare")) {
                        showShare = map.get("ShowShare").trim();
                    }
                }
                if (title != null) {
                    title = title.trim();
                }
                try {
                    btnUrl = URLDecoder.decode(btnUrl, "UTF-8"); // 解码
                } catch (Exception ex) {

                }
                Logger.i("EPWebView.onTitleBarControl", "@@ 页面标题按钮事件解析 title=" + title + ",btnTitle=" + btnTitle
                        + ",btnUrl=" + btnUrl + ",btnType=" + btnType + ",showShare=" + showShare);
                webviewListener.onTitleBarControl(EPWebView.this, title, btnTitle, btnUrl, parseIntOr(btnType, 1),
                        parseIntOr(showShare, 0));
            }
        }

        /**
         * Non-numeric text such as "x", or an empty string, yields the default.
         */
        private int parseIntOr(String value, int defaultValue) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    /**
     * 是否正在加载
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 获取错误HTML函数
     * 
     * @param url
     *            请求地址
     * @return
     */
    @SuppressWarnings("unused")
    private String getErrorHTML(String url) {
        // Builds a page whose Refresh() script navigates to url, inserted inside single quotes as
        // given.
        StringBuffer sb = new StringBuffer();
        sb.append("<html><head><script language='javascript'>\r\n");
        sb.append("function Refresh()\r\n");
        sb.append("{ window.location.href='");
        sb.append(url);
        sb.append("' }");
        sb.append("</script></head><body></body></html>");
        return sb.toString();
    }

    /**
     * 文件上传
     *
     * @param url
     *            请求地址
     */
    private void postUploadFile(String url) {
        // Records the upload id from the URL's id parameter, empty when absent or when no URL is
        // given, then opens SelectPictureActivity for a result with RequestCode_UploadFile.
        // Example: an upload URL ending in ?id=9 records "9". The context is cast to Activity.
        if (!TextUtils.isEmpty(url)) {
            String id = Uri.parse(url).getQueryParameter("id");
            uploadFileId = id == null ? "" : id;
        } else {
            uploadFileId = "";
        }

        if (context.get() != null) {

            Intent intent = new Intent(context.get(), SelectPictureActivity.class);//启动图片选择器
            ((Activity) context.get()).startActivityForResult(intent, RequestCode_UploadFile);
        }
    }

    /**
     * 取出URL中?后面的参数部分
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String s = strURL.trim();
        String[] arrSplit = s.split("[?]");
        if (s.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
            strAllParam = arrSplit[1];
        }
        return strAllParam;
    }

    /**
     * 解析URL中的参数为键值对
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam != null) {
            String[] arrSplit = strUrlParam.split("[&]");
            for (String s : arrSplit) {
                String[] arrSplitEqual = s.split("[=]");
                if (arrSplitEqual.length > 1) {
                    mapRequest.put(arrSplitEqual[0].toLowerCase(), arrSplitEqual[1]);
                } else if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0].toLowerCase(), "");
                }
            }
        }
        return mapRequest;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageV21() {
        return uploadMessageV21;
    }

    public void setUploadMessageV21(ValueCallback<Uri[]> uploadMessageV21) {
        this.uploadMessageV21 = uploadMessageV21;
    }

    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 向页面注入window.jsInterface，通过prompt回调到onJsPrompt
     */
    public void addJavascriptInterface() {
        // Injects window.jsInterface unless the page already has one. Each of its five methods
        // calls prompt with "epjs:" and a JSON object {obj, func, args}, which onJsPrompt decodes.
        // It is called at page start, on title, on history update, at progress 100 and at page
        // finish, because each new document starts without the object.
        StringBuilder url = new StringBuilder("javascript:(function JsAddJavascriptInterface_(){");
        url.append("if (typeof(window.jsInterface)!='undefined') {").append(
                "} else {");
        url.append("\twindow.jsInterface = {").append(
                "\t\tcallPay:function(ret) {").append(
                "\t\t\treturn prompt('epjs:'+ JSON.stringify({obj:'"
                        + jsInterfaceName
                        + "',func:'callPay',args:[ret]}));").append("\t\t},")
                .append("\t\tcallShare:function(ret) {").append(
                        "\t\t\treturn prompt('epjs:'+ JSON.stringify({obj:'"
                                + jsInterfaceName
                                + "',func:'callShare',args:[ret]}));")
                .append("\t\t},")
                .append("\t\tonValueResult:function(ret,tag) {").append(
                        "\t\t\tprompt('epjs:'+JSON.stringify({obj:'"
                                + jsInterfaceName
                                + "',func:'onValueResult',args:[ret,tag]}));")
                .append("\t\t},").append("\t\tresize:function(ret) {").append(
                        "\t\t\tprompt('epjs:'+JSON.stringify({obj:'"
                                + jsInterfaceName
                                + "',func:'resize',args:[ret]}));")
                .append("\t\t},")
                .append("\t\tonTitleBarControl:function(title,customInfo) {")
                .append("\t\t\tprompt('epjs:'+JSON.stringify({obj:'"
                        + jsInterfaceName
                        + "',func:'onTitleBarControl',args:[title,customInfo]}));")
                .append("\t\t}").append("\t};").append("}").append("}")
                .append(")()");

        mHandler.sendMessage(mHandler.obtainMessage(1, url.toString()));
    }

    /**
     * 获取是否允许缓存
     * 
     * @return true为允许，否则不允许
     */
    public boolean isEnableCache() {
        return isEnableCache;
    }

    /**
     * 设置是否运行缓存
     * 
     * @param isEnableCache
     *            是否运行缓存，true为允许，否则不允许
     */
    public void setEnableCache(boolean isEnableCache) {
        this.isEnableCache = isEnableCache;
    }

    /**
     * Empty hook reached when the page calls jsInterface.resize(n), with n read as an int;
     * subclasses override it.
     */
    protected void onReSize(EPWebView webView, int height) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Teardown order: window-manager hook cleared, EventBus unregistered, queued javascript:
        // messages dropped so none reach a destroyed WebView, then bridge names and clients
        // removed, the WebView detached, destroyed and set to null. onAttachedToWindow rebuilds it
        // when the view comes back.
        super.onDetachedFromWindow();

        setConfigCallback(null);

        EventBus.getDefault().unregister(this);

        Logger.i("EPWebview", "@@ onDetachedFromWindow this=" + this);

        mHandler.removeCallbacksAndMessages(null);

        try {
            if (mWebView != null) {

                try {
                    mWebView.removeJavascriptInterface(jsInterfaceName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        mWebView.removeJavascriptInterface("accessibility");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Build.VERSION.SDK_INT >= 11) {
                        mWebView.removeJavascriptInterface("accessibilityTraversal");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mWebView.setDownloadListener(null);
                mWebView.setWebViewClient(null);
                mWebView.setWebChromeClient(null);
                mWebView.setOnLongClickListener(null);
                ((ViewGroup) view).removeView(mWebView);
                mWebView.removeAllViews();
                try {
                    mWebView.freeMemory();
                } catch (Exception e) {
                }
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Logger.i("EPWebview", "@@ onAttachedToWindow this=" + this);

        // A WebView destroyed by an earlier detach is rebuilt without its page; on the first
        // attach the constructor's WebView is kept. Registering on EventBus lets
        // onEventByDoShareFromH5CallBack receive share results.
        if (mWebView == null) {
            reloadWebView();
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Reports the c_eventid query value to the listener when present; URLs that cannot be queried,
     * such as tel:, throw inside the try and are ignored.
     */
    private void checkEventId(String url) {
        try {
            Uri uri = Uri.parse(url);
            String eventId = uri.getQueryParameter("c_eventid");
            if (!TextUtils.isEmpty(eventId) && webviewListener != null) {
                webviewListener.onEvent(this, eventId);
            }
        } catch (Exception ep) {
            ep.printStackTrace();
        }
    }

    /**
     * Walks WebView.mWebViewCore.mBrowserFrame.sConfigCallback by reflection and sets its
     * mWindowManager; where these fields do not exist the exception is swallowed and nothing
     * changes.
     */
    @SuppressWarnings("rawtypes")
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null != configCallback) {
                field = field.getType().getDeclaredField("mWindowManager");
                field.setAccessible(true);
                field.set(configCallback, windowManager);
            }
        } catch (Exception e) {
        }
    }

    /**
     * One full-screen view at a time: a second request is refused by telling its callback it is
     * hidden. Otherwise the activity is forced to sensor landscape, the page's view is wrapped in
     * an AudioFullscreenView added over the whole decor view, the fullscreen flag is set and the
     * callback kept for hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        if (mActivity != null) {
            mActivity.getWindow().getDecorView();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // 使当前Activity全屏
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

        audioFullscreenView = new AudioFullscreenView(context.get());
        audioFullscreenView.addView(view, COVER_SCREEN_PARAMS);

        decor.addView(audioFullscreenView, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * 全屏显示--用于播放视频
     *
     * @param visible
     */
    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask changes only that bit: visible passes 0 and
        // clears it, hidden passes the flag and sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mActivity.getWindow().setFlags(flag,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverses showCustomView: sensor portrait, fullscreen flag cleared, the page told through the
     * stored callback, the wrapper removed from the decor view and the fields reset. Nothing
     * happens when no custom view is shown.
     */
    public void hideCustomView() {
        if (customView != null) {

            if (mActivity != null) {
                mActivity.getWindow().getDecorView();
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            setStatusBarVisibility(true);
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

            customViewCallback.onCustomViewHidden();
            decor.removeView(audioFullscreenView);
            audioFullscreenView = null;
            customView = null;
            mWebView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Created on first use by getShareId and never reset, so every share from this view carries
     * the same id.
     */
    private String tempShareId;

    public synchronized String getShareId() {
        if (TextUtils.isEmpty(tempShareId)) {
            tempShareId = StringUtil.getNewGuid();
        }
        return tempShareId;
    }

    /**
     * EventBus delivers each result with this tag to every registered view; only the view whose
     * share id matches acts, calling the bean's callBackJS with success, event name, tag keys and
     * tag values as four quoted arguments. Results without a share id, callback name or success
     * value are ignored.
     */
    @Subscriber(tag = "OnDoShareFromH5CallBack_Event")
    public void onEventByDoShareFromH5CallBack(DoShareFromH5CallBackParamBean bean) {
        if (!TextUtils.isEmpty(bean.shareId)) {
            if (getShareId().equals(bean.shareId)) {
                Logger.i("EPWebView", "@@ onEventByDoShareFromH5CallBack callBackJS=" + bean.callBackJS + ", sucess=" + bean.sucess + ", eventName="
                        + bean.eventName + ", eventTagKeys=" + bean.eventTagKeys + ", eventTagValues=" + bean.eventTagValues
                        + ", shareId=" + bean.shareId);
                if (!TextUtils.isEmpty(bean.callBackJS) && !TextUtils.isEmpty(bean.sucess)) {
                    callJsFunc(bean.callBackJS, new String[] { bean.sucess, bean.eventName, bean.eventTagKeys, bean.eventTagValues });
                }
            }
        }
    }

}
