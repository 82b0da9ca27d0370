/*
 * Shows the quotation follow-up stage of one car order and takes the deposit payment for it.
 * onCreateView and setOrder both run initParam, which reads the order, its keyed extra-info
 * entries and its quotations from the local order store. From the report status and dealer counts
 * it picks one of four display states and fills the headline, countdown text and circular sale
 * view. The pay and detail dialogs wrap layouts inflated here, and the pay dialog keeps the chosen
 * coupon and pay method in fields and view tags that createOrderPay posts to the server. Payment
 * results reach mHandler from the Alipay thread, the WeChat polling thread or the web pay
 * activity; a confirmed payment reloads the order through loadRemoveData, whose callback stores it
 * and has the activity switch fragments. A broadcast receiver and an EventBus subscriber re-run
 * setup when the same order changes.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.mivanix.maiche.activity.LineChartDialogActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.WebPayActivity;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.view.CircleSaleView;
import com.lidroid.xutils.BitmapUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 描述：报价跟进页面
 *
 */
@SuppressLint("ValidFragment")
public class CarOrderQuotationPreFragment extends BaseFragment implements
		OnClickListener {
	/**
	 * title
	 */
	private TextView quotation_pre_Title_tv;
	/**
	 * 剩余时间
	 */
	private TextView time_tv;
	/**
	 * tips1
	 */
	private TextView co_quotation_pre_tip1;
	/**
	 * 支付
	 */
	private TextView coNextTv;
	/**
	 * 取消
	 */
	private TextView cancelTv;
	/**
	 * 取消
	 */
	private Button payCancelTv;
	/**
	 * 取消
	 */
	private Button payCancle1;
	/**
	 * 选择车型
	 */
	private TextView reSelectTv;
	/**
	 * 订单金额
	 */
	private TextView amountTv;
	/**
	 * paytip
	 */
	private TextView payTv;
	private LinearLayout layout_carTitle;
	private ImageView quoPreParamImg;
	/**
	 * 车型信息
	 */
	private LinearLayout contentLayout;
	/**
	 * Only one of these three is visible at a time; each initTypeN method sets all three, and
	 * state 3 reuses type1Layout.
	 */
	private LinearLayout type0Layout, type1Layout, type2Layout;
	/**
	 * Set only by the Context constructor; the code here uses getMaiCheActivity() instead.
	 */
	public Context mContext;
	private View view;
	private Button btn_cancel;
	private ImageButton btn_call;

	private LayoutInflater mInflater;

	private ScrollView mainScrollView;

	/**
	 * Set in onDestroy so that UpdataUIThread leaves its countdown loop.
	 */
	private boolean isThreadStop = false;
	/**
	 * Extra order entries, each with a key such as ExtInfo1, ExtInfo2, ExtInfo4 or ExtInfo8;
	 * initParam loads them and the pay, coupon and circle-view steps read them.
	 */
	private List<OrderExtInfoBean> orderExtInfoBeanList;

	/**
	 * At most one countdown thread is started, from initType3, because it is only created while
	 * this field is null.
	 */
	private UpdataUIThread updateNextTV;

	private BitmapUtils bitmapUtils;
	/**
	 * 订金金额
	 */
	private String MoneyAmount;

	/**
	 * Its tag holds the deposit amount that createOrderPay sends as MoneyAmount.
	 */
	private TextView txtorderAccount;
	/**
	 * Unused coupons only (status "0"), rebuilt by getCouponDataWorker.
	 */
	private CouponBean[] CouponBeans;
	/**
	 * Coupon sent with the payment; amount "0" with id "-1" means no coupon is applied.
	 */
	private CouponBean selectCoupon;
	/**
	 * The coupon view currently drawn as selected, or null when none is.
	 */
	private TextView oldCouponTv;
	private ImageView closeImg;
	private TextView realPayTv;
	private LinearLayout couponListLayout;
	private LinearLayout pay_type1;
	private LinearLayout pay_type2;
	/**
	 * Its tag holds the pay type code as a string; the pay rows set "1" or "5", the server default
	 * can also give "3", and createOrderPay and doPay branch on it.
	 */
	private TextView txtzhifuangshi;
	private ImageView pay_img1;
	private ImageView pay_img2;
	private TextView couponTip1;
	private LinearLayout couponTitleLayout;
	private LinearLayout couponTipLayout;
	private LinearLayout payAllLayout;
	/**
	 * Progress dialog shown while the server creates the payment.
	 */
	private ProgressDialog dialog;

	private OrderImpl mOrderImpl;

	private CircleSaleView circleSaleView;
	private OrderBean orderBean;
	private String orderId;
	private Looper myLooper;
	/**
	 * WeChat API handle, created and registered the first time a WeChat payment is started.
	 */
	private IWXAPI api;
	/**
	 * Created once, on the first initParam run that finds quotations, and registered straight
	 * after.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	private TextView paidAddTip2;
	private LinearLayout time_tv_layout;
	private List<QuotationInfoBean> quotationInfoBeans;
	private TextView payDetailTip1Tv;
	private TextView dialogTitleTv;

	// *************alipay*****************
	private static final int SDK_ALIPAY_FLAG = 10;
	/**
	 * Waiting dialog shown while the payment status is polled.
	 */
	private ProgressDialog dialog2;
	/**
	 * Written by the handler and the polling thread, hence volatile; true while the waiting dialog
	 * is up and no paid status has arrived.
	 */
	private volatile boolean isShowDialog = false;
	/**
	 * Ends the polling loop early once the reload callback sees the order paid.
	 */
	private volatile boolean isPaySucess = false;
	/**
	 * Cheapest valid quotation; it is kept across initParam runs and only replaced by a strictly
	 * lower price.
	 */
	private QuotationInfoBean lowestQuotationInfoBean;
	// **************微信回调***************
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	private TextView txtorderDetailAccount;
	private TextView realPayDetailTv;
	private ImageView closeDetailImg;

	/**
	 * Display state 0 to 3 chosen in initParam; onClick also branches on it.
	 */
	private int quoType = 0;
	/**
	 * Makes the countdown reveal animation run only on the first full initParam.
	 */
	private boolean isInitParam = true;

	/**
	 * Created once in initParam; while it is null the pay buttons show an error instead.
	 */
	private Dialog payDialog;
	private LinearLayout payLayout;

	private Dialog detailDialog;
	private LinearLayout detailLayout;

	/**
	 * The Context constructor further down also exists; this one leaves mContext null.
	 */
	public CarOrderQuotationPreFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before setup so the timeout event can reach reloadLoacalDataBySubscribe;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		this.mInflater = inflater;
		view = inflater
				.inflate(R.layout.co_quotation_pre_frag, container, false);
		// Image loader with a disk cache directory from BitmapHelp.
		bitmapUtils = new BitmapUtils(getMaiCheActivity(),
				BitmapHelp.getCacheDir(getMaiCheActivity()));
		mOrderImpl = OrderImpl.getInstance(getMaiCheActivity());
		// Views must be found before initParam writes to them and before onTouch binds to them.
		initViews();
		try {
			// A failure while filling the page is only logged, so the view is still returned.
			initParam();
		} catch (Exception e) {
			Logger.e("initParam", e.toString());
		}
		onTouch();
		return view;
	}

	@Override
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		// Kept so initParam, the payment calls and the order-id checks in the receiver and
		// subscriber can use it.
		this.orderId = orderId;
		try {
			initParam();
		} catch (Exception e) {
			Logger.e("initParam", e.toString());
		}

	}

	/**
	 * Finds the page views, then builds the two dialog layouts, which are not part of the page.
	 */
	private void initViews() {

		quotation_pre_Title_tv = (TextView) view
				.findViewById(R.id.quotation_pre_Title_tv);
		time_tv = (TextView) view.findViewById(R.id.time_tv);
		co_quotation_pre_tip1 = (TextView) view
				.findViewById(R.id.co_quotation_pre_tip1);
		coNextTv = (TextView) view.findViewById(R.id.coNextTv);
		payCancelTv = (Button) view.findViewById(R.id.payCancelTv);
		payCancle1 = (Button) view.findViewById(R.id.payCancle1);
		payTv = (TextView) view.findViewById(R.id.payTv);
		cancelTv = (TextView) view.findViewById(R.id.cancelTv);
		reSelectTv = (TextView) view.findViewById(R.id.reSelectTv);
		amountTv = (TextView) view.findViewById(R.id.amountTv);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_call = (ImageButton) view.findViewById(R.id.btn_call);
		mainScrollView = (ScrollView) view.findViewById(R.id.mainScrollView);
		quoPreParamImg = (ImageView) view.findViewById(R.id.quoPreParamImg);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		layout_carTitle = (LinearLayout) view
				.findViewById(R.id.layout_carTitle);
		type0Layout = (LinearLayout) view.findViewById(R.id.type0Layout);
		type1Layout = (LinearLayout) view.findViewById(R.id.type1Layout);
		type2Layout = (LinearLayout) view.findViewById(R.id.type2Layout);

		time_tv_layout = (LinearLayout) view.findViewById(R.id.time_tv_layout);

		circleSaleView = (CircleSaleView) view
				.findViewById(R.id.circleSaleView);

		initPayView();
		initDetailView();
	}

	private void initDetailView() {
		// Inflated without a parent so the layout can later become the detail dialog's window
		// content.
		detailLayout = (LinearLayout) mInflater.inflate(
				R.layout.quo_pre_detail_dialog, null);
		closeDetailImg = (ImageView) detailLayout
				.findViewById(R.id.closeDetailImg);
		txtorderDetailAccount = (TextView) detailLayout
				.findViewById(R.id.txtorderDetailAccount);
		dialogTitleTv = (TextView) detailLayout.findViewById(R.id.dialogTitleTv);
		realPayDetailTv = (TextView) detailLayout
				.findViewById(R.id.realPayDetailTv);
		paidAddTip2 = (TextView) detailLayout.findViewById(R.id.paidAddTip2);
		payDetailTip1Tv = (TextView) detailLayout
				.findViewById(R.id.payDetailTip1Tv);

	}

	private void initPayView() {
		// Inflated without a parent; initPayDialog places it into the pay dialog window.
		payLayout = (LinearLayout) mInflater.inflate(
				R.layout.quo_pre_pay_dialog, null);
		txtorderAccount = (TextView) payLayout
				.findViewById(R.id.txtorderAccount);
		couponTip1 = (TextView) payLayout.findViewById(R.id.couponTip1);
		realPayTv = (TextView) payLayout.findViewById(R.id.realPayTv);
		txtzhifuangshi = (TextView) payLayout.findViewById(R.id.txtzhifuangshi);
		couponListLayout = (LinearLayout) payLayout
				.findViewById(R.id.couponListLayout);
		pay_type1 = (LinearLayout) payLayout.findViewById(R.id.pay_type1);
		pay_type2 = (LinearLayout) payLayout.findViewById(R.id.pay_type2);
		couponTitleLayout = (LinearLayout) payLayout
				.findViewById(R.id.couponTitleLayout);
		couponTipLayout = (LinearLayout) payLayout
				.findViewById(R.id.couponTipLayout);
		payAllLayout = (LinearLayout) payLayout.findViewById(R.id.payAllLayout);

		pay_img1 = (ImageView) payLayout.findViewById(R.id.pay_img1);
		pay_img2 = (ImageView) payLayout.findViewById(R.id.pay_img2);
		closeImg = (ImageView) payLayout.findViewById(R.id.closeImg);
	}

	// *******************************

	@SuppressLint("NewApi")
	private void initParam() {
		// Without an order id or a view there is nothing to fill, so setOrder before onCreateView
		// does no work here.
		if (TextUtils.isEmpty(orderId) || view == null)
			return;
		// Reads the order from the local store; an order not stored yet leaves the page as it was.
		orderBean = OrderImpl.getInstance(getMaiCheActivity()).getOrderById(orderId);
		if (null == orderBean) {
			return;
		}
		orderExtInfoBeanList = mOrderImpl.getOrderExtInfoList(orderId);

		quotation_pre_Title_tv.setText(orderBean.getSerialShowName());

		// Each dialog is created once per fragment. Creating it re-inflates the pay or detail
		// layout and replaces the one made in initViews. onTouch binds listeners to whichever
		// layouts exist when it runs, so it runs again once both layouts are replaced.
		if(payDialog == null){
			payDialog = new AlertDialog.Builder(getMaiCheActivity(), R.style.quo_pre_dialog).create();
			initPayView();
		}
		
		if(detailDialog == null){
			detailDialog = new AlertDialog.Builder(getMaiCheActivity(), R.style.quo_pre_dialog).create();
			initDetailView();
			onTouch();
		}
		
		// ****************支付*************
		getPayDefaultInfo();
		// ********************************************************************************
		coNextTv.setText(Tool.getForStringXml(getMaiCheActivity(),
				R.string.co_quotation_pre_pay));

		// Fills the shared car title block; the two flags are passed through to the helper as they
		// stand.
		CarTitleLayoutHelpNew.initCarTitleLayout(getMaiCheActivity(), view, orderBean, false,true);

		String tempReportStatus = orderBean.getReportStatus();

		int tempSelDealerNum = Tool.paserInt(orderBean.getSelDealerNum());
		int tempQuotationDealerNum = Tool.paserInt(orderBean
				.getQuotationDealerNum());
		// Example: status "2" with no quotations gives 2, with some gives 3; status "0" with 5
		// dealers asked and 2 quoted gives 1, with 5 quoted gives 3, with 0 quoted gives 0. An
		// empty status also counts as the first group.
		if (!TextUtils.isEmpty(tempReportStatus)
				&& (!tempReportStatus.equals("0") && !tempReportStatus
						.equals("1"))) {
			if (tempQuotationDealerNum <= 0) {
				quoType = 2;
			} else {
				quoType = 3;
			}
		} else {// tempReportStatus为空、0或1
			quoType = 0;
			if (tempQuotationDealerNum <= 0) {
				quoType = 0;
			} else if (tempQuotationDealerNum > 0
					&& tempQuotationDealerNum < tempSelDealerNum) {
				quoType = 1;
			} else {
				quoType = 3;
			}

		}

		Logger.i("quoType", "quoType-------" + quoType);

		// Sets the visible layout and the countdown text for the chosen state; the circle view is
		// filled later, only when quotations exist.
		switch (quoType) {
		case 0:
			// *******
			initType0();
			break;
		case 1:
			// *******
			initType1();
			break;
		case 2:
			// *******
			initType2();
			break;
		case 3:
			// *******
			initType3();
			break;

		default:
			break;
		}

		if (isInitParam) {
			// Shows the countdown row 2000 ms after the first fill, growing vertically from zero
			// while fading in over one second.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					time_tv_layout.setVisibility(View.VISIBLE);
					ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f,
							0.0f, 1.0f);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.05f,
							1.0f);
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(animation);
					set.addAnimation(alphaAnimation);
					set.setDuration(1000);
					time_tv_layout.startAnimation(set);
				}
			}, 2000);

			isInitParam = false;
		}

		// 获取报价专家参考图
		boolean tempIsShowGetCarInfo = false;
		// Every ExtInfo4 entry is checked; a non-empty value other than an empty JSON array shows
		// the reference chart icon.
		for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
			if (orderExtInfoBeanList.get(i).getExtKey().equals("ExtInfo4")) {
				String tempExtContent = orderExtInfoBeanList.get(i)
						.getExtContent().trim();
				if (!TextUtils.isEmpty(tempExtContent)
						&& !tempExtContent.equals("[]")) {
					tempIsShowGetCarInfo = true;
				}
			}
		}

		if (tempIsShowGetCarInfo) {
			quoPreParamImg.setVisibility(View.VISIBLE);
		} else {
			quoPreParamImg.setVisibility(View.GONE);
		}

		// 报价查看：
		String cityName = "";
		// The city name goes into the detail dialog title; an unknown city id leaves it empty.
		CityDictBean cityBean = CityDictImpl.getInstance(getMaiCheActivity())
				.getCityDictByCityId(orderBean.getCityId());
		if (null != cityBean) {
			cityName = cityBean.getCityName();
		}

		dialogTitleTv.setText(Tool.getForStringXml(
				getMaiCheActivity(),
				R.string.co_quotation_pre_dialog_datail_title,cityName));

		// Quotations stored for this order; with none, the circle view, coupons and receiver are
		// not set up in this run.
		quotationInfoBeans = mOrderImpl.getQuotationListByOrder(orderId);

		if (quotationInfoBeans != null && quotationInfoBeans.size() >= 1) {

			// Only entries whose IsQuotation is "1" count. Example: valid bare prices 15.2, 14.8
			// and 14.8 keep the first 14.8, because only a strictly lower price replaces the
			// current one.
			for (int i = 0; i < quotationInfoBeans.size(); i++) {
				QuotationInfoBean quotationInfoBean = quotationInfoBeans.get(i);
				if ("1".equals(quotationInfoBean.getIsQuotation())) {//有效报价

					if (lowestQuotationInfoBean == null) {
						lowestQuotationInfoBean = quotationInfoBean;
					} else {
						float tempOld = Tool.paserFloat(lowestQuotationInfoBean
								.getBarePrice());
						float newOld = Tool.paserFloat(quotationInfoBean
								.getBarePrice());

						if (tempOld > newOld) {
							lowestQuotationInfoBean = quotationInfoBean;
						}
					}
				}
			}

			if (lowestQuotationInfoBean != null) {
				// Shows the lowest bare price converted by Tool.getDouble_Million with the 万 unit.
				txtorderDetailAccount.setText(Tool
						.getDouble_Million(lowestQuotationInfoBean
								.getBarePrice()) + "万");
				paidAddTip2.setText("(报价方案的补充说明)");
				payDetailTip1Tv
						.setText(Tool
								.getForStringXml(
										getMaiCheActivity(),
										R.string.co_quotation_pre_dialog_detail,
										tempQuotationDealerNum + ""));
			}

			// Fills the circle view with the texts for the same state picked above.
			switch (quoType) {
			case 0:
				// *******
				initType0_circleSaleView();
				break;
			case 1:
				// *******
				initType1_circleSaleView();
				break;
			case 2:
				// *******
				initType2_circleSaleView();
				break;
			case 3:
				// *******
				initType3_circleSaleView();
				break;

			default:
				break;
			}

			getCouponData();
			// The receiver is created and registered only once per fragment, however often
			// initParam runs.
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {

						// A change for this order makes the activity choose the fragment again;
						// changes for other orders are ignored.
						if (intent.getAction().equals(
								"com.mivanix.maiche.action.quotationStatueChange")) {
							String tempOrderId = intent
									.getStringExtra("orderId");
							if (tempOrderId != null
									&& tempOrderId.equals(orderId)) {
								((OrderActivityImpl) getMaiCheActivity())
										.onSetFragment(orderId);
							}
						}

					}
				};
				// Registered on the activity, so onDestroy must unregister it there.
				registerBoradcastReceiver();

				Logger.i("getSelectQuotationCountDownHours",
						"QuotationCountDownHours--------------"
								+ orderBean.getSelectQuotationCountDownHours());
			}

		}

	}

	// *******************************************type0
	private void initType0() {
		// State 0: no quotation has arrived yet and the order is still open.
		type0Layout.setVisibility(View.VISIBLE);
		type1Layout.setVisibility(View.GONE);
		type2Layout.setVisibility(View.GONE);

		Logger.i("getCloseQuotationTime",
				"getCloseQuotationTime----------"
						+ orderBean.getCloseQuotationTime());

		// Remaining seconds come from the close time minus the server time; 5400000 ms left gives
		// 5400 s, formatted with hours by Tool.timeToStringWithHour.
		long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean
				.getCloseQuotationTime());// 截止时间
		long serverTime = MaiCheApplication.mApp.getServerTime();
		Spanned timeTv = Tool.getForStringXml(getMaiCheActivity(),
				R.string.co_quotation_pre_time0,
				Tool.timeToStringWithHour((timeOut - serverTime) / 1000));
		time_tv.setText(timeTv);

	}

	private void initType0_circleSaleView() {

		// "-1" marks that no average time was found and keeps the circle view in its loading text.
		String avgTime = "-1";
		try {
			// Looks for the first ExtInfo8 entry, a JSON object whose AvgTime field is read; a
			// parse error is printed and leaves the "-1" mark.
			for (int i = 0; i < this.orderExtInfoBeanList.size(); i++) {
				Logger.i("avgTime", i + "--tempList----------"
						+ this.orderExtInfoBeanList.get(i).getExtContent());
				Logger.i("avgTime", i + "--tempList kye----------"
						+ this.orderExtInfoBeanList.get(i).getExtKey());
				if (this.orderExtInfoBeanList.get(i).getExtKey()
						.equals("ExtInfo8")) {
					String avgTimeStr = this.orderExtInfoBeanList.get(i)
							.getExtContent();
					Logger.i("avgTime", "avgTimeStr----------" + avgTimeStr);
					if (!TextUtils.isEmpty(avgTimeStr)
							&& !avgTimeStr.equals("[]")) {
						JSONObject avgJb = new JSONObject(avgTimeStr);
						avgTime = avgJb.optString("AvgTime");
					}

					// Stops at the first ExtInfo8 entry, whether or not it held data.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int selDealerNum = Tool.paserInt(orderBean.getSelDealerNum());
		int quotationDealerNum = Tool.paserInt(orderBean
				.getQuotationDealerNum());
		// -1 stands for an empty report status and also leads to the loading text.
		int reportStatus = -1;
		if (orderBean != null && !TextUtils.isEmpty(orderBean.getReportStatus())) {
			reportStatus = Tool.paserInt(orderBean.getReportStatus());
		}

		String text1 = "";
		String text2 = "";
		String text3 = "";
		String text4 = "";
		// The loading text is shown until the average time, the dealer count and a status are all
		// present.
		if ("-1".equals(avgTime) || selDealerNum <= 0 || reportStatus < 0) {
			text2 = "数据加载中···";
		} else {
			text1 = "已通知" + selDealerNum + "家";
			text2 = "经销商为您报价";
			int tempAvgTime = Tool.paserInt(avgTime);
			// An average of zero or less, or one that does not parse, shows no third line.
			if (tempAvgTime <= 0) {
				text3 = "";
			} else {
				text3 = "平均" + avgTime + "分钟收到报价";
			}
		}

		// 刷新数据信息
		String newTempStr = selDealerNum + quotationDealerNum + reportStatus
				+ text1 + text2 + text3;

		String oldTempStr = circleSaleView.getDealerSumNum()
				+ circleSaleView.getCurrentDealerNum() + circleSaleView.getState()
				+ circleSaleView.getText1() + circleSaleView.getText2()
				+ circleSaleView.getText3();
		// setData is called only when the key differs from what the view holds, so repeated
		// refreshes with the same data leave the view alone.
		if (!newTempStr.equals(oldTempStr)) {
			circleSaleView.setData(selDealerNum, quotationDealerNum, text1,
					text2, text3, text4, reportStatus);
		}
	}

	// ***************************************type1
	private void initType1() {
		// State 1: some dealers have quoted and others are still quoting.
		type0Layout.setVisibility(View.GONE);
		type1Layout.setVisibility(View.VISIBLE);
		type2Layout.setVisibility(View.GONE);
		long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean
				.getCloseQuotationTime());// 截止时间
		long serverTime = MaiCheApplication.mApp.getServerTime();
		// Same countdown to the close time as state 0, with its own text resource.
		Spanned timeTv = Tool
				.getForStringXml(getMaiCheActivity(),
						R.string.co_quotation_pre_time1, Tool
								.timeToStringWithHour((timeOut - serverTime) / 1000));

		time_tv.setText(timeTv);

	}

	private void initType1_circleSaleView() {
		int selDealerNum = Tool.paserInt(orderBean.getSelDealerNum());
		int quotationDealerNum = Tool.paserInt(orderBean
				.getQuotationDealerNum());
		int reportStatus = -1;

		if (orderBean != null && !TextUtils.isEmpty(orderBean.getReportStatus())) {
			reportStatus = Tool.paserInt(orderBean.getReportStatus());
		}

		String text1 = "";
		String text2 = "";
		String text3 = "";
		String text4 = "";
		// Without dealer numbers or a report status, the loading text is shown instead of prices.
		if (selDealerNum <= 0 || reportStatus < 0) {
			text2 = "数据加载中···";
		} else {
			text1 = "当前最低报价";
			// Uses the lowest valid quotation found in initParam.
			text2 = Tool.getDouble_Million(lowestQuotationInfoBean.getBarePrice())
					+ "万";
			text3 = "已收到" + orderBean.getQuotationDealerNum() + "家报价";
			// Example: 5 dealers asked and 2 quoted gives "3家正在报价".
			text4 = (selDealerNum - quotationDealerNum) + "家正在报价";

		}
		// 刷新数据信息

		String newTempStr = selDealerNum + quotationDealerNum + reportStatus
				+ text1 + text2 + text3 + text4;

		String oldTempStr = circleSaleView.getDealerSumNum()
				+ circleSaleView.getCurrentDealerNum() + circleSaleView.getState()
				+ circleSaleView.getText1() + circleSaleView.getText2()
				+ circleSaleView.getText3() + circleSaleView.getText4();
		if (!newTempStr.equals(oldTempStr)) {
			circleSaleView.setData(selDealerNum, quotationDealerNum, text1,
					text2, text3, text4, reportStatus);
		}

	}

	// ***************************************type2
	private void initType2() {
		// State 2: quoting has ended with no quotation, so a fixed text replaces the countdown.
		type0Layout.setVisibility(View.GONE);
		type1Layout.setVisibility(View.GONE);
		type2Layout.setVisibility(View.VISIBLE);
		String timeTv = Tool.getString(R.string.co_quotation_pre_time2);
		time_tv.setText(timeTv);
	}

	private void initType2_circleSaleView() {
		int selDealerNum = Tool.paserInt(orderBean.getSelDealerNum());
		int quotationDealerNum = Tool.paserInt(orderBean
				.getQuotationDealerNum());
		int reportStatus = -1;
		if (orderBean != null && !TextUtils.isEmpty(orderBean.getReportStatus())) {
			reportStatus = Tool.paserInt(orderBean.getReportStatus());
		}
		String text1 = "";
		String text2 = "";
		String text3 = "";
		String text4 = "";
		// The texts say quoting ended and nothing was received; the third and fourth lines stay
		// empty.
		if (selDealerNum <= 0 || reportStatus < 0) {
			text2 = "数据加载中···";
		} else {
			text1 = "报价已结束";
			text2 = "您未收到商家报价";
			text3 = "";
		}
		// 刷新数据信息

		String newTempStr = selDealerNum + quotationDealerNum + reportStatus
				+ text1 + text2 + text3;

		String oldTempStr = circleSaleView.getDealerSumNum()
				+ circleSaleView.getCurrentDealerNum() + circleSaleView.getState()
				+ circleSaleView.getText1() + circleSaleView.getText2()
				+ circleSaleView.getText3();
		if (!newTempStr.equals(oldTempStr)) {
			circleSaleView.setData(selDealerNum, quotationDealerNum, text1,
					text2, text3, text4, reportStatus);
		}

	}

	// *****************************************type3
	private void initType3() {
		// State 3: quoting is finished with quotations; it shares type1Layout with state 1.
		type0Layout.setVisibility(View.GONE);
		type1Layout.setVisibility(View.VISIBLE);
		type2Layout.setVisibility(View.GONE);

		long timeOut =Tool.getTimeForYYYYMMDDHHMMSS( orderBean.getPayLastTime());//  限时内在途车抢钱时间
		long serverTime = MaiCheApplication.mApp.getServerTime();
		// The pick window in hours is turned into milliseconds; 24 hours gives 86400000.
		long SelectQuotationCountDownHours = orderBean
				.getSelectQuotationCountDownHours() * 3600 * 1000; // 选车倒计时毫秒数
		long timeOutTitle = Tool.getTimeForYYYYMMDDHHMMSS(orderBean
				.getOrder_TicketTimeout()); // 报价过期时间
		// 判断过期时间是否离在途车抢钱时间足够选择
		if ((timeOut - serverTime) > SelectQuotationCountDownHours) {
			// With more time left before the pay deadline than the pick window, the quotation
			// expiry is shown as a month-day date.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeOutTitle);
			// Formats the expiry as month and day with the Chinese unit characters.
			DateFormat format = new SimpleDateFormat("MM月dd日");

			Spanned timeTv = Tool.getForStringXml(getMaiCheActivity(),
					R.string.co_quotation_pre_time3,
					format.format(calendar.getTime()));
			time_tv.setText(timeTv);

		} else {
			// Otherwise the time to the quotation expiry is shown as a countdown and the
			// per-second pay countdown on the pay button starts.
			Spanned timeTv = Tool.getForStringXml(getMaiCheActivity(),
					R.string.co_quotation_pre_time4, Tool
							.timeToString((timeOutTitle - serverTime) / 1000));
			time_tv.setText(timeTv);

			// Makes the chart icon react; onClick checks isClickable before opening it.
			quoPreParamImg.setClickable(true);
			if (updateNextTV == null) {
				updateNextTV = new UpdataUIThread();
				updateNextTV.start();
			}
		}
	}

	private void initType3_circleSaleView() {
		// Same texts as state 1: the lowest price, the quoted count and the dealers still quoting.
		int selDealerNum = Tool.paserInt(orderBean.getSelDealerNum());
		int quotationDealerNum = Tool.paserInt(orderBean
				.getQuotationDealerNum());
		int reportStatus = -1;
		if (orderBean != null && !TextUtils.isEmpty(orderBean.getReportStatus())) {
			reportStatus = Tool.paserInt(orderBean.getReportStatus());
		}
		String text1 = "";
		String text2 = "";
		String text3 = "";
		String text4 = "";
		if (selDealerNum <= 0 || reportStatus < 0) {
			text2 = "数据加载中···";
		} else {
			text1 = "当前最低报价";
			text2 = Tool.getDouble_Million(lowestQuotationInfoBean.getBarePrice())
					+ "万";
			text3 = "已收到" + orderBean.getQuotationDealerNum() + "家报价";
			text4 = (selDealerNum - quotationDealerNum) + "家正在报价";
		}

		// 刷新数据信息

		String newTempStr = selDealerNum + quotationDealerNum + reportStatus
				+ text1 + text2 + text3 + text4;

		String oldTempStr = circleSaleView.getDealerSumNum()
				+ circleSaleView.getCurrentDealerNum() + circleSaleView.getState()
				+ circleSaleView.getText1() + circleSaleView.getText2()
				+ circleSaleView.getText3() + circleSaleView.getText4();
		if (!newTempStr.equals(oldTempStr)) {
			circleSaleView.setData(selDealerNum, quotationDealerNum, text1,
					text2, text3, text4, reportStatus);
		}
	}

	/**
	 * Binds all click handlers. initParam calls it again when its first full run replaces the
	 * dialog layouts.
	 */
	private void onTouch() {
		// The page views all go to onClick below; the dialog views get their own listeners.
		quoPreParamImg.setOnClickListener(this);
		payTv.setOnClickListener(this);
		coNextTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		payCancelTv.setOnClickListener(this);
		payCancle1.setOnClickListener(this);
		reSelectTv.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		circleSaleView.setOnClickListener(this);

		// Choosing the first pay row stores code "1" and moves the selected icon to it.
		pay_type1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzhifuangshi.setTag("1");
				pay_img1.setImageResource(R.drawable.select_pay);
				pay_img2.setImageResource(R.drawable.select_pay_not);
			}
		});

		// Choosing the second pay row stores code "5", which createOrderPay treats as WeChat.
		pay_type2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtzhifuangshi.setTag("5");
				pay_img1.setImageResource(R.drawable.select_pay_not);
				pay_img2.setImageResource(R.drawable.select_pay);
			}
		});

		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tool.isFastDoubleClick filters out a rapid second tap.
				if (!Tool.isFastDoubleClick()) {
					payDialog.dismiss();
				}

			}
		});

		realPayTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					// Starts the payment request with the current coupon, amounts and pay type.
					createOrderPay();
				}

			}
		});

		closeDetailImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					detailDialog.dismiss();
				}

			}
		});

		// From the detail dialog the user goes straight to paying: the detail dialog closes and
		// the pay dialog opens.
		realPayDetailTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					detailDialog.dismiss();
					if (payDialog != null) {
						payDialog.show();
						initPayDialog();
					} else {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",
								"出错了！请退出重进本页面。", "好");
					}
				}

			}
		});

	}

	/**
	 * Two-digit padding for the countdown: 7 gives "07", 12 stays "12".
	 */
	public String intToString(int i) {
		return i < 10 ? ("0" + i) : ("" + i);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both buttons close the hosting activity.
		case R.id.btn_cancel:
		case R.id.reSelectTv:
			getMaiCheActivity().finish();
			break;
		case R.id.payCancelTv:
		case R.id.cancelTv:
		// The three cancel controls all open the cancel-order flow.
		case R.id.payCancle1:
			cancelOrder();
			break;
		case R.id.btn_call:
			// Calls the service number from Tool.getServicePhone.
			Tool.postCall(getMaiCheActivity(), Tool.getServicePhone(getMaiCheActivity()), false);
			break;
		case R.id.circleSaleView:
			MobclickAgent.onEvent(getMaiCheActivity(), "payPageCircle_Click");
			// Logs the tap to the two analytics SDKs before acting on it.
			CalnenixDC.dcTrack("payPageCircle_Click",
					CalnenixDC.WTEventType.Click,
					"CarOrderQuotationPreFragment.circleSaleView");
			// State 0 only shows a wait message, states 1 and 3 open the quotation detail, and
			// state 2 does nothing.
			switch (quoType) {
			case 0:
				// *******
				PopupUtil.createAlertDialog(getMaiCheActivity(), "",
						"经销商正在为您报价，请耐心等待！", "好");
				break;

			case 1:
			case 3:
				// *******
				if(detailDialog != null){
					detailDialog.show();
					initDetailDialog();
				}else{
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",
							"出错了！请退出重进本页面。", "好");
				}
				
				break;

			default:
				break;
			}

			break;
		case R.id.quoPreParamImg:
			// mContext is set only by the Context constructor, so the activity is used here and
			// in registerBoradcastReceiver.
			if (!Tool.isFastDoubleClick() && quoPreParamImg.isClickable()) {
				Intent intent2 = new Intent(getMaiCheActivity(),
						LineChartDialogActivity.class);
				intent2.putExtra("serialId", orderBean.getSerialID());
				intent2.putExtra("serialShowName", orderBean.getSerialShowName());
				intent2.putExtra("carId", orderBean.getCarTypeID());
				intent2.putExtra("orderId", orderId);
				getMaiCheActivity().startActivity(intent2);
				circleSaleView.setPause(true);
				getActivity().overridePendingTransition(R.anim.zoom_enter,
						R.anim.zoom_exit);
			}
			break;
		case R.id.coNextTv:
		case R.id.payTv:
			// Both pay buttons open the same pay dialog, which initPayDialog then fills.
			if(payDialog != null){
				payDialog.show();
				initPayDialog();
			}else{
				PopupUtil.createAlertDialog(getMaiCheActivity(), "",
						"出错了！请退出重进本页面。", "好");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs after show(): it sets the window to the full display width, anchors it at the bottom
	 * with the slide style and puts payLayout in as its content; a failing setContentView is only
	 * printed.
	 */
	private void initPayDialog() {
		WindowManager windowManager = getMaiCheActivity().getWindowManager();   
		Display display = windowManager.getDefaultDisplay();   
		WindowManager.LayoutParams lp = payDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		payDialog.getWindow().setAttributes(lp);     
		payDialog.getWindow().setGravity(Gravity.BOTTOM);
		payDialog.getWindow().setWindowAnimations(R.style.quo_pre_dialog_style); // 弹出过渡动画 
		try {
			payDialog.getWindow().setContentView(payLayout);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same window setup as initPayDialog, with the detail layout as content.
	 */
	private void initDetailDialog() {
		WindowManager windowManager = getMaiCheActivity().getWindowManager();   
		Display display = windowManager.getDefaultDisplay();   
		WindowManager.LayoutParams lp = detailDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		detailDialog.getWindow().setAttributes(lp);     
		detailDialog.getWindow().setGravity(Gravity.BOTTOM);   
		detailDialog.getWindow().setWindowAnimations(R.style.quo_pre_dialog_style); // 弹出过渡动画 
		try {
			detailDialog.getWindow().setContentView(detailLayout);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the cancel fragment in the activity's main frame for this order, ignoring fast repeat
	 * taps.
	 */
	private void cancelOrder() {
		Logger.i("cancelOrder","-----------cancelOrder");
		if (!Tool.isFastDoubleClick()) {

			CarOrderPayCancelFragment fragment = new CarOrderPayCancelFragment(
					getMaiCheActivity());
			fragment.setOrder(orderId);
			fragment.show(getMaiCheActivity(), R.id.mainframe);
		}
	}

	/**
	 * Pay countdown thread: it reads the pay deadline and server time once, then counts down
	 * locally one second per sleep, sending each value to mHandler for the pay button.
	 */
	private class UpdataUIThread extends Thread {

		@Override
		public void run() {
			super.run();
			long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean
					.getPayLastTime());// 截止时间
			long serverTime = MaiCheApplication.mApp.getServerTime();
			// Seconds left; a deadline already passed gives zero or less, and the loop is skipped.
			int temp = (int) ((timeOut - serverTime) / 1000); // 相差秒数
			while (temp > 0 && !isThreadStop) {
				// Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, sent as "01:02:05".
				int hours = temp / 60 / 60;
				int minutes = (temp - (hours * 3600)) / 60; // 相差分钟数
				int sec = temp - (hours * 3600) - (minutes * 60); // 相差秒数
				Message msg = new Message();
				msg.what = UPDATE_UI;
				msg.obj = intToString(hours) + ":" + intToString(minutes) + ":"
						+ intToString(sec);
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1 * 1000);
					// The count only goes down after a full sleep; an interrupted sleep repeats
					// the same value.
					temp--;
				} catch (InterruptedException e) {
				}
			}
			// Sent when time runs out and also when onDestroy stops the loop, so the button ends
			// at "00:00:00".
			mHandler.sendEmptyMessage(REPLACE_UI);
		}
	}

	private final int UPDATE_UI = 11;
	private final int REPLACE_UI = 12;

	/**
	 * Handler() binds to the looper of the thread that builds the fragment; its cases change
	 * views, so that has to be the UI thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				coNextTv.setText(Tool.getForStringXml(getMaiCheActivity(),
						R.string.co_quotation_pre_pay_time, msg.obj + ""));

				break;
			case REPLACE_UI:
				coNextTv.setText(Tool.getForStringXml(getMaiCheActivity(),
						R.string.co_quotation_pre_pay_time, "00:00:00"));

				break;

			case RQF_PAY:
			case RQF_LOGIN:
				// Shows a waiting dialog that cannot be cancelled, then polls the order status on
				// a background thread.
				dialog2 = ProgressDialog.show(getMaiCheActivity(),
						"",
						getResources().getString(
								R.string.dialog_paid_waiting), true, false);
				isShowDialog = true;
				isPaySucess = false;
				PopupUtil.showDialog(getMaiCheActivity(), dialog2);
				new Thread() {
					@Override
					public void run() {
						// 多次轮询后仍取不到支付结果，就认为支付失败
						for (int j = 0; j < 4 && !isPaySucess; j++) {
							try {
								loadRemoveData(orderId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								Thread.sleep(5 * 1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// A successful callback clears isShowDialog. So the help dialog appears
						// only when no paid status arrived within the retries.
						// The check runs on the handler's thread, like the success callback, so
						// the two cannot interleave.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isShowDialog) {
									// 显示支付处理结果
									PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
									postCallDialog();
									isShowDialog = false;
									isPaySucess = false;
								}
							}
						});
					}
				}.start();
				break;
			case SDK_ALIPAY_FLAG:
				// Result parses the raw string that PayTask.pay returned; only its resultStatus
				// code is used here.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				System.out.println("resultStatus--------------------"
						+ resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// On success the order is reloaded so the page can move on once the server
					// reports it paid.
					loadRemoveData(orderId);
					Toast.makeText(getMaiCheActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getMaiCheActivity(), "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						// 用户取消支付，不提示
					} else if (TextUtils.equals(resultStatus, "6002")) {
						Toast.makeText(getMaiCheActivity(), "网络连接出错", Toast.LENGTH_SHORT)
								.show();
					} else {

						Toast.makeText(getMaiCheActivity(), "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Handles the order reload: it closes the pay dialog, saves the order, its quotations and its
	 * sell-car records for the current user, then checks the pay status.
	 */
	private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject array) {
			if (payDialog != null)
				payDialog.dismiss();
			if (null != array) {
				String userId = PreferenceTool.get("UserId");
				OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
				if (null != orderDetail) {
					OrderBean bean = orderDetail.getOrder();
					mOrderImpl.saveOrder(bean, userId);
					mOrderImpl.syncQuotationforOrder(
							orderDetail.getQuotationList(), userId);
					mOrderImpl.syncSellCarRecordforOrder(
							orderDetail.getSellCarRecordList(), userId);
					// Pay status "2" counts as paid: polling stops, the waiting dialog closes and
					// the activity rebuilds from the saved data.
					if (bean.getPaystatus().equals("2")) {
						MobclickAgent.onEvent(getMaiCheActivity(), "paySuccess");
						isPaySucess = true;
						isShowDialog = false;
						PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);

						dimissWithoutAnimations();
						((OrderActivityImpl) getMaiCheActivity())
								.onSetFragmentUseLocalData(bean.getOrderID());

					} else {
						// Not paid yet, so the page is redrawn from the refreshed local data.
						setOrder(orderId);
					}
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", msg);
			// A network failure only shows an error; the waiting dialog is left for the polling
			// check to close.
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", getResources()
					.getString(R.string.network_error), "好");
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("CarOrderBuyMainFragment.loadRemoteBrandDataCallBack", errorMsg);
			if (payDialog != null)
				payDialog.dismiss();
			// A server error closes the pay dialog and shows the help dialog with the customer
			// service number.
			postCallDialog();

		}
	};

	private RESTCallBack<JSONObject> createOrderPayCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onStart() {
			// Any earlier progress dialog is closed before a new one opens; onStopped closes it
			// when the request ends.
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在创建支付信息，请稍候...",
					true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				// getString throws when any of these five keys is missing, and the catch below
				// then only logs, so no payment starts.
				String PayCenterId = json.getString("PayCenterId");
				String PayUrlContent = json.getString("payUrlContent");
				String fcsdkpayid = json.getString("fcsdkpayid");
				String yibunotifyurl = json.getString("yibunotifyurl");
				String weixinContent = json.getString("weixinContent");

				String aplayContent = json.optString("signContent");

				Logger.v("aplayContent", aplayContent);
				Logger.v("CarOrderBuyMainFragment.createOrderPayCallBack.onSuccess",
						"@@ buymain createOrderPayCallBack onSuccess," + PayCenterId + ","
								+ PayUrlContent + "," + fcsdkpayid + ","
								+ yibunotifyurl);
				// A realPayTv tag of "1" skips the payment SDKs and goes straight to status
				// polling.
				if (realPayTv.getTag() != null
						&& realPayTv.getTag().toString().equals("1")) {
					Message msg = new Message();
					msg.what = RQF_PAY;
					mHandler.sendMessage(msg);
				} else {
					// Pay code "5" takes the WeChat path; any other code goes to doPay.
					if (txtzhifuangshi.getTag().toString().equals("5")) {
						// 微信

						if ("-1".equals(weixinContent)) {

							String payUrlContent = json
									.getString("payUrlContent");

							if (!TextUtils.isEmpty(payUrlContent)
									&& payUrlContent.contains("<resultdata>")) {
								// Takes the text between the result tags:
								// "<resultdata>busy</resultdata>" gives "busy".
								String err = payUrlContent.substring(
										payUrlContent.indexOf("<resultdata>")
												+ "<resultdata>".length(),
										payUrlContent.indexOf("</resultdata>"));
								PopupUtil.createAlertDialog(getActivity(), "",
										err, "好");
							}
						} else {
							// Copies the server's signed fields into the SDK request; a missing
							// field becomes an empty string.
							JSONObject weixinContentObj = json
									.getJSONObject("weixinContent");
							String wx_appId = weixinContentObj.optString(
									"appId", "");
							String wx_partnerId = weixinContentObj.optString(
									"partnerId", "");
							String wx_prepayId = weixinContentObj.optString(
									"prepayId", "");
							String wx_timestamp = weixinContentObj.optString(
									"timestamp", "");
							String wx_noncestr = weixinContentObj.optString(
									"noncestr", "");
							String wx_packageValue = weixinContentObj
									.optString("packageValue", "");
							String wx_sign = weixinContentObj.optString("sign",
									"");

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
						// Alipay or web pay, decided by the pay code inside doPay.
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
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
			Logger.e("createOrderPayCallBack", errorMsg);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), getResources().getString(
					R.string.network_error));
			Logger.e("createOrderPayCallBack", msg);
		}

		@Override
		public void onStopped() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}
	};

	/**
	 * Sorts coupons by amount, highest first; equal amounts are ordered by UpdateTime as strings,
	 * later first. Example: amounts 50 and 100 put 100 first.
	 */
	private class ComparatorCouponBean implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			CouponBean bean0 = (CouponBean) arg0;
			CouponBean bean1 = (CouponBean) arg1;
			int flag = Tool.paserInt(bean1.getCouponAmount())
					- Tool.paserInt(bean0.getCouponAmount());
			if (flag == 0) {
				flag = bean1.getUpdateTime().compareTo(bean0.getUpdateTime());
			}
			return flag;
		}

	}

	/**
	 * 描述：默认支付方式选择
	 */
	private void getPayDefaultInfo() {
		// Reads the ExtInfo1 entry, a JSON object with the deposit and the default pay type; an
		// empty value or an empty array changes nothing.
		if (TextUtils.isEmpty(orderId) || view == null)
			return;

		for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
			if (orderExtInfoBeanList.get(i).getExtKey().equals("ExtInfo1")) {
				String tempExtContent = orderExtInfoBeanList.get(i)
						.getExtContent().trim();
				if (!TextUtils.isEmpty(tempExtContent)
						&& !tempExtContent.equals("[]")) {
					try {
						JSONObject moneyJson = new JSONObject(tempExtContent);
						getPayDefaultInfoWorker(moneyJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Every getString throws on a missing key, even for values it does not keep, so one missing
	 * field skips the rest of this setup.
	 */
	private void getPayDefaultInfoWorker(JSONObject json) {
		try {
			MoneyAmount = json.getString("MoneyAmount");
			String CouponsAmount = json.getString("CouponsAmount");
			json.getString("TotalAmount");
			String PayType = json.getString("PayType");
			json.getString("CouponAmount");
			json.getString("CouponID");
			// 1支付宝支付|3网页支付|5微信支付
			
			amountTv.setText(Tool.getForStringXml(getMaiCheActivity(),
					R.string.co_quotation_pre_amount, MoneyAmount));
			// The deposit is also kept in tags, which createOrderPay later reads as plain strings.
			amountTv.setTag(MoneyAmount);
			CouponBean initCouponBean = new CouponBean();
			initCouponBean.setCouponAmount("0");
			initCouponBean.setCouponId("-1");
			// Starts with no coupon; getCouponData may then pick the largest unused one.
			this.selectCoupon = initCouponBean;

			realPayDetailTv.setText(Tool.getForStringXml(getMaiCheActivity(),
					R.string.co_quotation_pre_pay_detail,
					MoneyAmount));

			txtorderAccount.setText(Tool.intFormatForMoney(MoneyAmount));
			txtorderAccount.setTag(MoneyAmount);
			couponTip1.setText(Tool.intFormatForMoney(MoneyAmount));
			couponTip1.setTag(MoneyAmount);

			// A coupon total of "0" hides the coupon list.
			if ("0".equals(CouponsAmount)) {
				couponListLayout.setVisibility(View.GONE);
			} else {
				couponListLayout.setVisibility(View.VISIBLE);
			}
			Logger.i("PayType", "PayType--------------" + PayType);
			Logger.i("txtorderAccount", "txtorderAccount--------------"
					+ txtorderAccount.getTag());

			// Codes "1" and "3" highlight the first pay row and "5" the second; any other code
			// leaves the icons as they were but is still stored in the tag.
			if (PayType != null && (PayType.equals("1") || PayType.equals("3"))) {
				pay_img1.setImageResource(R.drawable.select_pay);
				pay_img2.setImageResource(R.drawable.select_pay_not);
			} else if (PayType != null && PayType.equals("5")) {
				pay_img2.setImageResource(R.drawable.select_pay);
				pay_img1.setImageResource(R.drawable.select_pay_not);
			}

			txtzhifuangshi.setTag(PayType);

		} catch (Exception e) {
			Logger.e("getpayCallBack", e.toString());
		}
	}

	private void createOrderPay() {
		// All three tags must be set, or the tap does nothing; getPayDefaultInfo sets them from
		// the order data.
		if (couponTip1.getTag() != null && txtorderAccount.getTag() != null
				&& txtzhifuangshi.getTag() != null) {

			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(
					getMaiCheActivity(), createOrderPayCallBack, JSONObject.class);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("MoneyAmount", txtorderAccount.getTag().toString());
			param.put("PayTime", Tool.getTicks());
			// With no coupon chosen, amount "0" and id "-1" are sent.
			if (selectCoupon != null) {
				param.put("CouponsAmount", selectCoupon.getCouponAmount());
				param.put("CouponsId", selectCoupon.getCouponId());
			} else {
				param.put("CouponsAmount", "0");
				param.put("CouponsId", "-1");
			}
			// TotalAmount is the deposit plus the coupon, as computed in onCouponSeleced.
			param.put("TotalAmount", couponTip1.getTag().toString());
			param.put("PayType", txtzhifuangshi.getTag().toString());

			// WeChat needs its app installed with a high enough API level; otherwise an alert is
			// shown and no request is sent.
			if (param.get("PayType").equals("5")) {
				if (api == null) {
					api = WXAPIFactory.createWXAPI(getActivity(),
							Tool.getWXAppId(getActivity()));
					api.registerApp(Tool.getWXAppId(getActivity()));
				}
				// 检测是否支持微信支付（微信支付所需的最低 SDK 版本）
				boolean isSuppervised = api.getWXAppSupportAPI() >= 570425345;
				if (!isSuppervised) {
					PopupUtil.createAlertDialog(getActivity(), "错误",
							"未安装微信或微信版本不支持支付，请安装微信5.0以上版本", "好");
					return;
				}
			}
			param.put("OrderId", orderId);
			param.put("clientVer", Tool.getVersionCode());
			Logger.v("CarOrderBuyMainFragment.createOrderPay", "@@ param=" + param);
			// POSTs the form; createOrderPayCallBack shows progress and then starts the chosen
			// payment.
			http.doSend("https://api.shop.example/User/Orders/PayOrder", param,
					RESTHttp.HttpMethod.POST, true);
		}
	}

	private void sendWXPayReq(PayReq req) {
		// The shared result is reset to -1 before sending, so a result left from an earlier
		// payment is not read.
		Making.WX_PAY_RESULT = -1;
		api.sendReq(req);
		new Thread() {
			@Override
			public void run() {
				// Checks the shared result every 200 ms. A value of 1 starts the server check
				// through RQF_PAY, 0 shows the help dialog through mHandler, and 2 (set in onResume)
				// ends the loop. Any other value keeps it polling.
				while (true) {
					Logger.i("WX_PAY_RESULT", "WX_PAY_RESULT------------   :"
							+ Making.WX_PAY_RESULT);
					if (Making.WX_PAY_RESULT == 1) {
						Message msg = new Message();
						msg.what = RQF_PAY;
						mHandler.sendMessage(msg);
						break;
					} else if (Making.WX_PAY_RESULT == 0) {
						// The help dialog is shown on the handler's thread, so this thread ends.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								postCallDialog();
							}
						});
						break;
					} else if (Making.WX_PAY_RESULT == 2) {
						break;
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void doPay(final String PayUrlContent, final String aplayContent) {
		Logger.v("CarOrderBuyMainFragment.doPay",
				"@@ buymain dopay,txtzhifuangshi.getTag()=" + txtzhifuangshi.getTag());
		// Code "1" pays through the Alipay SDK, whose pay call blocks, so it runs on its own
		// thread and posts the result to mHandler.
		if (txtzhifuangshi.getTag().toString().equals("1")) {// 支付宝支付
			final String orderInfo = aplayContent;
			Thread payThread = new Thread() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(getMaiCheActivity());
					Logger.v("@@ 支付宝支付 orderInfo=", orderInfo);
					Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,thread alipay="
							+ alipay);
					String result = alipay.pay(orderInfo);
					Logger.v("@@ 支付宝支付 result=", result);
					Message msg = new Message();
					msg.what = SDK_ALIPAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			payThread.start();
		} else if (txtzhifuangshi.getTag().toString().equals("3")) {
			showWebPay(PayUrlContent);
		}
	}

	/**
	 * 优惠券选择时回调
	 * 
	 * @param cb
	 */
	public void onCouponSeleced(CouponBean cb) {
		// Shows the coupon list, keeps the chosen coupon in its tag, and recomputes the total
		// credited to the car price.
		couponListLayout.setVisibility(View.VISIBLE);
		couponListLayout.setTag(cb);

		// Example: a 500 deposit and a 100 coupon give a total of 600, which is shown and stored
		// in couponTip1's tag.
		int orderAccount = Tool.paserInt(MoneyAmount);// 订金
		int cAmount = Integer.parseInt(cb.getCouponAmount());
		int m = orderAccount + cAmount;// 总金额
		couponTip1.setText(Tool.intFormatForMoney("" + m));
		couponTip1.setTag("" + m);
		txtorderAccount.setTag(MoneyAmount);
		// The explanatory total line and tip row appear only for a coupon worth more than zero.
		if (cAmount > 0) {
			couponTip1.setText("易车优惠券 + 订金 = 共抵购车款"
					+ Tool.intFormatForMoney("" + m));
			couponTipLayout.setVisibility(View.VISIBLE);
		} else {
			couponTipLayout.setVisibility(View.GONE);
		}
		// The pay button always shows the deposit alone, since the coupon does not lower what is
		// paid now.
		realPayTv.setText("立即支付" + MoneyAmount + "元订金");
		realPayTv.setTag(0);
		payAllLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 支付方式选择时回调
	 */
	public void onPayTypeSeleced(String payId, String payName) {
		// Stores the chosen pay code where createOrderPay and doPay read it.
		txtzhifuangshi.setTag(payId);
	}

	public void loadRemoveData(String orderId) {
		// GETs the order detail; loadRemoteDataCallBack saves it and decides whether the order is
		// paid.
		RESTHttp<JSONArray> http = new RESTHttp<JSONArray>(getMaiCheActivity(),
				loadRemoteDataCallBack, JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("orderId", orderId);
		values.put("extTypeId", "15");
		values.put("clientVer", Tool.getVersionCode());

		http.doSend("https://api.shop.example/User/Orders/GetOrderInfo", values, RESTHttp.HttpMethod.GET,
				true);
	}

	private void showWebPay(String html) {
		Intent intent = new Intent(getMaiCheActivity(), WebPayActivity.class);
		intent.putExtra("HTML", html);
		// Request code 1000 is matched in onActivityResult.
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the web pay screen starts status polling; other results are
		// ignored.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			Message msg = new Message();
			msg.what = RQF_PAY;
			mHandler.sendMessage(msg);
		}
	}

	// ----------------------- 获取易车优惠券

	/**
	 * 描述：渲染优惠券
	 */
	private void getCouponData() {
		// Reads the ExtInfo2 entry, a JSON array of coupons; an empty value hides the coupon rows.
		if (TextUtils.isEmpty(orderId) || view == null)
			return;

		for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
			if (orderExtInfoBeanList.get(i).getExtKey().equals("ExtInfo2")) {
				String tempExtContent = orderExtInfoBeanList.get(i)
						.getExtContent().trim();
				if (!TextUtils.isEmpty(tempExtContent)
						&& !tempExtContent.equals("[]")) {
					try {
						JSONArray couponJson = new JSONArray(tempExtContent);

						List<CouponBean> tempList = parseCoupon(couponJson);
						CouponBean[] CouponBeansAll = new CouponBean[tempList.size()];
						tempList.toArray(CouponBeansAll);

						getCouponDataWorker(CouponBeansAll);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 未获取到优惠券
					couponTitleLayout.setVisibility(View.GONE);
					couponTipLayout.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * Builds one CouponBean for each array entry and sorts them; any missing field returns null,
	 * and getCouponData's catch then skips the coupon step.
	 */
	private List<CouponBean> parseCoupon(JSONArray couponJson) {
		List<CouponBean> list = null;
		try {
			list = new ArrayList<CouponBean>();
			for (int i = 0; i < couponJson.length(); i++) {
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

			ComparatorCouponBean comparator = new ComparatorCouponBean();

			Collections.sort(list, comparator);

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}

	private void getCouponDataWorker(CouponBean[] responseInfo) {

		if (responseInfo != null) {
			// Old coupon views are removed so repeated setup does not duplicate them.
			couponListLayout.removeAllViewsInLayout();

			List<CouponBean> list = new ArrayList<CouponBean>();
			for (CouponBean cb : responseInfo) {
				// Status "0" entries are kept as the unused ones.
				if ("0".equals(cb.getStatus())) {// 显示未使用的卡
					list.add(cb);
				}
			}
			CouponBeans = new CouponBean[list.size()];
			list.toArray(CouponBeans);
			// 取出其中一张最大的一张适用
			int tempCouponPay = 0;
			// Picks the largest amount; because only a strictly larger amount replaces it,
			// zero-value coupons are never picked and the first of equal amounts wins.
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

			// Coupons are applied only when this config value is "1"; the default is "0".
			final String menuCoupon = ConfigUtil.getConfig(
					MaiCheApplication.mApp, "Menu_Coupon_141later", "0", false,
					OrderImpl.getInstance(getContext()).getConfigDao());
			if (null != selectCoupon) {
				final String CouponAmount = selectCoupon.getCouponAmount();

				// With coupons switched off the selection is reset to none and the totals are
				// recomputed without a coupon.
				if (!menuCoupon.equals("1")) {
					// 优惠券功能未开启，不使用优惠券
					CouponBean initCouponBean = new CouponBean();
					initCouponBean.setCouponAmount("0");
					initCouponBean.setCouponId("-1");
					this.selectCoupon = initCouponBean;
					onCouponSeleced(selectCoupon);
					couponListLayout.setTag(selectCoupon);
					return;
				}

				// A picked coupon with a nonzero amount updates the totals right away.
				if (!"0".equals(CouponAmount)) {
					onCouponSeleced(selectCoupon);
				}

				couponListLayout.setTag(selectCoupon);

			}

			// One view for each unused coupon, drawn as selected when its id matches the picked
			// coupon.
			for (int i = 0; i < CouponBeans.length; i++) {
				final CouponBean tempCouponBean = CouponBeans[i];
				LinearLayout couponLayout = (LinearLayout) mInflater.inflate(
						R.layout.quo_pre_coupon, null);
				final TextView couponTv = (TextView) couponLayout
						.findViewById(R.id.couponTv);
				couponTv.setText("￥" + tempCouponBean.getCouponAmount());
				couponTv.setTag(tempCouponBean);

				if (selectCoupon != null
						&& tempCouponBean != null
						&& tempCouponBean.getCouponId().equals(
								selectCoupon.getCouponId())) {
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
							// Tapping the selected coupon clears it back to none; tapping another
							// moves the selection; with nothing selected the tapped one becomes
							// selected.
							if (oldCouponTv != null
									&& !"-1".equals(selectCoupon.getCouponId())) {
								if (oldCouponTv == couponTv) {
									oldCouponTv.setTextColor(getMaiCheActivity()
											.getResources()
											.getColorStateList(R.color.black));
									oldCouponTv
											.setBackgroundResource(R.drawable.quo_pre_coupon_1);
									oldCouponTv.setSelected(false);// 取消原表示
									oldCouponTv = null;
									selectCoupon = new CouponBean();
									selectCoupon.setCouponAmount("0");
									selectCoupon.setCouponId("-1");
									onCouponSeleced(selectCoupon);
								} else {
									oldCouponTv.setTextColor(getMaiCheActivity()
											.getResources()
											.getColorStateList(R.color.black));
									oldCouponTv
											.setBackgroundResource(R.drawable.quo_pre_coupon_1);
									oldCouponTv.setSelected(false);// 取消原表示
									// 改变新的

									couponTv.setTextColor(getMaiCheActivity()
											.getResources()
											.getColorStateList(R.color.tip_bg));
									couponTv.setBackgroundResource(R.drawable.quo_pre_coupon_2);
									couponTv.setSelected(true);// 选中新的
									oldCouponTv = couponTv;

									onCouponSeleced((CouponBean) couponTv
											.getTag());
									selectCoupon = (CouponBean) couponTv.getTag();
								}
							} else {
								// 之前未选中任何优惠券
								oldCouponTv = couponTv;
								onCouponSeleced((CouponBean) couponTv.getTag());
								selectCoupon = (CouponBean) couponTv.getTag();

								couponTv.setTextColor(getMaiCheActivity()
										.getResources()
										.getColorStateList(R.color.tip_bg));
								couponTv.setBackgroundResource(R.drawable.quo_pre_coupon_2);
								couponTv.setSelected(true);// 选中新的
							}

						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}

					}
				});

				couponListLayout.addView(couponLayout);
			}
			// With no unused coupons, the coupon rows hide and the totals use no coupon.
			if (CouponBeans.length <= 0) {
				// 未获取到优惠券
				couponTitleLayout.setVisibility(View.GONE);
				couponTipLayout.setVisibility(View.GONE);
				CouponBean initCouponBean = new CouponBean();
				initCouponBean.setCouponAmount("0");
				initCouponBean.setCouponId("-1");
				this.selectCoupon = initCouponBean;
				onCouponSeleced(selectCoupon);
				couponListLayout.setTag(selectCoupon);
			} else {
				couponTitleLayout.setVisibility(View.VISIBLE);
				couponTipLayout.setVisibility(View.VISIBLE);
			}

		}
	}

	// ********************************** 其他

	private void postCallDialog() {

		// Called from callbacks and, through mHandler, after the payment polling. Without a
		// phone number on the order, only a generic text is shown.
		final String phone = orderBean.getCCUserPhone();
		String text = "";
		if (phone != null && phone.length() > 0) {
			text = "支付遇到问题，请拨打" + phone + "联系客服";
			PopupUtil.createConfirmDialog(getActivity(), "", text, "好",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "拨打电话", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Tool.postCall(getActivity(), phone, false);
						}
					}, false);

		} else {
			text = "支付遇到问题，请拨打客服电话";
			PopupUtil.createAlertDialog(getActivity(), "", text, "好");
		}
	}

	// -------------------------------------

	private void registerBoradcastReceiver() {
		// Listens only for the quotation status change action handled by mBroadcastReceiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.mivanix.maiche.action.quotationStatueChange");
		// 注册广播
		getMaiCheActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stops the countdown thread; it still sends its final REPLACE_UI message.
		isThreadStop = true;
		// Unregistering is only tried when a receiver exists; an error is printed and ignored.
		try {
			if (mBroadcastReceiver != null) {
				getMaiCheActivity().unregisterReceiver(mBroadcastReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public CarOrderQuotationPreFragment(Context context) {
		// Keeps the given context in mContext.
		this.mContext = context;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A result still at -1 on return means no WeChat callback came; 2 ends the polling thread
		// started in sendWXPayReq.
		if (Making.WX_PAY_RESULT == -1) {
			Making.WX_PAY_RESULT = 2;
		}
		MobclickAgent.onPageStart(CarOrderQuotationPreFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CarOrderQuotationPreFragment.class.getName());
	}

	@Subscriber(tag = "Quotation_TimeOut_NB")
	public void reloadLoacalDataBySubscribe(String orderId) {
		// Only a timeout event for this same order re-runs setup; other ids and errors are
		// ignored, errors after logging.
		try {
			if (!TextUtils.isEmpty(orderId)
					&& !TextUtils.isEmpty(this.orderId)
					&& orderId.equals(this.orderId)) {
				setOrder(orderId);
			}
		} catch (Exception e) {
			Logger.e("reloadLoacalDataBySubscribe", e.toString());
		}

	}

}
