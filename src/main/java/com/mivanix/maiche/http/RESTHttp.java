/*
 * Wraps xUtils HTTP calls for the app's REST API and reports results through the RESTCallBack
 * given at construction. doSend builds either a signed GET path or a signed JSON POST body, while
 * doSendByUploadFile builds a signed multipart POST with file parts. Each send first stores its
 * arguments in instance fields, so reSend can replay the same request later. A response flagged as
 * token-expired parks the request in HttpCache and, unless the static isRelogining flag is already
 * set, starts reLogin, which posts the saved phone and password. LoginCallBack then either stores
 * the new token pair and calls HttpCache.runAll, or calls HttpCache.stopAll and offers a dialog
 * that leads to LoginActivity. While isRelogining is true, new sends go into HttpCache instead of
 * onto the network.
 */
package com.mivanix.maiche.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.bean.response.BaseResponseBean;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maichecode.SafeCode;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模拟Http REST请求
 *
 * 有返回onFailure，onStart, onResultError等方法
 *
 * 并且如果返回的是需要获取Session的情况下，如果当前自己的Session已经失效了 会进入重新登录的帐号的方法，然后再进行刷新之前所操作的请求
 *
 */
public class RESTHttp<T> {

    /**
     * Whether a GET request gets token, timestamp and signature path segments appended; it is
     * stored so reSend can replay it. The POST branch of doSend signs the body whatever this flag
     * says.
     */
    private boolean isSign;

    /**
     * HTTP verb of the last doSend call; doSendByUploadFile forces POST. Only GET and POST are
     * given a URL suffix or a body here, so another verb is sent with the bare URL plus any
     * query-string pairs.
     */
    private HttpRequest.HttpMethod method;

    /**
     * Body key under which JSON POST requests carry the stored TokenKey.
     */
    private final static String TOKENPARAMNAME = "UserTokenKey";

    /**
     * Body key under which JSON POST requests carry the signature; the upload path writes
     * CheckCode instead.
     */
    private static final String SINGPARAMNAME = "checkCode";

    /**
     * Body key for the Tool.getTicks timestamp; it is put before the signature is computed, so the
     * timestamp is among the signed values.
     */
    private static final String TimeSpans = "TimeSpans";

    /**
     * Used for the network check, SafeCode.Decode, and the relogin dialog and LoginActivity
     * intent.
     */
    Context context;

    /**
     * Shared by every RESTHttp instance: while it is true, doSend and doSendByUploadFile hand
     * themselves to HttpCache instead of sending. It is set by reLogin and LoginCallBack.onStart,
     * and cleared on every login outcome, on dialog dismissal and on exceptions.
     */
    private static boolean isRelogining = false;

    /**
     * Reset to 0 only when the relogin dialog cannot be built or shown.
     */
    private static long LASTLOGIN_TIME =0;

    /**
     * Stamped with the current time when the relogin dialog is shown, and again when it is
     * dismissed.
     */
    private static long LASTSHOWDIALOGTIME = 0;

    private static long LASTCHECKNETWORK_TIME = 0;

    /**
     * Extra query-string pairs from the last doSend, added for any verb; null or empty means none.
     * They are kept for reSend.
     */
    private LinkedHashMap<String, String> queryStringParameters;

    /**
     * Receiver of all results; every use checks it for null, so with a null callback requests
     * still fire but notify no one.
     */
    RESTCallBack<T> callBack;

    private String url;

    /**
     * Target type for a doSend success: JSONObject and JSONArray are built directly from the
     * envelope's JSON string, and any other class goes through bean.getJsonOBJ. The upload path
     * ignores it.
     */
    private Class<T> classOft;


    /**
     * The caller's parameter map from the last send. Its insertion order decides both the GET path
     * segment order and the order of values fed to getSign.
     */
    private LinkedHashMap<String, String> param;

    // 缓存用到的，
    private boolean isCheckNetWork;

    /**
     * Files from the last doSendByUploadFile; while it is non-null, reSend replays through the
     * upload path. doSend leaves it unchanged.
     */
    private Map<String, File> uploadFileMap;

    /**
     * Handle of this instance's in-flight request. It is cancelled before each new send from the
     * same instance and again after a response has been dispatched.
     */
    HttpHandler handler;

    /**
     * The raw RESTCallBack and Class arguments are stored into typed fields without a check, so
     * the caller must pass a callback and class for the same T; results are cast to T unchecked.
     */
    public RESTHttp(Context context, RESTCallBack callBack, Class tClass) {
        this.callBack = callBack;
        this.context = context;
        this.classOft = tClass;
    }

    /**
     * Shorthand that checks the network first and adds no extra query-string parameters.
     */
    public void doSend(String url, LinkedHashMap<String, String> param, HttpRequest.HttpMethod method, boolean isSign) {
        doSend(url,param,method,isSign,true,null);
    }

    /**
     * Records every argument for reSend, then either queues this request in HttpCache during a
     * relogin or sends it. GET appends the parameter values as path segments via getRestURL; POST
     * sends a JSON object holding the parameters plus token, timestamp and signature. The callback
     * sees onStart and onLoading, then onSuccess, onResultError or onFailure, each followed by
     * onStopped; a token-expired response fires none of these yet.
     */
    public void doSend(String url, LinkedHashMap<String, String> param, HttpRequest.HttpMethod method, boolean isSign,boolean isCheckNetWork,
                       LinkedHashMap<String, String> queryStringParameters) {

        try {

            // Cancels any earlier request from this instance before the shared fields are
            // overwritten; errors from cancel are ignored.
            if(handler !=null){
                try {
                    handler.cancel(true);
                }
                catch (Exception e){}
            }

            // Fields are stored before the network check and the relogin test, so a request that
            // gets queued can later be rebuilt by reSend with the same arguments.
            this.url = url;

            this.param = param;

            this.method = method;

            this.isSign = isSign;

            this.queryStringParameters = queryStringParameters;

            this.isCheckNetWork = isCheckNetWork;

            // When the network check returns false, the request is dropped: only onStopped is
            // reported, with no onFailure, and nothing is queued.
            if (isCheckNetWork) {
                boolean b = Tool.showNetWorkDialog(context);
                if(!b) {
                    if (callBack != null) {

                        callBack.onStopped();
                    }
                    return;
                }
            }
             /*
                1.当用于登录的Session都失效的时候，去执行为它获取登录的动作，
                2.然后等待全部的Session都失效的（Http请求都全部结束了）请求都进入到缓存去了
                3.这个时候就可以去安心的登录了。
                4.登录后再让这些在缓存中的Session全部去执行刷新的动作
             */
            if (isRelogining)
                HttpCache.addNew(this);
            else {

                // A fresh HttpUtils_2 is created per request, with its cache expiry set to 0 and a
                // 20000 ms timeout.
                HttpUtils_2 http = new HttpUtils_2();
                // Copying param lets the POST branch add token fields without touching the
                // caller's map, which stays in this.param for reSend. A null param throws here and
                // is reported by the outer catch.
                LinkedHashMap<String, String> rContentValues = new LinkedHashMap<String, String>();
                rContentValues.putAll(param);

                RequestParams params = new RequestParams();
                http.configCurrentHttpCacheExpiry(0L);// 设置缓存的过期时间，单位是毫秒
                http.configTimeout(20000);
                String rURL = url;

                // GET example: param {id=5, page=1} with isSign false turns url into url + "/5/1";
                // the keys are dropped and only the values appear, in map order.
                if (method == HttpRequest.HttpMethod.GET) {

                    rURL += getRestURL(param, isSign);

                    Logger.i("url",rURL);
                } else if (method == HttpRequest.HttpMethod.POST) {
                    // Token and timestamp are inserted before getSign runs, so the signature
                    // covers the caller's values, then the token, then the timestamp, and getSign
                    // itself appends TokenValue; checkCode goes in last.
                    rContentValues.put(TOKENPARAMNAME, PreferenceTool.get("TokenKey"));
                    rContentValues.put(TimeSpans, Tool.getTicks());
                    rContentValues.put(SINGPARAMNAME, getSign(rContentValues));
                    JSONObject jobj = new JSONObject();
                    Iterator<Map.Entry<String, String>> iter = rContentValues.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String pName = entry.getKey();
                        String value = entry.getValue();
                        jobj.put(pName, value);
                    }
                    params.setBodyEntity(new StringEntity(jobj.toString(), "UTF-8"));
                    params.setContentType("application/json");
                }


                // Query-string pairs are added for any method, on top of the GET path or the POST
                // body.
                if(queryStringParameters != null && queryStringParameters.size() > 0){
                    Iterator<Map.Entry<String, String>> iterator = queryStringParameters.entrySet().iterator();
                    while(iterator.hasNext()){
                        Map.Entry<String, String> entry = iterator.next();
                        params.addQueryStringParameter(entry.getKey(), entry.getValue());
                    }

                }

                // The returned handle is kept so the next send from this instance, or this
                // response's own handler, can cancel it.
                handler = http.send(method, rURL, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                        // Exceptions thrown by the caller's onStart or onLoading are caught and
                        // discarded.
                        if (callBack != null)
                            try {
                                callBack.onStart();
                            } catch (Exception e) {
                            }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        if (callBack != null)
                            try {
                                callBack.onLoading(total, current, isUploading);
                            } catch (Exception e) {
                            }
                    }



                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Logger.i("httpResponse","response:"+responseInfo.result);

                        try {
                            // The envelope is parsed first. When it is flagged as encrypted and
                            // carries a non-empty JSON string, that string is replaced in place by
                            // SafeCode.Decode before any type conversion.
                            BaseResponseBean bean = JSON.parseObject(responseInfo.result,BaseResponseBean.class);
                            if(bean.isIsEncrypt() && !TextUtils.isEmpty(bean.getJSON()))
                            {
                                bean.setJSON(SafeCode.Decode(context, bean.getJSON()));
                            }

                            /*
                                1.当token失效的时候，执行用户名和密码，获取token的动作
                                2.当获取token的时候己标识正在重新登录，所以会进入缓存去

                             */
                            if (!bean.isTokenExpire()) {
                                // A successful, non-expired response is converted to classOft. A
                                // conversion error falls into this handler's onFailure, which
                                // passes a fixed message to the callback and then calls onStopped.
                                if (bean.isResult()) {

                                    try {
                                        // Class.equals matches only the exact JSONObject or
                                        // JSONArray class for org.json parsing; every other class,
                                        // subclasses included, goes to getJsonOBJ.
                                        if (classOft.equals(JSONObject.class)) {
                                            JSONObject object = new JSONObject(bean.getJSON());
                                            if (callBack != null) {
                                                callBack.onSuccess((T) object);
                                            }
                                        } else if (classOft.equals(JSONArray.class)) {
                                            JSONArray objArray = new JSONArray(bean.getJSON());
                                            if (callBack != null) {
                                                callBack.onSuccess((T) objArray);
                                            }
                                        } else {
                                            if (callBack != null) {
                                                callBack.onSuccess(bean.getJsonOBJ(classOft));
                                            }
                                        }
                                        // onStopped follows onSuccess only when conversion and the
                                        // caller's onSuccess both return normally. An exception
                                        // thrown inside the caller's onSuccess makes it receive
                                        // onFailure after onSuccess.
                                        if (callBack != null) {
                                            callBack.onStopped();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.e("onSuccess", e.toString());
                                        onFailure(null, e.toString());
                                    }
                                } else {
                                    // On a server-side error, the code string is parsed as an int,
                                    // so a non-numeric code throws into the outer catch and is
                                    // reported as a failure instead. Code 104 gets a fixed message
                                    // about the phone's time setting in place of the server text.
                                    if (callBack != null) {
                                        // 时间异常
                                        if(bean.getErrorCodeS().equals("104"))
                                        {
                                            callBack.onResultError(Integer.parseInt(bean.getErrorCodeS()),"时间异常，请检查手机时间设置");
                                        }
                                        else {
                                            callBack.onResultError(Integer.parseInt(bean.getErrorCodeS()), bean.getErrorMsg());
                                        }
                                        callBack.onStopped();
                                    }
                                }
                            } else {
                                // On token expiry, this request is parked in HttpCache with no
                                // callback fired yet. Only the first request to see expiry starts
                                // reLogin; later ones just queue, because reLogin has already set
                                // isRelogining.
                                HttpCache.addNew(RESTHttp.this);
                                if (!isRelogining)
                                    reLogin(url, param, method, isSign);// 当某一个Session失效的时候，登录全部的Session都失效了
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e("onSuccess", e.toString());
                            onFailure(null, e.toString());
                        }

                        // Runs after every outcome above, including the queued token-expired case;
                        // errors from cancel are ignored.
                        if(handler !=null){
                            try {
                                handler.cancel(true);
                            }
                            catch (Exception e){}
                        }
                    }

                    /**
                     * 访问接口错误时的返回错误集
                     *
                     * @param error
                     * @param msg
                     */
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A null error, as passed from the conversion catch blocks, is replaced by
                        // an HttpException built from msg, so the caller always receives a
                        // non-null error. msg is then read back from it for logging.
                        if (error == null) {
                            error = new HttpException(msg);
                        }

                        if (error == null) {
                            if (msg == null) {
                                msg = "";
                            }
                        } else {
                            msg = error.getMessage();
                        }

                        Logger.e("http_onFailure", msg);

                        // The caller gets a fixed server-maintenance message instead of msg; the
                        // underlying message only reaches the log.
                        try {
                            if (callBack != null) {
                                callBack.onFailure(error, "服务器维护中，请稍候再试");
                                callBack.onStopped();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Setup failures, such as a null param or a JSON error, reach the caller as onFailure
            // with a null error and the exception text; no onStopped follows on this path.
            Logger.e("RESTHttp", e.toString());
            try {
                if (callBack != null)
                    callBack.onFailure(null, e.toString());
            } catch (Exception ex) {
            }
        }
    }



    /**
     * Sends a multipart POST with signed text fields plus one file part per fileMap entry. Unlike
     * doSend, it ignores queryStringParameters, adds MachineCode to the signed fields and names
     * the signature CheckCode. isSign is only stored for reSend, and signing happens regardless. A
     * success hands over the raw response string with no envelope parsing, decryption or expiry
     * check, so this path never starts reLogin.
     */
    public void doSendByUploadFile(String url, LinkedHashMap<String, String> param,Map<String,File> fileMap,boolean isSign,boolean isCheckNetWork) {

        try {

            if(handler !=null){
                try {
                    handler.cancel(true);
                }
                catch (Exception e){}
            }

            this.url = url;

            this.param = param;

            // Method is forced to POST and kept in the field; reSend picks this path because
            // uploadFileMap is set.
            method = HttpRequest.HttpMethod.POST;

            this.isSign = isSign;

            this.isCheckNetWork = isCheckNetWork;

            this.uploadFileMap = fileMap;

            if (isCheckNetWork) {
                boolean b = Tool.showNetWorkDialog(context);
                if(!b) {
                    if (callBack != null) {

                        callBack.onStopped();
                    }
                    return;
                }
            }
             /*
                1.当用于登录的Session都失效的时候，去执行为它获取登录的动作，
                2.然后等待全部的Session都失效的（Http请求都全部结束了）请求都进入到缓存去了
                3.这个时候就可以去安心的登录了。
                4.登录后再让这些在缓存中的Session全部去执行刷新的动作
             */
            if (isRelogining)
                HttpCache.addNew(this);
            else {

                HttpUtils_2 http = new HttpUtils_2();

                List<NameValuePair> packageParams = new LinkedList<>();
                LinkedHashMap<String, String> rContentValues = new LinkedHashMap<String, String>();
                rContentValues.putAll(param);

                RequestParams params = new RequestParams();
                http.configCurrentHttpCacheExpiry(0L);// 设置缓存的过期时间，单位是毫秒
                http.configTimeout(20000);
                String rURL = url;

                // Signed field order is the caller's values, UserTokenKey, MachineCode, then
                // TimeSpans. getSign hashes the values in exactly that order, and CheckCode is put
                // afterwards, so it is not part of its own input.
                rContentValues.put("UserTokenKey", PreferenceTool.get("TokenKey"));
                rContentValues.put("MachineCode", Tool.getPhoneImei());
                rContentValues.put("TimeSpans",Tool.getTicks());
                rContentValues.put("CheckCode",getSign(rContentValues));

                Iterator<Map.Entry<String, String>> iter = rContentValues.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String pName = entry.getKey();
                    String value = entry.getValue();
                    packageParams.add(new BasicNameValuePair(pName, value));
                }

                // All text fields are added before any file part. fileMap must be non-null, since
                // its key set is iterated; a null map throws into the outer catch.
                params.addBodyParameter(packageParams);

                for (String name : fileMap.keySet())
                    params.addBodyParameter(name,fileMap.get(name));

                handler = http.send(method, rURL, params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                        try {

                            if (callBack != null)
                                callBack.onStart();

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        try {

                            if (callBack != null)
                                callBack.onLoading(total, current, isUploading);

                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Logger.i("httpResponse","response:"+responseInfo.result);

                        try {

                            // The body string is passed as T without a check, so it only fits a
                            // callback typed for String. If the caller's onSuccess throws, the
                            // empty catch swallows it, and onStopped and the cancel are skipped.
                            String  result = responseInfo.result;

                            if (callBack != null) {
                                callBack.onSuccess((T) result);
                                callBack.onStopped();
                            }

                            if (handler != null) {
                                handler.cancel(true);
                            }

                        } catch (Exception ex) {

                        }
                    }

                    /**
                     * 访问接口错误时的返回错误集
                     */
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        // Logs the library's error message, then gives the caller the same fixed
                        // maintenance text as doSend.
                        Logger.e("http_onFailure", error.getMessage());

                        try {
                            if (callBack != null) {
                                callBack.onFailure(error, "服务器维护中，请稍候再试");
                                callBack.onStopped();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {

            // Setup failures, including a null param or fileMap, reach the caller as onFailure
            // with a null error and no onStopped.
            Logger.e("RESTHttp", e.toString());
            try {
                if (callBack != null)
                    callBack.onFailure(null, e.toString());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds the GET path suffix, and with isSign, its signature. Every value becomes a
     * "/"-prefixed segment in param order. When signing, the stored TokenKey (or a fixed fallback
     * if none is stored), a Tool.getTicks timestamp and the getSign digest follow, in that order.
     * Example: param {id=5}, token K and ticks 99 give "/5/K/99/" plus the digest of 5, K, 99 and
     * TokenValue.
     */
    private static String getRestURL(LinkedHashMap<String, String> param, boolean isSign) throws Exception {

        LinkedHashMap<String, String> contentValues = new LinkedHashMap<String, String>();


        StringBuffer sb = new StringBuffer();

        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String pName = entry.getKey();
            String value = entry.getValue();
            sb.append("/");
            sb.append(value);
            contentValues.put(pName, value);
        }

        // 签名要放在末尾
        if (isSign) {

            String tokenKey = PreferenceTool.get("TokenKey", "123");

            sb.append("/");
            sb.append(tokenKey);

            // The key names put into contentValues have no effect on the signature, because
            // getSign reads only the values; only their order counts.
            contentValues.put("usertoken", tokenKey);

            String ticks = Tool.getTicks();

            contentValues.put("TimeSpans", ticks);

            sb.append("/");
            sb.append(ticks);

            String md5 = getSign(contentValues);

            sb.append("/");
            sb.append(md5);

        }

        return sb.toString();
    }

    /**
     * Concatenates every value in the map's iteration order and appends the stored TokenValue (a
     * fixed fallback when none is stored). It uppercases the whole string, hashes it with Tool.md5
     * and uppercases the digest. Keys are ignored, and a null value is appended as the text
     * "null".
     */
    private static String getSign(LinkedHashMap<String, String> param) throws Exception {
        StringBuffer sign = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sign.append(value);

        }
        //加上TokenValue
        String tokenValue = PreferenceTool.get("TokenValue", "123");

        sign.append(tokenValue);

        // Uppercasing before hashing makes letters in the signed input case-insensitive; for
        // example, the values "ab" and "Ab" produce the same digest.
        String md5 = Tool.md5(sign.toString().toUpperCase()).toUpperCase();

        return md5;
    }

    /**
     * Sets isRelogining, then either logs back in with the saved phone and password, or, when not
     * logged in or credentials are missing, pauses two seconds and stops everything in HttpCache.
     * The login POST is handled by LoginCallBack, which settles the shared flag and the queue.
     * Every path returns false, and the call in doSend ignores the result.
     */
    private boolean reLogin(final String url, final LinkedHashMap<String, String> param, final HttpRequest.HttpMethod method, final boolean isSign) {

        isRelogining = true;

        boolean isLogin = PreferenceTool.get("isLogin", false);
        try {
            // 没有登录状态，停止缓存中的请求

            if (!isLogin) {

                // Pauses the calling thread two seconds before stopAll. Expired requests arriving
                // meanwhile only queue, since isRelogining is still true.
                Thread.sleep(2000);
                HttpCache.stopAll();// 清空Session的缓存

                isRelogining = false;


            } else {
                // 否则 UserName和Pwd 重新发送登录请求
                String userName = PreferenceTool.get("UserPhone", "");
                String pwd = PreferenceTool.get("UserPwd", "");

                // A missing phone or password takes the else branch, which clears the queue the
                // same way as the logged-out case.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                    RequestParams params = new RequestParams();
                    // The login body is plain JSON with no token, timestamp or signature fields,
                    // unlike doSend's POST.
                    JSONObject jobj = new JSONObject();
                    jobj.put("userName", userName);
                    jobj.put("pwd", pwd);
                    jobj.put("machineCode", Tool.getPhoneImei());
                    jobj.put("pushCode", Tool.getPushCode());
                    jobj.put("clientVer", Tool.getVersionCode());
                    params.setBodyEntity(new StringEntity(jobj.toString(), "UTF-8"));
                    params.setContentType("application/json");
                    LoginCallBack callBack = new LoginCallBack(url, param, method, isSign);
                    HttpUtils_2 httpUtils = new HttpUtils_2();
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.carshop.example/User/Users/LoginPost", params, callBack);
                } else {
                    Thread.sleep(2000);
                    HttpCache.stopAll();
                    isRelogining = false;
                }
            }
        } catch (Exception e) {
            // Any error here clears isRelogining first, then pauses and stops the queue.
            Logger.e("reLogin", e.toString());
            isRelogining = false;
            try {
                Thread.sleep(2000);
            } catch (Exception e1) {
                e.printStackTrace();
            }
            HttpCache.stopAll();
        }

        return false;
    }

    /**
     * 重新发送请求
     */
    public void reSend() {
        // Replays the last call from the stored fields, and uploadFileMap decides which send
        // method runs. Because doSend re-reads isRelogining, a replay made during another relogin
        // queues itself again instead of sending.
        if (uploadFileMap != null)
            doSendByUploadFile(url, param, uploadFileMap, isSign, isCheckNetWork);
        else
            doSend(url, param, method, isSign,isCheckNetWork,queryStringParameters);
    }

    // 通知回调请求已结束
    public void stop() {
        // Only notifies the callback and does not cancel the handler; callback exceptions are
        // discarded.
        try {
            if (callBack != null)
                callBack.onStopped();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the relogin POST. On an accepted login it saves the new identity and token pair and
     * replays HttpCache. On a rejected login it stops the queue and, given a context, shows a
     * dialog offering LoginActivity. On transport failure it reports to the enclosing request's
     * callback and stops the queue.
     */
    public class LoginCallBack extends RequestCallBack<String> {

        String url;

        LinkedHashMap<String, String> param;

        HttpRequest.HttpMethod method;

        boolean isSign;

        public LoginCallBack(final String url, final LinkedHashMap<String, String> param, final HttpRequest.HttpMethod method, final boolean isSign) {
            this.url = url;
            this.param = param;
            this.method = method;
            this.isSign = isSign;
        }

        @Override
        public void onSuccess(ResponseInfo<String> response) {

            try {
                BaseResponseBean bean = JSON.parseObject(response.result,BaseResponseBean.class);

                if (bean.isResult()) {
                    // 登录成功
                    UsersBean users = bean.getJsonOBJ(UsersBean.class);

                    // TokenKey and TokenValue are overwritten before the replay, so any request
                    // rebuilt afterwards through doSend or getRestURL is signed with the new pair.
                    PreferenceTool.put("isLogin", true);
                    PreferenceTool.put("UserId", users.getUserId());
                    PreferenceTool.put("UserName", users.getUserName());
                    PreferenceTool.put("TokenKey", users.getUserAccessToken());
                    PreferenceTool.put("TokenValue", users.getUserAccessSecret());
                    PreferenceTool.commit();

                    // Cleared before HttpCache.runAll because a doSend that sees the flag true
                    // parks itself in HttpCache again instead of sending.
                    isRelogining = false;

                    // 重新执行缓存的请求
                    HttpCache.runAll();

                } else {
                    //自动登录帐号密码错误，不允许再多次尝试
                    isRelogining = false;
                    //token失效标准删除了所有事务，需要停止所有网络请求。
                    HttpCache.stopAll();

                    // 自动登录失败，提示去登录界面重新输入登录
                    if (context != null) {
                        // Shown only when context is non-null. If building or showing the dialog
                        // throws, the catch clears isRelogining and resets LASTLOGIN_TIME.
                        Dialog dialog = null;
                        try {
                            dialog = new AlertDialog.Builder(context)
                                    .setTitle("")
                                    .setMessage(context
                                            .getResources()
                                            .getString(
                                                    R.string.tip_token_cannot_use))
                                    .setNegativeButton("稍候", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNeutralButton("去登录",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    // Choosing to log in wipes the saved identity and
                                                    // both token halves before starting LoginActivity
                                                    // with the extra onlyLogin set to true.
                                                    PreferenceTool.put("isLogin", false);
                                                    PreferenceTool.put("UserId", "");
                                                    PreferenceTool.put("UserName", "");
                                                    PreferenceTool.put("TokenKey", "");
                                                    PreferenceTool.put("TokenValue", "");
                                                    PreferenceTool.commit();


                                                    // 跳转到登录界面去
                                                    Intent intent = new Intent(context, LoginActivity.class);

                                                    intent.putExtra("onlyLogin", true);

                                                    context.startActivity(intent);
                                                    isRelogining = false;
                                                }
                                            }).create();

                            // Any dismissal, by either button or by cancelling, clears
                            // isRelogining and restamps LASTSHOWDIALOGTIME.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    LASTSHOWDIALOGTIME = System.currentTimeMillis();
                                    isRelogining = false;
                                }
                            });
                            LASTSHOWDIALOGTIME = System.currentTimeMillis();
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            isRelogining = false;
                            LASTLOGIN_TIME = 0;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("reLogin", e.toString());
                // A parse error or a missing user object lands in this class's onFailure, which
                // notifies the enclosing callback and stops the queue.
                onFailure(null, e.toString());
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

            try {
                // callBack resolves to the enclosing request's RESTCallBack, so the request that
                // triggered relogin gets the raw login error; the other queued requests are only
                // ended through stopAll.
                if (callBack != null) {
                    callBack.onFailure(error, msg);
                    callBack.onStopped();
                }

                /*
                重新登录失败，停止所有session任务
                 */
                isRelogining = false;
                HttpCache.stopAll();

            } catch (Exception e) {
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Sets the shared flag again as the login request starts, so sends made while it runs
            // keep queueing.
            isRelogining = true;// 触发重新登录，所有Session的请求都暂停
        }
    }
}
