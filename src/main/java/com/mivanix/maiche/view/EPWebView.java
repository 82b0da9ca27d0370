/*
 * Wraps an Android WebView in a layout that also holds a reload panel and a progress bar, and
 * routes page navigation, cookies and JavaScript calls through the host. Every load goes through
 * loadUrl or loadUrlWithoutCookie, which first check the network and otherwise swap the WebView
 * for the reload panel. MyWebViewClient intercepts each navigation and turns special URLs into
 * callbacks on the OnWebViewListener. Page script reaches native code through the
 * JavascriptInterface. The shared cookie string is read back after each page finishes and merged
 * with client identity fields before the next load, so page-set cookies carry into later requests.
 */
package com.mivanix.maiche.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.SelectPictureActivity;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.utils.Tool;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EPWebView extends LinearLayout {
	private WebView mWebView;// 实例化WebView对象
	private boolean flinged;
	private Context context;
	private String cookie;
	/**
	 * Request code passed to startActivityForResult when the picture picker opens, so the host's
	 * result handler can match it.
	 */
	public static final int RequestCode_UploadFile = 0x78;// 上传请求码
	private JavascriptInterface jsInterface;
	private int screenWidth, screenHeight;
	private String ClientVer;
	private String UserTokenKey;
	private String MachineCode;
	private String TimeSpans;
	private String CheckCode;
	private int sdkVersion;
	private boolean isLoading;
	private OnWebViewListener webviewListener;
	private boolean showfling;
	/**
	 * Name under which the JavascriptInterface is exposed to page script, as window.jsInterface.
	 */
	private String jsInterfaceName = "jsInterface";
	private String redirectFunc = "GetRedirectJson()";// 获取页面执行重定向回传json数据的函数名称
	private static final String LOGIN_URL = "http://api.shop-host.example/longin";
	private static final String STARTBUY_URL = "http://api.shop-host.example/startbuy";
	private static final String UPLOADFILE_URL = "api.shop-host.example/startuploadfile";
	/**
	 * title 参数名
	 */
	private final String TITLE_PARAMNAME = "title";
	/**
	 * 关闭页面是否刷新父元素-参数名
	 */
	private final String CLOSEDISREFPARENT_PARAMNAME = "refresh";
	/**
	 * Refresh主动触发的JS函数
	 */
	private final String REF_JSFUNCTIONAME = "Loaded";

	/**
	 * Scale written into the WebView's internal default-scale field by setDefaultScale.
	 */
	private float zoomValue = 0.5f;// 当前页面放大倍数
	/**
	 * Object that owns the defaultScale field, cached so later setDefaultScale calls skip the
	 * reflective lookup.
	 */
	private Object zoomObj;
	private Field defaultScale;
	private boolean isInit = false;
	/**
	 * Bound to the looper of the thread that builds the view; callJsFunc and getWebJsValue queue
	 * their javascript: URLs here as message 1, so the load runs on that thread instead of the
	 * caller's.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String url = (String) msg.obj;
				loadUrlWithoutCookie(url);
			}
		}
	};
	private View reloadView;
	private ProgressBar mProgressBar;
	/**
	 * Pending file-chooser callback; while it is non-null, further chooser requests are ignored.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * The id query parameter of the upload URL that opened the picker, or empty when the picker
	 * came from the page's file chooser.
	 */
	private String uploadFileId;
	private int progressBarY;
	private int progressBarX;

	public EPWebView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EPWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Inflates the layout, keeps its three children and starts with only the WebView visible. The
	 * version, token key and machine code are read once here, so later preference changes do not
	 * reach this instance's cookies.
	 */
	protected void init() {
		View v = LayoutInflater.from(context).inflate(
				R.layout.view_epwebview, null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mWebView = (WebView) v.findViewById(R.id.webView);
		reloadView = v.findViewById(R.id.layout_reLoad);
		mProgressBar = (ProgressBar) v.findViewById(R.id.pbTitle);
		mProgressBar.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.setWebChromeClient(new WebChromeClientImpl());

		jsInterface = new JavascriptInterface();
		mWebView.addJavascriptInterface(jsInterface, jsInterfaceName);

		isLoading = false;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(false);
		ClientVer = Tool.getVersionCode();
		UserTokenKey = PreferenceTool.get("TokenKey");
		MachineCode = Tool.getPhoneImei();
		sdkVersion = Build.VERSION.SDK_INT;
		this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		this.setVerticalScrollBarEnabled(false); // 取消垂直滚动条
		this.setHorizontalScrollBarEnabled(false);// 取消水平滚动条
		// The reload panel's tag holds the URL that failed or was refused offline, so a tap
		// retries that same URL through loadUrl.
		reloadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				loadUrl(url);
			}
		});
	}

	/**
	 * 取得APP版本号
	 * 
	 * @param context
	 * @return
	 */
	private String getVersionName(Context context) {
		// Falls back to "1.0" when the package manager cannot find this package.
		String verCode = "1.0";
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 手势操作相关类
	 */
	GestureDetector.SimpleOnGestureListener sogl = new GestureDetector.SimpleOnGestureListener() {
		/**
		 * 手势开始
		 */
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * 手势按下且移动时触发(可以计算移动的距离等)
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean handled = false;
			if (e1.getRawX() - e2.getRawX() > screenWidth / 2) {
				// 左移
				if (webviewListener != null)
					webviewListener.onLeftFling();
				flinged = true;
			} else if (e2.getRawX() - e1.getRawX() > screenWidth / 2) {
				// 右移
				if (webviewListener != null)
					webviewListener.onRightFling();
				flinged = true;
			} else {
				// Short swipes report handled and set no flinged flag; long ones return false
				// after notifying the listener.
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Builds, for example, "javascript:window.jsInterface.onValueResult(GetRedirectJson(),'t1');",
	 * so the page function's result comes back through JavascriptInterface.onValueResult along
	 * with the caller's tag.
	 */
	private void getWebJsValue(String jsfunctionName, String tag) {
		String jsurl = "javascript:window." + jsInterfaceName
				+ ".onValueResult(" + jsfunctionName + ",'" + tag + "');";
		mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置cookie值
	 * 
	 * @param cookies
	 */
	public void setCookies(String url, String cookies) {
		cookie = cookies;
		synCookies(context, url, true);
	}

	/**
	 * 清空cookie保存值
	 */
	public void clearCookies() {
		cookie = null;
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Tries three internal WebView layouts in turn: mProvider then mZoomManager then
	 * mDefaultScale, then mZoomManager directly on WebView, then mDefaultScale on WebView. Only
	 * the first path sets isInit, so after either fallback succeeds the lookup runs again on each
	 * call.
	 */
	protected void setDefaultScale() {
		if (!isInit) {
			try {
				Field mProviderField = WebView.class
						.getDeclaredField("mProvider");
				mProviderField.setAccessible(true);
				Object webviewclassic = mProviderField.get(mWebView);
				Field zoomManager = webviewclassic.getClass().getDeclaredField(
						"mZoomManager");
				zoomManager.setAccessible(true);
				zoomObj = zoomManager.get(webviewclassic);
				defaultScale = zoomManager.getType().getDeclaredField(
						"mDefaultScale");
				defaultScale.setAccessible(true);
				defaultScale.getFloat(zoomObj);
				defaultScale.setFloat(zoomObj, zoomValue);
				isInit = true;
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (NoSuchFieldException e1) {
				Logger.v("EPWebView.setDefaultScale", "当前版本的WebView中没有mProvider属性!");
				try {
					Field zoomManager = WebView.class
							.getDeclaredField("mZoomManager");
					zoomManager.setAccessible(true);
					zoomObj = zoomManager.get(mWebView);
					defaultScale = zoomManager.getType().getDeclaredField(
							"mDefaultScale");
					defaultScale.setAccessible(true);
					defaultScale.getFloat(zoomObj);
					defaultScale.setFloat(zoomObj, zoomValue);
				}catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (IllegalArgumentException e3) {
					e1.printStackTrace();
				} catch (IllegalAccessException e4) {
					e1.printStackTrace();
				} catch (NoSuchFieldException e5) {
					Logger.v("EPWebView.setDefaultScale", "当前版本的WebView中没有mZoomManager属性!");
					try{
						defaultScale = WebView.class
								.getDeclaredField("mDefaultScale");
						zoomObj = mWebView;
						defaultScale.setAccessible(true);
						defaultScale.setFloat(zoomObj, zoomValue);
					}catch(Exception e6)
					{
						e6.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (defaultScale != null && zoomObj != null) {
				try {
					defaultScale.setFloat(zoomObj, zoomValue);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清除操作
	 * 
	 * @param objectid
	 */
	public void removeObject(String objectid) {
		callJsFunc("RemoveObject", new String[] { objectid });
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		callJsFunc(REF_JSFUNCTIONAME, null);
	}

	/**
	 * 加载网页
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		// checkNetState already shows its own dialog when offline; the listener is told as well,
		// and the URL is kept on the reload panel for a retry.
		if (!checkNetState()) {
			if (webviewListener != null) {
				webviewListener.onNetworkError();
			}
			reloadView.setTag(url);
			reloadView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
		} else {
			// An empty URL is ignored while online.
			if (!TextUtils.isEmpty(url)) {
				reloadView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);

				if (!url.toLowerCase().startsWith("http://")
						&& !url.toLowerCase().startsWith("https://")) {
					url = "http://" + url;
				}

				// Cookies are written before the load so the first request already carries them.
				synCookies(context, url, true);
				mWebView.loadUrl(url);
			}
		}
	}

	/**
	 * 加载网页，不设置Cookie
	 * 
	 * @param url
	 */
	public void loadUrlWithoutCookie(String url) {
		if (!checkNetState()) {
			reloadView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);

			reloadView.setTag(url);
		} else {
			if (!TextUtils.isEmpty(url)) {
				// javascript: URLs run inside the current page, so the visible views are left as
				// they are and the progress bar is not shown.
				if (!url.toLowerCase().startsWith("javascript:")) {
					reloadView.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mWebView.loadUrl(url);
			}
		}
	}

	/**
	 * 检查当前网络连接状态
	 * 
	 * @return
	 */
	protected boolean checkNetState() {
		// Every offline call shows a fresh dialog; the OK button only dismisses it.
		boolean checkState = true;
		if (!Tool.isNetworkConnected(context)) {
			Dialog alertDialog = new AlertDialog.Builder(context)
					.setTitle("连接失败")
					.setMessage("连接失败，请检查您的网络设置后重试！")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			alertDialog.show();
			checkState = false;
		}
		return checkState;
	}

	/**
	 * 拨打电话
	 * 
	 * @param url
	 */
	protected void postCall(String url) {
		// ACTION_DIAL only opens the dialer with the number filled in; any failure to start it,
		// such as no dialer app, is swallowed.
		try {
			Intent it = new Intent();
			Uri uri = Uri.parse(url);
			it.setAction(Intent.ACTION_DIAL);
			it.setData(uri);
			context.startActivity(it);
		} catch (Exception ex) {

		}
	}

	/**
	 * 调用网页JS函数
	 * 
	 * @param functionName
	 *            函数名称
	 * @param params
	 *            参数值
	 */
	public void callJsFunc(String functionName, String[] params) {
		// Each parameter is wrapped in single quotes: functionName "f" with {"a","b"} gives
		// "javascript:f('a','b')", and null params give "javascript:f()". The string is loaded
		// through mHandler and loadUrlWithoutCookie.
		StringBuffer buf = new StringBuffer("javascript:");
		buf.append(functionName).append("(");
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
	 * 整理cookies
	 * 
	 * @param cookies
	 * @return
	 */
	private String resetCookies(String cookies) {
		// Splits on ";" into a map, so later duplicates of a key win; "a=1; b" gives a to "1" and
		// b to "" after trimming, and a part starting with "=" is kept whole as a key with an
		// empty value.
		StringBuffer sb = new StringBuffer();
		HashMap<String, String> map = new HashMap<String, String>();
		if (!Tool.strIsNull(cookies)) {
			String[] strings = cookies.split(";");
			for (String string : strings) {
				int index = string.indexOf("=");
				String key, value;
				if (index == -1 || index == 0) {
					key = string.trim();
					value = "";
				} else {
					key = string.substring(0, index).trim();
					value = string.substring(index + 1);
				}
				map.put(key, value);
			}
		}
		// A new timestamp and the current token value go into every call; CheckCode is the
		// uppercased MD5 of the uppercased concatenation of version, token key, machine code,
		// timestamp and token value. If hashing throws, CheckCode keeps its earlier value.
		TimeSpans = Tool.getTicks();
		String tokenValue = PreferenceTool.get("TokenValue");
		try {
			CheckCode = Tool.md5(
					(ClientVer + UserTokenKey + MachineCode + TimeSpans + tokenValue)
							.toUpperCase()).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		// These client fields overwrite any cookie of the same name taken from the input string.
		map.put("ClientVer", ClientVer);
		map.put("UserTokenKey", UserTokenKey);
		map.put("MachineCode", MachineCode);
		map.put("TimeSpans", TimeSpans);
		map.put("CheckCode", CheckCode);
		map.put("SDKVersion", String.valueOf(sdkVersion));
		map.put("ScreenHeight", String.valueOf(screenHeight));
		map.put("ScreenWidth", String.valueOf(screenWidth));

		// HashMap iteration has no fixed order, so the order of pairs in the result can differ
		// between calls.
		Iterator<?> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			sb.append(key);
			sb.append("=");
			sb.append(val);
			sb.append(";");
		}
		// Removes the trailing ";"; the map always holds at least the eight client fields, so the
		// buffer is never empty here.
		sb.delete(sb.length() - 1, sb.length());
		return sb.toString();
	}

	/**
	 * 同步cookie
	 * 
	 * @param context
	 * @param url
	 * @param isSetting
	 */
	protected void synCookies(Context context, String url, boolean isSetting) {
		// With isSetting true, the stored string is rebuilt through resetCookies and written one
		// "key=value" pair per setCookie call, then flushed with sync. With isSetting false, the
		// manager's cookie string for the URL replaces the stored one, which is how page-set
		// cookies reach the next write.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		if (isSetting) {
			cookieManager.setAcceptCookie(true);
			cookie = resetCookies(cookie);
			if (cookie != null) {
				String[] arr = cookie.split(";");
				for (int i = 0; i < arr.length; i++) {
					try{
						cookieManager.setCookie(url, arr[i]);
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			CookieSyncManager.getInstance().sync();
		} else {
			String tempc = cookieManager.getCookie(url);
			cookie = tempc;
		}
	}

	/**
	 * 设置webView操作监听
	 * 
	 * @param listener
	 */
	public void setOnWebViewListener(OnWebViewListener listener,
			boolean isShowFling) {
		webviewListener = listener;
		showfling = isShowFling;
	}

	/**
	 * 设置页面日期时间控件控件
	 */
	public void setDateTime(String dateTime, String contrlId) {
		callJsFunc("setDateTime", new String[] { contrlId, dateTime });
	}

	/**
	 * 取得当前页面重定向JSON数据
	 */
	public void getCurrentPageRedirectJson(String tag) {
		// Asks the page to run GetRedirectJson(); the answer arrives asynchronously in the
		// listener's onValueResult with the same tag.
		getWebJsValue(redirectFunc, tag);
	}

	/**
	 * 登录操作
	 * 
	 * @param url
	 */
	protected void login(String url) {
		cookie = null;
		synCookies(context, url, true);
		// 清除cookie
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		// 回调
		if (webviewListener != null) {
			webviewListener.onLogin();
		}
	}

	/**
	 * 升级操作
	 */
	public void upgrade() {
		if (webviewListener != null) {
			webviewListener.onUpgrade();
		}
	}

	/**
	 * 错误提示
	 * 
	 * @param error
	 */
	public void showError(String error) {
		if (webviewListener != null) {
			webviewListener.showError(error);
		}
	}

	/**
	 * 开启消息推送
	 */
	public void push() {
		if (webviewListener != null) {
			webviewListener.onPush();
		}
	}

	/**
	 * 意见反馈
	 */
	public void feekback() {
		if (webviewListener != null) {
			webviewListener.onFeekback();
		}
	}

	/**
	 * 关于
	 */
	public void about() {
		if (webviewListener != null) {
			webviewListener.onAbout();
		}
	}

	/**
	 * 登录成功
	 */
	private void loginSucess() {
		if (webviewListener != null) {
			webviewListener.loginSucess();
		}
	}

	/**
	 * 判断是否处于请求状态
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 取得网络异常界面
	 * 
	 * @return
	 */
	private String getErrorHTML(String url) {
		// Builds a page whose Refresh() script sends the browser back to the given URL, inserted
		// as is between single quotes.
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
	 * 打开选择照片的页面
	 */
	private void postUploadFile(String url) {
		// The id is read from the URL's query string; a missing id or a null URL both give an
		// empty string.
		if (!TextUtils.isEmpty(url)) {
			String id = Uri.parse(url).getQueryParameter("id");
			uploadFileId = id == null ? "" : id;
		} else {
			uploadFileId = "";
		}
		// Assumes the context is an Activity; any other context makes this cast throw
		// ClassCastException.
		Intent intent = new Intent(context, SelectPictureActivity.class);
		((Activity) context).startActivityForResult(intent,
				RequestCode_UploadFile);
	}

	/**
	 * 取得URL后面的参数部分
	 * 
	 * @param strURL
	 * @return
	 */
	private static String TruncateUrlPage(String strURL) {
		// Returns the text between the first "?" and any second "?", or null when there is no "?"
		// or the trimmed URL has at most one character.
		String strAllParam = null;
		String[] arrSplit = null;
		String s = strURL.trim();
		arrSplit = s.split("[?]");
		if (s.length() > 1) {
			if ((arrSplit.length > 1)) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}
		return strAllParam;
	}

	/**
	 * 取得url参数值
	 * 
	 * @param URL
	 * @return
	 */
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		String[] arrSplit = null;
		String strUrlParam = TruncateUrlPage(URL);
		if (strUrlParam == null) {
			return mapRequest;
		}
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");
			if (arrSplitEqual.length > 1) {
				mapRequest.put(arrSplitEqual[0].toLowerCase(), arrSplitEqual[1]);
			} else {
				if (!arrSplitEqual[0].isEmpty()) {
					mapRequest.put(arrSplitEqual[0].toLowerCase(), "");
				}
			}
		}
		return mapRequest;
	}

	/** 自定义WebViewClient */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every "ep:" in the URL becomes "http:" before matching, and this method always
			// returns true, so the WebView never navigates by itself; each branch below decides
			// what happens.
			String s = url.replace("ep:", "http:");
			if (s.equalsIgnoreCase(LOGIN_URL)) {
				login(s);
			} else if (s.toLowerCase().startsWith("tel:")) {
				postCall(s);
			} else if (s.contains(UPLOADFILE_URL)) {
				postUploadFile(s);
			}else {
				// rUrl gets an http scheme only for loading; the city and popup checks below use
				// the unprefixed s.
				String rUrl = s;
				if (!rUrl.toLowerCase().startsWith("http://")
						&& !rUrl.toLowerCase().startsWith("https://")) {
					rUrl = "http://" + rUrl;
				}
				// The city change is read from citycode and cityname, the lowercased query keys; a
				// missing key arrives as null.
				if (s.toLowerCase()
						.startsWith(STARTBUY_URL.toLowerCase())) {
					if (webviewListener != null) {
						Map<String, String> paraMap = URLRequest(s);
						webviewListener.onCityChange(paraMap.get("citycode"),
								paraMap.get("cityname"));
					}
				} else {
	
					Map<String, String> paraMap = URLRequest(s);

					boolean isRef = false;
					if (paraMap.get("refresh") != null) {
						if (paraMap.get("refresh").equals("1")) {
							isRef = true;
						}
					}

					// A popup needs ispopwebview=1 and a listener; refresh=1 tells the listener to
					// refresh this page when the popup closes, going by its parameter name.
					if (paraMap.get("ispopwebview") != null
							&& paraMap.get("ispopwebview").equals("1")
							&& webviewListener != null) {
						String title = paraMap.get("title");
						try {
							// The title is URL-decoded as UTF-8; if decoding fails, including when
							// there is no title, the raw value, possibly null, is passed on.
							title = URLDecoder.decode(title, "UTF-8");
						} catch (Exception ex) {

						}

						webviewListener.popNewWin(s, title, isRef);
					} else {
						view.loadUrl(rUrl);
					}
				}
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Loading ends here even for special URLs, and the page's current cookies are read
			// back into the stored string.
			isLoading = false;
			synCookies(context, url, false);// 同步cookie

			if (url.toLowerCase().startsWith(
					LOGIN_URL.toLowerCase())) {
				login(url);
			} else if (url.toLowerCase().startsWith("tel:")) {
				postCall(url);
			} else if (url
					.toLowerCase()
					.startsWith(
							STARTBUY_URL
									.toLowerCase())) {
				if (webviewListener != null) {
					Map<String, String> paraMap = URLRequest(url);
					webviewListener.onCityChange(paraMap.get("citycode"),
							paraMap.get("cityname"));
				}
			} else {
				super.onPageFinished(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// An exact login URL still goes on to the checks below; only a start-buy URL skips
			// setting isLoading.
			if (url.equalsIgnoreCase(LOGIN_URL)) {
				login(url);
			}
			if (url.toLowerCase().startsWith(
					STARTBUY_URL.toLowerCase())) {
				if (webviewListener != null) {
					Map<String, String> paraMap = URLRequest(url);
					webviewListener.onCityChange(paraMap.get("citycode"),
							paraMap.get("cityname"));
				}
			} else {
				isLoading = true;
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error hides the WebView and shows the reload panel tagged with the failing
			// URL, so one tap retries it.
			try {
				mWebView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				reloadView.setVisibility(View.VISIBLE);
				reloadView.setTag(failingUrl);
				if (webviewListener != null) {
					webviewListener.onNetworkError();
				}
			} catch (Exception ex) {
			}
		}
	}

	/** 自定义WebChromeClient */
	class WebChromeClientImpl extends WebChromeClient {
		/*
		 * 网页选择上传文件时打开选择照片的页面
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// These overloads are not overrides; the platform's WebView calls them by signature,
			// which differs between Android releases, and the two shorter ones forward to the
			// two-argument form. A request is taken only from an Activity context with no callback
			// pending.
			if (context instanceof Activity) {
				if (getUploadMessage() == null) {
					setUploadMessage(uploadMsg);
					postUploadFile(null);
				}
			}

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			try {
				Dialog alertDialog;
				// Returning true replaces the WebView's own alert. Both the OK button and
				// back-dismissal resolve the JsResult, since page script stays blocked until it is
				// resolved.
				alertDialog = new AlertDialog.Builder(context)
						.setTitle("提醒")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										result.cancel();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create();
				alertDialog.show();
			} catch (Exception ex) {
				// If the dialog cannot be shown, the result is still cancelled so the page does
				// not hang.
				result.cancel();
			}

			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			try {
				// OK confirms; the cancel button and back-dismissal both cancel, so the page's
				// confirm() returns false for either.
				Dialog alertDialog = new AlertDialog.Builder(context)
						.setTitle("确认对话框").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								result.confirm();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								result.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create();
				alertDialog.show();
			} catch (Exception ex) {
				result.cancel();
			}

			return true;
		};

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 or more the bar is hidden; below that it is shown again if needed and moved
			// to the new value.
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				if (mProgressBar.getVisibility() == View.GONE)
					mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
			// Focus is requested on each progress update so the page takes input as it loads.
			view.requestFocus();
		}
	}

	protected class JavascriptInterface {
		/**
		 * Page script calls this as window.jsInterface.call(json). The raw string always reaches
		 * the listener first; the parsed object follows only when the string is valid JSON, and a
		 * parse failure is just printed.
		 */
		public void call(String ret) {
			if (webviewListener != null) {
				webviewListener.onRedirect(ret);
				try {
					JSONObject jsonObject = new JSONObject(ret);
					webviewListener.onRedirect(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		/**
		 * Receives the value produced by a getWebJsValue call, with the tag that call passed in.
		 */
		public void onValueResult(String ret, String tag) {
			if (webviewListener != null) {
				webviewListener.onValueResult(ret, tag);
			}
		}

		public void upgrade() {
			if (webviewListener != null) {
				webviewListener.onUpgrade();
			}
		}
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	/**
	 * Setting this back to null lets the next file-chooser request open the picker again.
	 */
	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public String getUploadFileId() {
		return uploadFileId;
	}

	public void setUploadFileId(String uploadFileId) {
		this.uploadFileId = uploadFileId;
	}

}
