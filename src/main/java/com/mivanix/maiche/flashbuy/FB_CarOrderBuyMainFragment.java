/*
 * Runs the deposit-payment screen for a limited-stock order, using order data already stored on
 * the device. The screen shows the pay deadline countdown, the remaining stock, the coupons and
 * the payment methods. Pressing pay first re-fetches the order so the stock count is current. If
 * stock remains, it asks the server to create a payment and passes the returned payload to Alipay,
 * WeChat or a web-pay activity. Once payment ends, it polls the order status until the server
 * reports the order as paid. The fragment's own fields and flags, such as isCanPay, isPaySucess,
 * isShowDialog and selectCoupon, carry state between UI callbacks, network callbacks, two handlers
 * and several background threads.
 */
package com.mivanix.maiche.flashbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mivanix.eputils.ConfigUtil;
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
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrderCouponFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.maiche.fragment.CarOrderPaySelectFragment;
import com.mivanix.maiche.fragment.CarTitleLayoutHelp;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.lidroid.xutils.BitmapUtils;
import com.mivanix.eputils.http.RESTHttp.HttpMethod;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that receives coupon choices and pay-type choices through the two callback interfaces.
 * The lint suppression covers the extra constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class FB_CarOrderBuyMainFragment extends BaseFragment implements CarOrderCouponFragment.SelectCouponCallBack, CarOrderPaySelectFragment.SelectPayTypeCallBack {
	/**支付完成，查询支付结果*/
	private static final int RQF_PAY=1;
	/**
	 * Handled by the same branch as RQF_PAY.
	 */
	private static final int RQF_LOGIN=2;
	// 控件---------------------------------------------------
	private TextView txtorderAccount;
	private TextView txtpayAccount;
	private TextView txtzhifuangshi;
	private TextView payAction;
	private TextView oldCouponTv;
	private TextView payCancel;
	private TextView flashbuyInfo1;
	private TextView flashbuyInfo2;
	private Button payCancelTv;
	private Button coBackBtn;
	private LinearLayout payCouponLayout;
	private LinearLayout payAllLayout;
	private LinearLayout couponListLayout;
	private LinearLayout ycCoupon_layout;
	private LinearLayout payType1; // 支付宝
	private ImageView payImg1;
	private LinearLayout payType2; // 微信
	private ImageView payImg2;
	private LinearLayout payType3; // 网页支付
	private ImageView payImg3;
	private RelativeLayout phone_layout;
	private TextView salesconsul_phone_textView;

	// 参数---------------------------------------------------
	private String stockId;
	private String carSourceId;
	private String carStatus;
	private BitmapUtils bitmapUtils;
	/**
	 * The coupon currently applied. A coupon with id "-1" and amount "0" stands for "no coupon",
	 * and createOrderPay sends exactly that pair when this is null.
	 */
	private CouponBean selectCoupon;
	/**
	 * The deposit, taken from the MoneyAmount key of ExtInfo1 in getPayDefaultInfoWorker. It stays
	 * 0 until that runs, and both onCouponSeleced and the pay button text read it.
	 */
	private int MoneyAmount;
	private String orderId;
	/**
	 * Free stock count, set from the local order and refreshed from getOrderCallBack. A value of 0
	 * or less switches the screen to its sold-out state.
	 */
	private int stockNum;
	public Context mContext;
	private ProgressDialog dialog;
	private ProgressDialog dialog2;
	private OrderImpl orderImpl;
	/**
	 * Only the coupons whose status is "0". getPayDefaultInfoWorker reads its length, so
	 * getCouponData must run before it.
	 */
	private CouponBean[] CouponBeans;
	
	/**
	 * Message code that carries the raw Alipay result string in msg.obj.
	 */
	private static final int SDK_ALIPAY_FLAG = 10;

	/**
	 * Pay deadline in milliseconds, read by UpdataUIThread to compute the remaining seconds.
	 */
	private long carStatusTime;
	private ProgressBar pbTitle;
	private LayoutInflater inflater;
	private View view;

	private IWXAPI api; // 微信接口
	/**
	 * Looper of whichever background thread is currently showing the help dialog. onDestroy quits
	 * it so that thread can leave Looper.loop().
	 */
	private Looper myLooper;
	private OrderBean orderBean;
	//定义handler 通知主线程更新UI
	private final int UPDATE_UI= 1;
	/**
	 * True while the polling progress dialog is showing. A paid result clears it, which stops the
	 * polling thread from showing the failure dialog afterwards.
	 */
	private boolean  isShowDialog = false;
	/**
	 * Set by loadRemoteDataCallBack when the order is paid, so the polling loop stops early.
	 */
	private boolean  isPaySucess = false;
	/**
	 * Gate for the pay button. It is cleared on timeout, on sell-out, on server error 227 and in
	 * onDestroy. Clearing it also ends the countdown thread.
	 */
	private boolean  isCanPay = true;
	private boolean isTimeOut = false;
	/**
	 * Set only by the pay button, so that getOrderCallBack goes on to createOrderPay. An ordinary
	 * refresh leaves it false.
	 */
	private boolean isGetOrder = false;
	// 初始化------------------------------------------------

	public FB_CarOrderBuyMainFragment() {

	}

	@Override
	public ProgressBar getTitleProgressBar() {
		// Returns null before onCreateView has inflated the layout.
		return view == null ? null : (ProgressBar) view.findViewById(R.id.pbTitle);
	}

	/**
	 * Keeps the given context in mContext. The lifecycle methods here use getMaiCheActivity() and
	 * getContext() instead.
	 */
	public FB_CarOrderBuyMainFragment(Context applicationContext) {
		this.mContext = applicationContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater
				.inflate(R.layout.fb_buy_main_frag, container, false);
		pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
		bitmapUtils = new BitmapUtils(getMaiCheActivity(),
				BitmapHelp.getCacheDir(getMaiCheActivity()));
		// initViews must run first, because onTouch and every loader dereference the view fields
		// it fills.
		initViews();
		onTouch();
		MobclickAgent.onEvent(getMaiCheActivity(), "toPay");
		CalnenixDC.dcTrack("toPay", CalnenixDC.WTEventType.Click, "FB_CarOrderBuyMainFragment");
		// The call order matters. getCouponData fills CouponBeans, which getPayDefaultInfo reads.
		// getPayDefaultInfo sets MoneyAmount, which loadLocalOrderInfo puts in the button text.
		// Each loader returns immediately when setOrder has not yet supplied an orderId.
		if (pbTitle != null) {
			pbTitle.setVisibility(View.VISIBLE);
			getCouponData();
			pbTitle.setProgress(20);
			getPayDefaultInfo();
			pbTitle.setProgress(50);
			loadLocalOrderInfo();

			pbTitle.setProgress(70);
			initParam();
			pbTitle.setProgress(100);
			pbTitle.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		this.orderId = orderId;
		orderImpl = OrderImpl.getInstance(getContext());
		orderBean = orderImpl.getOrderById(orderId);
		if(orderBean == null)
			return;
		Logger.i("orderId", "orderId---------------" + orderId);
		if (orderId == null || view == null) {
			return;
		}
		if (pbTitle != null) {
			pbTitle.setVisibility(View.VISIBLE);
			getCouponData();
			pbTitle.setProgress(20);
			getPayDefaultInfo();
			pbTitle.setProgress(50);
			loadLocalOrderInfo();

			pbTitle.setProgress(70);
			initParam();
			pbTitle.setProgress(100);
			pbTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the stock id and car source id from the locally stored order, if one exists.
	 */
	private void initParam() {
		if (TextUtils.isEmpty(orderId) || view == null) {
			return;
		}
		OrderBean order = OrderImpl.getInstance(getMaiCheActivity()).getOrderById(orderId);
		if (order != null) {
			stockId = order.getOrder_StockId();
			carSourceId = order.getCarSourceId();
		}
	}

	/**
	 * Looks for the ext-info entry keyed "ExtInfo2", which holds the order's coupons as a JSON
	 * array text. A blank value or "[]" hides the coupon area without touching selectCoupon. Any
	 * parse error is printed and skipped.
	 */
	private void getCouponData() {
		if (TextUtils.isEmpty(orderId) || view == null) {
			return;
		}

		List<OrderExtInfoBean> orderExtInfoBeanList = orderImpl.getOrderExtInfoList(orderId);
		for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
			if (orderExtInfoBeanList.get(i).getExtKey().equals("ExtInfo2")) {
				String tempExtContent = orderExtInfoBeanList.get(i)
						.getExtContent().trim();

				if (TextUtils.isEmpty(tempExtContent)
						|| tempExtContent.equals("[]")) {
					ycCoupon_layout.setVisibility(View.GONE);
					continue;
				}
				try {
					JSONArray couponJson = new JSONArray(tempExtContent);
					List<CouponBean> tempList = parseCoupon(couponJson);
					CouponBean[] CouponBeansAll = new CouponBean[tempList
							.size()];
					tempList.toArray(CouponBeansAll);
					getCouponDataWorker(CouponBeansAll);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	// 将JSONArray 转换成List<CouponBean>
	private List<CouponBean> parseCoupon(JSONArray couponJson) {
		List<CouponBean> list = null;
		try {
			int tempLength = couponJson.length();
			list = new ArrayList<CouponBean>();
			for (int i = 0; i < tempLength; i++) {
				JSONObject tempJSONObject = couponJson.getJSONObject(i);
				CouponBean bean = new CouponBean();
				bean.setCouponAmount(tempJSONObject.getString("CouponAmount"));
				bean.setCouponId(tempJSONObject.getString("CouponId"));
				bean.setCreateTime(tempJSONObject.getString("CreateTime"));
				bean.setDistributionTime(tempJSONObject
						.getString("DistributionTime"));
				bean.setEffectiveTime(tempJSONObject.getString("EffectiveTime"));
				bean.setGetWayID(tempJSONObject.getString("GetWayID"));
				bean.setStatus(tempJSONObject.getString("Status"));
				bean.setUpdateTime(tempJSONObject.getString("UpdateTime"));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Rebuilds the coupon buttons, picks the best usable coupon as the default and applies it
	 * through onCouponSeleced. With no usable coupons it applies the "no coupon" marker and hides
	 * the area.
	 */
	private void getCouponDataWorker(CouponBean[] responseInfo) {

		if (responseInfo != null) {
			couponListLayout.removeAllViewsInLayout();

			CouponBean[] CouponBeans_Coupon = responseInfo;
			
			List<CouponBean> list = new ArrayList<CouponBean>();
			// Only coupons whose status is "0" are offered. Every other status is dropped here.
			for (CouponBean cb : CouponBeans_Coupon) {
				if ("0".equals(cb.getStatus())) {
					list.add(cb);
				}
			}
			CouponBeans = new CouponBean[list.size()];
			list.toArray(CouponBeans);
			// 获取最大金额的优惠券
			int tempCouponPay = 0;
			// Picks the largest amount. The comparison is strict, so on a tie the first coupon
			// wins. For example, amounts "200", "500" and "300" select the 500 coupon. If every
			// amount parses to 0 or less, selectCoupon keeps its previous value.
			for (int i = 0; i < CouponBeans.length; i++) {
				CouponBean tempCouponBean = CouponBeans[i];
				int tempNewCouponAmount = Tool.paserInt(tempCouponBean
						.getCouponAmount());
				if (tempCouponPay < tempNewCouponAmount) {
					selectCoupon = tempCouponBean;
					tempCouponPay = Tool.paserInt(tempCouponBean
							.getCouponAmount());
				}
			}
			// Coupons are offered only when the config value "Menu_Coupon_141later" is "1". The
			// default is "0".
			String menuCoupon = ConfigUtil.getConfig(getMaiCheActivity(), "Menu_Coupon_141later", "0", false,
					OrderImpl.getInstance(getContext()).getConfigDao());
			if (selectCoupon != null) { // 有最优选
				String CouponAmount = selectCoupon.getCouponAmount();

				// With coupons turned off, the "no coupon" marker is applied. The method then
				// returns before any coupon button is built.
				if (!menuCoupon.equals("1")) { // 不开放券
					CouponBean initCouponBean = new CouponBean();
					initCouponBean.setCouponAmount("0");
					initCouponBean.setCouponId("-1");
					selectCoupon = initCouponBean;// 默认不使用
					onCouponSeleced(selectCoupon);// 默认不使用
					couponListLayout.setTag(selectCoupon);

					return;
				}

				// A best coupon worth "0" stays selected but is not pushed to the totals.
				if (!"0".equals(CouponAmount)) {
					onCouponSeleced(selectCoupon);
				}

				couponListLayout.setTag(selectCoupon);
			}

			// One inflated button per usable coupon. The coupon itself is kept as the view tag, so
			// the click handler can read it back.
			for (int i = 0; i < CouponBeans.length; i++) {
				final CouponBean tempCouponBean = CouponBeans[i];
				LinearLayout couponLayout = (LinearLayout) inflater
						.inflate(R.layout.quo_pre_coupon, null);
				final TextView couponTv = (TextView) couponLayout
						.findViewById(R.id.couponTv);
				couponTv.setText("￥" + tempCouponBean.getCouponAmount());
				couponTv.setTag(tempCouponBean);

				// 默认选中当前选用的券
				if (selectCoupon != null && tempCouponBean != null && tempCouponBean.getCouponId().equals(selectCoupon.getCouponId())) {
					couponTv.setTextColor(getMaiCheActivity().getResources()
							.getColorStateList(R.color.tip_bg));
					couponTv.setBackgroundResource(R.drawable.quo_pre_coupon_2);
					couponTv.setSelected(true);
					oldCouponTv = couponTv;
				}

				couponTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// There are three cases. Tapping the highlighted button deselects it
							// and applies the "no coupon" marker. Tapping another button moves the
							// highlight and applies that coupon. If nothing is highlighted, or the
							// current choice is the "-1" marker, the tapped coupon is selected.
							if (oldCouponTv != null && !"-1".equals(selectCoupon.getCouponId())) {
								if (oldCouponTv == couponTv) {

									oldCouponTv.setTextColor(getMaiCheActivity()
											.getResources().getColorStateList(
													R.color.black));
									oldCouponTv
											.setBackgroundResource(R.drawable.quo_pre_coupon_1);
									oldCouponTv.setSelected(false);
									oldCouponTv = null;
									// 不选中，则设置为0，
									selectCoupon = new CouponBean();
									selectCoupon.setCouponAmount("0");
									selectCoupon.setCouponId("-1");
									onCouponSeleced(selectCoupon);

								} else {

									oldCouponTv
											.setTextColor(getMaiCheActivity()
													.getResources()
													.getColorStateList(
															R.color.black));
									oldCouponTv
											.setBackgroundResource(R.drawable.quo_pre_coupon_1);
									oldCouponTv.setSelected(false);

									couponTv.setTextColor(getMaiCheActivity()
											.getResources()
											.getColorStateList(R.color.tip_bg));
									couponTv.setBackgroundResource(R.drawable.quo_pre_coupon_2);
									couponTv.setSelected(true);
									oldCouponTv = couponTv;
									onCouponSeleced((CouponBean) couponTv
											.getTag());
									selectCoupon = (CouponBean) couponTv
											.getTag();
								}
							} else {
								oldCouponTv = couponTv;
								onCouponSeleced((CouponBean) couponTv.getTag());
								selectCoupon = (CouponBean) couponTv.getTag();
								couponTv.setTextColor(getMaiCheActivity()
										.getResources().getColorStateList(
												R.color.tip_bg));
								couponTv.setBackgroundResource(R.drawable.quo_pre_coupon_2);
								couponTv.setSelected(true);
							}

						} catch (NotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				couponListLayout.addView(couponLayout);

			}

			// With no usable coupons, the area is hidden and the totals are reset to "no coupon".
			if (CouponBeans.length <= 0) {
				ycCoupon_layout.setVisibility(View.GONE);
				CouponBean initCouponBean = new CouponBean();
				initCouponBean.setCouponAmount("0");
				initCouponBean.setCouponId("-1");
				selectCoupon = initCouponBean;// 默认不使用
				onCouponSeleced(selectCoupon);// 默认不使用
				couponListLayout.setTag(selectCoupon);
			} else {
				ycCoupon_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Wires the pay, back, phone, cancel-order and pay-type buttons. It must run after initViews.
	 */
	private void onTouch() {
		payAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Tool.isFastDoubleClick() check is there to filter out rapid repeat taps.
				if(!Tool.isFastDoubleClick()){
					Logger.i("payAction", isCanPay + "------isCanPay");
					Logger.i("payAction", isTimeOut + "-----isTimeOut");
					// When payment is blocked, only a timeout shows an alert. A sold-out block
					// shows nothing, because the button already says so.
					if(!isCanPay) {
						if(isTimeOut)
							PopupUtil.createAlertDialog(getMaiCheActivity(), "", "支付超时!", "好");
					} else {
						// Payment is not created directly. The order is re-fetched first so the
						// stock is current, and isGetOrder makes the callback continue into
						// createOrderPay.
						isGetOrder = true;
						getOrderDetail();
					}
				}
			}
		});

		// Shows the coupon area only when the coupon config value is "1".
		String menuCoupon = ConfigUtil.getConfig(getMaiCheActivity(), "Menu_Coupon_141later", "0", false,
				OrderImpl.getInstance(getContext()).getConfigDao());
		if (menuCoupon.equals("1")) {
			ycCoupon_layout.setVisibility(View.VISIBLE);
		} else {
			ycCoupon_layout.setVisibility(View.GONE);
		}

		coBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					getMaiCheActivity().finish();
				}
			}
		});
		phone_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					String phone = salesconsul_phone_textView.getText().toString();
					Tool.postCall(getContext(), phone, false);
				}
			}
		});
		// This button is looked up here rather than in initViews, so it exists only once onTouch
		// has run.
		payCancelTv = (Button) view.findViewById(R.id.payCancelTv);
		payCancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!Tool.isFastDoubleClick()){
					// Opens the cancel screen over R.id.mainframe, with this fragment as its
					// previous screen.
					CarOrderPayCancelFragment fragment = new CarOrderPayCancelFragment(
							getMaiCheActivity());
					fragment.setPrevious(FB_CarOrderBuyMainFragment.this);
					fragment.setOrder(orderId);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
				}
			}
		});
		payType1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The txtzhifuangshi tag holds the pay-type code: "1" for Alipay here, "5" for
				// WeChat and "3" for web pay. createOrderPay, doPay and the success callback all
				// branch on this tag.
				txtzhifuangshi.setTag("1");
				payImg1.setImageResource(R.drawable.select_pay);
				payImg2.setImageResource(R.drawable.select_pay_not);
				payImg3.setImageResource(R.drawable.select_pay_not);
			}
		});
		payType2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtzhifuangshi.setTag("5");
				payImg1.setImageResource(R.drawable.select_pay_not);
				payImg2.setImageResource(R.drawable.select_pay);
				payImg3.setImageResource(R.drawable.select_pay_not);
			}
		});
		payType3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtzhifuangshi.setTag("3");
				payImg1.setImageResource(R.drawable.select_pay_not);
				payImg2.setImageResource(R.drawable.select_pay_not);
				payImg3.setImageResource(R.drawable.select_pay);
			}
		});
	}


	// 创建支付订单--------------------------------------------------------------------
	private void createOrderPay() {
		if (txtpayAccount.getTag() != null && txtorderAccount.getTag() != null
				&& txtzhifuangshi.getTag() != null) {
			RESTCallBack<JSONObject> callback = createOrderPayCallBack;
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(),
					callback, JSONObject.class);

			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("MoneyAmount", txtpayAccount.getTag().toString());
			param.put("PayTime", Tool.getTicks());
			if (selectCoupon != null) {
				param.put("CouponsAmount", selectCoupon.getCouponAmount());
				param.put("CouponsId", selectCoupon.getCouponId());
			} else {
				param.put("CouponsAmount", "0");
				param.put("CouponsId", "-1");
			}
			param.put("TotalAmount", txtorderAccount.getTag().toString());
			param.put("PayType", txtzhifuangshi.getTag().toString());
			// For WeChat, the API object is created and registered once and then reused. The
			// request is abandoned with an alert when the installed app's supported API level is
			// below the fixed threshold.
			if (param.get("PayType").equals("5")) {
				if (api == null) {
					api = WXAPIFactory.createWXAPI(getActivity(), Tool.getWXAppId(getActivity()));
					api.registerApp(Tool.getWXAppId(getActivity()));
				}

				boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;

				if (!isPaySupported) {
					PopupUtil.createAlertDialog(getActivity(),
							"错误", "未安装微信或微信版本不支持支付，请安装微信5.0以上版本", "好");
					return;
				}
			}
			param.put("OrderId", orderId);
			param.put("clientVer", Tool.getVersionCode());
			Logger.v("CarOrderBuyMainFragment.createOrderPay", "@@ param=" + param);
			http.doSend("https://api.carshop.example/User/Orders/PayOrder", param, HttpMethod.POST, true);
		}

	}

	/**
	 * Handles the server's payment-creation reply and starts the chosen payment SDK.
	 */
	private RESTCallBack<JSONObject> createOrderPayCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
			Logger.e("createOrderPayCallBack", errorMsg);
			// Error code 227 marks the car as sold out, so the button is disabled and relabelled
			// on top of the alert.
			if (227 == errorCode) {
				isCanPay = false;
				payAction.setBackgroundResource(R.drawable.btn_payto_unclick);
				payAction.setText(R.string.fb_pay_action_selloff);
			}
		}

		@Override
		public void onStart() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			dialog = ProgressDialog.show(getMaiCheActivity(), "",
					"正在创建支付信息，请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);

		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				String PayCenterId = json.getString("PayCenterId");
				String PayUrlContent = json.getString("payUrlContent");

				String fcsdkpayid = json.getString("fcsdkpayid");
				String yibunotifyurl = json.getString("yibunotifyurl");

				String weixinContent = json.getString("weixinContent");
				String aplayContent = json.optString("signContent");// 支付宝签名数据
				Logger.v("aplayContent", aplayContent);
				Logger.v(".gtxtzhifuangshietTag().toString()", txtzhifuangshi.getTag().toString());
				Logger.v("CarOrderBuyMainFragment.createOrderPayCallBack.onSuccess", "@@ buymain createOrderPayCallBack onSuccess,"
						+ PayCenterId + "," + PayUrlContent + "," + fcsdkpayid + "," + yibunotifyurl);
				// When the pay button's tag reads "1", no SDK is launched and the result is polled
				// at once. initViews and onCouponSeleced set that tag to the integer 0.
				if(payAction.getTag() != null && payAction.getTag().toString().equals("1")){
					Message msg = new Message();
					msg.what = RQF_PAY;
					mHandler.sendMessage(msg);
				} else {
					if (txtzhifuangshi.getTag().toString().equals("5")) { // 微信
						// 没有找到微信公式的显示错误
						if("-1".equals(weixinContent)){
							String payUrlContent = json.getString("payUrlContent");
							if(!TextUtils.isEmpty(payUrlContent)&&payUrlContent.contains("<resultdata>")){
								String err = payUrlContent.substring(payUrlContent.indexOf("<resultdata>") + "<resultdata>".length(), payUrlContent.indexOf("</resultdata>"));
								PopupUtil.createAlertDialog(getActivity(), "", err, "好");
							}
							return;
						}
						// Copies the server-signed fields one to one into the SDK request. Missing
						// fields become empty strings.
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
					} else {
						// Alipay and web pay are dispatched in doPay. Any other pay type does
						// nothing there.
						doPay(PayUrlContent, aplayContent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("createOrderPayCallBack.onSucess", e.toString());
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(),getResources().getString(R.string.network_error));
			Logger.e("createOrderPayCallBack", msg);
			Logger.e("error", "1-----------------");
		}

		@Override
		public void onStopped() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}

	};

	/**
	 * Resets the shared result flag Making.WX_PAY_RESULT to -1 before sending, then polls it every
	 * 200 ms on a background thread. A value of 1 starts server polling, 0 shows the help dialog
	 * and 2 just closes the waiting dialog. onResume turns a still-unset -1 into 2, so coming back
	 * without a result ends the loop.
	 */
	private void sendWXPayReq(PayReq req) {
		Making.WX_PAY_RESULT = -1;
		api.sendReq(req);
		final Dialog payDialog = ProgressDialog.show(getActivity(), "",
				getResources().getString(R.string.dialog_paid_waiting), true, false);
		PopupUtil.showDialog(getMaiCheActivity(), payDialog);
		new Thread() {
			public void run() {
				while (true) {
					if (Making.WX_PAY_RESULT == 1) {
						payDialog.dismiss();
						Message msg = new Message();
						msg.what = RQF_PAY;
						mHandler.sendMessage(msg);
						break;
					} else if (Making.WX_PAY_RESULT == 0) {
						// postCallDialog builds its dialog on this thread, so the thread needs its
						// own Looper. Looper.loop() blocks until onDestroy quits myLooper.
						Looper.prepare();
						myLooper = Looper.myLooper();
						payDialog.dismiss();
						postCallDialog();
						Looper.loop();
						if (myLooper != null) {
							myLooper.quit();
							myLooper = null;
						}
						break;
					} else if (Making.WX_PAY_RESULT == 2) { // 取消支付
						payDialog.dismiss();
						break;
					} else {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();

	}


	/**
	 * Pay type "1" runs PayTask.pay on a new thread because that call blocks until the user
	 * finishes. The result string is posted back as SDK_ALIPAY_FLAG. Pay type "3" opens the
	 * web-pay screen.
	 */
	private void doPay(String PayUrlContent, final String aplayContent) {

		Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,txtzhifuangshi.getTag()=" + txtzhifuangshi.getTag());

		if (txtzhifuangshi.getTag().toString().equals("1")) {// 支付宝支付
			final String orderInfo = aplayContent;
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(getMaiCheActivity());
					Logger.v("@@ 支付宝支付 orderInfo=", orderInfo);
					Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,thread alipay=" + alipay);
					String result = alipay.pay(orderInfo);
					Logger.v("@@ 支付宝支付 result=", result);
					Message msg = new Message();
					msg.what = SDK_ALIPAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (txtzhifuangshi.getTag().toString().equals("3")) { // 网页支付
			showWebPay(PayUrlContent);
		}
	}

	/**
	 * Created on the thread that builds the fragment, so the dialogs and toasts in this method run
	 * there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 支付完成后查询支付结果
			case RQF_PAY:
			case RQF_LOGIN:
				dialog2 = ProgressDialog.show(getMaiCheActivity(), "",getResources().getString(R.string.dialog_paid_waiting), true, false);
				isShowDialog = true;
				isPaySucess = false;
				PopupUtil.showDialog(getMaiCheActivity(), dialog2);
				Logger.i("RQF_PAY","------RQF_PAY------");
				new Thread(){
					public void run() {
						//网络请求四次
						for(int i = 0;i<4;i++){
							if(isPaySucess){
								break;
							}
							try {
								loadRemoveData(orderId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								sleep(1000*5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						//四次没有成功就显示支付失败
						if(isShowDialog){
							PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);						
							Looper.prepare();
							myLooper = Looper.myLooper();
							postCallDialog();
							Looper.loop();
							isShowDialog = false;
							isPaySucess = false;
						}
					}
				}.start();
				break;
			// Status "9000" refreshes the order once and shows success. "8000" means confirmation
			// is pending, "6001" is a user cancel shown silently, "6002" is a network error, and
			// anything else counts as failure. Only "9000" triggers a refresh.
			case SDK_ALIPAY_FLAG: {
				@SuppressWarnings("unchecked")
                Result resultObj = new Result((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = resultObj.resultStatus;
				System.out.println("resultObj.resultStatus-----------------" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					loadRemoveData(orderId);
					Toast.makeText(getMaiCheActivity(), "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getMaiCheActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {// 6001是用户取消了
					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(getMaiCheActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getMaiCheActivity(), "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	// 实现界面相关初始化工作---------------------------------------------------------------------------------
	private void loadLocalOrderInfo() {
		if (TextUtils.isEmpty(orderId) || view == null) {
			return;
		}
		OrderBean order = OrderImpl.getInstance(getMaiCheActivity()).getOrderById(orderId);
		if (order == null)
			return;

		CarTitleLayoutHelp
		.initCarTitleLayout(getMaiCheActivity(), view, order, false, true);
		// The remaining time is the deadline minus the application's server time, not the device
		// clock. It is divided by 1000 to get seconds.
		long currentServerTime = MaiCheApplication.mApp.getServerTime();

		String payOrder_TimeOutDate = order.getPayLastTime();
		long payOrder_TimeOut = Tool.getTimeForYYYYMMDDHHMMSS(payOrder_TimeOutDate);
		String payListTime = Tool.timeToStringForSevenDay((payOrder_TimeOut - currentServerTime) / 1000);
		StringBuffer buffer = new StringBuffer(getResources().getString(R.string.co_pay_warn1));
		buffer.append(payListTime).append(getResources().getString(R.string.co_pay_warn3));

		Logger.v("CarOrderBuyMainFragment.loadLocalOrderInfo", "@@ buffer=" + buffer);
		((TextView) view.findViewById(R.id.txt_paylastTime)).setText(Html.fromHtml(buffer.toString()));
		salesconsul_phone_textView.setText(order.getCCUserPhone());
		carStatusTime = payOrder_TimeOut;
		// For example, 3725 s left gives 1 时 2 分 5 秒. A past deadline clamps to 0 and sets
		// isTimeOut.
		long Min = (carStatusTime - currentServerTime)/1000;
		if(Min < 0) {
			Min = 0;
			isTimeOut = true;
		}
		// 小时
		int Hour = (int) (Min / 60L / 60L);
		// 分钟
		int minute = (int) ((Min / 60L) % 60L);
		// 秒
		int sec = (int) (Min % 60L);
		String sualt = Hour + "" + " 时 ";
		sualt += minute + "" + " 分 ";
		sualt += sec + "" + " 秒";
		flashbuyInfo2.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.flashbuy_buyinfo2, sualt));
		// Starts a fresh countdown. Any earlier thread exits on its next pass, because updateTime
		// no longer refers to it.
		updateTime = new UpdataUIThread();
		updateTime.start();
		stockNum = order.getOrder_StockFreeCount();
		flashbuyInfo1.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.flashbuy_buyinfo1,order.getColorName() + "/" + order.getOrder_DecorationId(), "" + stockNum));

		// With stock left, paying is allowed unless the deadline has passed. With none left, the
		// button and both info lines switch to their sold-out texts.
		if(stockNum > 0) {
			isCanPay = !isTimeOut;
			payAction.setBackgroundResource(R.drawable.nextbtn_bg);
			payAction.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.co_pay_action_money,MoneyAmount + "元订金"));
		} else {
			isCanPay = false;
			payAction.setBackgroundResource(R.drawable.btn_payto_unclick);
			payAction.setText(R.string.fb_pay_action_selloff);
			flashbuyInfo1.setText(R.string.flashbuy_buyinfo1_selloff);
			flashbuyInfo2.setText(R.string.flashbuy_buyinfo2_selloff);
		}
		

		Logger.i("stockNum", "stockNum-----" + stockNum);
		Logger.i("getOrder_RapidSalePrice", "getOrder_RapidSalePrice-----" + order.getOrder_RapidSalePrice());
		Tool.showGiftViews(getActivity(), orderId, (LinearLayout) view.findViewById(R.id.gift_layout));
	}
	/**
	 * The current countdown thread. Each UpdataUIThread checks it against itself so that only the
	 * newest one keeps running.
	 */
	private UpdataUIThread updateTime;
	
	/**
	 * Applies countdown text on the main thread. Once isCanPay is false, the sold-out texts
	 * replace the countdown, and this also happens on timeout.
	 */
	Handler mainHandler = new MainHandler();
	private class MainHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				flashbuyInfo2.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.flashbuy_buyinfo2, msg.obj + ""));
				if(!isCanPay){
					flashbuyInfo1.setText(R.string.flashbuy_buyinfo1_selloff);
					flashbuyInfo2.setText(R.string.flashbuy_buyinfo2_selloff);
				}
				break;
			}
		}

	}
	/**
	 * Computes the remaining seconds from server time once, then counts down by one each second
	 * instead of re-reading the clock. Above 0 it posts the h/m/s text. At 0 it clears isCanPay,
	 * sets isTimeOut and posts "0秒", and the loop then ends.
	 */
	private class UpdataUIThread extends Thread {
		public void run() {
			super.run();
			long currentServerTime = MaiCheApplication.mApp.getServerTime();
			int Min = (int) ((carStatusTime - currentServerTime)/1000);
			
			// Runs until the count passes zero, isCanPay is cleared (for example by sell-out or
			// onDestroy) or a newer countdown thread replaces this one.
			while(Min >= 0 && isCanPay && updateTime == this) {
				Logger.d("UpdataUIThread", "thread is runing");
				Message msg2 = new Message();
        		msg2.what = UPDATE_UI;
        		// 小时
        		int Hour = (int) (Min / 60L / 60L);
        		// 分钟
        		int minute = (int) ((Min / 60L) % 60L);
        		// 秒 
        		int sec = (int) (Min % 60L);
        		String sualt = Hour + "" + " 时 ";
        		sualt += minute + "" + " 分 ";
        		sualt += sec + "" + " 秒";
        		
        		
        		
        		if(Min > 0) {
        			msg2.obj = sualt;
        			mainHandler.sendMessage(msg2);
        		}
        		
        		if(Min <= 0) {
        			isCanPay = false;
        			msg2.obj = " 0" + "" + "秒";
        			mainHandler.sendMessage(msg2);
        			isTimeOut = true;
        		}
				try {
					Thread.sleep(1000);
					Min--;
				} catch (InterruptedException e) {
				}

			}

		}
	}

	/**
	 * Reads the ext-info entry keyed "ExtInfo1", a JSON object holding the default amounts, the
	 * server-side coupon and the pay type. Blank or "[]" entries are skipped.
	 */
	private void getPayDefaultInfo() {
		if (TextUtils.isEmpty(orderId) || view == null) {
			return;
		}
		List<OrderExtInfoBean> orderExtInfoBeanList = orderImpl.getOrderExtInfoList(orderId);
		for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
			if (orderExtInfoBeanList.get(i).getExtKey().equals("ExtInfo1")) {
				String tempExtContent = orderExtInfoBeanList.get(i).getExtContent().trim();
				if (TextUtils.isEmpty(tempExtContent)
						|| tempExtContent.equals("[]")) {
					continue;
				}
				try {
					JSONObject json = new JSONObject(tempExtContent);
					getPayDefaultInfoWorker(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * All six keys are required, and MoneyAmount must parse as an int. Otherwise the error is only
	 * logged and the amounts and pay type stay unset. The tag put on txtorderAccount here is
	 * replaced by onCouponSeleced with deposit plus coupon.
	 */
	private void getPayDefaultInfoWorker(JSONObject json) {
		Logger.i("JSONObject", "json.toString()---------" + json.toString());
		try {

			String MoneyAmount = json.getString("MoneyAmount");
			String CouponsAmount = json.getString("CouponsAmount");
			String TotalAmount = json.getString("TotalAmount");
			String PayType = json.getString("PayType");

			String CouponAmount = json.getString("CouponAmount");
			String CouponID = json.getString("CouponID");

			this.MoneyAmount = Integer.parseInt(MoneyAmount);
			txtorderAccount.setText(Tool.intFormatForMoney(MoneyAmount));
			txtorderAccount.setTag(MoneyAmount);
			CouponBean cb;

			String menuCoupon = ConfigUtil.getConfig(getMaiCheActivity(), "Menu_Coupon_141later", "0", false, OrderImpl.getInstance(getContext()).getConfigDao());
			// With coupons on, a server CouponAmount of "0" means no coupon is bound.
			// CouponsAmount is then applied under id "-1"; otherwise the bound coupon's amount and
			// id are applied.
			if (menuCoupon.equals("1")) { // 开放代金券
				cb = new CouponBean();
				if ("0".equals(CouponAmount)) { 
					cb.setCouponAmount(CouponsAmount);
					cb.setCouponId("-1");
					onCouponSeleced(cb);
				} else {
					cb.setCouponAmount(CouponAmount);
					cb.setCouponId(CouponID);
					onCouponSeleced(cb);
				}

				// This relies on getCouponData having filled CouponBeans earlier in the same
				// loading chain.
				if (CouponBeans != null && CouponBeans.length >= 1) {
					ycCoupon_layout.setVisibility(View.VISIBLE);
				} else {
					ycCoupon_layout.setVisibility(View.GONE);
				}

			} else {
				cb = new CouponBean();
				cb.setCouponAmount(CouponsAmount);
				cb.setCouponId("-1");
				onCouponSeleced(cb);
			}

			// The server's pay type becomes the default choice until the user taps a pay-type row.
			txtzhifuangshi.setTag(PayType);
		} catch (Exception e) {
			Logger.e("getpayCallBack", e.toString());
		}
	}

	/**
	 * Looks up the views used across the fragment. payCancelTv is looked up later, in onTouch.
	 */
	private void initViews() {
		payAction = (TextView) view.findViewById(R.id.payAction);
		// The tag is the integer 0, whose string form is "0", so createOrderPay's success path
		// goes through the SDK branch.
		payAction.setTag(0);
		payCouponLayout = (LinearLayout) view.findViewById(R.id.payCouponLayout);
		txtorderAccount = (TextView) view.findViewById(R.id.txtorderAccount);
		txtpayAccount = (TextView) view.findViewById(R.id.txtpayAccount);
		txtzhifuangshi = (TextView) view.findViewById(R.id.txtzhifuangshi);
		phone_layout = (RelativeLayout) view.findViewById(R.id.phone_layout);
		salesconsul_phone_textView = (TextView) view.findViewById(R.id.salesconsul_phone_textView);
		coBackBtn = (Button) view.findViewById(R.id.btn_cancel);
		payAllLayout = (LinearLayout) view.findViewById(R.id.pay_all_layout);


		payType1 = (LinearLayout) view.findViewById(R.id.pay_type1);
		payImg1 = (ImageView) view.findViewById(R.id.pay_img1);
		payType2 = (LinearLayout) view.findViewById(R.id.pay_type2);
		payImg2 = (ImageView) view.findViewById(R.id.pay_img2);
		payType3 = (LinearLayout) view.findViewById(R.id.pay_type3);
		payImg3 = (ImageView) view.findViewById(R.id.pay_img3);
		flashbuyInfo1 = (TextView) view.findViewById(R.id.flashbuyInfo1);
		flashbuyInfo2 = (TextView) view.findViewById(R.id.flashbuyInfo2);

		ycCoupon_layout = (LinearLayout) view.findViewById(R.id.ycCoupon_layout);
		couponListLayout = (LinearLayout) view.findViewById(R.id.couponListLayout);
	}

	@Override
	public void onCouponSeleced(CouponBean cb) {
		couponListLayout.setVisibility(View.VISIBLE);
		couponListLayout.setTag(cb);
		int orderAccount = MoneyAmount;
		int cAmount = Integer.parseInt(cb.getCouponAmount());
		int m = orderAccount + cAmount;
		if (cAmount > 0) {
			txtpayAccount.setText("易车优惠券"
					+ " + 订金"
					+ " = 共抵购车款"
					+ Tool.intFormatForMoney("" + m));
			txtpayAccount.setVisibility(View.VISIBLE);
		} else {
			txtpayAccount.setVisibility(View.GONE);
		}

		txtpayAccount.setTag("" + MoneyAmount);
		txtorderAccount.setTag("" + m);
		payAction.setText(Tool.getForStringXml(getMaiCheActivity(),
				R.string.co_pay_action_money, MoneyAmount + "元订金"));
		payAction.setTag(0);
		payAllLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onPayTypeSeleced(String payId, String payName) {
		txtzhifuangshi.setTag(payId);
	}

	// 显示支付
	private void showWebPay(String html) {
		Intent intent = new Intent(getMaiCheActivity(), WebPayActivity.class);
		intent.putExtra("HTML", html);
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) { // 网页支付返回
			Message msg = new Message();
			msg.what = RQF_PAY;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks the server for the order with ext type "15". The reply goes to loadRemoteDataCallBack.
	 * It is called by the polling thread and after an Alipay "9000" result.
	 */
	public void loadRemoveData(String orderId) {
		// 获取远程数据-----------------------------------------------------
		RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(),
				loadRemoteDataCallBack, JSONObject.class);

		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

		values.put("orderId", orderId);
		values.put("extTypeId", "15");
		values.put("clientVer", Tool.getVersionCode());
		http.doSend("https://api.carshop.example/User/Orders/GetOrderInfo", values, HttpMethod.GET, true);
	}

	/**
	 * Stores the refreshed order and ends polling once the order is paid.
	 */
	private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack",
					errorMsg);
			// Each poll that gets a server error shows its own help dialog.
			postCallDialog();
		}

		@Override
		public void onSuccess(JSONObject array) {
			if (array == null) {
				return;
			}
			String userId = PreferenceTool.get("UserId");
			OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
			if (orderDetail != null) {
				OrderBean bean = orderDetail.getOrder();
				orderImpl.saveOrder(bean, userId);
				orderImpl.syncQuotationforOrder(orderDetail.getQuotationList(),
						userId);
				orderImpl
						.syncSellCarRecordforOrder(
								orderDetail.getSellCarRecordList(), userId);
				// 支付状态，2是已支付
				if(bean.getPaystatus().equals("2")) {
					MobclickAgent.onEvent(getMaiCheActivity(), "paySuccess");
					isPaySucess = true;
					isShowDialog = false;
					PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
					dimissWithoutAnimations();
					((OrderActivityImpl)getMaiCheActivity()).onSetFragmentUseLocalData(bean.getOrderID());
				} else
				setOrder(orderId);
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", msg);
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", getResources().getString(R.string.network_error), "好");
			Logger.e("error", "2-----------------");
		}

	};

	@Override
	public void onResume() {
		if(Making.WX_PAY_RESULT == -1)
			Making.WX_PAY_RESULT = 2; // 回到页面时仍未收到微信支付结果，按取消处理
		super.onResume();
		MobclickAgent.onPageStart(FB_CarOrderBuyMainFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FB_CarOrderBuyMainFragment.class.getName());
	}
	/**
	 * Uses the phone number of the order loaded in setOrder. With a number, it offers a button
	 * that dials it; otherwise it shows a plain alert.
	 */
	private void postCallDialog(){
		String phone = orderBean.getCCUserPhone();
		String lselectLabel ;
		if(phone != null && phone.length() > 0){
			lselectLabel = "支付遇到问题，请拨打"+ phone + "联系客服";
			final String phone2 = phone;
			PopupUtil.createConfirmDialog(getActivity(), "",
					lselectLabel, "好",new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  dialog.dismiss();
				  }
			  }, "拨打电话", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tool.postCall(getActivity(), phone2, false);
					}
			  }, false);
		} else {
			lselectLabel = "支付遇到问题，请拨打客服电话";
			PopupUtil.createAlertDialog(getActivity(), "", lselectLabel, "好");
		}
	}
	/**
	 * 重新获取订单详情以更新库存，库存充足时再创建支付
	 */
	private void getOrderDetail(){
		if(null!= orderBean &&!TextUtils.isEmpty(orderBean.getOrderID())){
			OrderImpl.getInstance(getMaiCheActivity()).deleteOrder(orderBean.getOrderID());
		}
		if (orderBean == null) {
			return;
		}

		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), getOrderCallBack, JSONObject.class);

		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

		values.put("orderId", orderBean.getOrderID());
		values.put("extTypeId", "15");
		values.put("clientVer", Tool.getVersionCode());
		http.doSend("https://api.carshop.example/User/Orders/GetOrderInfo", values, HttpMethod.GET, true);
	}
	/**
	 * Stores the re-fetched order, updates the stock line and button, and creates the payment when
	 * this request came from the pay button.
	 */
	private RESTCallBack<JSONObject> getOrderCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (responseInfo != null) {
				try {
					OrderDetailBean ob = Tool.resolveOrderDetail(responseInfo);

					OrderImpl.getInstance(getMaiCheActivity()).saveOrder(ob.getOrder(),PreferenceTool.get("UserId"));
					OrderImpl.getInstance(getMaiCheActivity()).syncQuotationforOrder(ob.getQuotationList(), ob.getOrder().getOrderID());
					OrderImpl.getInstance(getMaiCheActivity()).syncSellCarRecordforOrder(ob.getSellCarRecordList(),ob.getOrder().getOrderID());
					if (dialog != null) {
						PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
						dialog = null;
					}
					stockNum = ob.getOrder().getOrder_StockFreeCount();
					Logger.i("----stockNum1", "stockNum-----" + stockNum);
					Logger.i("----stockNum2", "stockNum-----" + ob.getOrder().getOrder_StockFreeCount());
					flashbuyInfo1.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.flashbuy_buyinfo1, ob.getOrder().getColorName()
							+ "/" + ob.getOrder().getOrder_DecorationId(),
							"" + stockNum));

					// Stock is still free, so payment is re-enabled even if an earlier check had
					// blocked it. createOrderPay runs only for a pay-button request, and the flag
					// is then reset.
					if(stockNum > 0) {
						isCanPay = true;
						payAction.setBackgroundResource(R.drawable.nextbtn_bg);
						payAction.setText(Tool.getForStringXml(getMaiCheActivity(), R.string.co_pay_action_money, MoneyAmount + "元订金"));
						if(isGetOrder) {
							createOrderPay();
							isGetOrder = false;
						}

					} else {
						isCanPay = false;
						payAction.setBackgroundResource(R.drawable.btn_payto_unclick);
						payAction.setText(R.string.fb_pay_action_selloff);
						flashbuyInfo1.setText(R.string.flashbuy_buyinfo1_selloff);
						flashbuyInfo2.setText(R.string.flashbuy_buyinfo2_selloff);
					}
				} catch (Exception e) {
					Logger.e("createOrderResult", e.toString());
					PopupUtil.showToast(getMaiCheActivity(), "更新订单失败，请点击立即支付后重试");
				}
			} else {
				PopupUtil.showToast(getMaiCheActivity(),"更新订单失败，请点击立即支付后重试");
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(),getResources().getString(R.string.network_error));
			Logger.e("loadRemoteSerialDataCallBack", msg);
			Logger.e("error", "3-----------------");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onStart() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				dialog = null;
			}
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在更新订单,请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onStopped() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				dialog = null;
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			isCanPay = false;
			if (myLooper != null) {
				myLooper.quit();
			}
		}catch(Exception e){}
	}
}
