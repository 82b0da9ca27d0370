/*
 * Runs the deposit-payment screen of a car order. It fills the page from the locally stored order
 * and its ext-info records, lets the user pick a pay type and, when enabled, a coupon, and posts a
 * pay request to the server. The reply goes either to the Alipay SDK on a worker thread or to the
 * WeChat SDK, whose result comes back over EventBus. Every successful path ends in an RQF_PAY
 * message to mHandler, which polls the order status up to four times and then either refreshes the
 * order activity or offers a customer-service call. Much of the state lives in view tags: the
 * deposit on tv_down_payment, the pay type on txtzhifuangshi and the coupon amount on
 * tv_pay_Coupon.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Result;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.CouponsActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.WebPayActivity;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CommonConfigUtils;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.ItemCoupons;
import com.mivanix.maiche.view.OrderInfoView;
import com.mivanix.maiche.view.PayCancelTipDialog;
import com.mivanix.maiche.view.ViewQuotation4S;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Implements the pay-type selection callback so that a picker can write the chosen pay id into the
 * same tag that createOrderPay reads.
 */
@SuppressLint("ValidFragment")
public class CarOrderBuyMainFragment extends BaseMaiCheFragment implements CarOrderPaySelectFragment.SelectPayTypeCallBack {

	/**
	 * Message codes handled by mHandler. RQF_PAY starts status polling, RQF_CHECKPAYSTATUE runs
	 * one server check and RQF_CHECKPAYSTATUSFINISH ends the polling. RQF_LOGIN repeats the
	 * RQF_PAY steps, and RQF_CANCEL closes the WeChat waiting dialog.
	 */
	private static final int RQF_CANCEL = 50;
	private static final int RQF_CHECKPAYSTATUE = 9527;
	private static final int RQF_CHECKPAYSTATUSFINISH = 9528;
	private static final int RQF_LOGIN = 2;
	private static final int RQF_PAY = 1;

	private ImageView coBackBtn;
	private ImageView payImg1, payImg2;
	private TextView txtzhifuangshi;
	private RelativeLayout pay_haveCoupon_layout,pay_noCoupon_layout,pay_no_useCoupon_layout,pay_more_payway_layout;
	private TextView tv_down_payment,tv_down_payment_rmb;
	private TextView tv_pay_Coupon;
	private LinearLayout pay_Coupon_layout,payType1,payType2;
	private LinearLayout payAllLayout;
	private TextView payCancel;
	private Button payCancelTv;
	private TextView mTvCouponCount;
	private TextView mTvCouponCountValue;
	private TextView mTvPayNumber;
	private TextView oldCouponTv;
	private ViewQuotation4S viewQuotation4S;

	private String orderId;
	private OrderImpl orderImpl;
	/**
	 * dialog covers the pay-order request. dialog2 is the waiting dialog shown during status
	 * polling; it is dismissed on success or when polling ends.
	 */
	private ProgressDialog dialog,dialog2;
	private Looper myLooper;
	/**
	 * Stays true from the start of polling until a check sees the order paid. If it is still true
	 * when polling ends, the customer-service dialog is shown.
	 */
	private boolean isShowDialog = false;
	/**
	 * Set by loadRemoteDataCallBack when the order's pay status is "2". The polling thread reads
	 * it before each check so it can stop early.
	 */
	private boolean isPaySucess = false;
	private LinearLayout payAction;
	private ProgressBar pbTitle;
	private CCPhoneView ccPhoneView;
	private CouponBean[] CouponBeans;
	private RESTHttp<CouponBean> CouponsHttp;
	private RelativeLayout mRLCouponCount; // 订金优惠信息栏

	private PayCancelTipDialog mPayCancelTipDialog; // 支付取消提示
	private CommonConfigBean mCommonConfig;

	private LinearLayout carInfoLayout1;
	private View view;
	private LayoutInflater inflater;
	private OrderInfoView mOrderInfoView; // 订单信息view
	private ScrollView scrollView1;
    private Dialog payDialog;
    private IWXAPI api;

	/**
	 * MoneyAmount is the deposit parsed from the ExtInfo1 record. TotalAmount is the deposit plus
	 * the chosen coupon amount, and it is sent as TotalAmount in the pay request.
	 */
	private int MoneyAmount;
	private int TotalAmount;
	private ArrayList<ItemCoupons> allCoupons;
	private ArrayList<ItemCoupons> available_Coupons;
	private ArrayList<ItemCoupons> Not_available_Coupons;
	private CouponBean selectCoupon;
	/**
	 * Id of the bound coupon. It is sent as CouponsId only when coupons are enabled and the coupon
	 * tag is non-zero; an empty string means no coupon.
	 */
	private String CouponId = "";
	/**
	 * Set when the coupon list has coupons but none of them is available. onCouponsChange then
	 * shows the no-coupon row instead of the "not using" row.
	 */
	private Boolean isRefresh = false;
	private Boolean NeedSelsect = true;
	/**
	 * Gates every coupon path: reading coupon fields from the default info, the coupon rows'
	 * clicks, the coupon params in the pay request and coupon events. When it is false, the coupon
	 * amount is 0, so TotalAmount equals the deposit.
	 */
	private boolean isOpenUseCoupon = false;

	private boolean isDraftJumpToPay = false; //草稿状态跳过四估价页面判断

	public Context mContext;

	public CarOrderBuyMainFragment() {
	}

	/**
	 * mContext is set only here, and showCancelBtnTip builds its tip dialog with it.
	 */
	public CarOrderBuyMainFragment(Context context) {
		mContext = context;
	}

    @Override
	public ProgressBar getTitleProgressBar() {
		// Returns null until onCreateView has inflated the layout.
		return  view == null ? null : (ProgressBar) view.findViewById(R.id.pbTitle);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated root is kept in view; initViews, initParam and the loading guards all
		// depend on it being non-null.
		view=inflater.inflate(R.layout.co_buy_main_frag, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pbTitle must be found before the loading guard below, and initViews must run before
		// onTouch, which attaches listeners to the views it looks up. Registering on EventBus here
		// lets WeChat results and coupon choices reach this fragment until onDestroy unregisters
		// it.
		pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
		initViews();

		EventBus.getDefault().register(this);

		onTouch();
		StatisticalCollection.onEvent(getMaiCheActivity(), "toPay",null, CalnenixDC.WTEventType.Click,"CarOrderBuyMainFragment");

		// orderId is assigned only in setOrder, so a non-null id here means orderImpl and
		// orderBean are already set. Without an id, setOrder does the loading later, once the
		// views exist.
		if (this.orderId != null&&view!=null&&pbTitle!=null) {
			// 显示loading条
			pbTitle.setVisibility(View.VISIBLE);
			pbTitle.setProgress(20);
			getPayDefaultInfo();
			pbTitle.setProgress(50);

			// 加载本地订单数据
			loadLocalOrderInfo();
			pbTitle.setProgress(70);
			initParam();
			pbTitle.setProgress(100);
			pbTitle.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void setOrder(String orderId){
		super.setOrder(orderId);
		// The loading below runs only when both view and pbTitle exist, and pbTitle is assigned
		// only in onActivityCreated.
		this.orderId = orderId;
		orderImpl = OrderImpl.getInstance(getContext());
		orderBean = orderImpl.getOrderById(orderId);
		if (orderBean != null && this.orderId != null&&view!=null&&pbTitle!=null) {
			// 显示loading条
			pbTitle.setVisibility(View.VISIBLE);
			initParam();
			pbTitle.setProgress(20);
			pbTitle.setProgress(50);
			getPayDefaultInfo();
			pbTitle.setProgress(70);
			// 加载本地订单数据
			loadLocalOrderInfo();
			pbTitle.setProgress(100);
			pbTitle.setVisibility(View.GONE);
		}
	}


	private OrderBean orderBean;


	/**
	 * Chooses between the draft layout and the normal one from the per-order
	 * IS_DRAFT_JUMPTO_NOPAYMENT config flag, then recreates the three coupon lists. When the flag
	 * reads "1", it is rewritten to "0" in the config store, so a later visit to the same order
	 * gets the normal layout. mCommonConfig stays the object read here, and the back button and
	 * interceptBackPressedEvent consult it.
	 */
	private void initParam(){
		if (!TextUtils.isEmpty(orderId) && view != null) {
			OrderBean order = OrderImpl.getInstance(MaiCheApplication.mApp)
					.getOrderById(orderId);
			if (order != null) {
				mCommonConfig = CommonConfigUtils.getConfig(orderId,
						CommonConfigType.OrderFlag,
						"IS_DRAFT_JUMPTO_NOPAYMENT");
				if (mCommonConfig != null && "1".equals(mCommonConfig.getConfigValue())) {
					CommonConfigUtils.createConfig(orderId,CommonConfigType.OrderFlag,"IS_DRAFT_JUMPTO_NOPAYMENT","0");
					isDraftJumpToPay = true;
					// Draft case: the order-info and phone views are hidden, and the
					// price-guarantee helper is initialised with both flags true.
					CarPriceGuaranteeHelper.initCarGuarnteeHelper(view,
							true, true);
					mOrderInfoView.setVisibility(View.GONE);
					ccPhoneView.setVisibility(View.GONE);
				} else {
					mOrderInfoView.setParams(order);
					CarPriceGuaranteeHelper.initCarGuarnteeHelper(view,
							false, false);
					isDraftJumpToPay = false;
					mOrderInfoView.setVisibility(View.VISIBLE);
					ccPhoneView.setVisibility(View.VISIBLE);
				}
				available_Coupons = new ArrayList<ItemCoupons>();
				Not_available_Coupons = new ArrayList<ItemCoupons>();
				allCoupons = new ArrayList<ItemCoupons>();

				// The quotation lookup takes the car type and city from orderBean, the copy loaded
				// in setOrder, not from the local order read above.
				if (viewQuotation4S != null) {
					viewQuotation4S.getQuotationListRemote(orderBean.getCarTypeID() , orderBean.getCityId());
				}
			}
		}
	}

	/**
	 * Attaches all click listeners. It must run after initViews, since every view it uses is
	 * looked up there except payCancelTv, which it finds itself.
	 */
	private void onTouch(){
		// 点击支付
		payAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only a tap that Tool.isFastDoubleClick does not flag records the click event and
				// sends the pay request.
				if(!Tool.isFastDoubleClick()) {
					StatisticalCollection.onEvent(getMaiCheActivity(), "PayOrder-click-Pay", null, CalnenixDC.WTEventType.Click, "CarOrderBuyMainFragment");

					createOrderPay();
				}
			}
		});
		pay_haveCoupon_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the coupon picker only when coupons are enabled, passing the current
				// coupon id and amount. The fragment listens for the choice as a
				// CouponsSelect_Event in onCouponsChange.
				if(isOpenUseCoupon) {
					Intent intent = new Intent(getMaiCheActivity(), CouponsActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("BindCouponsId",CouponId);
					intent.putExtra("DealCarId",orderBean.getCarTypeID());
					// String.valueOf turns a null tag into the text "null" instead of throwing.
					intent.putExtra("BindCouponsAmount",String.valueOf(tv_pay_Coupon.getTag()));
					startActivity(intent);
				}
			}
		});
		// Same picker launch as the row above, for the layout shown when no coupon is bound.
		pay_noCoupon_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isOpenUseCoupon) {
					Intent intent = new Intent(getMaiCheActivity(), CouponsActivity.class);
					intent.putExtra("orderId", orderId);
					intent.putExtra("BindCouponsId",CouponId);
					intent.putExtra("DealCarId",orderBean.getCarTypeID());
					intent.putExtra("BindCouponsAmount",String.valueOf(tv_pay_Coupon.getTag()));
					startActivity(intent);
				}
			}
		});
		// 点击返回关闭页面
		coBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!Tool.isFastDoubleClick()) {
					// While the draft flag object reports "1", leaving asks for confirmation
					// first; otherwise the activity finishes at once.
					if (mCommonConfig != null
							&& "1".equals(mCommonConfig.getConfigValue())) {
						showCancelBtnTip();
					} else {
						getMaiCheActivity().finish();
					}
				}
			}
		});
		// 删除订单关闭页面
		payCancelTv = (Button) view.findViewById(R.id.payCancelTv);
		payCancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!Tool.isFastDoubleClick()) {
					// Delete-order path: a cancel fragment is shown in the activity's main frame,
					// with this fragment set as its previous page.
					CarOrderPayCancelFragment fragment = new CarOrderPayCancelFragment(
							getMaiCheActivity());
					fragment.setPrevious(CarOrderBuyMainFragment.this);
					fragment.setOrder(orderId);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
				}
			}
		});
		payType1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chosen pay type is kept as the tag of txtzhifuangshi: "1" for the first row,
				// "5" for the second. createOrderPay and the pay callback branch on it, with "5"
				// taking the WeChat path.
				txtzhifuangshi.setTag("1");
				payImg1.setImageResource(R.drawable.select_pay);
				payImg2.setImageResource(R.drawable.select_pay_not);
			}
		});
		payType2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzhifuangshi.setTag("5");
				payImg1.setImageResource(R.drawable.select_pay_not);
				payImg2.setImageResource(R.drawable.select_pay);
			}
		});
		pay_more_payway_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reveals the second pay row and hides the "more" row, so this listener acts only
				// the first time.
				if(payType2.getVisibility() == View.GONE) {
					payType2.setVisibility(View.VISIBLE);
					pay_more_payway_layout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public boolean interceptBackPressedEvent() {
		// Consumes back only while this page is not covered and the draft flag object reports "1".
		// Returning false lets the caller handle back normally.
		boolean isIntercept = false;
		if (!isCovered()) {
			if (mCommonConfig != null
					&& "1".equals(mCommonConfig.getConfigValue())) {
				showCancelBtnTip();
				isIntercept = true;
			}
		}
		return isIntercept;
	}

	private void showCancelBtnTip() {
		// One tip dialog is reused, and its listener is set again on each call. Confirm dismisses
		// it and finishes the activity, while cancel only dismisses; both act only while the
		// dialog is showing.
		if (mPayCancelTipDialog == null) {
			mPayCancelTipDialog = new PayCancelTipDialog(mContext);
		}
		mPayCancelTipDialog
				.setOnClickListener(new PayCancelTipDialog.ClickListenerInterface() {

					@Override
					public void doConfirm() {
						if (mPayCancelTipDialog != null
								&& mPayCancelTipDialog.isShowing()) {
							mPayCancelTipDialog.dismiss();
							getMaiCheActivity().finish();
						}
					}

					@Override
					public void doCancel() {
						if (mPayCancelTipDialog != null
								&& mPayCancelTipDialog.isShowing()) {
							mPayCancelTipDialog.dismiss();
						}
					}
				});

		mPayCancelTipDialog.show();
	}

    /**
     * 创建订单并打开支付信息界面
     *
     */
    private void createOrderPay() {
		// Nothing is sent until getPayDefaultInfoWorker has set the deposit tag. A missing or
		// unparsable ExtInfo1 record leaves that tag null, and the pay button then does nothing.
		if(tv_down_payment.getTag()==null || txtzhifuangshi.getTag()==null){
			return;
		}
        RESTHttp<JSONObject> http = new RESTHttp<>(
                getMaiCheActivity(), createOrderPayCallBack, JSONObject.class);
        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("MoneyAmount", tv_down_payment.getTag().toString());
        param.put("PayTime", Tool.getTicks());

        // With coupons enabled and a non-zero coupon tag, the bound id and amount are sent;
        // otherwise the amount is "0" and the id empty. Example: a tag of 200 sends CouponsAmount
        // "200" with the current CouponId.
        if(isOpenUseCoupon) {
			if (tv_pay_Coupon.getTag()==null){
				return;
			}
			// Integer.valueOf throws on non-integer text. Every setTag on tv_pay_Coupon in this
			// class stores an int, so its text always parses.
			if (Integer.valueOf(tv_pay_Coupon.getTag().toString())!=0) {
				param.put("CouponsAmount", String.valueOf(tv_pay_Coupon.getTag()));
				param.put("CouponsId", CouponId);
			}else{
				param.put("CouponsAmount", "0");
				param.put("CouponsId", "");
			}
        }else{
			param.put("CouponsAmount", "0");
			param.put("CouponsId", "");
		}

        // TotalAmount is the deposit plus the coupon from onCouponSelected, or the deposit alone
        // after coupons are dropped.
        param.put("TotalAmount", TotalAmount+"");
        param.put("PayType", txtzhifuangshi.getTag().toString());

        // For pay type "5", the WeChat API is created and registered once per fragment, then its
        // supported API level is checked. Below that threshold the user gets an error dialog and
        // no request is sent.
        if (param.get("PayType").equals("5")) {
            if (api == null) {
                api = WXAPIFactory.createWXAPI(
                        getActivity(), Tool.getWXAppId(getActivity()));
                api.registerApp(Tool.getWXAppId(getActivity()));
            }
            boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
            if (!isPaySupported) {
                PopupUtil.createAlertDialog(getActivity(), "错误", "未安装微信或微信版本过低",
                        "好");
                return;
            }
        }

        param.put("OrderId", orderId);
        param.put("clientVer", Tool.getVersionCode());
        Logger.i("CarOrderBuyMainFragment.createOrderPay", "@@ param=" + param);
        // POSTs to PAYORDER_URL. createOrderPayCallBack shows a progress dialog while the request
        // runs, then hands the reply to a payment SDK.
        http.doSend(URLs.PAYORDER_URL, param, RESTHttp.HttpMethod.POST,
                true);

    }

    // 创建订单回调函数
    private RESTCallBack<JSONObject> createOrderPayCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject json) {
            try {
                // getString throws for any missing key, which lands in the catch below with a
                // failure toast, so all five keys must be present. Only signContent is optional;
                // optString yields an empty string when it is absent.
                final String PayCenterId = json.getString("PayCenterId");
                final String PayUrlContent = json.getString("payUrlContent");
                final String fcsdkpayid = json.getString("fcsdkpayid");
                final String yibunotifyurl = json.getString("yibunotifyurl");
                final String weixinContent = json.getString("weixinContent");
                final String aplayContent = json.optString("signContent");
                Logger.v("aplayContent", aplayContent);
                Logger.v("CarOrderBuyMainFragment.createOrderPayCallBack.onSuccess",
						"@@ buymain createOrderPayCallBack onSuccess," + PayCenterId + "," + PayUrlContent + "," + fcsdkpayid + "," + yibunotifyurl);

                // A payAction tag of "1" skips the SDKs and goes straight to status polling.
                // initViews and onCouponSelected set the tag to the int 0, whose text is "0".
                if (payAction.getTag() != null && payAction.getTag().toString().equals("1")) {
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    mHandler.sendMessage(msg);
                } else {
                    if (txtzhifuangshi.getTag().toString().equals("5")) {
                        // A weixinContent of "-1" is treated as an error. The text between
                        // <resultdata> and </resultdata> in payUrlContent is shown; the 12 added
                        // to the index is the length of "<resultdata>", so the message starts just
                        // after the opening tag.
                        if ("-1".equals(weixinContent)) {
                            String payUrlContent = json.getString("payUrlContent");
                            if (!TextUtils.isEmpty(payUrlContent)) {
                                if (payUrlContent.contains("<resultdata>")) {
                                    String err = payUrlContent.substring(payUrlContent.indexOf("<resultdata>") + 12, payUrlContent.indexOf("</resultdata>"));
                                    PopupUtil.createAlertDialog(getActivity(), "", err, "好");
                                }
                            }
                        } else {
                            // Otherwise weixinContent is an object whose fields are copied into a
                            // PayReq, with missing fields becoming empty strings.
                            JSONObject weixinContentObj = json
                                    .getJSONObject("weixinContent");
                            String wx_appId = weixinContentObj.optString("appId", "");
                            String wx_partnerId = weixinContentObj.optString(
                                    "partnerId", "");
                            String wx_prepayId = weixinContentObj.optString(
                                    "prepayId", "");
                            String wx_timestamp = weixinContentObj.optString(
                                    "timestamp", "");
                            String wx_noncestr = weixinContentObj.optString(
                                    "noncestr", "");
                            String wx_packageValue = weixinContentObj.optString(
                                    "packageValue", "");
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


                    } else {
                        // Every pay type other than "5" goes to doPay, which starts the Alipay SDK
                        // only for types "1" and "3".
                        doPay(PayUrlContent, aplayContent);


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("createOrderPayCallBack.onSucess", e.toString());
                PopupUtil.showToast(getMaiCheActivity(), "支付失败");
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // A server-side error shows the server's own message in an alert, while a network
            // failure shows a generic toast.
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                                        errorMsg, "好");
            Logger.e("createOrderPayCallBack", errorMsg);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
            Logger.e("createOrderPayCallBack", msg);
        }

        @Override
        public void onStart() {
            // onStart replaces any previous progress dialog, so only one is tracked in dialog;
            // onStopped dismisses it.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            dialog = PopupUtil.createProgressDialog(getMaiCheActivity(),
                                                    "正在创建支付信息，请稍候...", false);
            dialog.show();
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }
    };


    /**
     * Message code for the Alipay result posted by doPay's worker thread; msg.obj carries the raw
     * result string.
     */
    private static final int SDK_ALIPAY_FLAG = 10;

    /**
     * A no-argument Handler binds to the looper of the thread that built the fragment. The worker
     * threads below therefore reach UI code only by posting messages here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_ALIPAY_FLAG: {
                    Result resultObj = new com.alipay.sdk.pay.Result((String) msg.obj);

                    String resultStatus = resultObj.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A confirmed Alipay payment is still verified against the server through
                        // RQF_PAY polling.
                        Message msg1 = new Message();
                        msg1.what = RQF_PAY;
                        mHandler.sendMessage(msg1);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            PopupUtil.showToast(getMaiCheActivity(), "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                            if (TextUtils.equals(resultStatus, "6001")) {
                                // 用户取消支付，不提示
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                PopupUtil.showToast(getMaiCheActivity(), "网络连接出错");
                            } else {
                                PopupUtil.showToast(getMaiCheActivity(), "支付失败");
                            }
                        }
                    }
                }
                break;
                case RQF_CHECKPAYSTATUE: {
                    // One status check, whose reply arrives in loadRemoteDataCallBack.
                    loadRemoveData(orderId);
                }
                break;
                case RQF_CHECKPAYSTATUSFINISH: {
                    // Sent once when polling ends. If a check saw the order paid, a success toast
                    // is shown and the activity refreshes from local data. If no check did,
                    // isShowDialog is still true and the customer-service dialog appears; after a
                    // success the callback has already cleared isShowDialog, so that branch is
                    // skipped.
                    if (isPaySucess) {
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                        PopupUtil.showToast(getMaiCheActivity(), "支付成功");
                        // 通知订单页使用本地数据刷新
                        if (getMaiCheActivity() != null) {
                            ((OrderActivityImpl) getMaiCheActivity())
                                    .onSetFragmentUseLocalData(orderId);
                        }
                    }
                    if (isShowDialog) {
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                        postCallDialog();
                        isShowDialog = false;
                        isPaySucess = false;
                    }

                }
                break;
                case RQF_PAY: {
                    // Starts polling. It shows the waiting dialog and resets both flags, then a
                    // background thread posts up to four checks five seconds apart, stopping early
                    // once isPaySucess is set, and finally posts RQF_CHECKPAYSTATUSFINISH. With no
                    // success, the checks go out at about 0, 5, 10 and 15 s and the finish message
                    // at about 20 s.
                    PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                    dialog2 = PopupUtil.createProgressDialog(getMaiCheActivity(),
                                                             Tool.getString(R.string.dialog_paid_waiting), false);
                    isShowDialog = true;
                    isPaySucess = false;
                    dialog2.show();
                    // The thread only sleeps and posts; the checks themselves run in the handler.
                    new Thread() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                if (isPaySucess) {
                                    break;
                                }
                                mHandler.sendEmptyMessage(RQF_CHECKPAYSTATUE);
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mHandler.sendEmptyMessage(RQF_CHECKPAYSTATUSFINISH);
                        }
                    }.start();
                }
                break;
                case RQF_LOGIN:
                    // Same polling as RQF_PAY; the labelled break leaves the same single loop.
                    PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                    dialog2 = PopupUtil.createProgressDialog(getMaiCheActivity(),
                                                             Tool.getString(R.string.dialog_paid_waiting), false);
                    isShowDialog = true;
                    isPaySucess = false;
                    dialog2.show();
                    new Thread() {
                        @Override
                        public void run() {
                            outer:
                            for (int i = 0; i < 4; i++) {
                                if (isPaySucess) {
                                    break outer;
                                }
                                mHandler.sendEmptyMessage(RQF_CHECKPAYSTATUE);
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mHandler.sendEmptyMessage(RQF_CHECKPAYSTATUSFINISH);
                        }
                    }.start();
                    break;
                case RQF_CANCEL:
                    // Closes the WeChat waiting dialog. It is sent from onResume and when WeChat
                    // returns code -1 or -2.
                    PopupUtil.dismissDialog(getMaiCheActivity(), payDialog);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Prepay id of the last WeChat request; onEventByReceiveWXPayResp ignores responses carrying
     * any other id.
     */
    private String prepayId;

    // 发起微信支付
    private void sendWXPayReq(PayReq req) {
        // The id is stored before sending so that the matching response can be recognised. The
        // waiting dialog stays until a response arrives or onResume posts RQF_CANCEL.
        prepayId = req.prepayId;
        api.sendReq(req);
        payDialog = PopupUtil.createProgressDialog(getActivity(),
                getResources().getString(R.string.dialog_paid_waiting), false);
        payDialog.show();
    }

    // 接收微信支付结果
    @Subscriber(tag = "OnReceiveWXPayRespEvent")
    private void onEventByReceiveWXPayResp(PayResp resp) {
        // Responses for other requests are dropped. Code 0 dismisses the waiting dialog and starts
        // polling, -1 and -2 only close it through RQF_CANCEL, and any other code leaves it open.
        if (resp.prepayId != null && resp.prepayId.equals(prepayId)) {
            if (resp.errCode == 0) {
                payDialog.dismiss();
                Message msg = new Message();
                msg.what = RQF_PAY;
                mHandler.sendMessage(msg);
            } else if (resp.errCode == -1) {
                mHandler.sendEmptyMessage(RQF_CANCEL);
            } else if (resp.errCode == -2) {
                mHandler.sendEmptyMessage(RQF_CANCEL);
            }
        }
    }

    // 支付宝支付
    private void doPay(final String PayUrlContent, final String aplayContent) {
        // The SDK is given the signContent string from the pay-order reply.
        final String orderInfo = aplayContent;
        Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,txtzhifuangshi.getTag()=" + txtzhifuangshi.getTag());
        // Only pay types "1" and "3" start the SDK; any other type does nothing here.
        if (txtzhifuangshi.getTag().toString().equals("1") || txtzhifuangshi.getTag().toString().equals("3")) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(getMaiCheActivity());
                    // 调用支付接口，获取支付结果
                    Logger.v("@@ 支付宝支付 orderInfo=",orderInfo);
                    Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,thread alipay=" + alipay);
                    // pay blocks this worker thread until the payment screen returns. Its result
                    // string is handed to mHandler rather than touching views here.
                    String result = alipay.pay(orderInfo, true);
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
        }
    }

    // 从本地数据库加载订单信息
    private void loadLocalOrderInfo() {
        // Fills the customer-service phone view from the locally stored order. Nothing happens
        // without an id, a view or a stored order.
        if (!TextUtils.isEmpty(orderId) && view != null) {
            OrderBean order = OrderImpl.getInstance(MaiCheApplication.mApp).getOrderById(orderId);
            if (order != null) {
                ccPhoneView.setParams(order);
            }
        }
    }

    // 加载已支付信息
    private void showPaidNum(JSONObject jsonBean) {
        try {
            // Without a PayCount key, the line keeps its layout text; an empty count is shown as
            // 0. The count is wrapped in an orange font tag and rendered with Html.fromHtml.
            if (jsonBean != null && jsonBean.has("PayCount")) {
                String payCount = jsonBean.getString("PayCount");
                if (TextUtils.isEmpty(payCount)) {
                    payCount = "0";
                }
                Spanned spanned = Html.fromHtml("今日已有<font color='#ff6200'>" + payCount + getResources()
                        .getString(R.string.pay_person) + "</font>支付订金");
                mTvPayNumber.setText(spanned);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取支付默认信息
    private void getPayDefaultInfo() {
        // Proceeds only with an order id and an inflated view.
        if (!TextUtils.isEmpty(orderId) && view != null) {

        } else {
            return;
        }
        // 从ExtInfo1的ExtContent中获取支付默认信息
        List<OrderExtInfoBean> orderExtInfoBeanList = orderImpl.getOrderExtInfoList(orderId);
        // Only the first ExtInfo1 record is used. Content that is empty or "[]" is skipped, and
        // parse errors are printed and ignored, leaving the deposit unset.
        for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
            String extKey = orderExtInfoBeanList.get(i).getExtKey();
            if (extKey.equals("ExtInfo1")) {
                String tempExtContent = orderExtInfoBeanList.get(i).getExtContent()
                        .trim();
                if (!TextUtils.isEmpty(tempExtContent) && !tempExtContent.equals("[]")) {
                    try {
                        JSONObject payJSON = new JSONObject(tempExtContent);
                        getPayDefaultInfoWorker(payJSON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        //从ExtInfo8的ExtContent中获取已支付人数
        OrderExtInfoBean extInfo8 = orderImpl.getOrderExtInfo(orderId, "ExtInfo8");
        if (extInfo8 != null) {
            // Same empty and "[]" checks as for ExtInfo1 before the content is parsed as an
            // object.
            String extInfoContent = extInfo8.getExtContent().trim();
            if (!TextUtils.isEmpty(extInfoContent) && !extInfoContent.equals("[]")) {
                try {
                    showPaidNum(new JSONObject(extInfoContent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 从网络获取订单信息
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject array) {
            // Each successful check saves the returned order, quotations, sell-car records and ext
            // info locally before looking at the status, so the activity's local-data refresh sees
            // the new state.
            if (array != null) {
                String userId = PreferenceTool.get("UserId");
                OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
                if (orderDetail != null) {
                    OrderBean bean = orderDetail.getOrder();
                    orderImpl.saveOrder(bean, userId);
                    orderImpl.syncQuotationforOrder(orderDetail.getQuotationList(), userId);
                    orderImpl.syncSellCarRecordforOrder(orderDetail.getSellCarRecordList(), userId);
                    orderImpl.saveOrderExtInfoList(orderDetail.getExtInfoList());
                    // Pay status "2" counts as paid: the flags are set so that polling stops and
                    // no call dialog appears, and the waiting dialog closes.
                    // dimissWithoutAnimations is called, the activity refreshes from local data
                    // and a "finish" EventBus event is posted. Any other status leaves polling
                    // running.
                    if (bean.getPaystatus().equals("2")) {
                        StatisticalCollection.onEvent(getMaiCheActivity(),
                                "PayOrder-success-Pay", null,
                                CalnenixDC.WTEventType.Event,
                                "CarOrderBuyMainFragment");
                        isPaySucess = true;
                        isShowDialog = false;
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
                        dimissWithoutAnimations();
                        ((OrderActivityImpl) getMaiCheActivity()).onSetFragmentUseLocalData(bean.getOrderID());
                        EventBus.getDefault().post("", "finish");
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", msg);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                                        getResources().getString(R.string.network_error), "好");
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", errorMsg);
            postCallDialog();
        }
    };

    // 解析支付默认信息
    public void getPayDefaultInfoWorker(JSONObject json) {
        // Reads MoneyAmount, TotalAmount and PayType, plus the coupon fields when coupons are
        // enabled. A missing key or a non-integer MoneyAmount ends in the catch before any tag is
        // set.
        try {
            String MoneyAmount = json.getString("MoneyAmount");
            String TotalAmount = json.getString("TotalAmount");
            String PayType = json.getString("PayType");
			String CouponID = "";
			String CouponAmount = "0";
			String CouponsAmount = "0";
			if(isOpenUseCoupon) {
				CouponID = json.getString("CouponID");
				CouponAmount = json.getString("CouponAmount");
				CouponsAmount = json.getString("CouponsAmount");
			}


			// The deposit must be set before onCouponSelected, which adds it to the coupon amount.
			// Example: MoneyAmount "500" with coupons off gives TotalAmount 500.
			this.MoneyAmount = Integer.parseInt(MoneyAmount);
			onCouponSelected(CouponAmount,CouponID);
			tv_down_payment.setVisibility(View.VISIBLE);
			tv_down_payment_rmb.setVisibility(View.VISIBLE);
			tv_down_payment.setText(MoneyAmount);
            // The deposit string goes into the tag so createOrderPay can send it unchanged, and
            // the server's PayType becomes the default selection.
            tv_down_payment.setTag(MoneyAmount);
            txtzhifuangshi.setTag(PayType);
        } catch (Exception e) {
            Logger.e("getpayCallBack", e.toString());
        }
    }

	private void initViews() {
		payAction = (LinearLayout) view.findViewById(R.id.payAction);
		// Tag 0 marks the normal pay flow; createOrderPayCallBack skips straight to polling only
		// when this tag reads "1".
		payAction.setTag(0);

		txtzhifuangshi = (TextView) view.findViewById(R.id.txtzhifuangshi);
		ccPhoneView = (CCPhoneView) view.findViewById(R.id.ccPhoneView);
		coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		payAllLayout = (LinearLayout) view.findViewById(R.id.pay_all_layout);

		payType1 = (LinearLayout) view.findViewById(R.id.pay_type1);
		payImg1 = (ImageView) view.findViewById(R.id.pay_img1);
		payType2 = (LinearLayout) view.findViewById(R.id.pay_type2);
		payImg2 = (ImageView) view.findViewById(R.id.pay_img2);
		pay_more_payway_layout = (RelativeLayout) view.findViewById(R.id.pay_more_payway_layout);
		tv_down_payment = (TextView) view.findViewById(R.id.tv_down_payment);

		pay_haveCoupon_layout = (RelativeLayout) view.findViewById(R.id.pay_haveCoupon_layout);
		pay_noCoupon_layout = (RelativeLayout) view.findViewById(R.id.pay_noCoupon_layout);
		tv_pay_Coupon = (TextView) view.findViewById(R.id.tv_pay_Coupon);
		pay_Coupon_layout = (LinearLayout) view.findViewById(R.id.pay_Coupon_layout);
		pay_no_useCoupon_layout = (RelativeLayout) view.findViewById(R.id.pay_no_useCoupon_layout);

		mOrderInfoView = (OrderInfoView) view
				.findViewById(R.id.orderInfoView);
		mTvCouponCount = (TextView) view.findViewById(R.id.tv_coupon_count);
		mTvCouponCountValue = (TextView) view
				.findViewById(R.id.tv_coupon_count_value);
		mTvPayNumber = (TextView) view
				.findViewById(R.id.tv_pay_number);
		mRLCouponCount = (RelativeLayout) view
				.findViewById(R.id.rl_coupon_count);

		// These three are found through the base class findViewById instead of view.
		tv_down_payment_rmb = (TextView) findViewById(R.id.tv_down_payment_rmb);
		viewQuotation4S = (ViewQuotation4S) findViewById(R.id.viewQuotation4S);
		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
	}

	@Override
	public void onPayTypeSeleced(String payId, String payName) {
		// Called by the pay-type picker; the id overwrites the tag that createOrderPay sends as
		// PayType.
		txtzhifuangshi.setTag(payId);
	}

	private String getSignType() {
		String sign_type = "sign_type=\"RSA\"";
		return sign_type;
	}

	private void showWebPay(String html) {
		// The web pay page is started with request code 1000, and onActivityResult starts polling
		// when it returns RESULT_OK.
		Intent intent = new Intent(getMaiCheActivity(), WebPayActivity.class);
		intent.putExtra("HTML", html);
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code or result code is ignored, so a cancelled web payment leaves the
		// page as it was.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				Message msg = new Message();
				msg.what = RQF_PAY;
				mHandler.sendMessage(msg);
			}
		}
	}

	// 刷新支付完成后的信息
	public void loadRemoveData(String orderId) {
		// Fetches the full order by id, with extTypeId fixed at "63". The reply goes to
		// loadRemoteDataCallBack, which decides whether polling can stop.
		RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(
				getMaiCheActivity(), loadRemoteDataCallBack,
				JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("orderId", orderId);
		values.put("extTypeId", "63");
		values.put("clientVer", Tool.getVersionCode());
		http.doSend(URLs.GETORDERINFO_URL, values, RESTHttp.HttpMethod.GET,
				true);
	}

	// 加载优惠券
	private void loadCouponsData() {
		// Requests the coupon list for this order and car type; the reply is parsed as a
		// CouponBean array.
		CouponsHttp = new RESTHttp<CouponBean>(
				getMaiCheActivity(), loadRemoteSerialDataCallBack,
				new CouponBean[0].getClass());
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("OrderId", orderId);
		values.put("DealCarId", orderBean.getCarTypeID());
		values.put("clientVer", Tool.getVersionCode());
		CouponsHttp
				.doSend(URLs.LoadCoupons, values, RESTHttp.HttpMethod.GET, true);
	}

	private RESTCallBack<CouponBean[]> loadRemoteSerialDataCallBack = new RESTCallBack<CouponBean[]>() {
		@Override
		public void onSuccess(CouponBean[] responseInfo) {
			// The lists are cleared first so a repeated load does not duplicate entries. They are
			// created in initParam, which must have run before.
			allCoupons.clear();
			available_Coupons.clear();
			Not_available_Coupons.clear();
			if (responseInfo != null) {
				for (CouponBean cb : responseInfo) {
					ItemCoupons itemCoupons = new ItemCoupons(getMaiCheActivity());
					allCoupons.add(itemCoupons);

					// Each coupon becomes one ItemCoupons view. A getAvailable value of "1" puts
					// it in the available list; any other value puts it in the other list.
					if (cb.getAvailable().equals("1")) {
						available_Coupons.add(itemCoupons);
					} else {
						Not_available_Coupons.add(itemCoupons);
					}
				}
				// With no coupons, or none available, all coupon rows are hidden and the total
				// falls back to the deposit tag; a deposit tag of "500" gives TotalAmount 500 and
				// a coupon tag of 0. Only the second case sets isRefresh, and when some coupon is
				// available nothing here changes the screen.
				if (allCoupons.size() == 0) {
					pay_haveCoupon_layout.setVisibility(View.GONE);
					pay_noCoupon_layout.setVisibility(View.GONE);
					mRLCouponCount.setVisibility(View.GONE);
					pay_no_useCoupon_layout.setVisibility(View.GONE);
					CouponId = "";
					TotalAmount = Integer.valueOf(tv_down_payment.getTag().toString());
					tv_pay_Coupon.setTag(0);
				} else if (available_Coupons.size() == 0) {
					pay_haveCoupon_layout.setVisibility(View.GONE);
					pay_noCoupon_layout.setVisibility(View.GONE);
					mRLCouponCount.setVisibility(View.GONE);
					pay_no_useCoupon_layout.setVisibility(View.GONE);
					isRefresh = true;
					CouponId = "";
					TotalAmount = Integer.valueOf(tv_down_payment.getTag().toString());
					tv_pay_Coupon.setTag(0);
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.showToast(getMaiCheActivity(), errorMsg);
		}

	};


	private void onCouponSelected(String CouponAmount,String CouponId) {
		// Computes the total as coupon amount plus deposit and stores the coupon id;
		// Integer.valueOf throws on a non-integer amount. Example: a deposit of 500 and a coupon
		// of "200" give TotalAmount 700, with the summary line ending in 700.
		int cAmount = Integer.valueOf(CouponAmount);
		int m = cAmount + MoneyAmount;
		this.TotalAmount = m;
		this.CouponId = CouponId;
		payAction.setTag(0);
		payAllLayout.setVisibility(View.VISIBLE);

		// With coupons enabled, a positive amount shows the bound-coupon rows and stores the
		// amount in the coupon tag. Zero or less loads the coupon list to decide what to show.
		if(isOpenUseCoupon) {
			if (cAmount > 0) {
				pay_Coupon_layout.setVisibility(View.VISIBLE);
				pay_haveCoupon_layout.setVisibility(View.VISIBLE);
				mRLCouponCount.setVisibility(View.VISIBLE);
				pay_noCoupon_layout.setVisibility(View.GONE);
				pay_no_useCoupon_layout.setVisibility(View.GONE);
				mTvCouponCount.setVisibility(View.VISIBLE);
				mTvCouponCountValue.setVisibility(View.VISIBLE);
				tv_pay_Coupon.setText(Tool.getRMBSymbol() + cAmount);
				mTvCouponCount.setText("订金"+ Tool.getRMBSymbol() + MoneyAmount+ "+优惠券" + Tool.getRMBSymbol() + cAmount+ "=" );
				mTvCouponCountValue.setText("共抵车款" + Tool.getRMBSymbol() + m);
				tv_pay_Coupon.setText("优惠 " + cAmount + "元\n订金" +MoneyAmount+ "元,购车共抵扣" + m + "元");
				tv_pay_Coupon.setVisibility(View.VISIBLE);
				tv_pay_Coupon.setTag(cAmount);
			} else {
				loadCouponsData();
			}
		}
	}

	@Override
	public void onResume() {
		// Closes any WeChat waiting dialog whenever the page returns to the foreground, including
		// when no pay response was received.
		mHandler.sendEmptyMessage(RQF_CANCEL);
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderBuyMainFragment.class.getName());
	}


	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderBuyMainFragment.class.getName());
	}


	@Override
	public void onDestroy() {
		CarPriceGuaranteeHelper.release(view);
		super.onDestroy();

		// Unregistering ends EventBus delivery of WeChat results and coupon choices to this
		// fragment.
		EventBus.getDefault().unregister(this);
	}

	private void postCallDialog() {
		// Uses the customer-service phone of the order loaded in setOrder. A number gives a call
		// dialog; a null or empty phone gives a plain alert without a number.
		String phone = orderBean.getCCUserPhone();
		String text = "";
		if (phone != null && phone.length() > 0)
			text = "支付遇到问题，请拨打" + phone + "联系客服";
		else
			text = "支付遇到问题，请拨打客服电话";
		String viewphone = phone;
		if (phone != null && phone.length() > 0) {
			PopupUtil.createCallDialog(getActivity(), text, viewphone);
		} else {
			PopupUtil.createAlertDialog(getActivity(), "", text, "好");
		}
	}

	/**
	 * Expects data as [orderId, couponId, amount], and events for other orders are ignored. An
	 * empty coupon id means no coupon: the total falls back to the deposit, the coupon tag to 0,
	 * and isRefresh picks which row is shown. A non-empty id is applied through onCouponSelected
	 * with data[2] as the amount.
	 */
	@Subscriber(tag = "CouponsSelect_Event")
	private void onCouponsChange(String[] data) {
		if(isOpenUseCoupon) {
			if (data.length != 0) {
				String OrderId = data[0];
				if (OrderId.equals(orderId)) {
					String BindCouponsId = data[1];
					if (BindCouponsId.equals("")) {
						if(isRefresh) {
							pay_haveCoupon_layout.setVisibility(View.GONE);
							pay_noCoupon_layout.setVisibility(View.VISIBLE);
							pay_no_useCoupon_layout.setVisibility(View.GONE);
						}else{
							pay_haveCoupon_layout.setVisibility(View.VISIBLE);
							pay_noCoupon_layout.setVisibility(View.GONE);
							pay_no_useCoupon_layout.setVisibility(View.GONE);
							tv_pay_Coupon.setText("暂不使用优惠券");
							tv_pay_Coupon.setVisibility(View.VISIBLE);
							mTvCouponCount.setVisibility(View.GONE);
							mTvCouponCountValue.setText("共抵车款" + Tool.getRMBSymbol() + MoneyAmount);
							NeedSelsect = false;
						}
						CouponId = "";
						TotalAmount = Integer.valueOf(tv_down_payment.getTag().toString());
						tv_pay_Coupon.setTag(0);
					} else {
						String BindCouponsAmount = data[2];//优惠券金额

						onCouponSelected(BindCouponsAmount,BindCouponsId);

					}
					// Either way, the pay area is shown again in the normal flow.
					payAction.setTag(0);
					payAllLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	@Override
	public void setPageInfo(){
		// Page info takes the order id from this fragment, and the user id and city id from
		// preferences.
		mPageBean.setOrderId(orderId);
		mPageBean.setUserId(PreferenceTool.get("UserId"));
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}
}
