/*
 * Sends REST requests through OkHttp, optionally signed and with an encrypted JSON body, and hands
 * each outcome to a caller's RESTCallBack on the thread of a handler tied to the context's main
 * looper. doSend puts parameters into URL path segments or a JSON body, adds a per-request key
 * header and an MD5 URL signature, and enqueues the call. Its callback decrypts the
 * BaseResponseBean payload and converts it to the callback's type. Token expiry is routed into a
 * shared relogin flow and verification challenges into a verification activity, with waiting
 * instances held in HttpCache. Static state (config, the shared client, isRelogining and the
 * dialog flags) is shared by all instances, while each instance keeps its last request arguments
 * so reSend and reSendByVerili can replay it. Most outcomes reach the caller as messages posted by
 * runOnUiThread and dispatched by MyHandler; stop, cancel and onFailure call the callback
 * directly.
 */
package com.mivanix.eputils.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.bean.BaseResponseBean;
import com.mivanix.eputils.collection.ApiRequestCollectionManager;
import com.mivanix.eputils.verification.BoxVerificationActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the result type passed to onSuccess; classOft holds its runtime class so the response JSON
 * can be turned into a JSONObject, JSONArray, String or a bean of that class.
 */
public class RESTHttp<T> {

    /**
     * Body key under which the user token is added to signed POST and PUT requests, ahead of the
     * time stamp and the signature.
     */
    private static final String TOKENPARAMNAME = "UserTokenKey";
    /**
     * Body key for the getSign result on signed POST and PUT requests; it is put in last, so the
     * signature never covers itself.
     */
    private static final String SINGPARAMNAME = "checkCode";
    /**
     * Key for the server time stamp, used in signed POST bodies and in the map getRestURL signs
     * for GET and DELETE.
     */
    private static final String TimeSpans = "TimeSpans";
    /**
     * URL加密 Header名
     */
    private static final String URLSignHeadName = "CLIENT-SIGN";
    /**
     * 请求Byte数据加密 Header名
     */
    private static final String EncodeRequestHeadName = "CLIENT-UUID";
    /**
     * 响应Byte数据加密 Header名
     */
    private static final String EncodeResponseHeadName = "CLIENT-UUID";
    /**
     * 请求签名
     */
    private static final String VerificationRequestHeadName = "SERVER-SIGN";
    /**
     * 响应签名
     */
    private static final String VerificationResponseHeadName = "SERVER-SIGN";
    /**
     * Holds the token, the key-encoding and decode hooks, the user agent and the login settings
     * for every instance; setConfig replaces it.
     */
    private static RESTHttpConfig config = new DefaultRESTHttpConfig();
    /**
     * One client is shared by all doSend calls so they reuse its connection pool and timeouts; the
     * upload and download methods build their own clients instead.
     */
    private static OkHttpClient okHttpClient;
    /**
     * While true, new first attempts from doSend and the upload methods are parked in HttpCache
     * instead of being sent; doSend lets the login URL through so the relogin request itself can
     * run. It is volatile because it is read on OkHttp callback threads and written on the UI
     * thread.
     */
    private static volatile boolean isRelogining;
    /**
     * Set while the token-expiry dialog is up, so a second expired response does not open another
     * one; the dismiss listener clears it.
     */
    private static boolean isShowTokenExpireDialog;
    private static long LASTLOGIN_TIME;
    /**
     * Stamped when the token-expiry dialog is shown and again when it is dismissed.
     */
    private static long LASTSHOWDIALOGTIME;
    private static long LASTCHECKNETWORK_TIME;
    /**
     * Gets the extInfo string of successful doSend responses on the handler thread; if it is null
     * the message is dropped.
     */
    private static ResponseExtInfoReceiver responseExtInfoReceiver;
    /**
     * Counts HTTP 408 retries of the current doSend. A nonzero value skips the network check,
     * relogin parking and the Start and Loading messages, so the caller sees one start for the
     * whole retry run; every final outcome resets it to 0.
     */
    private int reTryCount = 0;

    static {
        // Connect waits up to 20 s and read and write up to 30 s; retryOnConnectionFailure lets
        // OkHttp repeat connection-level failures by itself, separate from the 408 retries done in
        // onResponse.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        okHttpClient = okHttpClientBuilder.build();
        isRelogining = false;
        isShowTokenExpireDialog = false;
        LASTLOGIN_TIME = 0;
        LASTSHOWDIALOGTIME = 0;
        LASTCHECKNETWORK_TIME = 0;
    }

    /**
     * Soft references do not keep the context or callback alive; the referent can be cleared while
     * a request is in flight, so each use calls get() and checks it for null.
     */
    SoftReference<Context> context;
    SoftReference<RESTCallBack<T>> callBack;
    /**
     * Callback messages are posted here, so they run on the looper this handler is bound to rather
     * than on OkHttp's worker thread.
     */
    Handler uiHandler;
    /**
     * The request arguments below are stored on each send so the 408 retry, reSend and
     * reSendByVerili can send the same request again.
     */
    private String url;
    private LinkedHashMap<String, String> param;
    private HttpMethod method;
    private boolean isSign;
    private LinkedHashMap<String, String> queryStringParameters;
    private boolean isCheckNetWork;
    /**
     * SERVER-SIGN value from the last response that asked for verification; reSendByVerili decodes
     * it to build the next requestVCode.
     */
    private String responseVCode;
    /**
     * One-shot value: doSend sends it as the SERVER-SIGN header on its next request and clears it
     * at once, so later requests go without it.
     */
    private String requestVCode;
    private Class<T> classOft;
    /**
     * Set only by doSend; cancel uses it to abort the in-flight request.
     */
    private Call call;
    /**
     * uploadFileMap and uploadImageFile tell reSend which send method to replay; both stay null
     * for plain doSend requests.
     */
    private Map<String, File> uploadFileMap;
    private File uploadImageFile;
    /**
     * Set by cancel and never cleared here, so once it is set every later doSend on this instance
     * reports Cancel and Stopped.
     */
    private boolean isCanceled = false;

    /**
     * Message codes for runOnUiThread; MyHandler dispatches on them to the matching callback
     * method.
     */
    final int What_Success = 1;

    final int What_Failure = 2;

    final int What_Start = 3;

    final int What_Stopped = 4;

    final int What_Loading = 5;

    final int What_ResultError = 6;

    /**
     * Also used as the request code passed to startActivityForResult for the verification
     * activity.
     */
    final int What_StartActivity = 9527;

    final int What_ShowTokenDialog = 7;
    /**
     * Used both as the message code for extInfo delivery and as the first value of Loading
     * messages, whose second value is a progress step of 25, 50, 75 or 100.
     */
    final int What_PostExtInfo = 100;
    final int What_Cancel = 8;

    /**
     * Works out T from the callback's generic superclass, so callBack must be non-null and its
     * class must extend a parameterized type directly, as an anonymous subclass written with a
     * concrete type argument does; otherwise the cast to ParameterizedType throws.
     */
    public RESTHttp(Context context, RESTCallBack<T> callBack) {
        this.callBack = new SoftReference(callBack);
        this.context = new SoftReference(context);
        responseVCode = "";
        requestVCode = "";
        if (context != null) {
            // A handler on the context's main looper delivers the callbacks there whatever thread
            // doSend is called from.
            uiHandler = new MyHandler(context.getMainLooper());
        } else {
            // Without a context the handler is bound to the calling thread's looper; Android
            // throws if that thread has no looper.
            uiHandler = new MyHandler();
        }
        // 获取泛型的Type
        Type type = callBack.getClass().getGenericSuperclass();
        ParameterizedType pType = (ParameterizedType) type;
        Type[] types = pType.getActualTypeArguments();

        // For an array type such as User[], the component User yields User[].class through a
        // zero-length instance; a parameterized component such as List<User>[] is reduced to its
        // raw List first, and any other component falls back to Object[].class.
        if (types[0] instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) types[0]).getGenericComponentType();
            if (componentType instanceof ParameterizedType) {
                componentType = ((ParameterizedType) componentType).getRawType();
            }
            classOft = (Class<T>) (componentType instanceof Class ? Array.newInstance((Class<?>) componentType, 0).getClass() : Object[].class);
        } else {
            // T must be a plain class here; a parameterized T such as List<User> is not a Class
            // and this cast throws.
            classOft = (Class<T>) types[0];
        }
    }

    /**
     * 存在回调接口，则写入上下文。
     *
     * @param context 上下文
     */
    public RESTHttp(Context context, RESTCallBack callBack, Class classOft) {
        // Takes the result class explicitly, with no reflection, so the callback can be any
        // subclass; reLogin uses this form with JSONObject.class.
        this.callBack = new SoftReference(callBack);
        this.context = new SoftReference(context);
        this.classOft = classOft;
        responseVCode = "";
        requestVCode = "";
        if (context != null) {
            uiHandler = new MyHandler(context.getMainLooper());
        } else {
            uiHandler = new MyHandler();
        }
    }

    public static void setConfig(RESTHttpConfig httpConfig) {
        // A null config is ignored and the previous one is kept.
        if (httpConfig != null) {
            config = httpConfig;
        }
    }

    /**
     * 设置响应扩展信息接收者
     */
    public static void setResponseExtInfoReceiver(ResponseExtInfoReceiver receiver) {
        // Passing null turns off extInfo delivery; the handler checks for null before calling it.
        responseExtInfoReceiver = receiver;
    }

    /**
     * 获取配置对象
     */
    public static RESTHttpConfig getConfig() {
        return config;
    }

    /**
     * 发送请求
     *
     * @param url    请求Url地址
     * @param param  请求数据对象
     * @param method 请求方式
     * @param isSign 是否需要签名
     */
    public void doSend(String url, LinkedHashMap<String, String> param, HttpMethod method, boolean isSign) {
        // Short form: checks the network and adds no query string.
        doSend(url, param, method, isSign, true, null);
    }

    /**
     * doSend
     *
     * @param url            请求Url地址
     * @param param          请求数据对象
     * @param method         请求方式
     * @param isSign         是否需要签名
     * @param isCheckNetWork 是否检测网络
     */
    public void doSend(String url, LinkedHashMap<String, String> param, HttpMethod method, boolean isSign, boolean isCheckNetWork) {
        // Same as the full form with no query string parameters.
        doSend(url, param, method, isSign, isCheckNetWork, null);
    }

    /**
     * doSend
     *
     * @param url                    请求Url地址
     * @param param                  请求数据对象
     * @param method                 请求方式
     * @param isSign                 是否需要签名
     * @param isCheckNetWork         是否检测网络
     * @param queryStringParameters: 查询参数。注：用于动态拼接URL上的参数
     */
    public void doSend(String url, LinkedHashMap<String, String> param, HttpMethod method, boolean isSign
            , boolean isCheckNetWork, LinkedHashMap<String, String> queryStringParameters) {
        // Any exception while building the request (encoding, signing, JSON) is caught at the end
        // and reported as a Failure followed by Stopped.
        try {
            // The arguments are stored before any early return, so a later reSend or 408 retry
            // replays exactly this request.
            this.url = url;
            this.param = param;
            this.method = method;
            this.isSign = isSign;
            this.queryStringParameters = queryStringParameters;
            this.isCheckNetWork = isCheckNetWork;

            // A cancelled instance reports Cancel and Stopped without touching the network.
            if (this.isCanceled) {
                runOnUiThread(What_Cancel, null);
                runOnUiThread(What_Stopped, null);
            } else {
                // 检测网络是否可用
                if (isCheckNetWork && reTryCount == 0) {
                    // showNetWorkDialog returns false when the network is unavailable; this check
                    // runs only on the first attempt, so 408 retries do not prompt again.
                    boolean b = NetWorkDialog.showNetWorkDialog(context.get());
                    if (!b) {
                        // 网络不可用
                        runOnUiThread(What_Stopped, null);
                        return;
                    }
                }

                // During a relogin, first attempts wait in HttpCache until the login finishes; the
                // login URL is let through, otherwise the relogin request would park itself and
                // never complete.
                if (isRelogining && reTryCount == 0 && !TextUtils.equals(config.getLoginURL(), url)) {
                    HttpCache.addNew(this);
                } else {
                    // Collects the values that are sent, logged and reported to
                    // ApiRequestCollectionManager.
                    LinkedHashMap<String, String> rContentValues = new LinkedHashMap<String, String>();

                    String rURL = url;
                    String signURL = url;
                    // A new GUID with its dashes removed; it travels in plain form in the
                    // CLIENT-UUID header, and config.encodeKey turns it into eKey, which encrypts
                    // the body and salts the URL signature.
                    String key = StringUtil.getNewGuid().replace("-", "");
                    // If the context has been cleared, nothing is sent and no callback message is
                    // posted.
                    if (context.get() != null) {
                        String eKey = config.encodeKey(context.get(), key);
                        final String requestUrl;
                        JSONObject jobj = null;
                        String url2response = "";
                        if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
                            String ticks = ServerTimeUtil.getTime();
                            rURL += getRestURL(param, isSign, ticks, true);

                            signURL += getRestURL(param, isSign, ticks, false);
                            Logger.i("url", rURL);
                            url2response = rURL;
                            // The parameters are copied only for logging and request collection;
                            // the path already carries them.
                            if (param != null) {
                                rContentValues.putAll(param);
                            }
                        } else if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                            // Signed POST and PUT bodies get the token and the time after the
                            // caller's values, and then checkCode, computed by getSign over all
                            // values so far in insertion order.
                            rContentValues.putAll(param);
                            if (isSign) {
                                rContentValues.put(TOKENPARAMNAME, config.getUserTokenKey());
                                rContentValues.put(TimeSpans, ServerTimeUtil.getTime());

                                rContentValues.put(SINGPARAMNAME, getSign(rContentValues));
                            }
                            // Every entry becomes a string field of one flat JSON object, which is
                            // then encrypted as a whole.
                            jobj = new JSONObject();
                            Iterator<Entry<String, String>> iter = rContentValues.entrySet().iterator();
                            while (iter.hasNext()) {
                                Entry<String, String> entry = iter.next();
                                String pName = entry.getKey();
                                String value = entry.getValue();

                                jobj.put(pName, value);
                            }

                            Logger.i("url(post)", rURL);
                            Logger.i("url(post)", "@@ ContentValues=" + rContentValues);
                            url2response = rURL;
                        }
                        requestUrl = url2response;

                        Request.Builder builder = new Request.Builder();
                        builder.url(rURL);
                        // Checked again because the soft reference may be cleared at any time.
                        if (context.get() != null) {
                            String ua = config.getUserAgent();
                            builder.addHeader("User-Agent", ua);
                            // The plain per-request key goes out in this header; the server can
                            // use it to derive the same eKey and decrypt the body.
                            builder.addHeader(EncodeRequestHeadName, key);

                            // Placeholder body; GET and DELETE ignore it, and POST and PUT replace
                            // it below.
                            RequestBody body = new FormBody.Builder().build();
                            if (!TextUtils.isEmpty(requestVCode)) {
                                builder.addHeader(VerificationRequestHeadName, requestVCode);
                            }
                            requestVCode = "";

                            if (jobj != null) {
                                String content = jobj.toString();
                                // The JSON text is encrypted with eKey by SecurityUtil.desEncode,
                                // and the returned string becomes the request body.
                                content = SecurityUtil.desEncode(eKey, content.getBytes());
                                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
                            }

                            // Query parameters follow the path; as with path segments, the URL
                            // gets URL-encoded values and signURL gets raw ones. For example,
                            // {page: "1", q: "x y"} adds ?page=1&q=x+y to the request URL and
                            // ?page=1&q=x y to signURL.
                            String qURL = "";
                            // 查询参数部分内容
                            if (queryStringParameters != null && queryStringParameters.size() > 0) {
                                Iterator<Entry<String, String>> iterator = queryStringParameters.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Entry<String, String> entry = iterator.next();
                                    if (TextUtils.isEmpty(qURL)) {
                                        qURL += "?";
                                        signURL += "?";
                                    } else {
                                        qURL += "&";
                                        signURL += "&";
                                    }
                                    qURL += entry.getKey();
                                    signURL += entry.getKey();

                                    qURL += "=";
                                    signURL += "=";

                                    qURL += URLEncoder.encode(entry.getValue(), "UTF-8");
                                    signURL += entry.getValue();
                                }
                                // Replaces the URL set above, so the request goes to the path plus
                                // the query string.
                                builder.url(rURL + qURL);
                            }

                            signURL = signURL.toUpperCase() + (eKey.toUpperCase());
                            signURL = SecurityUtil.md5(signURL.replace("HTTPS://", "HTTP://"));
                            builder.addHeader(URLSignHeadName, signURL);

                            // GET and DELETE carry no body; POST and PUT send the encrypted JSON
                            // body.
                            if (method == HttpMethod.GET) {
                                builder.get();
                            } else if (method == HttpMethod.DELETE) {
                                builder.delete();
                            }

                            if (method == HttpMethod.POST) {
                                builder.post(body);
                            } else if (method == HttpMethod.PUT) {
                                builder.put(body);
                            }

                            // Start and the 25 progress step are posted on the first attempt only,
                            // so 408 retries do not restart the caller's loading UI.
                            if (reTryCount == 0) {
                                runOnUiThread(What_Start, null);
                            }

                            Request request = builder.build();

                            if (reTryCount == 0) {
                                runOnUiThread(What_Loading, new Object[]{What_PostExtInfo, 25});
                            }

                            // This index pairs startCollect with the endCollect call in
                            // onResponse.
                            final long requestIndex = ApiRequestCollectionManager.getRequestIndex();
                            ApiRequestCollectionManager.startCollect(url, requestUrl, 1, rContentValues, requestIndex);

                            // Stored so cancel can abort this call.
                            call = okHttpClient.newCall(request);
                            // Final copy captured by the anonymous callback below.
                            final LinkedHashMap<String, String> finalRContentValues = rContentValues;
                            call.enqueue(new okhttp3.Callback() {

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    // When cancel() already cancelled this call, it has notified
                                    // the callback directly, so messages are posted here only if
                                    // the flag is set but the call itself was not cancelled; this
                                    // avoids a second onCanceled.
                                    if (isCanceled) {
                                        // 主动取消了
                                        if (!call.isCanceled()) {
                                            runOnUiThread(What_Cancel, null);
                                            runOnUiThread(What_Stopped, null);
                                        }
                                    } else {
                                        // Reset so the next doSend on this instance checks the
                                        // network and posts Start again.
                                        reTryCount = 0;
                                        if (e != null) {
                                            e.printStackTrace();
                                        }
                                        Logger.i("RESTHttp.onResponse", "@@ onFailure request.url  = " + requestUrl + " -> " + finalRContentValues);
                                        // The exception is passed both as the Exception and as its
                                        // toString message.
                                        runOnUiThread(What_Failure, new Object[]{e, e.toString()});
                                        runOnUiThread(What_Stopped, null);
                                    }
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Collection is closed for every response, before the cancel
                                    // check and before the status is looked at.
                                    ApiRequestCollectionManager.endCollect(url, requestUrl, 1, finalRContentValues, response.code(), requestIndex);

                                    if (isCanceled) {
                                        // 主动取消了
                                        if (!call.isCanceled()) {
                                            runOnUiThread(What_Cancel, null);
                                            runOnUiThread(What_Stopped, null);
                                        }
                                    } else {
                                        try {
                                            if (reTryCount == 0) {
                                                runOnUiThread(What_Loading, new Object[]{What_PostExtInfo, 50});
                                            }

                                            // A failed response is closed first to release its
                                            // connection before a retry or a report.
                                            if (!response.isSuccessful()) {
                                                response.close();
                                                // HTTP 408 is retried up to five times, each after a
                                                // 3 s sleep on OkHttp's callback thread, by calling
                                                // doSend with the stored arguments. Starting from 0,
                                                // the fifth retry leaves reTryCount at 5; a sixth
                                                // 408 then reports the timeout message, posts
                                                // Stopped and resets the count, so at most six
                                                // attempts are made.
                                                if (response.code() == 408) {
                                                    // 超时重新尝试5次
                                                    if (reTryCount < 5) {
                                                        reTryCount++;
                                                        try {
                                                            Thread.sleep(3000);
                                                        } catch (Exception e) {

                                                        }

                                                        Logger.e("RESTHttp", "ReSend by Request Time Out URL=" + RESTHttp.this.url);
                                                        doSend(RESTHttp.this.url, RESTHttp.this.param, RESTHttp.this.method, RESTHttp.this.isSign, RESTHttp.this.isCheckNetWork, RESTHttp.this.queryStringParameters);
                                                    } else {
                                                        runOnUiThread(What_Failure, new Object[]{null, "连接超时，请重试！"});
                                                        runOnUiThread(What_Stopped, null);
                                                        reTryCount = 0;
                                                    }
                                                } else {
                                                    // Any other HTTP error reports the status message
                                                    // and ends the request.
                                                    reTryCount = 0;

                                                    runOnUiThread(What_Failure, new Object[]{null, response.message()});
                                                    runOnUiThread(What_Stopped, null);
                                                }
                                            } else {
                                                // Success ends any retry run.
                                                reTryCount = 0;

                                                // A SERVER-SIGN header means the server wants user
                                                // verification before it answers; CLIENT-UUID on a
                                                // response carries the key for decrypting the
                                                // payload.
                                                String respVCode = response.header(VerificationResponseHeadName, "");
                                                final String desKey = response.header(EncodeResponseHeadName, "");
                                                if (!TextUtils.isEmpty(respVCode)) {
                                                    // Stored so reSendByVerili can build the
                                                    // verification answer from it.
                                                    responseVCode = respVCode;
                                                    // 验证失败，进行重发
                                                    if (!TextUtils.isEmpty(HttpCache.getVerficationRandCode())) {
                                                        HttpCache.addNewVerifi(RESTHttp.this);
                                                    } else {
                                                        if (context.get() != null) {
                                                            // startActivityForResult needs an Activity; any
                                                            // other context gets error 9999 and Stopped instead.
                                                            if (context.get() instanceof Activity) {
                                                                String sCode = StringUtil.getNewGuid();
                                                                HttpCache.setVerficationRandCode(sCode);
                                                                HttpCache.addNewVerifi(RESTHttp.this);
                                                                Intent intent = new Intent(context.get(), BoxVerificationActivity.class);
                                                                intent.putExtra("SCode", sCode);
                                                                if (RESTHttp.this.context != null && RESTHttp.this.context.get() != null) {
                                                                    runOnUiThread(What_StartActivity, new Object[]{RESTHttp.this.context.get(), intent});
                                                                }
                                                            } else {
                                                                runOnUiThread(What_ResultError, new Object[]{9999, "用户状态验证失败，请稍后重试！"});
                                                                runOnUiThread(What_Stopped, null);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // The body is parsed as a BaseResponseBean whose
                                                    // JSON field carries the payload.
                                                    Gson gson = new Gson();
                                                    Reader reader = response.body().charStream();

                                                    BaseResponseBean bean = gson.fromJson(reader, BaseResponseBean.class);
                                                    reader.close();

                                                    // Byte[]类型解密
                                                    runOnUiThread(What_Loading, new Object[]{What_PostExtInfo, 75});

                                                    // The payload may go through two decoding steps in
                                                    // order: first, if the response has a CLIENT-UUID
                                                    // key, the JSON text is decrypted with
                                                    // config.encodeKey of that key; then, if isIsEncrypt
                                                    // is set, config.decode runs on the result.
                                                    if (!TextUtils.isEmpty(desKey) && !TextUtils.isEmpty(bean.getJSON())) {
                                                        // With the context gone the callback returns without
                                                        // posting any message, not even Stopped.
                                                        if (RESTHttp.this.context.get() == null) {
                                                            return;
                                                        }
                                                        String key = config.encodeKey(RESTHttp.this.context.get(), desKey);
                                                        byte[] jByte = SecurityUtil.desDecode(key, bean.getJSON());
                                                        String json = new String(jByte, "UTF-8");
                                                        Logger.i("RESTHttp.onResponse", "@@ request.url  = " + requestUrl + " -> " + finalRContentValues + "\n@@ response.json= " + (json == null ? "" : json.trim()));

                                                        bean.setJSON(json);
                                                    } else {
                                                        Logger.i("RESTHttp.onResponse", "@@ request.url  = " + requestUrl + " -> " + finalRContentValues + "\n@@ response.json= " + bean.getJSON());
                                                    }

                                                    if (bean.isIsEncrypt() && !TextUtils.isEmpty(bean.getJSON())) {
                                                        if (RESTHttp.this.context.get() == null) {
                                                            return;
                                                        }

                                                        bean.setJSON(config.decode(RESTHttp.this.context.get(), bean.getJSON()));
                                                    }

                                                    // A valid token leads to result handling; an expired
                                                    // token leads to the relogin branch below.
                                                    if (!bean.isTokenExpire()) {// 判断Token是否已经过期
                                                        if (bean.isResult()) {// 正常返回数据啦
                                                            // JSONObject, JSONArray and String results are built
                                                            // straight from the JSON text; any other class goes
                                                            // through bean.getJsonOBJ.
                                                            if (classOft.equals(JSONObject.class)) {// 返回的是JSONObject
                                                                // 直接返回
                                                                JSONObject object = new JSONObject(bean.getJSON());
                                                                runOnUiThread(What_Success, new Object[]{object});
                                                            } else if (classOft.equals(JSONArray.class)) {// 返回的是JSONArray
                                                                // 直接返回
                                                                JSONArray objArray = new JSONArray(bean.getJSON());
                                                                runOnUiThread(What_Success, new Object[]{objArray});
                                                            } else if (classOft.equals(String.class)) {
                                                                // 直接返回
                                                                runOnUiThread(What_Success, new Object[]{bean.getJSON()});
                                                            } else {
                                                                runOnUiThread(What_Success, new Object[]{bean.getJsonOBJ(classOft)});
                                                            }
                                                            // Success is followed by progress 100 and Stopped;
                                                            // extInfo is posted afterwards and goes to the
                                                            // static receiver, not to the callback.
                                                            runOnUiThread(What_Loading, new Object[]{What_PostExtInfo, 100});
                                                            runOnUiThread(What_Stopped, null);

                                                            if (!TextUtils.isEmpty(bean.getExtInfo())) {
                                                                runOnUiThread(What_PostExtInfo, new Object[]{bean.getExtInfo()});
                                                            }
                                                        } else {
                                                            // 判断是否是服务器时间异常码
                                                            if (bean.getErrorCodeS().equals("104")) {
                                                                runOnUiThread(What_ResultError, new Object[]{Integer.parseInt(bean.getErrorCodeS()), "时间异常，请检查手机时间设置"});
                                                            } else {
                                                                runOnUiThread(What_ResultError, new Object[]{Integer.parseInt(bean.getErrorCodeS()), bean.getErrorMsg(), bean.getJSON()});
                                                            }
                                                            runOnUiThread(What_Stopped, null);
                                                        }
                                                    } else {
                                                        boolean canRelogin = false;
                                                        if (config.isSupportRelogin() && !TextUtils.equals(config.getLoginURL(), url)) {
                                                            // 需要排除的URL
                                                            canRelogin = true;
                                                            if (config.getExcludeUrlsByRelogin() != null && config.getExcludeUrlsByRelogin().length > 0) {
                                                                String urlLower = url.toLowerCase();

                                                                for (String url : config.getExcludeUrlsByRelogin()) {
                                                                    if (urlLower.startsWith(url)) {
                                                                        canRelogin = false;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        if (canRelogin) {
                                                            Logger.i("RESTHttp", "@@ relogin url=" + url);
                                                            boolean startRelogin = false;
                                                            // The lock lets exactly one instance switch
                                                            // isRelogining on and start the login; the others
                                                            // only park themselves.
                                                            synchronized (RESTHttp.class) {
                                                                if (!isRelogining) {
                                                                    isRelogining = true;
                                                                    startRelogin = true;
                                                                }
                                                            }
                                                            if (startRelogin) {
                                                                reLogin(url, param, method, isSign);
                                                            }
                                                            // The starting instance parks itself too, so it is
                                                            // replayed together with the others after the login.
                                                            HttpCache.addNew(RESTHttp.this);
                                                        } else {
                                                            // Without relogin, every parked request is stopped,
                                                            // this one reports 9999 and Stopped, and the token
                                                            // dialog is requested unless one is already showing.
                                                            HttpCache.stopAll();
                                                            runOnUiThread(What_ResultError, new Object[]{9999, "您的登录信息有误，请重新登录"});
                                                            runOnUiThread(What_Stopped, null);
                                                            // 弹框提示登录信息已失效
                                                            if (!isShowTokenExpireDialog) {
                                                                runOnUiThread(What_ShowTokenDialog, null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Any failure in parsing, decrypting or converting the
                                            // response becomes a Failure with a fixed parse-error
                                            // message, followed by Stopped.
                                            e.printStackTrace();
                                            Logger.e("onSuccess", e.toString());
                                            runOnUiThread(What_Failure, new Object[]{e, "解析数据出错"});
                                            runOnUiThread(What_Stopped, null);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failure reporting is guarded once more, so an exception here cannot escape doSend.
            Logger.e("RESTHttp", e.toString());
            try {
                runOnUiThread(What_Failure, new Object[]{null, e.toString()});
                runOnUiThread(What_Stopped, null);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * 弹框提示登录信息已失效
     */
    private void showTokenExpireDialog() {
        // Runs on the handler thread. Setting isRelogining holds back new requests while the
        // dialog is up; dismissing it, which the buttons also do, clears both flags and stamps
        // LASTSHOWDIALOGTIME. The login button first calls config.onLoginError.
        try {
            if (context != null && context.get() != null) {
                isRelogining = true;// 一旦Token过期，禁止在弹登陆对话框前的任何请求
                isShowTokenExpireDialog = true;
                Dialog dialog = new AlertDialog.Builder(context.get()).setTitle("")
                        .setMessage("您的登录信息有误，请重新登录")
                        .setNegativeButton("稍候", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton("去登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (context.get() != null) {
                                    config.onLoginError(context.get());
                                    isRelogining = false;
                                }
                            }
                        })
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LASTSHOWDIALOGTIME = System.currentTimeMillis();
                        isRelogining = false;
                        isShowTokenExpireDialog = false;
                    }
                });
                LASTSHOWDIALOGTIME = System.currentTimeMillis();
                dialog.show();
            }
        } catch (Exception e) {
            // If the dialog cannot be shown, the flags are cleared so later requests are not
            // parked forever.
            e.printStackTrace();
            isRelogining = false;
            isShowTokenExpireDialog = false;
            LASTLOGIN_TIME = 0;
        }
    }

    /**
     * Each parameter becomes a form-data text part with no media type, and each file becomes a
     * part with its file name and a MIME type guessed from that name; param must not be null.
     */
    private Request buildMultipartFormRequest(String url, LinkedHashMap<String, String> param,
                                              Map<String, File> fileMap) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        Iterator iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = (Entry<String, String>) iter.next();
            String pName = entry.getKey();
            String value = entry.getValue();

            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + pName + "\""),
                    RequestBody.create(null, value));
        }

        if (fileMap != null) {
            iter = fileMap.entrySet().iterator();
            RequestBody fileBody;
            while (iter.hasNext()) {
                Entry<String, File> entry = (Entry<String, File>) iter.next();
                String key = entry.getKey();
                File value = entry.getValue();
                String fileName = value.getName();
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), value);
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }

        RequestBody requestBody = builder.build();
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
    }

    /**
     * 根据文件的后缀名获得对应的MIME类型。
     *
     * @return MIME
     */
    private String guessMimeType(String path) {
        // The MIME type comes from the platform file name map; an extension it does not know gives
        // application/octet-stream.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 上传文件
     */
    public void doSendByUploadFile(final String url, final LinkedHashMap<String, String> param,
                                   final Map<String, File> fileMap, final boolean isSign, final boolean isCheckNetWork) {
        // Upload variant: stores its arguments, including uploadFileMap so reSend picks this
        // method again; it parks during any relogin and always adds the signing fields, so isSign
        // is only stored.
        try {
            this.url = url;
            this.param = param;
            this.method = HttpMethod.POST;
            this.isSign = isSign;
            this.isCheckNetWork = isCheckNetWork;
            this.uploadFileMap = fileMap;

            // With network checking on, a cleared context ends the call with no callback.
            if (isCheckNetWork) {
                // 检测网络是否可用
                if (context.get() == null) {
                    return;
                }
                boolean b = NetWorkDialog.showNetWorkDialog(context.get());
                if (!b) {
                    // 网络不可用
                    runOnUiThread(What_Stopped, null);
                    return;
                }
            }

            if (isRelogining) {
                HttpCache.addNew(this);
            } else {
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                LinkedHashMap<String, String> rContentValues = new LinkedHashMap<String, String>();
                // The caller's values come first, then the token, device code and time, and
                // CheckCode is computed last over all of them by getSign.
                rContentValues.putAll(param);
                rContentValues.put("UserTokenKey", config.getUserTokenKey());
                if (context.get() != null) {

                    rContentValues.put("MachineCode", DeviceUtil.getPhoneImei(context.get()));
                    rContentValues.put("TimeSpans", ServerTimeUtil.getTime());
                    rContentValues.put("CheckCode", getSign(rContentValues));

                    Request request = buildMultipartFormRequest(
                            url, rContentValues, fileMap);

                    final long requestIndex = ApiRequestCollectionManager.getRequestIndex();
                    ApiRequestCollectionManager.startCollect(url, url, 1, rContentValues, requestIndex);

                    // Success delivers the raw response body string, not a parsed bean; a 408 only
                    // changes the failure message and is not retried.
                    okhttp3.Callback callback = new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                runOnUiThread(What_Failure, new Object[]{null, e.getMessage()});
                                runOnUiThread(What_Stopped, null);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ApiRequestCollectionManager.endCollect(url, url, 1, rContentValues, response.code(), requestIndex);

                            try {
                                if (response.isSuccessful()) {
                                    Object[] objects = new Object[]{response.body().string()};
                                    runOnUiThread(What_Success, objects);
                                    runOnUiThread(What_Stopped, null);
                                } else {
                                    String msg = response.message();
                                    if (response.code() == 408) {
                                        msg = "网络连接失败，请重试！";
                                    }
                                    runOnUiThread(What_Failure, new Object[]{null, msg});
                                    runOnUiThread(What_Stopped, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(What_Failure, new Object[]{e, "上传失败，请重试！"});
                                runOnUiThread(What_Stopped, null);
                            }
                        }
                    };
                    // A new client with default OkHttp timeouts is built for each upload.
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.newCall(request).enqueue(callback);
                }
            }
        } catch (Exception e) {
            Logger.e("RESTHttp", e.toString());
            try {
                runOnUiThread(What_Failure, new Object[]{null, "上传失败，请重试！"});
                runOnUiThread(What_Stopped, null);
            } catch (Exception ee) {

            }
        }
    }

    /**
     * 上传图片
     */
    public void doSendByUploadImage(final String url, final LinkedHashMap<String, String> param, File file, boolean isCheckNetWork) {
        // Image upload: parameter values become path segments of the URL and the file is the raw
        // POST body. It does not store isSign, and it parks during any relogin like the other
        // upload.
        try {
            this.url = url;
            this.param = param;
            this.method = HttpMethod.POST;
            this.isCheckNetWork = isCheckNetWork;
            this.uploadImageFile = file;

            if (isCheckNetWork) {
                // 检测网络是否可用
                boolean b = NetWorkDialog.showNetWorkDialog(context.get());
                if (!b) {
                    // 网络不可用
                    runOnUiThread(What_Stopped, null);
                    return;
                }
            }

            if (isRelogining) {
                HttpCache.addNew(this);
            } else {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                final String key = StringUtil.getNewGuid().replace("-", "");
                if (context.get() != null) {
                    String eKey = config.encodeKey(context.get(), key);
                    final String ua = config.getUserAgent();
                    requestBuilder.addHeader("User-Agent", ua);
                    requestBuilder.addHeader(EncodeRequestHeadName, key);

                    // SignInfo is sent as the SIGNINFO header rather than as a path segment;
                    // removing it changes the caller's map, which is also this.param, so a later
                    // reSend has no SignInfo left.
                    if (param.containsKey("SignInfo")) {
                        requestBuilder.addHeader("SIGNINFO", param.get("SignInfo"));
                    }

                    String rUrl = url;
                    param.remove("SignInfo");
                    Iterator<Entry<String, String>> iter = param.entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry<String, String> entry = iter.next();
                        String key1 = entry.getKey();
                        String value = entry.getValue();

                        rUrl += "/" + Uri.encode(value, "UTF-8");
                    }

                    String urlSign = rUrl.toUpperCase() + (eKey.toUpperCase());
                    urlSign = SecurityUtil.md5(urlSign.replace("HTTPS://", "HTTP://"));
                    requestBuilder.addHeader(URLSignHeadName, urlSign);
                    Logger.i("RESTHttp", "doSendByUploadImage url------>" + rUrl);
                    requestBuilder.url(rUrl);

                    // The file is posted unchanged with type image/jpeg.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    requestBuilder.post(requestBody);
                    Request request = requestBuilder.build();

                    // capturedRUrl is a final copy of the built URL, so the callback can report it
                    // to endCollect.
                    final long requestIndex = ApiRequestCollectionManager.getRequestIndex();
                    final String capturedRUrl = rUrl;
                    ApiRequestCollectionManager.startCollect(url, capturedRUrl, 1, param, requestIndex);

                    okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                runOnUiThread(What_Failure, new Object[]{null, e.getMessage()});
                                runOnUiThread(What_Stopped, null);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ApiRequestCollectionManager.endCollect(url, capturedRUrl, 1, param, response.code(), requestIndex);

                            try {
                                // The body is parsed as a BaseResponseBean whatever the HTTP
                                // status; there is no token-expiry or verification handling on
                                // this path.
                                String desKey = response.header(EncodeResponseHeadName, "");
                                if (TextUtils.isEmpty(desKey)) {
                                    desKey = response.header(EncodeResponseHeadName, "");
                                }
                                Gson gson = new Gson();
                                Reader reader = response.body().charStream();

                                BaseResponseBean bean = gson.fromJson(reader, BaseResponseBean.class);
                                reader.close();
                                // With the context gone, nothing is posted for this response.
                                if (context.get() != null) {
                                    if (!TextUtils.isEmpty(desKey) && !TextUtils.isEmpty(bean.getJSON())) {
                                        String json = new String(SecurityUtil.desDecode(config.encodeKey(context.get(), desKey), bean.getJSON()), "UTF-8");
                                        bean.setJSON(json);
                                    }

                                    if (bean.isIsEncrypt() && !TextUtils.isEmpty(bean.getJSON())) {
                                        bean.setJSON(config.decode(context.get(), bean.getJSON()));
                                    }

                                    if (bean.isResult()) {// 正常返回数据啦
                                        // Same type dispatch as doSend, followed by Stopped
                                        // without progress messages or extInfo.
                                        if (classOft.equals(String.class)) {
                                            // 直接返回
                                            runOnUiThread(What_Success, new Object[]{bean.getJSON()});
                                        } else if (classOft.equals(JSONObject.class)) {// 返回的是JSONObject --直接返回
                                            JSONObject object = new JSONObject(bean.getJSON());
                                            runOnUiThread(What_Success, new Object[]{object});
                                        } else if (classOft.equals(JSONArray.class)) {// 返回的是JSONArray
                                            runOnUiThread(What_Success, new Object[]{new JSONArray(bean.getJSON())});
                                        } else {
                                            runOnUiThread(What_Success, new Object[]{bean.getJsonOBJ(classOft)});
                                        }
                                        runOnUiThread(What_Stopped, null);
                                    } else {
                                        // 判断是否是服务器时间异常码
                                        if (bean.getErrorCodeS().equals("104")) {
                                            runOnUiThread(What_ResultError, new Object[]{Integer.parseInt(bean.getErrorCodeS()), "时间异常，请检查手机时间设置"});
                                        } else {
                                            runOnUiThread(What_ResultError, new Object[]{Integer.parseInt(bean.getErrorCodeS()), bean.getErrorMsg(), bean.getJSON()});
                                        }
                                        runOnUiThread(What_Stopped, null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e("onSuccess", e.toString());
                                runOnUiThread(What_Failure, new Object[]{e, "解析数据出错"});
                                runOnUiThread(What_Stopped, null);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("RESTHttp", e.toString());
            try {
                runOnUiThread(What_Failure, new Object[]{null, "上传失败，请重试！"});
                runOnUiThread(What_Stopped, null);
            } catch (Exception ee) {

            }
        }
    }

    /**
     * Downloads url with a plain GET into dirPath/fileName and delivers the File on success; only
     * url and method are stored on the instance.
     */
    public void doSendByDownloadFile(final String url, final String dirPath, final String fileName, boolean isCheckNetWork) {
        try {
            this.url = url;
            this.method = HttpMethod.POST;

            if (isCheckNetWork) {
                // 检测网络是否可用
                if (context.get() == null) {
                    return;
                }
                boolean b = NetWorkDialog.showNetWorkDialog(context.get());
                if (!b) {
                    // 网络不可用
                    runOnUiThread(What_Stopped, null);
                    return;
                }
            }

            if (context.get() != null) {
                Logger.d("RESTHttp.doSendByDownloadFile", "## url=" + url + ", dirPath=" + dirPath + ", fileName=" + fileName);

                okhttp3.Callback callback = new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            runOnUiThread(What_Failure, new Object[]{null, e.getMessage()});
                            runOnUiThread(What_Stopped, null);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                InputStream is = null;
                                byte[] buf = new byte[2048];
                                int len = 0;
                                FileOutputStream fos = null;

                                try {
                                    is = response.body().byteStream();
                                    // contentLength is -1 when the server sends no length; the
                                    // progress figure is only logged. For example, with total 4096
                                    // the first 2048-byte read logs 50.
                                    final long total = response.body().contentLength();

                                    // Missing directories are created, and an existing file of the
                                    // same name is deleted before writing.
                                    File dir = new File(dirPath);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }

                                    File file = new File(dirPath, fileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    fos = new FileOutputStream(file);

                                    long sum = 0;
                                    while ((len = is.read(buf)) != -1) {
                                        fos.write(buf, 0, len);
                                        sum += len;
                                        int progress = (int) (sum * 1.0f / total * 100);
                                        Logger.i("RESTHttp.doSendByDownloadFile", "## url=" + url + ", down progress=" + progress);
                                    }
                                    fos.flush();
                                    Logger.i("RESTHttp.doSendByDownloadFile", "## url=" + url + ", down progress=" + "文件下载成功");

                                    // The written File is the result passed to onSuccess.
                                    Object[] objects = new Object[]{file};
                                    runOnUiThread(What_Success, objects);
                                    runOnUiThread(What_Stopped, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.i("RESTHttp.doSendByDownloadFile", "## url=" + url + ", down progress=" + "文件下载失败");

                                    String msg = response.message();
                                    if (response.code() == 408) {
                                        msg = "下载失败，请重试！";
                                    }
                                    runOnUiThread(What_Failure, new Object[]{null, msg});
                                    runOnUiThread(What_Stopped, null);
                                } finally {
                                    // Both streams are closed whatever the outcome, and close
                                    // errors are ignored.
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                }
                            } else {
                                String msg = response.message();
                                if (response.code() == 408) {
                                    msg = "网络连接失败，请重试！";
                                }
                                runOnUiThread(What_Failure, new Object[]{null, msg});
                                runOnUiThread(What_Stopped, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(What_Failure, new Object[]{e, "下载失败，请重试！"});
                            runOnUiThread(What_Stopped, null);
                        }
                    }
                };
                // Each download uses its own client with a 30 s connect, 20 s read and 60 s write
                // timeout.
                Request request = new Request.Builder().url(url).build();
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
                builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
                builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
                OkHttpClient okHttpClient = builder.build();
                okHttpClient.newCall(request).enqueue(callback);
            }
        } catch (Exception e) {
            Logger.e("RESTHttp", e.toString());
            try {
                runOnUiThread(What_Failure, new Object[]{null, "上传失败，请重试！"});
                runOnUiThread(What_Stopped, null);
            } catch (Exception ee) {

            }
        }
    }

    /**
     * Builds the path suffix: one /value per parameter in insertion order (the keys are dropped),
     * URL-encoded when isURLEncode is set. When signed, it appends /token/ticks/sign, using "0" as
     * the token if it is empty. For example, {id: "7"} with token tk and ticks 100 gives
     * /7/tk/100/ followed by getSign of 7, tk and 100.
     */
    private static String getRestURL(LinkedHashMap<String, String> param1, boolean isSign, String ticks, boolean isURLEncode) throws Exception {
        LinkedHashMap<String, String> contentValues = new LinkedHashMap<String, String>();
        StringBuffer sb = new StringBuffer();

        Iterator<Entry<String, String>> iter = param1 == null ? null : param1.entrySet().iterator();
        while (iter != null && iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String pName = entry.getKey();
            String value = entry.getValue();

            sb.append("/");
            if (isURLEncode) {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } else {
                sb.append(value);
            }
            // The values are copied into a separate map, so the signature also covers the token
            // and time added below, in that order.
            contentValues.put(pName, value);
        }

        if (isSign) {
            String tokenKey = config.getUserTokenKey();
            if (TextUtils.isEmpty(tokenKey)) {
                tokenKey = "0";
            }
            sb.append("/").append(tokenKey);
            contentValues.put("usertoken", tokenKey);

            contentValues.put("TimeSpans", ticks);
            sb.append("/").append(ticks);

            String md5 = getSign(contentValues);
            sb.append("/").append(md5);
        }

        return sb.toString();
    }

    /**
     * 获取签名信息
     */
    private static String getSign(LinkedHashMap<String, String> param) throws Exception {
        // Only the values are joined, in iteration order, and the keys are ignored, so the
        // insertion order of the LinkedHashMap decides the signature. The token value is appended,
        // the whole string is uppercased and hashed with MD5, and the hash is uppercased; a null
        // token value is appended as the text null.
        StringBuffer sign = new StringBuffer();
        Iterator<Entry<String, String>> iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sign.append(value);
        }

        String tokenValue = config.getUserTokenValue();
        sign.append(tokenValue);
        String md5 = SecurityUtil.md5(sign.toString().toUpperCase()).toUpperCase();
        return md5;
    }

    /**
     * 重新登录账号 登陆成功后自动重发被缓存的请求，登陆失败后自动取消所有操作并自动转跳到登陆界面
     *
     * @param url    续发url
     * @param param  续发参数
     * @param method 续发方式
     * @param isSign 是否加系统签名
     */
    private boolean reLogin(String url, LinkedHashMap<String, String> param, HttpMethod method, boolean isSign) {
        // Sets isRelogining, then, if the user is logged in and config supplies a login URL,
        // non-empty login parameters and a live context, sends an unsigned POST to the login URL
        // without a network check. That POST is not parked because its URL matches the login URL,
        // and its outcome goes to loadReloginCallBack. Otherwise it sleeps 2 s on the calling
        // thread, stops all parked requests and clears the flag. It returns true only when the
        // login request was sent.
        isRelogining = true;
        boolean isLogin = config.isUserLogin();
        try {
            String loginUrl = config.getLoginURL();
            LinkedHashMap<String, String> loginParams = config.getLoginParams();

            if (isLogin && !TextUtils.isEmpty(loginUrl) && loginParams != null && !loginParams.isEmpty() && context.get() != null) {
                RESTCallBack<JSONObject> callBack = loadReloginCallBack;
                // A separate instance with an explicit JSONObject class, so the login response
                // arrives as a JSONObject.
                RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(context.get(), callBack, JSONObject.class);
                http.doSend(loginUrl, loginParams, HttpMethod.POST, false, false);
                return true;
            } else {
                Thread.sleep(2000);
                HttpCache.stopAll();
                isRelogining = false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("reLogin", e.toString());
            isRelogining = false;
            try {
                Thread.sleep(2000);
            } catch (Exception ee) {
                e.printStackTrace();
            }
            HttpCache.stopAll();
            return false;
        }
    }

    /**
     * Replays the last stored request through the method that first sent it; the file map is
     * checked before the image file. A replay is a first attempt, so it checks the network again
     * and parks again if a relogin is still running.
     */
    public void reSend() {
        if (uploadFileMap != null) {
            doSendByUploadFile(url, param, uploadFileMap, isSign, isCheckNetWork);
        } else if (uploadImageFile != null) {
            doSendByUploadImage(url, param, uploadImageFile, isCheckNetWork);
        } else {
            doSend(url, param, method, isSign, isCheckNetWork, queryStringParameters);
        }
    }

    /**
     * Calls onStopped directly on the caller's thread, not through the handler.
     */
    public void stop() {
        try {
            if (callBack != null && callBack.get() != null) {
                callBack.get().onStopped();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // The flag is set first so the in-flight OkHttp callbacks see it. If the call is active it
        // is cancelled and the callback is told directly, which is why those callbacks post
        // nothing for a call that was cancelled; if nothing has been sent yet, only the flag is
        // set and the next doSend reports the cancel.
        try {
            isCanceled = true;

            if (call != null && !call.isCanceled()) {
                call.cancel();

                if (callBack != null && callBack.get() != null) {
                    callBack.get().onCanceled();
                    callBack.get().onStopped();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the text as result error 9999, using only the two-argument onResultError, directly
     * on the caller's thread.
     */
    public void onFailure(String err) {
        try {
            if (callBack != null && callBack.get() != null) {
                callBack.get().onResultError(9999, err);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过验证码对话框，进行重新发送请求
     */
    public void reSendByVerili() {
        // Answers a verification challenge: responseVCode is decoded, an underscore and the
        // current server time are appended, the result is encoded into requestVCode, and the
        // stored request is sent again, carrying it once as the SERVER-SIGN header. For example, a
        // decoded value abc at time T becomes abc_T before encoding.
        if (context.get() != null) {
            String now = ServerTimeUtil.getTime();
            String code = config.decode(context.get(), responseVCode);
            code += "_" + now;
            requestVCode = config.encode(context.get(), code);
            doSend(url, param, method, isSign, isCheckNetWork, queryStringParameters);
        }
    }

    /**
     * RESTCallBack，用于请求重登录接口
     */
    private RESTCallBack<JSONObject> loadReloginCallBack = new RESTCallBack<JSONObject>() {
        // The login response goes to config.onLoginSucess, and the flag is cleared before
        // HttpCache.runAll so the replayed requests are sent instead of being parked again.
        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.i("RESTHttp.relogin", "@@ onSuccess");
            config.onLoginSucess(context.get(), responseInfo.toString());
            isRelogining = false;
            HttpCache.runAll();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // A failed login calls onLoginError, clears the flag and stops every parked request.
            Logger.e("RESTHttp.relogin", "@@ onFailure msg=" + msg);
            config.onLoginError(context.get());
            isRelogining = false;
            HttpCache.stopAll();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // A login rejected by the server is handled the same way as a transport failure.
            Logger.e("RESTHttp.relogin", "@@ onResultError errorMsg=" + errorMsg);
            config.onLoginError(context.get());
            isRelogining = false;
            HttpCache.stopAll();
        }
    };

    /**
     * Posts a message that MyHandler handles on its looper; messages from one instance arrive in
     * the order sent, which is why Stopped is posted after each final outcome. objs may be null
     * for messages that carry no data.
     */
    private void runOnUiThread(int what, Object[] objs) {
        Message msg = uiHandler.obtainMessage(what);
        msg.obj = objs;
        uiHandler.sendMessage(msg);
    }

    /**
     * GET and DELETE carry parameters in the URL path; POST and PUT carry them in an encrypted
     * JSON body.
     */
    public enum HttpMethod {
        GET, POST, DELETE, PUT
    }

    /**
     * @ClassName: MyHandler
     * @Description: 处理UI消息
     */
    class MyHandler extends Handler {
        /**
         * Bound to the given looper, so handleMessage runs on that thread.
         */
        public MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Bound to the looper of the thread that creates it.
         */
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Each branch checks that the callback is still alive; exceptions thrown by the
            // callback are logged here and do not reach the sender.
            super.handleMessage(msg);
            try {
                if (msg.what == What_Success) {
                    Object[] objects = (Object[]) msg.obj;
                    if (callBack != null && callBack.get() != null) {
                        // Unchecked cast: the object is whatever the sender produced, such as a
                        // String body for uploads, whatever T is.
                        callBack.get().onSuccess((T) objects[0]);
                    }
                } else if (msg.what == What_Failure) {
                    if (callBack != null && callBack.get() != null) {
                        Object[] objects = (Object[]) msg.obj;
                        callBack.get().onFailure((Exception) objects[0], (String) objects[1]);
                    }
                } else if (msg.what == What_Start) {
                    if (callBack != null && callBack.get() != null) {
                        callBack.get().onStart();
                    }
                } else if (msg.what == What_Stopped) {
                    if (callBack != null && callBack.get() != null) {
                        callBack.get().onStopped();
                    }
                } else if (msg.what == What_Loading) {
                    if (callBack != null && callBack.get() != null) {
                        Object[] objects = (Object[]) msg.obj;
                        // The first value is 100 and the second the progress step, so callers get
                        // progress out of 100; the flag passed is always false.
                        callBack.get().onLoading(((int) objects[0]), ((int) objects[1]), false);
                    }
                } else if (msg.what == What_ResultError) {
                    if (callBack != null && callBack.get() != null) {
                        Object[] objects = (Object[]) msg.obj;
                        // Both overloads are called in turn: the two-argument one, then the
                        // three-argument one with the JSON text or an empty string when none was
                        // sent.
                        callBack.get().onResultError((int) objects[0], (String) objects[1]);
                        if (objects.length > 2) {
                            callBack.get().onResultError((int) objects[0], (String) objects[1], objects[2] == null ? "" : (String) objects[2]);
                        } else {
                            callBack.get().onResultError((int) objects[0], (String) objects[1], "");
                        }
                    }
                } else if (msg.what == What_StartActivity) {
                    // The context must be an Activity; the activity is started with request code
                    // 9527.
                    Object[] objects = (Object[]) msg.obj;
                    Context context = (Context) objects[0];
                    Intent intent = (Intent) objects[1];
                    ((Activity) context).startActivityForResult(intent, What_StartActivity);
                } else if (msg.what == What_ShowTokenDialog) {
                    // Runs on the handler thread because it builds and shows a dialog.
                    showTokenExpireDialog();
                } else if (msg.what == What_PostExtInfo) {
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length > 0) {
                        // The extInfo string goes to the static receiver when one is set, not to
                        // this request's callback.
                        String extInfo = objects[0].toString();
                        if (responseExtInfoReceiver != null) {
                            responseExtInfoReceiver.onReceiver(extInfo);
                        }
                    }
                } else if (msg.what == What_Cancel) {
                    // Cancel carries no data; Stopped is posted as a separate message after it.
                    if (callBack != null && callBack.get() != null) {
                        callBack.get().onCanceled();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("RESTHttpUiHandler", e.toString());
            }
        }
    }
}
