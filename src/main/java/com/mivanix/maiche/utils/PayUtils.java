/*
 * Starts Alipay or WeChat payments requested by a hybrid web page and sends each SDK result back
 * to the page through a JavaScript call. doPay reads the pay type from the request JSON and
 * dispatches. Alipay runs on a worker thread and posts its raw result to mHandler. WeChat
 * registers this object on EventBus, sends the request and waits for a PayResp whose prepayId
 * matches the one stored in doPay. mHandler wraps either result as payType plus sdkResult, calls
 * setPayResultForBitautoApp in the web view, and unregisters from EventBus after a WeChat result.
 */
package com.mivanix.maiche.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Result;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.views.webview.EPWebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Hybrid App 的支付宝、微信支付封装类
 *
 */
public class PayUtils {
    /**
     * Values of payType in both the request JSON and the result JSON sent back to the page.
     */
    public static final int PAYTYPE_ALIPAY = 1;
    public static final int PAYTYPE_WEIXIN = 2;
    private EPWebView webview;
    private Activity activity;
    /**
     * prepayId of the WeChat request in flight; responses carrying any other prepayId are ignored.
     */
    private String prepayId;

    /**
     * Message codes telling mHandler which SDK produced msg.obj.
     */
    private static final int SDK_ALIPAY_FLAG = 100;
    private static final int SDK_WEIXIN_FLAG = 101;

    public PayUtils(Activity activity, EPWebView webview) {
        this.activity = activity;
        this.webview = webview;
    }

    public void doPay(JSONObject payJson) {
        // payJson格式: {"payType":1,"payInfo":"..."}
        try {
            // A missing or non-integer payType, or a missing payInfo, throws JSONException. It is
            // caught below, so nothing is paid and nothing is reported to the page.
            int payType = payJson.getInt("payType");
            switch (payType) {
                case PAYTYPE_ALIPAY:
                    // For Alipay, payInfo is handed to the SDK unchanged.
                    String payInfo = payJson.getString("payInfo");
                    doPayByAlipay(payInfo);
                    break;
                case PAYTYPE_WEIXIN:
                    String payInfo2 = payJson.getString("payInfo");
                    Logger.i("PayUtils.doPay(wx)", "@@ 微信支付payInfo=" + payInfo2);

                    // For WeChat, payInfo is itself a JSON string; absent fields become empty
                    // strings in the PayReq.
                    JSONObject weixinContentObj = new JSONObject(payInfo2);
                    String wx_appId = weixinContentObj.optString("appId", "");
                    String wx_partnerId = weixinContentObj.optString("partnerId", "");
                    String wx_prepayId = weixinContentObj.optString("prepayId", "");
                    String wx_timestamp = weixinContentObj.optString("timeStamp", "");
                    String wx_noncestr = weixinContentObj.optString("nonceStr", "");
                    String wx_packageValue = weixinContentObj.optString("packageValue", "");
                    String wx_sign = weixinContentObj.optString("sign", "");

                    PayReq req = new PayReq();
                    req.appId = wx_appId;
                    req.partnerId = wx_partnerId;
                    req.prepayId = wx_prepayId;
                    req.nonceStr = wx_noncestr;
                    req.timeStamp = wx_timestamp;
                    req.packageValue = wx_packageValue;
                    req.sign = wx_sign;
                    // Remembered before sending so onEventByReceiveWXPayResp can match the
                    // response to this request.
                    prepayId = wx_prepayId;
                    doPayByWeiXin(req);
                    break;
                // Unknown pay types are ignored without any message to the user or the page.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates PayUtils, so results
     * from the Alipay worker thread and from EventBus are handled on that thread. Constructing
     * PayUtils on a thread without a Looper throws.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALIPAY_FLAG: {
                    // Result parses the raw string returned by PayTask.pay. Only resultStatus
                    // picks the toast; the page receives resultObj.toString() as sdkResult.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PopupUtil.showToast(activity, "支付成功");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            PopupUtil.showToast(activity, "支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 该用户取消了支付
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            PopupUtil.showToast(activity, "网络连接出错");
                        } else {
                            PopupUtil.showToast(activity, "支付失败");
                        }
                    }

                    // resultObj转json
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("payType", PAYTYPE_ALIPAY);
                        resultJson.put("sdkResult", resultObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Every Alipay outcome, including a cancel that shows no toast, reaches the
                    // page through the same JavaScript function.
                    webview.callJsFunc("setPayResultForBitautoApp", new String[]{resultJson.toString()});

                    break;
                }
                case SDK_WEIXIN_FLAG: {
                    PayResp bean = (PayResp) msg.obj;
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("payType", PAYTYPE_WEIXIN);
                        JSONObject json = new JSONObject();
                        json.put("extData", bean.extData);
                        json.put("prepayId", bean.prepayId);
                        json.put("returnKey", bean.returnKey);
                        // errCode is sent as a string, for example 0 becomes "0".
                        json.put("errCode", "" + bean.errCode);
                        json.put("errStr", bean.errStr);
                        resultJson.put("sdkResult", json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logger.i("PayUtils", "@@ resultJson------------   :" + resultJson.toString());

                    webview.callJsFunc("setPayResultForBitautoApp", new String[]{resultJson.toString()});

                    // Unregistering after the first matching response stops later WeChat results
                    // from reaching this object until the next WeChat payment registers it again.
                    EventBus.getDefault().unregister(PayUtils.this);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * PayTask.pay blocks until the user finishes, so it runs on a new thread and hands its result
     * back through mHandler.
     */
    private void doPayByAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);

                Logger.v("@@ 支付宝支付 payInfo=", payInfo);
                Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,thread alipay=" + alipay);
                String result = alipay.pay(payInfo, true);
                Logger.v("@@ 支付宝支付 result=", result);

                Message msg = new Message();
                msg.what = SDK_ALIPAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void doPayByWeiXin(PayReq req) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Tool.getWXAppId(activity));
        api.registerApp(Tool.getWXAppId(activity));

        // 微信支持支付的最低SDK版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // Below the required API level an alert is shown and nothing is registered or sent, so the
        // page receives no result.
        if (!isPaySupported) {
            PopupUtil.createAlertDialog(activity, "错误", "未安装微信或微信版本过低", "好");

        } else {
            // 注册微信支付结果广播
            EventBus.getDefault().register(PayUtils.this);

            // Registration happens just before sending, so a response that arrives right away is
            // not missed.
            api.sendReq(req);
        }

    }

    @Subscriber(tag = "OnReceiveWXPayRespEvent")
    private void onEventByReceiveWXPayResp(PayResp bean) {
        // A null prepayId, or one from a different request, is dropped and this object stays
        // registered.
        if (bean.prepayId != null && bean.prepayId.equals(prepayId)) {
            Message msg = new Message();
            msg.what = SDK_WEIXIN_FLAG;
            msg.obj = bean;
            mHandler.sendMessage(msg);
        }
    }


}
