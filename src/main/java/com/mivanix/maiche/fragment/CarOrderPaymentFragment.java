/*
 * Shows the summary of a car order for the buyer to confirm the deal, and sends that confirmation
 * with an SMS code. onCreateView inflates the layout, then onActivityCreated reads the arguments
 * and runs initViews, setListener and initParam, in that order, because each step uses the views
 * or data the one before it set. initParam loads the order from OrderImpl and fills the views. The
 * get-code button requests an SMS code and starts a 60-second countdown thread, which posts its
 * ticks to a main-thread handler; the shared isThreadStop flag ends that countdown. Confirming
 * posts the deal to one of two endpoints, chosen by isGotTickedFlow, and on success the host
 * activity switches to the success fragment.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 确认付款界面
 */
@SuppressLint("ValidFragment")
public class CarOrderPaymentFragment extends BaseMaiCheFragment {

    /**
     * Set only by the one-argument constructor, so it stays null when the no-argument constructor
     * is used.
     */
    public Context mContext;
    private View view;
    private TextView title_textView;
    private ImageView coBackBtn;
    private TextView paymentValue_textView;
    private TextView seller_textView;
    private TextView buycar_textView;
    private Button confirm_button;
    private TextView naked_car_price_tip, buyerName_textView, realbuycar_textView;
    private View buycar_layout, realcar_layout;
    private FrameLayout coupon;   // 优惠选择框
    private TextView tx_use_count, tx_use_result, tx_coupon_button, tx_coupon;
    private TextView getVCodeTv, getVCodeTvReplace;
    private View line_2;
    /**
     * Assigned only in initParam; sendPayMsg reads it without a check, so a deal can only be sent
     * after initParam has run with a non-empty orderId.
     */
    private OrderBean order;
    private String quotationId;
    private String orderId;
    private EditText VcodeEt;

    /**
     * Message codes for MainHandler: UPDATE_UI carries the countdown text in msg.obj, and
     * REPLACE_UI swaps the countdown label back to the get-code button.
     */
    private final int UPDATE_UI = 1;
    private final int REPLACE_UI = 2;

    // 发送确认短信，返回数值判断
    private RESTHttp<UsersBean> sendConfirmHttp;
    // 优惠券请求http
    private RESTHttp<CouponBean> CouponsHttp;

    /**
     * Each tap on getVCodeTv creates a new thread and stores it here, replacing the reference to
     * the previous one.
     */
    private UpdataUIThread updateVcode;

    /**
     * Shared with the countdown thread, which checks it once per second. The back button,
     * toFragment, a failed SMS request and a successful payment set it to true; the thread resets
     * it to false when it exits.
     */
    private boolean isThreadStop = false;

    private ProgressDialog progressDialog;    // 弹出等待对话框

    /**
     * Reset to 0 in initParam. The success screen receives payMoneyAmount plus this value as its
     * "money".
     */
    private int BindCouponsAmount = 0;        // 电子券优惠金额
    private String BindCouponsId = "", BindCouponsId_SRC = "";         // 电子券ID
    private String DealCarId = "";                                   // 成交车Id
    private int payMoneyAmount = 0;                                  // 支付金额

    /**
     * Picks which quotation supplies the dealer name, and which URL and parameters sendPayMsg
     * uses.
     */
    private boolean isGotTickedFlow;

    private ArrayList<CouponBean> en_Coupons;


    public CarOrderPaymentFragment() {
    }

    public CarOrderPaymentFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        Bundle arg = getArguments();
        // Without arguments, isGotTickedFlow stays false and both ids stay null, so initParam
        // loads nothing.
        if (arg != null) {
            isGotTickedFlow = arg.getBoolean("isGotTickedFlow",false);
            quotationId = arg.getString("quotationId");
            orderId = arg.getString("orderId");
        }
        Logger.i("CarOrderPaymentFragment", "@@ onActivityCreated isGotTickedFlow=" + isGotTickedFlow);
        Logger.i("CarOrderPaymentFragment", "@@ onActivityCreated quotationId=" + quotationId);
        Logger.i("CarOrderPaymentFragment", "@@ onActivityCreated orderId=" + orderId);
        // Views must be found before listeners are attached to them and before initParam writes
        // into them.
        initViews();
        setListener();
        initParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_payment_frag, container, false);

        return view;
    }

    /**
     * An empty id keeps the current orderId. Before onCreateView has run, view is null and
     * initParam returns at once; onActivityCreated loads the order later.
     */
    @Override
    public void setOrder(String orderId) {
        //订单
        if (!TextUtils.isEmpty(orderId)) {
            this.orderId = orderId;
        }
        initParam();
    }

    private void initParam() {
        // Needs both an order id and an inflated view; otherwise every field below keeps its
        // previous value.
        if (!TextUtils.isEmpty(orderId) && view != null) {
            OrderImpl impl = OrderImpl.getInstance(getContext());
            order = impl.getOrderById(orderId);
            String tAmount = Tool.intFormatForMoney(order.getTotalAmount());
            String dealerName = "";
            List<QuotationInfoBean> quotationSendLis = impl.getQuotationListByOrder(order.getOrderID());
            if (quotationSendLis != null) {
                // In the ticked flow the dealer comes from the quotation whose ID equals
                // quotationId; otherwise it comes from the order's selected quotation. If nothing
                // matches, the seller text is empty.
                for (QuotationInfoBean bean : quotationSendLis) {
                    if(isGotTickedFlow){
                        if (bean.getID().equals(quotationId)) {
                            dealerName = bean.getDealerShortName();
                            break;
                        }
                    }else{
                        if (bean.getID().equals(order.getSelectQuotationId())) {
                            dealerName = bean.getDealerShortName();
                            break;
                        }
                    }
                }
            }
            naked_car_price_tip.setText(Tool.intFormatForMoney(order.getDealPrice()));
            buyerName_textView.setText(order.getBuyerName());
            String site = getResources().getString(R.string.site_name);
            paymentValue_textView.setText(tAmount);
            seller_textView.setText(dealerName);
            String carinfo = "";
            // Built as year + "款", then series name, then car type name, joined by single spaces.
            carinfo += order.getYearType() + "款" + " ";
            carinfo += order.getSerialShowName() + " ";
            carinfo += order.getCarTypeName();
            buycar_textView.setText(carinfo);
            // The real-car row replaces the ordered-car row only when RealCarId is set and differs
            // from CarTypeID. If the two are the same id, the ordered-car row stays visible.
            if (!TextUtils.isEmpty(order.getRealCarId()) && !order.getRealCarId().equals(order.getCarTypeID())) {
                String realcarinfo = "";
                realcarinfo += order.getRealSerialName() + " ";
                realcarinfo += order.getRealCarName();
                if (!TextUtils.isEmpty(order.getRealYearType())) {
                    // The year prefix is added only when RealYearType is non-empty, so the
                    // real-car text may start with the series name.
                    realcarinfo = order.getRealYearType() + "款" + " " + realcarinfo;
                }
                realbuycar_textView.setText(realcarinfo);
                buycar_layout.setVisibility(View.GONE);
                realcar_layout.setVisibility(View.VISIBLE);
            } else {
                realcar_layout.setVisibility(View.GONE);
                buycar_layout.setVisibility(View.VISIBLE);
            }

            String myphone = PreferenceTool.get("UserPhone", "");
            if (myphone.length() > 0 && myphone.length() >= 11) {
                String str = "";
                str = myphone.substring(0, 3);
                str = str + "****";
                str += myphone.substring(7);
            }

            // The icon is vcode_icon_2 while the field has focus or holds text, and vcode_icon_1
            // only when it is both unfocused and empty.
            VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus || VcodeEt.getText() != null && VcodeEt.getText().toString().length() > 0) {
                        //获取焦点时改变验证码输入框图标
                        VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                R.drawable.vcode_icon_2), null, null, null);
                    } else {
                        //没有焦点且输入框为空时改变验证码输入框图标为提示图标
                        VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                                R.drawable.vcode_icon_1), null, null, null);
                    }
                }
            });

            // Coupon state is cleared on every load, so reloading an order does not keep an
            // earlier binding.
            BindCouponsId = "";
            BindCouponsId_SRC = "";
            BindCouponsAmount = 0;

            // Integer.valueOf throws NumberFormatException if the order's pay amount is not a
            // plain integer string.
            payMoneyAmount = Integer.valueOf(order.getPayMoneyAmount());

            // The real car id takes precedence over the ordered car type id whenever it is
            // non-empty; sendPayMsg applies the same rule to CarId.
            if (!TextUtils.isEmpty(order.getRealCarId()))
                DealCarId = order.getRealCarId();
            else
                DealCarId = order.getCarTypeID();

            getCountStr(payMoneyAmount, BindCouponsAmount);
            getResultStr(payMoneyAmount, BindCouponsAmount);

            coupon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            // A fresh empty list on each load.
            en_Coupons = new ArrayList<CouponBean>();
        }
    }

    private void getCountStr(int paymoneyAmount, int bindCouponsAmount) {
    }

    private void getResultStr(int paymoneyAmount, int bindCouponsAmount) {
        int allamount = paymoneyAmount + bindCouponsAmount;

        if (bindCouponsAmount != 0) {
            tx_use_result.setText("");
        } else {
            tx_use_result.setText("");
        }
    }

    private void setListener() {

        // Fast double taps are ignored. The stop flag ends any running countdown before dimiss is
        // called.
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    isThreadStop = true;
                    dimiss();
                }
            }
        });

        // The request is sent and the button is hidden at once, so no second tap is possible until
        // the countdown thread posts REPLACE_UI.
        getVCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //发送确认成交验证码并开始倒计时
                loadSendConfirmData();
                getVCodeTv.setVisibility(View.GONE);
                getVCodeTvReplace.setVisibility(View.VISIBLE);
                updateVcode = new UpdataUIThread();
                updateVcode.start();
            }
        });

        confirm_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty code only shows an alert. A code is checked against fast double taps,
                // and the deal is sent only after the user accepts the confirm dialog.
                if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needvcode), "好");
                } else if(!Tool.isFastDoubleClick()) {
                    PopupUtil.createConfirmDialog(getMaiCheActivity(), "确认成交",
                            Tool.getString(R.string.payment_warn_tip1) + "\r\n" + Tool.getString(R.string.payment_warn_tip2),
                            "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            }, "确认成交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog is shown first; sendPayMsg then runs
                                    // about 10 ms later through mhander_confirm_button, not inside
                                    // the dialog click. payToDealerCallBack.onStopped dismisses
                                    // it.
                                    progressDialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "请稍候……", false);
                                    progressDialog.show();
                                    mhander_confirm_button.sendEmptyMessageDelayed(0, 10);
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            }
        });

        // The number comes from config key "callWithoutSMS", with a built-in default, and is
        // offered in a call dialog for hearing the code instead of receiving an SMS.
        TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
        callWithoutSMSTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String callPhone = ConfigUtil.getConfig(MaiCheApplication.mApp, "callWithoutSMS", "400-555-0100", OrderImpl.getInstance(getContext()).getConfigDao());
                PopupUtil.createCallDialog(getMaiCheActivity(), "使用本手机拨打" + "\n" + callPhone + "听确认码", callPhone);
            }
        });
    }

    /**
     * Created at field initialisation, so messages run on that thread's looper; only what == 0
     * triggers sendPayMsg.
     */
    private Handler mhander_confirm_button = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                sendPayMsg();
        }
    };

    /**
     * Posts the form to one of two URLs. The ticked flow adds QuotationId and sends the version as
     * "ClientVer" to SetOrderDeal_URL; the other flow sends it as "clientVer" to
     * PAYTODEALERFINAL_URL.
     */
    private void sendPayMsg() {
        String clentVer = Tool.getVersionCode();
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), payToDealerCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("OrderId", orderId);
        String ConfirmCode = VcodeEt.getText().toString();
        values.put("DealPrice", order.getDealPrice());//成交价
        values.put("DealTotalPrice", order.getDealTotalPrice());
        String carId = order.getCarTypeID();
        if (!TextUtils.isEmpty(order.getRealCarId())) {
            carId = order.getRealCarId();
        }
        values.put("CarId", carId);
        // CouponId is always sent as an empty string here.
        values.put("CouponId", "");
        Logger.i("BuyerName", "order.getBuyerName()------" + order.getBuyerName());
        values.put("BuyerName", order.getBuyerName());
        values.put("ConfirmCode", ConfirmCode);

        if(isGotTickedFlow) {
            values.put("QuotationId", quotationId);
            values.put("ClientVer", clentVer);
            http.doSend(URLs.SetOrderDeal_URL, values, RESTHttp.HttpMethod.POST,true);

        }else {
            values.put("clientVer", clentVer);
            http.doSend(URLs.PAYTODEALERFINAL_URL, values, RESTHttp.HttpMethod.POST,true);
        }
        // 日志中不输出确认码
        LinkedHashMap<String, String> logValues = new LinkedHashMap<String, String>(values);
        logValues.remove("ConfirmCode");
        Logger.i("CarOrderPaymentFragment", "@@ payToDealer map=" + logValues);
    }

    private void initViews() {
        title_textView = (TextView) findViewById(R.id.title_textView);
        coBackBtn = (ImageView) findViewById(R.id.coBackBtn);

        paymentValue_textView = (TextView) findViewById(R.id.paymentValue_textView);
        seller_textView = (TextView) findViewById(R.id.seller_textView);
        buycar_textView = (TextView) findViewById(R.id.buycar_textView);

        confirm_button = (Button) findViewById(R.id.confirm_button);
        VcodeEt = (EditText) findViewById(R.id.VcodeEt);
        getVCodeTv = (TextView) findViewById(R.id.getVCodeTv);
        getVCodeTvReplace = (TextView) findViewById(R.id.getVCodeTvReplace);
        naked_car_price_tip = (TextView) findViewById(R.id.naked_car_price_tip);
        buyerName_textView = (TextView) findViewById(R.id.buyerName_textView);
        realbuycar_textView = (TextView) findViewById(R.id.realbuycar_textView);
        buycar_layout = findViewById(R.id.buycar_layout);
        realcar_layout = findViewById(R.id.realcar_layout);
        coupon = (FrameLayout) findViewById(R.id.coupon);
        line_2 = findViewById(R.id.line_2);

        tx_coupon = (TextView) findViewById(R.id.tx_coupon);
        tx_coupon_button = (TextView) findViewById(R.id.tx_coupon_button);
        tx_use_count = (TextView) findViewById(R.id.tx_use_count);
        tx_use_result = (TextView) findViewById(R.id.tx_use_result);

        // 隐藏优惠券区域
        showCoupon(false);
    }

    private void showCoupon(boolean bool) {
        if (bool) {
            coupon.setVisibility(View.VISIBLE);
            line_2.setVisibility(View.VISIBLE);
        } else {
            coupon.setVisibility(View.GONE);
        }
    }

    /**
     * The previous fragment is set even when there is no activity. The fragment is shown, and the
     * countdown stopped, only while an activity is attached.
     */
    private void toFragment(BaseMaiCheFragment fragment) {
        fragment.setPrevious(this);
        if (null != getMaiCheActivity()) {
            fragment.show(getMaiCheActivity(), R.id.mainframe);
            isThreadStop = true;
        }
    }

    /**
     * Created as a field, so it runs on the thread that builds the fragment. That lets the
     * countdown thread update views through it.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    getVCodeTvReplace.setText(msg.obj + "");
                    break;
                case REPLACE_UI:
                    getVCodeTvReplace.setVisibility(View.GONE);
                    getVCodeTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Counts from 60 down to 1, posting "还剩N" and then sleeping one second per step, so the label
     * changes roughly once a second for about 60 seconds. An interrupted sleep skips the decrement
     * and repeats the same number. The stop flag is checked before each post, so a stop takes
     * effect within about a second.
     */
    private class UpdataUIThread extends Thread {
        @Override
        public void run() {
            super.run();
            int temp = 60;
            while (temp > 0) {
                if (isThreadStop)
                    break;
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = "还剩" + temp;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    continue;
                }
                --temp;
            }
            // Cleared on exit so the next countdown is not stopped at once. REPLACE_UI then
            // restores the get-code button, whether the count ran out or was stopped.
            isThreadStop = false;
            mHandler.sendEmptyMessage(REPLACE_UI);

        }
    }

    private MainHandler mHandler = new MainHandler();

    /**
     * The RESTHttp instance is created on first use and reused for each later code request. It
     * sends a GET with Type "2", the saved phone, the device IMEI and the version code.
     */
    private void loadSendConfirmData() {
        if (sendConfirmHttp == null) {
            sendConfirmHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), loadSendConfirmDataCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        String phone = PreferenceTool.get("UserPhone");
        values.put("Type", "2");
        values.put("phoneNum", phone);
        values.put("machineCode", DeviceUtil.getPhoneImei(this.getMaiCheActivity()));
        values.put("clientVer", Tool.getVersionCode());
        sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * A toast appears only for a non-null response. Both error paths set the stop flag, so the
     * countdown ends early and the get-code button comes back.
     */
    private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {
        @Override
        public void onSuccess(UsersBean responseInfo) {
            if (responseInfo != null) {
                PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            isThreadStop = true;
        }

        @Override
        public void onFailure(Exception error, String msg) {
            isThreadStop = true;
            Logger.e("loadSendConfirmDataCallBack", msg);
        }

    };

    /**
     * Paired with onFragmentEnd in onPause, so each visible period of this fragment is reported as
     * one start/end span.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderPaymentFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderPaymentFragment.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On success it stops if no activity is attached. Otherwise it passes ids, the flow flag, the
     * server time and the amount to the success fragment; for example, 5000 paid with no coupon
     * gives money 5000. The host must be a PaidOrderActivity or the cast throws. The response is
     * saved under the order with a "read" flag of "0".
     */
    RESTCallBack<JSONObject> payToDealerCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (getMaiCheActivity() == null) return;
            CarOrderPaymentSuccessFragment frag = new CarOrderPaymentSuccessFragment(getMaiCheActivity());
            String dealTime = Tool.getServerTimeYYYY_MM_DDHHMMSS();
            Bundle bundle = new Bundle();
            bundle.putString("quotationId", quotationId);
            bundle.putString("orderId", orderId);
            bundle.putBoolean("isGotTickedFlow", isGotTickedFlow);
            bundle.putString("dealTime", dealTime);
            bundle.putInt("money", payMoneyAmount + BindCouponsAmount);
            frag.setArguments(bundle);
            ((PaidOrderActivity) getMaiCheActivity()).resetFragment(frag, orderId);
            isThreadStop = true;
            Tool.uploadUserLocation(MaiCheApplication.mApp);
            CommonConfigUtils.createConfig(orderId, CommonConfigType.ORDERPAYMENT_DATA, "data", responseInfo.toString());
            //表明订单支付结果还没被查看
            CommonConfigUtils.createConfig(orderId, CommonConfigType.ORDERPAYMENT_DATA, "read", "0");
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("CarOrderPaymentFragment.payToDealer", "@@ onfailure msg=" + msg);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("CarOrderPaymentFragment.payToDealer", "@@ onResultError errorMsg=" + errorMsg + ",errorCode=" + errorCode);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }

        // Dismisses the progress dialog opened in the confirm dialog's positive click.
        @Override
        public void onStopped() {
            super.onStopped();
            PopupUtil.dismissDialog(getMaiCheActivity(), progressDialog);
        }
    };

    /**
     * Fills the page record with the order id, the saved city id and a one-entry map holding
     * quotationId, which may be null.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setOrderId(orderId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        Map<String, String> map = new HashMap<String, String>();
        map.put("quotationId", quotationId);
        mPageBean.setMap(map);
    }
}
