/*
 * Shows the deposit payment screen for one locally stored car order and drives the payment through
 * the Alipay or WeChat SDK. The deposit and default pay type come from the order's "ExtInfo1"
 * extension JSON. They are kept in view tags: tv_down_payment holds the amount and txtzhifuangshi
 * holds the pay type. createOrderPay reads these tags, posts them to the server, and hands the
 * server's reply to the chosen SDK. SDK results, WeChat events and web-pay results all become
 * mHandler messages. A success message starts polling the order status up to four times, five
 * seconds apart. Paid status switches the activity to its local-data view; otherwise a
 * customer-service call dialog is offered.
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Lint's ValidFragment check is suppressed because the class also has a constructor that takes a
 * Context. Implementing SelectPayTypeCallBack lets a pay-type picker write into the same tag that
 * createOrderPay sends as PayType.
 */
@SuppressLint("ValidFragment")
public class CarOrderBuyMainClassicsFragment extends BaseMaiCheFragment implements CarOrderPaySelectFragment.SelectPayTypeCallBack {

	private LayoutInflater inflater;
	private View view;
	private TextView payAction; //立即支付
	private Button payCancelTv;//取消支付
	private TextView payCancel;
	private TextView txtzhifuangshi;
	private CCPhoneView ccPhoneView;
	private ImageView coBackBtn;
	private LinearLayout payAllLayout,pay_Coupon_layout;
	private LinearLayout carInfoLayout1;
	private ImageView payImg1,payImg2;
	/**
	 * Waiting dialog shown while the WeChat app handles a request. It is dismissed on a successful
	 * response or by RQF_CANCEL, which onResume also sends.
	 */
	private Dialog payDialog;
	/**
	 * dialog covers the create-payment request; dialog2 covers the status polling started by
	 * RQF_PAY.
	 */
	private ProgressDialog dialog,dialog2;
	/**
	 * isShowDialog is true while polling runs without a confirmed payment. isPaySucess is set by
	 * loadRemoteDataCallBack once paystatus is "2" and makes the polling thread stop early.
	 */
	private boolean isShowDialog = false, isPaySucess= false;
	private String CouponId="";//优惠劵id

	private TextView tv_down_payment, tv_pay_Coupon;	//定金，抵用劵金额
	private RelativeLayout pay_haveCoupon_layout, pay_noCoupon_layout,pay_no_useCoupon_layout;// 有、无优惠劵

	private OrderImpl orderImpl;
	private TextView oldCouponTv,cityChoose_tv;
	private Boolean isRefresh=false;
	private Boolean NeedSelsect=true;
	private CouponBean[] CouponBeans;
	private Looper myLooper;
	private IWXAPI api;
	/**
	 * Remembered when a WeChat request is sent, so that only the response carrying the same prepay
	 * id is acted on.
	 */
	private String prepayId;
	/**
	 * MoneyAmount is parsed from the extension JSON; TotalAmount is recomputed by onCouponSelected
	 * and sent as the TotalAmount parameter.
	 */
	private int TotalAmount,MoneyAmount; // 支付金额，定金

	/**
	 * No-argument constructor that the framework needs to recreate the fragment; mContext stays
	 * null on this path.
	 */
	public CarOrderBuyMainClassicsFragment() {
	}

	public CarOrderBuyMainClassicsFragment(Context context) {
		mContext = context;
	}

	/**
	 * Returns null until onCreateView has inflated the layout.
	 */
	@Override
	public ProgressBar getTitleProgressBar(){
		return view == null ? null : (ProgressBar) view.findViewById(R.id.pbTitle);
	}

	private ProgressBar pbTitle;

	/**
	 * The inflated root is kept in view, and every findViewById in this class searches under it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.co_buy_main_classics_frag, container, false);
		return view;
	}

	/**
	 * initViews must run before onTouch, because onTouch sets listeners on the fields initViews
	 * fills. Registering with EventBus enables the WeChat response subscriber, and onDestroy
	 * unregisters it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pbTitle = (ProgressBar) view.findViewById(R.id.pbTitle);
		initViews();
		EventBus.getDefault().register(this);
		onTouch();
		StatisticalCollection.onEvent(getMaiCheActivity(), "toPay", null, CalnenixDC.WTEventType.Click, "CarOrderBuyMainClassicsFragment");
		// Data is loaded here only if setOrder ran before the view existed; if setOrder comes
		// later, its own branch does the loading.
		if (orderId != null && view != null && pbTitle != null){
			pbTitle.setVisibility(View.VISIBLE);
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
	 * Caches orderImpl and orderBean, which getPayDefaultInfo, loadRemoteDataCallBack,
	 * loadCouponsData and postCallDialog rely on. It must therefore run before those paths. If the
	 * view is not ready yet, it only stores the order and onActivityCreated does the loading.
	 */
	@Override
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		this.orderId = orderId;
		orderImpl = OrderImpl.getInstance(getContext());
		orderBean = orderImpl.getOrderById(orderId);
		if(orderBean!=null&&orderId!=null&&view!=null&&pbTitle!=null){
			pbTitle.setVisibility(View.VISIBLE);
			initParam();
			pbTitle.setProgress(20);
			pbTitle.setProgress(50);
			getPayDefaultInfo();
			pbTitle.setProgress(70);
			loadLocalOrderInfo();
			pbTitle.setProgress(100);
			pbTitle.setVisibility(View.GONE);
		}
	}


	/**
	 * Reloads the order by id and stops silently if it is not stored locally.
	 */
	private void initParam(){
		if(!TextUtils.isEmpty(orderId) && view != null){
			OrderBean order =  OrderImpl.getInstance(MaiCheApplication.mApp).getOrderById(orderId);
			if(order == null){
				return;
			}
			CommonConfigBean ccb= CommonConfigUtils.getConfig(orderId, CommonConfigType.OrderFlag, "IS_DRAFT_JUMPTO_NOPAYMENT");
			// A flag value of "1" is rewritten to "0", so the draft flag is consumed the first
			// time this screen opens.
			if(ccb!=null&&"1".equals(ccb.getConfigValue())){
				CommonConfigUtils.createConfig(orderId, CommonConfigType.OrderFlag, "IS_DRAFT_JUMPTO_NOPAYMENT", "0");
			}
			// Fills the order summary collapsed and creates the empty coupon lists that
			// loadRemoteSerialDataCallBack clears and refills.
			mOrderInfoView.setParams(order);
			mOrderInfoView.showOrderInfoWholeView(false);
			available_Coupons = new ArrayList<>();
			Not_available_Coupons = new ArrayList<>();
			allCoupons  = new ArrayList<>();
		}
	}

	/**
	 * Each click handler that starts an action first checks Tool.isFastDoubleClick and drops rapid
	 * repeat taps.
	 */
	private void onTouch() {
		payAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tool.isFastDoubleClick())
					return;
				StatisticalCollection.onEvent(getMaiCheActivity(), "PayOrder-click-Pay", null, CalnenixDC.WTEventType.Click, "CarOrderBuyMainClassicsFragment");
				createOrderPay();
			}
		});
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tool.isFastDoubleClick())
					return;
				getMaiCheActivity().finish();
			}
		});
		payCancelTv=(Button)view.findViewById(R.id.payCancelTv);
		payCancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tool.isFastDoubleClick())
					return;
				// The cancel fragment is given this fragment as its previous page and the same
				// order id, and is shown in the mainframe container.
				CarOrderPayCancelFragment carOrderPayCancelFragment = new CarOrderPayCancelFragment(getMaiCheActivity());
				carOrderPayCancelFragment.setPrevious(CarOrderBuyMainClassicsFragment.this);
				carOrderPayCancelFragment.setOrder(orderId);
				carOrderPayCancelFragment.show(getMaiCheActivity(), R.id.mainframe);
			}
		});

		// 支付宝支付
		payType1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tag, not the images, is what createOrderPay sends as PayType and what the
				// reply handling branches on.
				txtzhifuangshi.setTag("1");
				payImg1.setImageResource(R.drawable.select_pay);
				payImg2.setImageResource(R.drawable.select_pay_not);
			}
		});

		// 微信支付
		payType2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtzhifuangshi.setTag("5");
				payImg1.setImageResource(R.drawable.select_pay_not);
				payImg2.setImageResource(R.drawable.select_pay);
			}
		});

		// 更多支付方式
		pay_more_payway_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One-way reveal: the WeChat option is shown and the "more" row hides itself, so
				// this runs at most once per view.
				if(payType2.getVisibility()==View.GONE){
					payType2.setVisibility(View.VISIBLE);
					pay_more_payway_layout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Does nothing until both tags are set, meaning the deposit has been loaded and a pay type is
	 * known. It always sends a zero coupon amount and an empty coupon id. TotalAmount goes out as
	 * text; for example, MoneyAmount 5000 with coupon "0" sends "5000".
	 */
	private void createOrderPay() {
		if(tv_down_payment.getTag() != null && txtzhifuangshi.getTag() != null){
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), createOrderPayCallBack, JSONObject.class);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("MoneyAmount", tv_down_payment.getTag().toString());//预付定金数
			param.put("PayTime", Tool.getTicks());//支付时间
			param.put("CouponsAmount", "0");//优惠劵金额
			param.put("CouponsId", "");//优惠券ID
			param.put("TotalAmount", TotalAmount+"");//总计金额
			param.put("PayType", txtzhifuangshi.getTag().toString());//支付方式	支付宝 1;微信5
			if(param.get("PayType").equals("5")){
				// 微信支付
				if (api == null) {
					api = WXAPIFactory.createWXAPI(getActivity(), Tool.getWXAppId(getActivity()));
					api.registerApp(Tool.getWXAppId(getActivity()));
				}
				// 微信支持支付的最低 API 版本
				boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
				if(!isPaySupported){
					PopupUtil.createAlertDialog(getActivity(), "错误", "未安装微信或微信版本过低", "好");
					return;
				}
			}
			param.put("OrderId", orderId);	//订单Id
			param.put("clientVer", Tool.getVersionCode());//客户端版本号
			Logger.i("CarOrderBuyMainClassicsFragment.createOrderPay", "@@ param="+param);
			// POST whose reply arrives in createOrderPayCallBack.
			http.doSend(URLs.PAYORDER_URL, param, RESTHttp.HttpMethod.POST, true);
		}
	}

	/**
	 * prepayId must be stored before sendReq, so that the response event arriving later can be
	 * matched to it.
	 */
	private void sendWXPayReq(PayReq req) {
		this.prepayId = req.prepayId;
        api.sendReq(req);
        payDialog= PopupUtil.createProgressDialog(getActivity(), getResources().getString(R.string.dialog_paid_waiting), false);
        payDialog.show();
	}

	/**
	 * Receives WeChat results posted on the EventBus under this tag. errCode 0 starts polling
	 * through RQF_PAY, while -1 and -2 only dismiss the waiting dialog. Any other code leaves the
	 * dialog up until the next onResume.
	 */
	@Subscriber(tag = "OnReceiveWXPayRespEvent")
	private void onEventByReceiveWXPayResp(PayResp resp) {
		//微信支付结果
		if(resp.prepayId != null && resp.prepayId.equals(prepayId)){
			if(resp.errCode==0){
				//成功
				payDialog.dismiss();
				Message msg = new Message();
				msg.what = RQF_PAY;
				mHandler.sendMessage(msg);
			}else if(resp.errCode==-1){
				// 错误
				mHandler.sendEmptyMessage(RQF_CANCEL);
			}else if(resp.errCode==-2){
				// 用户取消
				mHandler.sendEmptyMessage(RQF_CANCEL);
			}
		}
	}

	/**
	 * Acts only when the pay type tag is "1" or "3"; any other value returns without paying.
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
	 * string is passed to mHandler as SDK_ALIPAY_FLAG and parsed on the main thread.
	 */
	private void doPay(String PayUrlContent, String aplayContent) {
		Logger.v("CarOrderBuyMainClassicsFragment.doPay", "@@ buymain dopay,txtzhifuangshi.getTag()="+txtzhifuangshi.getTag());
		if(txtzhifuangshi.getTag().toString().equals("1") || txtzhifuangshi.getTag().toString().equals("3")){
			// 启动支付宝支付
			 final String orderInfo = aplayContent;   // 订单信息
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(getMaiCheActivity());
					Logger.v("@@ 支付宝支付 orderInfo=",orderInfo);
					Logger.v("CarOrderBuyMainClassicsFragment.doPay", "@@ buymain dopay,thread alipay="+alipay);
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

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 创建支付信息回调
	 */
	private RESTCallBack<JSONObject> createOrderPayCallBack = new RESTCallBack<JSONObject>() {

		// getString throws if PayCenterId, payUrlContent, fcsdkpayid, yibunotifyurl or
		// weixinContent is missing, and the catch below only logs the error. signContent is
		// optional and defaults to an empty string.
		@Override
		public void onSuccess(JSONObject json) {
			try {
				String PayCenterId = json.getString("PayCenterId");
				String PayUrlContent = json.getString("payUrlContent");
				String fcsdkpayid = json.getString("fcsdkpayid");
				String yibunotifyurl = json.getString("yibunotifyurl");
				String weixinContent = json.getString("weixinContent");
				String aplayContent = json.optString("signContent");		//支付宝
				Logger.v("aplayContent",aplayContent);
				Logger.v("CarOrderBuyMainClassicsFragment.createOrderPayCallBack.onSuccess", "@@ buymain createOrderPayCallBack onSuccess,"+PayCenterId+","+PayUrlContent+","+fcsdkpayid+","+yibunotifyurl);
				// A payAction tag of "1" skips both SDKs and goes straight to status polling.
				// initViews and onCouponSelected set the tag to the Integer 0, which does not
				// match.
				if(payAction.getTag() != null && payAction.getTag().toString().equals("1")){
                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    mHandler.sendMessage(msg);
				}else if(txtzhifuangshi.getTag().toString().equals("5")){
					// When weixinContent is "-1", the text between the result tags is shown; the
					// offset of 12 is the length of "<resultdata>". For example,
					// "<resultdata>X</resultdata>" yields "X". Nothing is shown if the tag is
					// absent.
					if("-1".equals(weixinContent)){
						String payUrlContent = json.getString("payUrlContent");
						if(!TextUtils.isEmpty(payUrlContent)
								&&payUrlContent.contains("<resultdata>")){
							String err = payUrlContent.substring(payUrlContent.indexOf("<resultdata>")+12, payUrlContent.indexOf("</resultdata>"));
							PopupUtil.createAlertDialog(getActivity(), "", err, "好");
						}
					}else{
						// weixinContent is read again as a nested object, and any missing field
						// becomes an empty string in the PayReq.
						JSONObject jsonObject = json.getJSONObject("weixinContent");
						String appId = jsonObject.optString("appId", "");
						String partnerId = jsonObject.optString("partnerId", "");
						String prepayId = jsonObject.optString("prepayId", "");
						String timestamp = jsonObject.optString("timestamp", "");
						String noncestr = jsonObject.optString("noncestr", "");
						String packageValue = jsonObject.optString("packageValue", "");
						String sign = jsonObject.optString("sign", "");
						PayReq req = new PayReq();
						req.appId = appId;
						req.partnerId = partnerId;
						req.prepayId = prepayId;
						req.nonceStr = noncestr;
						req.timeStamp = timestamp;
						req.packageValue = packageValue;
						req.sign = sign;
						sendWXPayReq(req);
					}
				} else {
					doPay(PayUrlContent, aplayContent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("createOrderPayCallBack.onSucess", e.toString());
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// A server-side error shows the server's message in an alert; a transport failure
			// (onFailure) shows the generic network toast instead.
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
			Logger.e("createOrderPayCallBack", errorMsg);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(),  getResources().getString(R.string.network_error));
			Logger.e("createOrderPayCallBack", msg);
		}
		
		@Override
		public void onStart(){
			// Any earlier progress dialog is dismissed before the field is replaced, so a repeated
			// request does not leave an orphaned dialog on screen.
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			dialog = PopupUtil.createProgressDialog(getMaiCheActivity(), "正在创建支付信息，请稍候...", false);
			dialog.show();
		}
		
		@Override
		public void onStopped(){
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

	};
	/**
	 * Message codes for mHandler. The two 952x codes are the polling tick and the polling end.
	 */
	private static final int RQF_CANCEL = 50;

	private static final int SDK_ALIPAY_FLAG = 10;
	
	//请求登录
	private static final int RQF_LOGIN = 2;

	private static final int RQF_PAY = 1;
	
	private static final int RQF_CHECKPAYSTATUE = 9527;
	private static final int RQF_CHECKPAYSTATUSFINISH = 9528;
	public Context mContext;

	/**
	 * Created on the thread that builds the fragment, so messages sent from the Alipay and polling
	 * threads are handled there. Every UI change after payment happens in this switch.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_LOGIN:
			// RQF_LOGIN falls through to the same polling. The worker sends a status check, sleeps
			// five seconds and repeats, at most four times (about twenty seconds). It exits early
			// once isPaySucess is true and then always sends the finish message. Each check
			// triggers a separate asynchronous order-info request.
			case RQF_PAY:{
				dialog2= PopupUtil.createProgressDialog(getMaiCheActivity(), Tool.getString(R.string.dialog_paid_waiting), false);
		        
				isShowDialog = true;
		        isPaySucess = false;
		        dialog2.show();
				new Thread() {
					@Override
					public void run() {
						for (int i = 0; i < 4; i++) {
							if (isPaySucess) break;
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
			case SDK_ALIPAY_FLAG: {
	            // The SDK's result string is parsed, and the branch is chosen by resultStatus
	            // alone.
	            Result resultObj = new Result((String) msg.obj);
	            String resultStatus = resultObj.resultStatus;
	            // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	            if (TextUtils.equals(resultStatus, "9000")) {
	            	final Message msg1 = new Message();
	            	msg1.what = RQF_PAY;
	                mHandler.sendMessage(msg1);
	               
	            } else {
	                // 判断resultStatus 为非“9000”则代表可能支付失败
	                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	                if (TextUtils.equals(resultStatus, "8000")) {
	                    PopupUtil.showToast(getMaiCheActivity(), "支付结果确认中");
	                    
	                } else {
	                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
	                	if (!TextUtils.equals(resultStatus, "6001")) {
	                		if (TextUtils.equals(resultStatus, "6002")) {
	                			PopupUtil.showToast(getMaiCheActivity(), "网络连接出错");
	                		} else {
	                			PopupUtil.showToast(getMaiCheActivity(), "支付失败");
	                		}
	                	}
	                }
	            }
	            break;
	        }
			case RQF_CHECKPAYSTATUE: {
				loadRemoveData(orderId);
				break;
			}
			case RQF_CHECKPAYSTATUSFINISH: {
				// After a confirmed payment loadRemoteDataCallBack has already cleared
				// isShowDialog, so only this branch runs. Without confirmation isPaySucess is
				// false and isShowDialog is true, so only the next branch runs and offers the call
				// dialog.
				if (isPaySucess) {
					PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
					PopupUtil.showToast(getMaiCheActivity(), "支付成功");
					if(getMaiCheActivity()!=null)
					((OrderActivityImpl)getMaiCheActivity()).onSetFragmentUseLocalData(orderId);
				}

				if (isShowDialog) {
					PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
					postCallDialog();
					isShowDialog = false;
					isPaySucess = false;
				}
				break;
			}
			// Also sent by every onResume, which covers returning from the WeChat app without a
			// response event.
			case RQF_CANCEL://支付取消
				PopupUtil.dismissDialog(getMaiCheActivity(), payDialog);
				break;
			}
		};

	};

	/**
	 * Set by setOrder. postCallDialog and loadCouponsData dereference it, so it must be non-null
	 * before they run.
	 */
	private OrderBean orderBean;// 订单Bean
	private String orderId;

	/**
	 * Handles each polling reply. The order, quotations, sell-car records and extension info are
	 * saved under the UserId from preferences.
	 */
	private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onSuccess(JSONObject array) {
			if(array == null){
				return;
			}
			String userId = PreferenceTool.get("UserId");
			OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);
			if (orderDetail != null) {
				OrderBean bean = orderDetail.getOrder();
				orderImpl.saveOrder(bean, userId);
				orderImpl.syncQuotationforOrder(orderDetail.getQuotationList(), userId);
				orderImpl.syncSellCarRecordforOrder(orderDetail.getSellCarRecordList(), userId);
				orderImpl.saveOrderExtInfoList(orderDetail.getExtInfoList());
				// Paystatus "2" marks the payment as confirmed. The flags stop the polling loop,
				// and finish handling skips the call dialog. The fragment closes, the activity
				// switches to its local-data view, and an empty "finish" event is posted.
				if (bean.getPaystatus().equals("2")) {
					StatisticalCollection.onEvent(getMaiCheActivity(), "PayOrder-success-Pay", null, CalnenixDC.WTEventType.Event, "CarOrderBuyMainClassicsFragment");
					isPaySucess = true;
					isShowDialog=false;
					PopupUtil.dismissDialog(getMaiCheActivity(), dialog2);
					dimissWithoutAnimations();
					((OrderActivityImpl)getMaiCheActivity()).onSetFragmentUseLocalData(bean.getOrderID());
					EventBus.getDefault().post("", "finish");
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("CarOrderBuyMainClassicsFragment.loadRemoteBrandDataCallBack", msg);
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", getResources().getString(R.string.network_error), "好");
		}

		// Runs on each failed poll, so the call dialog can appear more than once in one polling
		// round.
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("CarOrderBuyMainClassicsFragment.loadRemoteBrandDataCallBack", errorMsg);
			postCallDialog();
		}

	};

	/**
	 * 加载订单本地信息
	 */
	private void loadLocalOrderInfo(){
		if(!TextUtils.isEmpty(orderId) && view != null){
			OrderBean order =  OrderImpl.getInstance(MaiCheApplication.mApp).getOrderById(orderId);
			if(order == null){
				return;
			}
			//通用头部
			new CarTitleLayoutHelp().initCarTitleLayout(getMaiCheActivity(), view, order, false, true);
			
			// The time left is the payment deadline minus the server time, divided by 1000 before
			// formatting. For example, a difference of 7,200,000 passes 7200 to
			// timeToStringForSevenDay. Server time is used rather than the device clock.
			long serverTime = MaiCheApplication.mApp.getServerTime();
			String payOrder_TimeOutDate = order.getPayLastTime();
			long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(payOrder_TimeOutDate);
			String payListTime = Tool.timeToStringForSevenDay((timeOut - serverTime) / 1000);
			StringBuffer buffer = new StringBuffer(getResources().getString(R.string.co_pay_warn1));
			buffer.append(payListTime).append(getResources().getString(R.string.co_pay_warn3));
			Logger.v("CarOrderBuyMainClassicsFragment.loadLocalOrderInfo", "@@ buffer="+buffer);
			((TextView)view.findViewById(R.id.txt_paylastTime)).setText(Html.fromHtml(buffer.toString()));
			ccPhoneView.setParams(order);
		}
	}
	
	/**
	 * 加载支付默认信息
	 */
	private void getPayDefaultInfo() {
		// Scans the order's extension entries for the key "ExtInfo1" and skips content that is
		// empty or "[]". A JSON parse error is only printed, which leaves the amount tags unset so
		// createOrderPay stays inert. If several entries match, each is applied and the last one
		// wins.
		if (!TextUtils.isEmpty(orderId) && view != null) {
			List<OrderExtInfoBean> orderExtInfoBeanList = orderImpl.getOrderExtInfoList(orderId);
			for (int i = 0; i < orderExtInfoBeanList.size(); i++) {
				if (orderExtInfoBeanList.get(i).getExtKey().equals("ExtInfo1")) {
					String tempExtContent = orderExtInfoBeanList.get(i).getExtContent().trim();
					if (!TextUtils.isEmpty(tempExtContent) && !tempExtContent.equals("[]")) {
						try {
							JSONObject temp = new JSONObject(tempExtContent);
							getPayDefaultInfoWorker(temp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * MoneyAmount and PayType are required, and TotalAmount only has to be present. A non-numeric
	 * MoneyAmount throws before any view is touched, and the catch logs it. Because the coupon is
	 * fixed at "0", TotalAmount equals MoneyAmount; for example, "5000" gives 5000.
	 */
	public void getPayDefaultInfoWorker(JSONObject json) {
		try{
				String MoneyAmount = json.getString("MoneyAmount");
				// 缺少 TotalAmount 时抛出异常
				json.getString("TotalAmount");
				String PayType = json.getString("PayType");
				String CouponID = "";
				String CouponAmount = "0";
			 	this.MoneyAmount 	= Integer.parseInt(MoneyAmount);

			 	onCouponSelected(CouponAmount, CouponID);
		 		tv_down_payment.setText(MoneyAmount);
				tv_down_payment.setTag(MoneyAmount);
				txtzhifuangshi.setTag(PayType);
		}catch (Exception e) {
			Logger.e("getpayCallBack", e.toString());
		}
	}


	
	/**
	 * Wraps each returned coupon in an ItemCoupons view and splits the wrappers by getAvailable()
	 * being "1". A null reply only clears the three lists. When at least one coupon is available,
	 * no layout or amount changes here.
	 */
	private RESTCallBack<CouponBean[]> loadRemoteSerialDataCallBack = new RESTCallBack<CouponBean[]>() {

		@Override
		public void onSuccess(CouponBean[] responseInfo) {
			allCoupons.clear();
			available_Coupons.clear();
			Not_available_Coupons.clear();
			if(responseInfo!=null) {
				for (CouponBean cb : responseInfo) {
					ItemCoupons itemCoupons = new ItemCoupons(getMaiCheActivity());
					allCoupons.add(itemCoupons);
					if (cb.getAvailable().equals("1")) {
						available_Coupons.add(itemCoupons);
					} else {
						Not_available_Coupons.add(itemCoupons);
					}
				}
				// With no coupons, or no usable ones, the matching layout is shown and TotalAmount
				// falls back to the deposit tag. This requires that tag to be set already.
				if (allCoupons.size() == 0) {
					pay_haveCoupon_layout.setVisibility(View.GONE);
					pay_noCoupon_layout.setVisibility(View.GONE);
					pay_no_useCoupon_layout.setVisibility(View.VISIBLE);
					CouponId = "";
					TotalAmount = Integer.valueOf(tv_down_payment.getTag().toString());
					tv_pay_Coupon.setTag(0);

				} else {
					if (available_Coupons.size() == 0) {
						pay_haveCoupon_layout.setVisibility(View.GONE);
						pay_noCoupon_layout.setVisibility(View.VISIBLE);
						pay_no_useCoupon_layout.setVisibility(View.GONE);
						isRefresh = true;
						CouponId = "";
						TotalAmount = Integer.valueOf(tv_down_payment.getTag().toString());
						tv_pay_Coupon.setTag(0);
					}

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
	private OrderInfoView mOrderInfoView;
	private CouponBean selectCoupon;
	private LinearLayout payType1;
	private LinearLayout payType2;
	private RelativeLayout pay_more_payway_layout;
	private RESTHttp<CouponBean> CouponsHttp;

	/**
	 * payAction starts with the Integer 0 as its tag, so the reply handler's "1" check fails.
	 */
	private void initViews() {
		payAction = (TextView) view.findViewById(R.id.payAction);
		payAction.setTag(0);
		txtzhifuangshi=(TextView)view.findViewById(R.id.txtzhifuangshi);
		ccPhoneView = (CCPhoneView)view.findViewById(R.id.ccPhoneView);
		coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		payAllLayout=(LinearLayout) view.findViewById(R.id.pay_all_layout);


		payType1 = (LinearLayout) view.findViewById(R.id.pay_type1);
		payImg1 = (ImageView) view.findViewById(R.id.pay_img1);
		payType2 = (LinearLayout) view.findViewById(R.id.pay_type2);
		payImg2 = (ImageView) view.findViewById(R.id.pay_img2);
		pay_more_payway_layout=(RelativeLayout) view.findViewById(R.id.pay_more_payway_layout);

		tv_down_payment =(TextView) view.findViewById(R.id.tv_down_payment);

		pay_haveCoupon_layout =(RelativeLayout) view.findViewById(R.id.pay_haveCoupon_layout);
		pay_noCoupon_layout =(RelativeLayout) view.findViewById(R.id.pay_noCoupon_layout);
		tv_pay_Coupon =(TextView) view.findViewById(R.id.tv_pay_Coupon);
		cityChoose_tv =(TextView) view.findViewById(R.id.cityChoose_tv);
		pay_Coupon_layout =(LinearLayout) view.findViewById(R.id.pay_Coupon_layout);
		pay_no_useCoupon_layout =(RelativeLayout) view.findViewById(R.id.pay_no_useCoupon_layout);
		mOrderInfoView = (OrderInfoView) view.findViewById(R.id.orderInfoView);
	}
	
	/**
	 * Writes the same tag as the two pay-type rows but leaves their selection images unchanged.
	 */
	@Override
	public void onPayTypeSeleced(String payId, String payName) {
		//支付下拉框
		txtzhifuangshi.setTag(payId);
	}

	private ArrayList<ItemCoupons> allCoupons, available_Coupons,
			Not_available_Coupons;

	/**
	 * GET request with the order id and car type id. Passing new CouponBean[0].getClass() makes
	 * the response parse into an array for loadRemoteSerialDataCallBack. Requires orderBean to be
	 * set.
	 */
	private void loadCouponsData(){
		CouponsHttp = new RESTHttp<CouponBean>(getMaiCheActivity(), loadRemoteSerialDataCallBack, new CouponBean[0].getClass());
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("OrderId", orderId);//订单ID
		values.put("DealCarId", orderBean.getCarTypeID());//车型ID
		values.put("clientVer", Tool.getVersionCode());		//客户端版本号
		CouponsHttp.doSend(URLs.LoadCoupons, values, RESTHttp.HttpMethod.GET, true);
	}

	/**
	 * TotalAmount is the coupon amount plus MoneyAmount; for example, "0" and 5000 give 5000.
	 * Integer.valueOf throws on non-numeric text, and getPayDefaultInfoWorker catches it. The
	 * pay-action tag is reset to 0 and the payment block is made visible.
	 */
	private void onCouponSelected(String CouponAmount, String CouponId) {
		int cAmount 		 = Integer.valueOf(CouponAmount);
		int orderAmount 	 = MoneyAmount;
		int m 				 = cAmount + orderAmount;
		TotalAmount 		 = m;
		this.CouponId 		 = CouponId;
		payAction.setTag(0);
		payAllLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		// RQF_CANCEL is sent before super.onResume, so a WeChat waiting dialog never outlives a
		// return to this screen.
		mHandler.sendEmptyMessage(RQF_CANCEL);
		super.onResume();
        StatisticalCollection.onFragmentStart(CarOrderBuyMainClassicsFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderBuyMainClassicsFragment.class.getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onActivityCreated, so the subscriber no longer receives
		// WeChat events.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Request code 1000 ties the web page's result to onActivityResult.
	 */
	private void showWebPay(final String html){
		Intent intent = new Intent(getMaiCheActivity(), WebPayActivity.class);
		intent.putExtra("HTML", html);
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 1000 starts polling; any other result is ignored.
		if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
			final Message msg = new Message();
        	msg.what = RQF_PAY;
            mHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks for the order's details with extension type "15"; the reply goes to
	 * loadRemoteDataCallBack. This runs once per polling tick.
	 */
	public void loadRemoveData(String orderId) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), loadRemoteDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("orderId", orderId);
        values.put("extTypeId", "15");
        values.put("clientVer", Tool.getVersionCode());			//客户端版本号
        http.doSend(URLs.GETORDERINFO_URL, values, RESTHttp.HttpMethod.GET, true);
	}
	
	/**
	 * With a non-empty customer-service number, a call dialog for that number is shown; otherwise
	 * only a plain alert appears.
	 */
	private void postCallDialog() {
		String text;
		String phone = orderBean.getCCUserPhone();
		if (phone != null && phone.length() > 0) {
			text = "支付遇到问题，请拨打" + phone + "联系客服";
		} else {
			text = "支付遇到问题，请拨打客服电话";
			PopupUtil.createAlertDialog(getActivity(), "", text, "好");
			return;
		}
		final String phone2 = phone;
		PopupUtil.createCallDialog(getActivity(), text, phone2);
	}

	@Override
	public void setPageInfo() {
		this.mPageBean.setOrderId(orderId);
	}
	
}
