/*
 * Shows the payment screen for one order and carries the payment through to a confirmed status.
 * setOrder loads the cached order, and onCreateView inflates the layout and wires the listeners;
 * the loaders that fill it do nothing until both an order id and the view exist. The chosen
 * coupon, pay type and amounts live as tags on views, and createOrderPay reads them to post the
 * pay request. Its callback branches to a price-change prompt, WeChat, Alipay or a web pay
 * activity. Most successful paths end in mHandler polling the order until the status callback sees
 * a paid order and moves on, or until the polling runs out and a help dialog offers the adviser's
 * number. isPaySucess and isShowDialog are shared between that polling and the status callback.
 */
package com.mivanix.maiche.nov11;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Result;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.WebPayActivity;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrderCouponFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.maiche.fragment.CarOrderPaySelectFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CarParamVIew;
import com.mivanix.maiche.view.CarPicVIew;
import com.mivanix.maiche.view.CarTrendView;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the coupon and pay-type picker callbacks so those pickers can hand their choice back
 * here. The lint check is suppressed because of the extra constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class Nov11_CarOrderBuyMainFragment extends BaseFragment implements CarOrderCouponFragment.SelectCouponCallBack,
        CarOrderPaySelectFragment.SelectPayTypeCallBack {
    /**
     * Message code for the Alipay result string. It differs from RQF_PAY and RQF_LOGIN so
     * handleMessage can tell the cases apart.
     */
    private static final int SDK_ALIPAY_FLAG = 10;
    private View view;
    private LayoutInflater inflater;
    private TextView payAction;// 支付按钮
    private TextView txtorderAccount;// 订单金额
    private TextView txt_daijinjuan;// 代金券金额
    private TextView txtpayAccount;// 本期支付
    private TextView txtzhifuangshi;// 支付方式
    private TextView payCancel;
    private TextView salesconsul_phone_textView;
    private RelativeLayout record_relativeLayout;
    private RelativeLayout phone_layout;// 顾问类别右边手机
    private LinearLayout payCouponLayout;// 选择代金券布局
    private Button coBackBtn;
    /**
     * Sent as CouponsId. "-1" is the value when no real coupon is chosen, and getpayCallBack
     * resets it to "-1" through onCouponSeleced.
     */
    private String selectCouponId = "-1";
    /**
     * Tells mHandler to start polling the order status after a payment channel reports back.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private Button payCancelTv;// 订单取消原因
    private LinearLayout payAllLayout;
    private BitmapUtils bitmapUtils;
    private OrderImpl orderImpl;
    private String orderId;
    private LinearLayout payType1;
    private LinearLayout payType2;
    private LinearLayout payType3;
    private ImageView payImg1;
    private ImageView payImg2;
    private ImageView payImg3;
    /**
     * Created lazily by createOrderPay the first time pay type "5" is sent, then reused by
     * sendWXPayReq.
     */
    private IWXAPI api;
    /**
     * Whole-number order amount parsed in getpayCallBack. It stays zero until that succeeds, and
     * onCouponSeleced subtracts coupons from it.
     */
    private int MoneyAmount;
    private LinearLayout carInfoLayout;

    /**
     * Used when the framework recreates the fragment; mContext then stays null.
     */
    public Nov11_CarOrderBuyMainFragment() {
    }

    public Context mContext;
    public Nov11_CarOrderBuyMainFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public ProgressBar getTitleProgressBar() {
        return (android.widget.ProgressBar) view.findViewById(R.id.pbTitle);
    }

    /**
     * Kept so getpayCallBack can show request progress without a lookup on every update.
     */
    private android.widget.ProgressBar pbTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.nov11_co_buy_main_frag, container, false);
        pbTitle = (android.widget.ProgressBar) view.findViewById(R.id.pbTitle);
        bitmapUtils = new BitmapUtils(getMaiCheActivity(), BitmapHelp.getCacheDir(getMaiCheActivity()));
        initViews();
        onTouch();
        //友盟事件分析记录
        MobclickAgent.onEvent(getMaiCheActivity(), "toPay");
        CalnenixDC.dcTrack("toPay", CalnenixDC.WTEventType.Click, "Nov11_FB_CarOrderBuyMainFragment");
        loadLocalOrderInfo();
        getPayDefaultInfo();
        initParam();
        return view;
    }

    /**
     * 付款页面 数据源
     *
     * @param orderId
     */
    @Override
    public void setOrder(String orderId) {
        super.setOrder(orderId);
        this.orderId = orderId;
        // orderImpl is also what loadRemoteDataCallBack uses to save the refreshed order.
        orderImpl = OrderImpl.getInstance(getContext());
        // This is the only place orderBean is assigned, and postCallDialog reads the adviser phone
        // from it. The help dialog therefore shows the phone as it was when setOrder ran.
        orderBean = orderImpl.getOrderById(orderId);
        // This does nothing while view is null. onCreateView repeats loadLocalOrderInfo,
        // initParam and this call, so the defaults are fetched once the view exists.
        getPayDefaultInfo();
        loadLocalOrderInfo();
        initParam();
    }

    /**
     * Rebuilds the car block from the cached order: a divider, the parameter view, an indented
     * divider, the picture view, the trend view and a closing divider.
     */
    private void initParam() {
        if(!TextUtils.isEmpty(orderId) && view != null) {
            OrderBean order = OrderImpl.getInstance(getMaiCheActivity()).getOrderById(orderId);
            // The block is cleared first because this method can run twice, from setOrder and from
            // onCreateView, and would otherwise stack a second copy of every view.
            carInfoLayout.removeAllViewsInLayout();
            inflater.inflate(R.layout.view_line, carInfoLayout, true);
            CarParamVIew carParamVIew = new CarParamVIew(getMaiCheActivity(), order.getCarTypeID(), R.id.mainframe);
            carInfoLayout.addView(carParamVIew);
            inflater.inflate(R.layout.view_line_has_left, carInfoLayout, true);
            CarPicVIew carPicVIew = new CarPicVIew(getMaiCheActivity(), order.getCarTypeID(), R.id.mainframe, order.getSerialShowName());
            carInfoLayout.addView(carPicVIew);
            CarTrendView carTrendView = new CarTrendView(getMaiCheActivity(), order.getCarTypeID(), R.id.mainframe, order.getSerialID(), orderId);
            carInfoLayout.addView(carTrendView);
            inflater.inflate(R.layout.view_line, carInfoLayout, true);
        }
    }

    /**
     * Needs initViews to have run, since every listener is attached to a field it found.
     */
    private void onTouch() {
        // 支付按钮
        payAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every listener here acts only when Tool.isFastDoubleClick returns false, so a
                // rapid second tap is dropped.
                if (!Tool.isFastDoubleClick()) {
                    // onCouponSeleced sets the tag with setTag(1), an Integer, and toString turns
                    // it into "1". That marks a coupon covering the whole amount, and the pay is
                    // then sent with isBig true.
                    if(v.getTag() != null && v.getTag().toString().equals("1")) {
                        createOrderPay(true);
                    } else {
                        createOrderPay(false);
                    }
                }
            }
        });

        // 取消支付
        coBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    getMaiCheActivity().finish();
                }
            }
        });

        // 拨打顾问电话
        phone_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // Dials whatever number loadLocalOrderInfo last wrote into the text view.
                    String phone = salesconsul_phone_textView.getText().toString();
                    Tool.postCall(getContext(), phone, false);
                }
            }
        });

        // This button is looked up here rather than in initViews, so it exists only after onTouch
        // runs.
        payCancelTv = (Button) view.findViewById(R.id.payCancelTv);
        payCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // The cancel screen gets this fragment as its previous screen and the same
                    // order id, then shows in the shared main frame.
                    CarOrderPayCancelFragment fragment = new CarOrderPayCancelFragment(
                            getMaiCheActivity());
                    fragment.setPrevious(Nov11_CarOrderBuyMainFragment.this);
                    fragment.setOrder(orderId);
                    fragment.show(getMaiCheActivity(), R.id.mainframe);
                }
            }
        });
        // The three rows work as a radio group. Each writes its pay type code into the
        // txtzhifuangshi tag and highlights only its own image: row one "1" (Alipay in doPay), row
        // two "5" (WeChat), row three "3" (web pay). The tag is what createOrderPay sends as
        // PayType; the text of txtzhifuangshi is left unchanged.
        payType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtzhifuangshi.setTag("1");
                payImg1.setImageResource(R.drawable.select_pay);
                payImg2.setImageResource(R.drawable.select_pay_not);
                payImg3.setImageResource(R.drawable.select_pay_not);
            }
        });
        payType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtzhifuangshi.setTag("5");
                payImg1.setImageResource(R.drawable.select_pay_not);
                payImg2.setImageResource(R.drawable.select_pay);
                payImg3.setImageResource(R.drawable.select_pay_not);
            }
        });
        payType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtzhifuangshi.setTag("3");
                payImg1.setImageResource(R.drawable.select_pay_not);
                payImg2.setImageResource(R.drawable.select_pay_not);
                payImg3.setImageResource(R.drawable.select_pay);
            }
        });
    }

    /**
     * Handles the pay-order response. getString throws when a key is missing, and the outer catch
     * only logs, so a response missing any required field starts no payment at all. signContent is
     * read with optString and may be absent.
     */
    private RESTCallBack<JSONObject> createOrderPayCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            try {
                String HasChange = json.getString("HasChange");
                String PriceNew = json.getString("PriceNew");
                // HasChange "1" means the server changed the price. The user sees the new price,
                // and "继续支付" resends the request with the same isBig choice, read again from the
                // payAction tag. The order is refreshed while the prompt is open.
                if(HasChange.equals("1")) {
                    PopupUtil.createConfirmDialog(getMaiCheActivity(), "", "抱歉，您选择的车款限时底价已经变更为" + Tool.getDouble_Million(PriceNew) + "万，确认要继续支付吗？",
                            "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "继续支付", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(payAction.getTag() != null && payAction.getTag().toString().equals("1")) {
                                        createOrderPay(true);
                                    } else {
                                        createOrderPay(false);
                                    }
                                }
                            });
                    try {
                        loadRemoveData(orderId);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    String PayCenterId = json.getString("PayCenterId");
                    String PayUrlContent = json.getString("payUrlContent");
                    String fcsdkpayid = json.getString("fcsdkpayid");
                    String yibunotifyurl = json.getString("yibunotifyurl");
                    String weixinContent = json.getString("weixinContent");
                    String aplayContent =  json.optString("signContent");
                    Logger.v("CarOrderBuyMainFragment.createOrderPayCallBack.onSuccess", "@@ buymain createOrderPayCallBack onSuccess,"
                            + PayCenterId + "," + PayUrlContent + "," + fcsdkpayid + "," + yibunotifyurl);
                    // The full-coupon tag on payAction is checked before the pay type. In that
                    // case no payment SDK is started and mHandler goes straight to polling the
                    // order status.
                    if (payAction.getTag() != null && payAction.getTag().toString().equals("1")) {
                        Message msg = new Message();
                        msg.what = RQF_PAY;
                        mHandler.sendMessage(msg);
                    } else if (txtzhifuangshi.getTag().toString().equals("5")) {
                        // "-1" in weixinContent means no WeChat order was created. The error text
                        // is cut from between the resultdata tags, where 12 is the length of
                        // "<resultdata>". A missing closing tag makes substring throw, and the
                        // outer catch only logs it.
                        if ("-1".equals(weixinContent)) {
                            String payUrlContent = json.getString("payUrlContent");
                            if(!TextUtils.isEmpty(payUrlContent) && payUrlContent.contains("<resultdata>")) {
                                String err = payUrlContent.substring(payUrlContent.indexOf("<resultdata>") + 12, payUrlContent.indexOf("</resultdata>"));
                                PopupUtil.createAlertDialog(getActivity(), "", err, "好");
                            }
                        } else {
                            // Otherwise weixinContent is a nested object; each field missing from
                            // it becomes "" in the request.
                            JSONObject weixinContentObj = json.getJSONObject("weixinContent");
                            String wx_appId = weixinContentObj.optString("appId", "");
                            String wx_partnerId = weixinContentObj.optString("partnerId", "");
                            String wx_prepayId = weixinContentObj.optString("prepayId", "");
                            String wx_timestamp = weixinContentObj.optString("timestamp", "");
                            String wx_noncestr = weixinContentObj.optString("noncestr", "");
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
                            sendWXPayReq(req);
                        }
                        //weixin_pay
                    } else {
                        // Any other pay type goes to doPay, which acts only on "1" and "3" and
                        // does nothing for other codes.
                        doPay(PayUrlContent, aplayContent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("createOrderPayCallBack.onSucess", e.toString());
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // A server-reported error shows the server's own message; a transport failure below
            // shows the generic network text instead.
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            Logger.e("createOrderPayCallBack", errorMsg);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.e("createOrderPayCallBack", msg);
        }

        @Override
        public void onStart() {
            // Any earlier progress dialog is closed first, so at most one is tracked in the field.
            // The new one is indeterminate and cannot be cancelled by the user.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在创建支付信息，请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }
    };

    /**
     * dialog covers creating the pay request. dialog2 covers waiting for a paid status; the status
     * callback closes it on success, or the polling closes it on timeout.
     */
    private ProgressDialog dialog;
    private ProgressDialog dialog2;

    /**
     * Does nothing until all four tags are set, and getpayCallBack sets them, so a tap before the
     * default info arrives is ignored. Example: amount 5000 with a 1000 coupon sends MoneyAmount
     * "4000", CouponsAmount "1000" and TotalAmount "5000". When isBig is true, MoneyAmount is "0"
     * and PayType is "4".
     */
    private void createOrderPay(boolean isBig) {
        if (txtpayAccount.getTag() != null && txt_daijinjuan.getTag() != null && txtorderAccount.getTag() != null && txtzhifuangshi.getTag() != null) {
            RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), createOrderPayCallBack, JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            if(isBig) {
                param.put("MoneyAmount", "0");
            } else {
                param.put("MoneyAmount", txtpayAccount.getTag().toString());
            }
            param.put("PayTime", Tool.getTicks());

            // The tag is always a CouponBean here, since getpayCallBack and onCouponSeleced are
            // the only places that set it.
            CouponBean cb = (CouponBean) txt_daijinjuan.getTag();
            if (cb != null) {
                param.put("CouponsAmount", cb.getCouponAmount());
            } else {
                param.put("CouponsAmount", "0");
            }
            param.put("CouponsId", selectCouponId);

            param.put("TotalAmount", txtorderAccount.getTag().toString());
            if(isBig) {
                param.put("PayType", "4");
            } else {
                param.put("PayType", txtzhifuangshi.getTag().toString());
            }
            // The WeChat client is checked before anything is sent, so an unsupported client stops
            // the request without a server call.
            if (param.get("PayType").equals("5")) {
                if (api == null) {
                    api = WXAPIFactory.createWXAPI(getActivity(), Tool.getWXAppId(getActivity()));
                    api.registerApp(Tool.getWXAppId(getActivity()));
                }
                // 最低支持支付的微信 SDK 版本
                boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

                if (!isPaySupported) {
                    PopupUtil.createAlertDialog(getActivity(), "错误", "未安装微信或微信版本不支持支付，请安装微信5.0以上版本", "好");
                    return;
                }
            }
            param.put("OrderId", orderId);
            param.put("clientVer", Tool.getVersionCode());
            Logger.v("CarOrderBuyMainFragment.createOrderPay", "@@ param=" + param);
            http.doSend("https://api.carorder.example/User/Orders/PayOrder", param, RESTHttp.HttpMethod.POST, true);
        }
    }

    private Looper myLooper;

    /**
     * Making.WX_PAY_RESULT is a shared static, reset to -1 before the request so an old result
     * cannot be read. A background thread then watches it while a non-cancelable waiting dialog is
     * shown.
     */
    private void sendWXPayReq(PayReq req) {
        Making.WX_PAY_RESULT = -1;
        api.sendReq(req);
        final Dialog payDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.dialog_paid_waiting), true, false);
        PopupUtil.showDialog(getMaiCheActivity(), payDialog);
        new Thread() {
            @Override
            public void run() {
                // The value is checked every 200 ms. 1 closes the dialog and sends RQF_PAY to
                // start polling the order status; 2 closes it and stops quietly. onResume writes 2
                // when the value is still -1, so coming back to the screen with no result ends the
                // watch.
                while (Making.WX_PAY_RESULT != 1) {
                    if (Making.WX_PAY_RESULT == 0) {
                        // The help dialog is shown on the handler's thread, so this thread ends.
                        payDialog.dismiss();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                postCallDialog();
                            }
                        });
                        return;
                    } else if (Making.WX_PAY_RESULT != 2) {
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        payDialog.dismiss();
                        return;
                    }
                }
                payDialog.dismiss();
                Message msg = new Message();
                msg.what = RQF_PAY;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 调用支付宝支付
     *
     * @param orderInfo
     */
    private void doPay(String orderInfo, final String orderInfo2) {
        // orderInfo2 is the signContent field. For type "1" it goes to the Alipay PayTask, and for
        // type "3" the payUrlContent HTML goes to the web pay activity.
        Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,txtzhifuangshi.getTag()=" + txtzhifuangshi.getTag());
        if (txtzhifuangshi.getTag().toString().equals("1")) {
            final String payInfo = orderInfo2;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(getMaiCheActivity());
                    // 调用支付接口，获取支付结果
                    Logger.v("@@ 支付宝支付 orderInfo=",payInfo);
                    Logger.v("CarOrderBuyMainFragment.doPay",
                            "@@ buymain dopay,thread alipay=" + alipay);
                    // pay blocks until the user finishes in the Alipay flow. The raw result string
                    // then reaches mHandler as msg.obj under SDK_ALIPAY_FLAG.
                    String result = alipay.pay(payInfo);
                    Logger.v("@@ 支付宝支付 result=",result);
                    Message msg = new Message();
                    msg.what = SDK_ALIPAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (txtzhifuangshi.getTag().toString().equals("3")) {
            showWebPay(orderInfo);
        }
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment. Both the Alipay result and the polling results are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_ALIPAY_FLAG: {
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the order is refreshed rather than the screen changed here.
                        // Moving on is left to loadRemoteDataCallBack, which acts only when the
                        // server reports the order as paid; this path starts no repeated polling.
                        loadRemoveData(orderId);
                        Toast.makeText(getMaiCheActivity(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getMaiCheActivity(), "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getMaiCheActivity(), "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case RQF_LOGIN:
                // Shows a non-cancelable waiting dialog, clears the success flag and polls from a
                // background thread. Each round first checks isPaySucess, then requests the order
                // and sleeps 5 s. Four rounds give about 20 s, and the last response has about 5 s
                // to arrive before the final check.
                case RQF_PAY:{
                    dialog2 = ProgressDialog.show(getMaiCheActivity(), "", getResources()
                            .getString(R.string.dialog_paid_waiting), true, false);
                    isShowDialog = true;
                    isPaySucess = false;
                    PopupUtil.showDialog(getMaiCheActivity(), dialog2);
                    new Thread() {
                        @Override
                        public void run() {
                            for(int i = 0; i < 4; i ++) {
                                if(!isPaySucess) {
                                    try {
                                        loadRemoveData(orderId);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    break;
                                }
                            }
                            // isShowDialog is cleared on success, so the help dialog appears only
                            // when polling ran out without a paid status.
                            // The check runs on the handler's thread, like the success callback, so
                            // the two cannot interleave.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(isShowDialog) {
                                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                                        postCallDialog();
                                        isShowDialog = false;
                                        isPaySucess = false;
                                    }
                                }
                            });
                        }
                    }.start();
                }
                break;
            }
        }
    };
    private OrderBean orderBean;

    /**
     * 页面数据绑定
     */
    private void loadLocalOrderInfo() {
        // Needs both an order id and an inflated view, so it runs from setOrder or from
        // onCreateView, whichever comes second.
        if (!TextUtils.isEmpty(orderId) && view != null) {
            OrderBean order = OrderImpl.getInstance(getMaiCheActivity()).getOrderById(orderId);
            Nov11_CarTitleLayoutHelp.initCarTitleLayout(getMaiCheActivity(), view, order);

            // The remaining time is the deadline minus the application's server time, in
            // milliseconds, divided by 1000 into seconds. Example: a deadline two hours ahead
            // gives 7200 s for Tool.timeToStringForSevenDay.
            long ServerTime = MaiCheApplication.mApp.getServerTime();
            String payOrder_TimeOutDate = order.getPayLastTime();
            long Timeout = Tool.getTimeForYYYYMMDDHHMMSS(payOrder_TimeOutDate);
            String payListTime = Tool.timeToStringForSevenDay((Timeout - ServerTime) / 1000);
            // The warning is warn1, then the remaining time, then warn3, and it is rendered
            // through Html.fromHtml.
            StringBuffer buffer = new StringBuffer(getResources().getString(R.string.co_pay_warn1));
            buffer.append(payListTime).append(getResources().getString(R.string.co_pay_warn3));
            Logger.v("CarOrderBuyMainFragment.loadLocalOrderInfo", "@@ buffer=" + buffer);
            ((TextView) view.findViewById(R.id.txt_paylastTime)).setText(Html.fromHtml(buffer.toString()));
            // 事件记录
            Tool.setSellCarRecord(getContext(), order.getOrderID(), inflater, record_relativeLayout);
            // phone_layout dials this same text.
            salesconsul_phone_textView.setText(order.getCCUserPhone());
        }
    }

    /**
     * Sends OrderId and clientVer as a GET request. The answer fills the amount, coupon and pay
     * type tags through getpayCallBack.
     */
    private void getPayDefaultInfo() {
        if(!TextUtils.isEmpty(orderId) && view != null) {
            RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), getpayCallBack, JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("OrderId", orderId);
            param.put("clientVer", Tool.getVersionCode());
            http.doSend("https://api.carorder.example/User/Orders/GetPayOrderDefaultInfo", param, RESTHttp.HttpMethod.GET,
                    true);
        }
    }

    /**
     * TotalAmount, CouponAmount and CouponID are read only so that a response missing them throws
     * and skips the rest. A MoneyAmount that is not an integer also throws, which leaves the tags
     * unset so the pay button does nothing.
     */
    public RESTCallBack<JSONObject> getpayCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            try {
                String MoneyAmount = json.getString("MoneyAmount");
                String CouponsAmount = json.getString("CouponsAmount");
                json.getString("TotalAmount");
                String PayType = json.getString("PayType");
                json.getString("CouponAmount");
                json.getString("CouponID");
                // The field must be set before onCouponSeleced below, because that method computes
                // the amount due from it.
                Nov11_CarOrderBuyMainFragment.this.MoneyAmount = Integer.parseInt(MoneyAmount);
                txtorderAccount.setText(Tool.intFormatForMoney(MoneyAmount));
                txtorderAccount.setTag(MoneyAmount);
                txt_daijinjuan.setText(Tool.getString(R.string.choose_coupon));
                txt_daijinjuan.setTextColor(getResources().getColor(R.color.greyFont));
                CouponBean cb = new CouponBean();
                cb.setCouponAmount(CouponsAmount);
                cb.setCouponId("-1");
                // A placeholder coupon with id "-1" and the server's CouponsAmount goes through
                // the normal selection path. That path computes the amount due and the full-coupon
                // flag just as a picked coupon would.
                onCouponSeleced(cb);
                txt_daijinjuan.setTag(cb);
                String fashi = Making.getPayTypeDesc(PayType);
                txtzhifuangshi.setText(fashi);
                // The default pay type becomes the tag createOrderPay sends; the row highlight
                // images are not changed here.
                txtzhifuangshi.setTag(PayType);
            } catch (Exception e) {
                Logger.e("getpayCallBack", e.toString());
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // getResources throws while the fragment is detached, so a late failure after leaving
            // the screen shows nothing.
            if (isAdded()) {
                PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Maps download progress into 20 to 100, following on from the 20 set in onStart.
            // Example: half loaded gives 80*0.5+20 = 60; the product is taken in long before
            // dividing.
            int p = (int) ((80 * current / total) + 20);
            pbTitle.setProgress(p);
        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            pbTitle.setVisibility(View.GONE);
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        payAction = (TextView) view.findViewById(R.id.payAction);
        // Tag 0 means normal payment; onCouponSeleced switches it to 1 when a coupon covers the
        // whole amount.
        payAction.setTag(0);
        payCouponLayout = (LinearLayout) view.findViewById(R.id.payCouponLayout);
        txtorderAccount = (TextView) view.findViewById(R.id.txtorderAccount);
        txt_daijinjuan = (TextView) view.findViewById(R.id.txt_daijinjuan);
        txtpayAccount = (TextView) view.findViewById(R.id.txtpayAccount);
        txtzhifuangshi = (TextView) view.findViewById(R.id.txtzhifuangshi);
        phone_layout = (RelativeLayout) view.findViewById(R.id.phone_layout);// 顾问类别右边手机
        salesconsul_phone_textView = (TextView) view.findViewById(R.id.salesconsul_phone_textView);
        record_relativeLayout = (RelativeLayout) view.findViewById(R.id.record_relativeLayout);
        coBackBtn = (Button) view.findViewById(R.id.btn_cancel);
        payAllLayout = (LinearLayout) view.findViewById(R.id.pay_all_layout);
        payType1 = (LinearLayout) view.findViewById(R.id.pay_type1);
        payImg1 = (ImageView) view.findViewById(R.id.pay_img1);
        payType2 = (LinearLayout) view.findViewById(R.id.pay_type2);
        payImg2 = (ImageView) view.findViewById(R.id.pay_img2);
        payType3 = (LinearLayout) view.findViewById(R.id.pay_type3);
        payImg3 = (ImageView) view.findViewById(R.id.pay_img3);
        carInfoLayout = (LinearLayout) view.findViewById(R.id.car_info_layout);
    }

    /**
     * Parses the coupon amount as an integer, and non-numeric text throws. Example: order 5000
     * with coupon 1000 shows 4000 due, with tag "4000", payAction tag 0 and the pay options
     * visible. A coupon of 5000 or more shows the coupon as the order amount and "￥0" due, hides
     * the options, sets payAction tag 1 and strikes through the original 5000.
     */
    @Override
    public void onCouponSeleced(CouponBean cb) {
        Logger.v("CarOrderBuyMainFragment.onCouponSeleced", "@ oncouponSelected.amount="
                + cb.getCouponAmount());
        // A zero amount shows the placeholder text in grey instead of "0".
        if ("0".equals(cb.getCouponAmount())) {
            txt_daijinjuan.setText(Tool.getString(R.string.choose_coupon));
            txt_daijinjuan.setTextColor(getResources().getColor(R.color.greyFont));
        } else {
            txt_daijinjuan.setText(Tool.intFormatForMoney(cb.getCouponAmount()));
            txt_daijinjuan.setTextColor(getResources().getColor(R.color.black));
        }
        txt_daijinjuan.setTag(cb);
        // Kept separately because createOrderPay sends it as CouponsId.
        selectCouponId = cb.getCouponId();
        int orderAccount = MoneyAmount;
        int cAmount = Integer.parseInt(cb.getCouponAmount());
        TextView txt_daedjj = (TextView) view.findViewById(R.id.txt_daedjj);
        TextView oldAccount = (TextView) view.findViewById(R.id.oldAccount);
        if (cAmount >= orderAccount) {
            txtorderAccount.setText(Tool.intFormatForMoney(cb.getCouponAmount()));
            txtorderAccount.setTag(cAmount);
            txtpayAccount.setText("￥0");
            txtpayAccount.setTag("0");
            payAllLayout.setVisibility(View.GONE);
            payAction.setTag(1);
            oldAccount.setVisibility(View.VISIBLE);
            oldAccount.setText((orderAccount) + "");
            // The strike-through flag is OR'ed onto the existing paint flags, so the other flags
            // stay set.
            oldAccount.getPaint().setFlags(oldAccount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            int m = orderAccount - cAmount;
            txtorderAccount.setText(Tool.intFormatForMoney(orderAccount + ""));
            txtorderAccount.setTag(orderAccount);
            txtpayAccount.setText(Tool.intFormatForMoney(m + ""));
            txtpayAccount.setTag(m + "");
            txt_daedjj.setVisibility(View.GONE);
            payAction.setText(R.string.co_pay_action);
            payAction.setTag(0);
            payAllLayout.setVisibility(View.VISIBLE);
            oldAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPayTypeSeleced(String payId, String payName) {
        txtzhifuangshi.setText(payName);
        txtzhifuangshi.setTag(payId);
    }

    /**
     * The pay page HTML travels as the "HTML" extra. Request code 1000 is what onActivityResult
     * matches.
     */
    private void showWebPay(String html) {
        Intent intent = new Intent(getMaiCheActivity(), WebPayActivity.class);
        intent.putExtra("HTML", html);
        this.startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK starts status polling; any other result comes back silently.
        if (requestCode == 1000 && resultCode == android.app.Activity.RESULT_OK) {
            Message msg = new Message();
            msg.what = RQF_PAY;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Set by the polling start, cleared by a paid status. If it is still set when polling ends,
     * the help dialog is shown.
     */
    private boolean isShowDialog = false;
    /**
     * Set only by loadRemoteDataCallBack when the order is paid; the polling loop stops at the
     * next round once it is true.
     */
    private boolean isPaySucess = false;

    /**
     * 加载远程数据
     */
    public void loadRemoveData(String orderId) {
        // Requests the order from the server. It is called from the polling thread, after an
        // Alipay success and from the price-change branch, and all responses go to
        // loadRemoteDataCallBack.
        RESTHttp<JSONArray> http = new RESTHttp<>(getMaiCheActivity(), loadRemoteDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("orderId", orderId);
        values.put("extTypeId", "15");
        values.put("clientVer", Tool.getVersionCode());
        http.doSend("https://api.carorder.example/User/Orders/GetOrderInfo", values, RESTHttp.HttpMethod.GET,
                true);
    }

    /**
     * Saves the order, its quotations and its sell-car records under the stored UserId, then
     * rereads the order to redraw the title. Any status other than "2" changes nothing else, so
     * polling simply continues.
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject array) {
            if (array != null) {
                String userId = PreferenceTool.get("UserId");
                OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
                if (orderDetail != null) {
                    OrderBean bean = orderDetail.getOrder();
                    orderImpl.saveOrder(bean, userId);
                    orderImpl.syncQuotationforOrder(orderDetail.getQuotationList(), userId);
                    orderImpl.syncSellCarRecordforOrder(orderDetail.getSellCarRecordList(), userId);
                    OrderBean order = OrderImpl.getInstance(getMaiCheActivity()).getOrderById(orderId);
                    Nov11_CarTitleLayoutHelp.initCarTitleLayout(getMaiCheActivity(), view, order);
                    // A paid status stops polling, suppresses the timeout help dialog and closes
                    // the waiting dialog before moving on.
                    if (bean.getPaystatus().equals("2")) {
                        MobclickAgent.onEvent(getMaiCheActivity(), "paySuccess");
                        isPaySucess = true;
                        isShowDialog = false;
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                        // After a full-coupon payment the user sees the coupon credit, and closing
                        // the alert finishes the activity. The order screen also switches only
                        // when the order status is Selected. A normal payment switches straight to
                        // the order screen from local data.
                        if(payAction.getTag() != null && payAction.getTag().toString().equals("1")) {
                            try {
                                CouponBean cb = (CouponBean) txt_daijinjuan.getTag();
                                String couponTemp;
                                if(cb != null) {
                                    couponTemp = "使用订金支付支付成功，买车时可直接抵用" + Tool.intFormat(cb.getCouponAmount()) + "元购车款";
                                } else {
                                    couponTemp = "使用订金支付支付成功，买车时可直接抵用订金购车款";
                                }
                                PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                                        couponTemp, "好", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                getMaiCheActivity().finish();
                                                if(bean.getOrderStatus() == OrderStatue.Selected) {
                                                    dimissWithoutAnimations();
                                                    ((OrderActivityImpl) getMaiCheActivity()).onSetFragmentUseLocalData(bean.getOrderID());
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                            }
                        } else {
                            dimissWithoutAnimations();
                            ((OrderActivityImpl) getMaiCheActivity()).onSetFragmentUseLocalData(bean.getOrderID());
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Transport failures show the network alert, while server-side errors show the help
            // dialog with the adviser phone.
            Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", msg);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", getResources().getString(R.string.network_error), "好");
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", errorMsg);
            postCallDialog();
        }
    };

    @Override
    public void onResume() {
        // -1 here means no WeChat result arrived before the screen came back. Writing 2 ends the
        // watcher thread quietly, and this runs before super.onResume.
        if (Making.WX_PAY_RESULT == -1) {
            Making.WX_PAY_RESULT = 2;
        }
        super.onResume();
        MobclickAgent.onPageStart(Nov11_CarOrderBuyMainFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Nov11_CarOrderBuyMainFragment.class.getName());
    }

    /**
     * With a phone number the dialog offers a dial button; with a null or empty number it falls
     * back to a plain alert with no number.
     */
    private void postCallDialog() {
        final String phone = orderBean.getCCUserPhone();
        String text;
        if (phone != null && phone.length() > 0) {
            text = "支付遇到问题，请拨打" + phone + "联系客服";
            PopupUtil.createConfirmDialog(getActivity(), "", text, "好",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "拨打电话", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Tool.postCall(getActivity(), phone, false);
                        }
                    }, false);
        } else {
            text = "支付遇到问题，请拨打客服电话";
            PopupUtil.createAlertDialog(getActivity(), "", text, "好");
        }
    }
}
