/*
 * Shows one car order and its dealer quotations, and keeps both current. initParam reads the order
 * and its quotations from OrderImpl's local store. It fills the title, countdown, counsellor,
 * description and info views, sorts dealer positions into priced and unpriced map markers, and on
 * its first full run builds the map and the animators that slide the map open and shut. Quotation
 * cards are built on the handler's thread through message 1. A quotation-status broadcast for the
 * same order refetches the order, saves it, and runs updateParam, which rebuilds the cards and
 * adds markers for newly priced dealers. A location request and a one-time promo popup run
 * alongside.
 */
package com.mivanix.maiche.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.innerscrollview.InnerScrollView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.PaidDetailActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderDetailBean;
import com.mivanix.maiche.bean.OrderViewEnum;
import com.mivanix.maiche.bean.PriceListForMapBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.listener.DefaultWebViewListener;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.MapViewMarkHelper;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AutoHeightEPWebView;
import com.mivanix.maiche.view.CCPhoneView;
import com.mivanix.maiche.view.CounselorView;
import com.mivanix.maiche.view.OrderHistoryView;
import com.mivanix.maiche.view.OrderInfoView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one paid order; ValidFragment lint is suppressed because of the extra Context
 * constructor. Map marker taps come back through onPriceOrderSeleced, which scrolls to the
 * matching quotation card.
 */
@SuppressLint("ValidFragment")
@ViewContainer(useIoc=true)
public class CarOrderPaidMainFragment extends BaseMaiCheFragment implements MapViewMarkHelper.PriceOrderSelectListener{
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it null, while
	 * receiver registration, the map helper, dip conversions and the started intents all read it.
	 */
	public Context mContext;
	public CarOrderPaidMainFragment() {
	}
	public CarOrderPaidMainFragment(Context context) {
		mContext = context;
	}
	/**
	 * Root view from onCreateView; the map lookup, the root touch listener and the title progress
	 * bar lookup all search inside it.
	 */
	private View view;

	/**
	 * onClick compares the clicked view with this field by identity, so the field must hold the
	 * very view that delivers the click.
	 */
	@ViewComponent(clickEventSource = true)
	private TextView payCancel;
	// 返回
	@ViewComponent(clickEventSource = true)
	private ImageView btn_cancel;
	@ViewComponent(clickEventSource = true)
	private LinearLayout title4SLayout_1;	

	/**
	 * Not autowired: initParam looks it up itself, and its null check gates the whole one-time
	 * map, helper and animator setup.
	 */
	@ViewComponent(isAutowire = false)
	private MapView mapView;
	/**
	 * Created in initParam together with the two marker maps; null before that and again after
	 * onDestroy, which is why every lifecycle callback checks it.
	 */
	private MapViewMarkHelper markHelper;
	private TextView title_textView;
	private InnerScrollView map_innerScrollView;
	private TextView mapOpenblockTV;
	private RelativeLayout mapLayout;
	private RelativeLayout mapImageLayout;
	private LinearLayout bottomLayout;
	/**
	 * True means the next tap on title4SLayout_1 opens the map with mapAnimDown; each toggle flips
	 * it. initParam sets the starting value from the quoting dealer count.
	 */
	private boolean isShowMap = true;	
	private ObjectAnimator mapAnimDown;
	private ObjectAnimator mapAnimUp;
	/**
	 * Set once the rotate icon animation has finished and overlays were drawn; initMapParam then
	 * redraws the overlays for fresh marker data and clears it.
	 */
	private boolean isAnmiEnd = false;
	/**
	 * Lets only the first completed mapAnimDown fade the image layer back in.
	 */
	private boolean isShowAnim = true;
	private LayoutInflater mInflater;
	private LinearLayout pay4SDetails;
	private ScrollView mainScrollView;
	private String carOrderId;
	
	private TextView paidTipTitle;
	
	private LatLng latlng;
	private double distance;
	private List<QuotationInfoBean> quotationInfoBeans;
	private OrderImpl mOrderImpl;
	/**
	 * Running minimum of parsed bare prices, where 0 means no price seen yet; it is not reset
	 * between calls, so the minimum carries over across initParam and updateParam runs.
	 */
	private double lowestPrice = 0d;
	private OrderBean orderBean;
	private CounselorView counselorView;
	private AutoHeightEPWebView description_webView;
	private OrderInfoView orderInfoView;	
	private CCPhoneView ccPhoneView;
	private OrderHistoryView orderHistoryView;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Keyed by dealer id, so a later priced quotation from the same dealer replaces the earlier
	 * one; updateParam compares against these keys to find newly priced dealers.
	 */
	private Map<String,PriceListForMapBean> havePriceList;
	/**
	 * Positions of dealers with status "2" or "3", keyed by dealer id.
	 */
	private Map<String,LatLng> notHavePriceList;
	
	private Animation translateAnimationForLayout;
	
	LocationTool localtionTool = null;
	// 定位监听
	private MyLocationListener myLocationListener = new MyLocationListener();

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		description_webView.setShowProgressBar(false);
		description_webView.setOnWebViewListener(new DefaultWebViewListener(getMaiCheActivity()), false);
		// Posting 10 ms ahead defers initParam until after the current message. initParam returns
		// at once while carOrderId is empty, so if the order has not been set yet, only the post
		// made by setOrder does any work.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initParam();
			}
		}, 10);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is kept for inflating quotation cards later in setBaoJiaList111.
		view = inflater.inflate(R.layout.co_paid_main_frag, container, false);
		mInflater = inflater;
		return view;
	}

	@Override
	public void onClick(View v) {
		// Repeated taps within Tool's double-click window are ignored, so a double tap does not
		// push two fragments or finish twice.
		if(!Tool.isFastDoubleClick()) {
			if(v == payCancel) {// 放弃已选车商
				// The cancel screen receives the order id and this fragment as its previous one,
				// so it can go back here.
				CarOrderPayCancelFragment fragment = new CarOrderPayCancelFragment();
				fragment.setOrder(carOrderId);
				fragment.setPrevious(this);
				toShowFragment(fragment);
			} else if(v == btn_cancel) {
				FragmentActivity context = getMaiCheActivity();
				// Finishes only when hosted by PaidOrderActivity; under any other host the back
				// button does nothing.
				if (context instanceof PaidOrderActivity) {
					((PaidOrderActivity) context).finish();
				}
			}
			else if (v == title4SLayout_1) {
				// The animators exist only after initParam has built the map, so taps before that
				// are ignored.
				if(mapImageLayout != null && bottomLayout != null && mapAnimDown != null && mapAnimUp != null) {
					if(isShowMap) {
						// The map layout is made visible before sliding down so it shows during
						// the animation; closing leaves it visible and only slides the bottom
						// layout back.
						mapLayout.setVisibility(View.VISIBLE);
						isShowMap = false;
						mapAnimDown.start();
					} else {
						isShowMap = true;
						mapAnimUp.start();
					}
				}			
			}

		}
	}
	
	@Override 
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		carOrderId = orderId;
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initParam();
				initMapParam();
			}
		}, 10);
	}
	
	/**
	 * Rebuilds both marker maps from the stored quotations and hands them to markHelper. It does
	 * this only when there are at least two quotations; otherwise the maps built by initParam stay
	 * in place.
	 */
	private void initMapParam(){
		if (TextUtils.isEmpty(carOrderId)) return;
		mOrderImpl = OrderImpl.getInstance(getContext());
		
		quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
		// Returns early when there are no quotations or the map has not been created yet, so
		// markHelper is never used before it exists.
		if (quotationInfoBeans == null || quotationInfoBeans.size() < 1 || mapView == null) return;
				
		if (quotationInfoBeans.size() > 1){
			havePriceList = new HashMap<>();
			notHavePriceList = new HashMap<>();
			for (int position = 0; position<quotationInfoBeans.size(); position++) {
				QuotationInfoBean quotationInfoBean = quotationInfoBeans.get(position);
				// Status "1" entries become priced markers carrying id, point and formatted price;
				// status "2" and "3" entries become plain positions; any other status is left off
				// the map.
				if ("1".equals(quotationInfoBean.getIsQuotation())) {
					PriceListForMapBean bean = new PriceListForMapBean();
					LatLng p = null;
					// A parsed latitude of 0 counts as having no position, so that dealer gets no
					// marker.
					if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
						try {
							// If building the LatLng throws, p stays null and the bean is still
							// stored, now with a null point.
							p = new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						bean.setPriceOrderID(quotationInfoBean.getID());
						bean.setPoint(p);
						bean.setPrice(Tool.intFormat(quotationInfoBean.getBarePrice()));
						havePriceList.put(quotationInfoBean.getDealerId(), bean);
					}
				}else if ("2".equals(quotationInfoBean.getIsQuotation())) {
					if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
						notHavePriceList.put(quotationInfoBean.getDealerId(), new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude())));
					}
				}else if("3".equals(quotationInfoBean.getIsQuotation())){
					if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
						notHavePriceList.put(quotationInfoBean.getDealerId(), new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude())));
					}
				}
			}
			markHelper.initMap(havePriceList, notHavePriceList);
			// If the opening animation already ended, the overlays are redrawn now; otherwise the
			// rotate animation's end handler draws them later.
			if (isAnmiEnd) {
				markHelper.initOverlay();
				isAnmiEnd = false;
			}
				
		}
		
	}
	
	/**
	 * Fills every view from local data. It needs an order id, an attached activity and a fully
	 * loaded order. On the first call that gets past those checks it also builds the map and its
	 * animators.
	 */
	private void initParam() {
		if (TextUtils.isEmpty(carOrderId) || getMaiCheActivity() == null) return;
		// The promo request is sent before the full-data check, so it goes out even when the order
		// is still incomplete.
		loadRemoteGetActivity();
		int notHavePriceCount = 0;
		mOrderImpl = OrderImpl.getInstance(getContext());
		orderBean = mOrderImpl.getOrderById(carOrderId);
		// An incomplete order stops everything below it, including map setup and receiver
		// registration.
		if(orderBean == null || !orderBean.isFullData()) return;
		map_innerScrollView.parentScrollView = mapLayout;//设置嵌套滑动
		StringBuilder titleSb = new StringBuilder();
		// With year type Y and serial name S the title reads "Y款 S"; an empty year type gives just
		// S.
		if (!TextUtils.isEmpty(orderBean.getYearType())) {
			titleSb.append(orderBean.getYearType()).append("款 ");
		}
		titleSb.append(orderBean.getSerialShowName());
		title_textView.setText(titleSb);
		
		counselorView.setParams(carOrderId, this);
		
		// latlng starts from the last known coordinates; the fresh fix requested next replaces it
		// in MyLocationListener if it is accepted.
		double lastLatitude = LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude;
		double lastLongitude = LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude;
		latlng = new LatLng(lastLatitude, lastLongitude);	
		LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
		
		//订单详情
		Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, orderBean, description_webView);
		//报价详情
		orderInfoView.setParams(orderBean);
		//订单进度
		orderHistoryView.setParams(orderBean);
		//联系电话
		ccPhoneView.setParams(orderBean);
		quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
		long serverTime = MaiCheApplication.mApp.getServerTime();
		// The countdown is the close time minus the server time, divided by 1000 before
		// formatting; for example, a difference of 90500 is passed on as 90. Quoting counts down
		// to the close of quoting; Quoted and ReSelect count down to the close of selection.
		switch (orderBean.getOrderView()) {
			case Quoting://报价中
				String closeQuotationTime = orderBean.getCloseQuotationTime();
				long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(closeQuotationTime);
				String titleText = "距离报价截止还有";
				titleText += "<font color='#ff6200'>" + Tool.timeToString((timeOut - serverTime) / 1000) + "</font>";
				paidTipTitle.setText(Html.fromHtml(titleText));
			break;
			case Quoted: //已报价的 
			case ReSelect: {
				long timeOut2 = Tool.getTimeForYYYYMMDDHHMMSS(orderBean.getCloseSelectTime());
				paidTipTitle.setText("销售顾问报价已截止，请在" + Tool.timeToString((timeOut2 - serverTime) / 1000) + "内选择底价");
				break;
			}
			default:
			break;
		}
		
		// Replaces any maps from an earlier run; the rules match initMapParam, and this pass also
		// tracks lowestPrice.
		havePriceList = new HashMap<>();
		notHavePriceList = new HashMap<>();
		for (int position = 0; position<quotationInfoBeans.size(); position++) {
			QuotationInfoBean quotationInfoBean = quotationInfoBeans.get(position);
			if ("1".equals(quotationInfoBean.getIsQuotation())) {
				PriceListForMapBean bean = new PriceListForMapBean();
				LatLng p = null;
				if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
					try {
						p = new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					bean.setPriceOrderID(quotationInfoBean.getID());
					bean.setPoint(p);
					bean.setPrice(Tool.intFormat(quotationInfoBean.getBarePrice()));
					havePriceList.put(quotationInfoBean.getDealerId(), bean);
					double tempPrice = Tool.parseDouble(quotationInfoBean.getBarePrice());
					// For example, bare prices 200000 and then 180000 leave lowestPrice at 200000
					// and then at 180000; a higher later price leaves it unchanged.
					if (lowestPrice > 0) {
						if (lowestPrice > tempPrice) lowestPrice = tempPrice;
					} else {
						lowestPrice = tempPrice;
					}
				}

			}else if ("2".equals(quotationInfoBean.getIsQuotation())) {
				if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
					notHavePriceList.put(quotationInfoBean.getDealerId(), new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude())));
				}
			}else if("3".equals(quotationInfoBean.getIsQuotation())){
				notHavePriceCount ++;
				if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
					notHavePriceList.put(quotationInfoBean.getDealerId(), new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude())));
				}
			}
		}
		// Used again below to check whether quoting is still open.
		long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean.getCloseQuotationTime());
		// Runs only while mapView is null; because the lookup assigns it, this setup happens once
		// per fragment.
		if(mapView == null) {
			mapView = (MapView) view.findViewById(R.id.mapView);
			
			markHelper = new MapViewMarkHelper(mContext, mapView, havePriceList, notHavePriceList);
			// Every touch on the root view is passed to the helper, and its return value decides
			// whether the touch is consumed.
			view.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return markHelper.onTouchEvent(event);
				}		
			});
			// The map starts open only when the quoting dealer count is "null" or "0"; in every
			// other case it starts closed.
			if(orderBean.getQuotationDealerNum().equals("null") || "0".equals(orderBean.getQuotationDealerNum().trim())){
				isShowMap = true;
			}else {
				isShowMap = false;
			}
			markHelper.setOnPriceOrderCallBack(this);
			//上半部分动画
			final ObjectAnimator rawMapAnmiClose = ObjectAnimator.ofFloat  (mapImageLayout, "alpha", 1.0f, 0f).setDuration(1000);
			rawMapAnmiClose.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animator) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					mapImageLayout.setVisibility(View.GONE);	
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {
					
				}
			});

			//root图标旋转动画
			final ImageView rotate = (ImageView)mapLayout.findViewById(R.id.rotateImg);
			//关闭小图标view动画
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.image_rotate);   
	          // 动画重复次数
			animation.setRepeatCount(0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}


				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mapImageLayout == null || bottomLayout == null) return;
					rawMapAnmiClose.start();
					
					// Any exception from drawing the overlays is caught, so isAnmiEnd is still set
					// afterwards.
					try {
						if (markHelper != null){
							markHelper.initOverlay();
						}
					} catch (Exception e) {
					}
					

					isAnmiEnd = true;

				}
			});
			
			//上半部分动画
			final ObjectAnimator rawMapAnmiOpen = ObjectAnimator.ofFloat(mapImageLayout, "alpha", 0, 1f).setDuration(1000);
			rawMapAnmiOpen.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animator) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					rotate.startAnimation(animation);
										
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {
					
				}
			});
			
			//下半部分动画
			mapAnimDown = ObjectAnimator.ofFloat(bottomLayout, "translationY", -DeviceUtil.dip2px(mContext, 301), 0).setDuration(500);
			mapAnimDown.setInterpolator(new DecelerateInterpolator());
			
			// The mirror of mapAnimDown: the spacer drops to 0, which lifts the layout by 301 dp,
			// and the +301 dp start translation holds it in place while it accelerates up to its
			// new spot.
			mapAnimUp = ObjectAnimator.ofFloat  (bottomLayout, "translationY", DeviceUtil.dip2px(mContext, 301), 0).setDuration(500);
			mapAnimUp.setInterpolator(new AccelerateInterpolator());
			
			mapAnimDown.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mapOpenblockTV.getLayoutParams();  
			        linearParams.height =  DeviceUtil.dip2px(mContext, 301);
			        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			        mapOpenblockTV.setLayoutParams(linearParams);
				}
				
				@Override
				public void onAnimationRepeat(Animator animator) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					// Only the first completed slide-down schedules the fade-in, 300 ms later;
					// isShowAnim is cleared so later openings skip it.
					if (isShowAnim) {
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(mapImageLayout == null || bottomLayout == null) return;
								mapImageLayout.setVisibility(View.VISIBLE);	
								rawMapAnmiOpen.start();
							}
						}, 300);
						isShowAnim = false;
					}
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {
					
				}
			});
			
			mapAnimUp.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {
					LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mapOpenblockTV.getLayoutParams();  
			        linearParams.height =  0;
			        linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			        mapOpenblockTV.setLayoutParams(linearParams);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {
					
				}
			});
			
			try {
				// The mapLayout tag marks whether the automatic opening has run: a null or true
				// tag lets it run once, and the tag is then set to false.
				if(mapLayout.getTag() == null || (Boolean)mapLayout.getTag() == true) {
					// If the map should start open, mapAnimDown is posted for 1 s later and
					// isShowMap becomes false, the same state as after a tap opens it. Otherwise
					// isShowMap becomes true, so the first tap opens the map.
					if (isShowMap) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if(mapImageLayout == null || bottomLayout == null){
									return;
								}
								mapAnimDown.start();

							}
						}, 1000);
						isShowMap = false;
					} else {
						isShowMap = true;
					}
					mapLayout.setTag(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Quoting builds cards only when the dealer count is set, nonzero, smaller than the number
		// of stored quotations, and the quoting time has not run out. For example, a count of "2"
		// with 3 quotations and 60 s left builds them. Quoted and ReSelect build the cards for any
		// selection id.
		switch (orderBean.getOrderView()) {
			case Quoting://报价中
				if (orderBean.getQuotationDealerNum() != null && !orderBean.getQuotationDealerNum().equals("null")
						&& !"0".equals(orderBean.getQuotationDealerNum().trim())
						&& Tool.parseInt(orderBean.getQuotationDealerNum()) < quotationInfoBeans.size()
						&& (timeOut - serverTime)/1000 > 0) {
					setBaoJiaList();
				} 
			break;
			case Quoted: // 已报价的  
			case ReSelect: 
				if (orderBean.getSelectQuotationId().equals("0") || orderBean.getSelectQuotationId().equals("-1")) {
					setBaoJiaList();
				}else {
					setBaoJiaList();
				}
			break;
			default:
			break;
		}
		// Created and registered only once per fragment; it reacts only to the order shown here
		// and triggers a network reload of that order.
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("com.mivanix.maiche.action.quotationStatueChange")) {
						String tempOrderId = intent.getStringExtra("orderId");
						if (tempOrderId != null && tempOrderId.equals(carOrderId)) {
							loadRemoveData(carOrderId);
						}
						
					}
				}
			};
			registerBoradcastReceiver();
		}
		
	}
	/**
	 * Registers on mContext, the same context that onDestroy unregisters from.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.mivanix.maiche.action.quotationStatueChange");
		mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);	
	}
	
	/**
	 * The new thread only sends message 1; the card build itself runs on the thread whose looper
	 * the handler field was bound to, so callers on any thread get the views built there.
	 */
	private void setBaoJiaList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Clears the card container and rebuilds one card per status "1" quotation. It marks new
	 * quotations, loads dealer icons asynchronously, and tags the lowest bare price when it is
	 * unique.
	 */
	private void setBaoJiaList111() {
		pay4SDetails.removeAllViews();
		//设置新报价数量
		int newPrice = Tool.parseInt(orderBean.getNewQuotationMessageNum());
		List<QuotationInfoBean> quotationInfoBeans = new ArrayList<>();
		for (QuotationInfoBean bean : this.quotationInfoBeans) {
			// A null entry stops the build here, leaving the container empty after the clear
			// above.
			if (bean == null) {
				return;
			}
			if ("1".equals(bean.getIsQuotation())) {
				quotationInfoBeans.add(bean);
			}
		}

		TextView minPrice_textView = null;
		boolean haveSamePrice = false;
		float minPrice = Float.MAX_VALUE;
		int quotationCount = 0;
		for (int position = 0; position < quotationInfoBeans.size(); position++) {
			final QuotationInfoBean bean = quotationInfoBeans.get(position);
			if (bean == null) return;
			if ("1".equals(bean.getIsQuotation())) {
				View convertView = mInflater.inflate(R.layout.view_4s_item_paid_3_0, null);
				// The quotation id is the card's tag so priceListLocation can find it with
				// findViewWithTag.
				convertView.setTag(bean.getID());
				LinearLayout layoutQuotationInfo = (LinearLayout)convertView.findViewById(R.id.layout_quotation_card_quotation_info);
				layoutQuotationInfo.setTag(R.id.QuotationInfoBeanInListId, bean);
				//新价格标识
				ImageView ivIsNewPrice = (ImageView)layoutQuotationInfo.findViewById(R.id.iv_quotation_card_is_new_price);
				// The last newPrice cards get the new badge: with 5 cards and newPrice 2,
				// positions 3 and 4 qualify, because 2+3 and 2+4 are at least 5.
				if (newPrice + position >= quotationInfoBeans.size()) {
					ivIsNewPrice.setVisibility(View.VISIBLE);
				} else {
					ivIsNewPrice.setVisibility(View.GONE);
				}
				//车商简称
				TextView tvDealerName = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_dealer_name);
				tvDealerName.setText(bean.getDealerShortName());
				//车商标识
				String dealerSignage = bean.getDealerSignage();
				String[] dss = null;
				if (!TextUtils.isEmpty(dealerSignage)) {
					dss = dealerSignage.split(",");
				}
				final LinearLayout layoutDealerIcons = (LinearLayout)layoutQuotationInfo.findViewById(R.id.layout_quotation_card_dealer_icons);
				layoutDealerIcons.removeAllViews();
				if (dss != null) {
					// Icon boxes are wh wide plus mid padding on each side, all in pixels from the
					// dimension resources.
					final int wh = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_36dp);
					final int mid = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_2dp);
					final int left = getMaiCheActivity().getResources().getDimensionPixelSize(R.dimen.margin_6dp);
					for (int i = 0; i < dss.length; i++) {
						final ImageView iv = new ImageView(getMaiCheActivity());
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(wh + mid*2, wh);
						iv.setLayoutParams(layoutParams);
						iv.setPadding(mid, 0, mid, 0);
						layoutDealerIcons.addView(iv);
						//展示车商标识
						ImageUtil.loadBitMap(MaiCheApplication.mApp, dss[i], new ImageUtil.ImageLoadCallBack() {
							@Override
							public void onSucess(Bitmap bitmap) {
								if(bitmap != null) {
									int layoutWidth = layoutDealerIcons.getChildCount() * (mid * 2 + wh) + left;
									Message msg = new Message();
									msg.what = 2;
									msg.obj = new Object[]{iv, bitmap, layoutWidth, layoutDealerIcons};
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onFail(Throwable e) {
							}
						});
					}
				}

				//车商评分
				RatingBar rbDealerRating = (RatingBar)layoutQuotationInfo.findViewById(R.id.rb_quotation_card_dealer_rating);
				String starLevel = bean.getStarLevel();
				// Null, empty or "-1" shows zero stars. Whole values 1 to 5 show as given; any
				// other value drops by half a star, for example 4.5 shows 4.0 and 3.8 shows 3.3.
				if (starLevel == null || starLevel.equals("") || starLevel.equals("-1")) {
					rbDealerRating.setRating(0);
				} else {
					float fStar = Float.parseFloat(starLevel);
					rbDealerRating.setVisibility(View.VISIBLE);
					if (fStar == 1 || fStar == 2 || fStar == 3 || fStar == 4 || fStar == 5) {
						rbDealerRating.setRating(fStar);
					} else {
						rbDealerRating.setRating(fStar-0.5f);
					}
				}
				ViewUtil.resizeRatingBar(rbDealerRating);

				//车商星级
				TextView tvDealerPoint = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_dealer_point);
				tvDealerPoint.setText(starLevel + "分");

				//库存信息
				TextView tvStock = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_stock);
				tvStock.setText(bean.getHasStock45());
				// Stock status "3" is shown in orange and any other in black; isAdded guards
				// getResources, which needs an attached fragment.
				if ("3".equals(bean.getHasStockStatus())) {
					if (isAdded())
						tvStock.setTextColor(getResources().getColor(R.color.orange_v20));
				} else {
					if (isAdded())
						tvStock.setTextColor(getResources().getColor(R.color.black));
				}

				//裸车价
				TextView tvBarePrice = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_bare_price);
				TextView tvBarePriceLabel = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_bare_price_label);
				//价格是否最低
				try {
					float p = Float.parseFloat(bean.getBarePrice());
					if (p < minPrice) {
						minPrice = p;
						minPrice_textView = tvBarePriceLabel;
						haveSamePrice = false;
					} else if (p == minPrice){
						haveSamePrice = true;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String strBarePrice = Tool.getRMBSymbol() + StringUtil.formatStringToMoney(bean.getBarePrice());
				SpannableString spannableBarePrice = new SpannableString(strBarePrice);
				// The spans start at index 1, so the first character keeps the default size and
				// weight.
				spannableBarePrice.setSpan(new AbsoluteSizeSpan(18, true), 1, strBarePrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableBarePrice.setSpan(new StyleSpan(Typeface.BOLD), 1, strBarePrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvBarePrice.setText(spannableBarePrice);

				//有效期至
				TextView tvTimeOutTime = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_time_out_time);
				// Reformats the expiry from yyyy/MM/dd HH:mm:ss to M-dd and puts the label on a
				// second line.
				String strTimeOutTime = DateTimeUtil.formatTimeStr(bean.getTimeOutTime(), "yyyy/MM/dd HH:mm:ss","M-dd")+"\n"+"有效期至";
				tvTimeOutTime.setText(strTimeOutTime);

				//车辆税费
				TextView tvTaxAndFee = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_tax_and_fee);
				// Both taxes are normalised from money strings to ints, summed and reformatted as
				// money; insurance below is built the same way.
				int purchaseTax = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getPurchaseTax()));
				int travelTax = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getTravelTax()));
				String strTaxAndFee = StringUtil.formatStringToMoney(String.valueOf(purchaseTax + travelTax));
				tvTaxAndFee.setText(strTaxAndFee);

				//保险
				TextView tvInsurance = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_insurance);
				int forceIns = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getForceIns()));
				int insAmount = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getInsAmount()));
				String strInsurance = StringUtil.formatStringToMoney(String.valueOf(forceIns + insAmount));
				tvInsurance.setText(strInsurance);

				//其它费用
				TextView tvOther = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_other);
				int iOther = StringUtil.str2Int(StringUtil.formatMoneyStringToCommon(bean.getLicenseFee()));
				String strOther = StringUtil.formatStringToMoney(String.valueOf(iOther));
				tvOther.setText(strOther);

				//合计
				TextView tvTotal = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_item_total);
				tvTotal.setText(StringUtil.formatStringToMoney(bean.getTotalAmount()));

				//车商备注
				LinearLayout layoutAdditionalRemarks = (LinearLayout)layoutQuotationInfo.findViewById(R.id.layout_quotation_card_additional_remarks);
				if (StringUtil.strIsNull(bean.getAdditional())) {
					layoutAdditionalRemarks.setVisibility(View.GONE);
				} else {
					layoutAdditionalRemarks.setVisibility(View.VISIBLE);
					TextView tvAdditionalRemarks = (TextView)layoutQuotationInfo.findViewById(R.id.tv_quotation_card_additional_remarks);
					tvAdditionalRemarks.setText(bean.getAdditional());
				}

				// The card tap and the voucher button both open the detail screen for the bean
				// stored in the card's tag.
				layoutQuotationInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!Tool.isFastDoubleClick()) {
							QuotationInfoBean infoBean = (QuotationInfoBean)layoutQuotationInfo.getTag(R.id.QuotationInfoBeanInListId);
							if (infoBean != null) lookQuotationInfo(infoBean);
						}
					}
				});
                Button btnGetVoucher = (Button)layoutQuotationInfo.findViewById(R.id.btn_quotation_card_get_voucher);
				btnGetVoucher.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Tool.isFastDoubleClick()) {
							QuotationInfoBean infoBean = (QuotationInfoBean)layoutQuotationInfo.getTag(R.id.QuotationInfoBeanInListId);
							if (infoBean != null) lookQuotationInfo(infoBean);
						}
					}
				});
				pay4SDetails.addView(convertView);
				quotationCount++;
			}
		}
		// The lowest-price icon appears only for a unique minimum among at least two cards.
		if (!haveSamePrice && minPrice_textView != null && quotationCount > 1)
			minPrice_textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_dealerprice_lower,0);
	}
	
	private void lookQuotationInfo(QuotationInfoBean infoBean) {
		// Opens the detail screen with request code 99; its result comes back through
		// onActivityResult, which checks the result code 99.
		Intent intent = new Intent(mContext, PaidDetailActivity.class);
		intent.putExtra("orderId", orderBean.getOrderID());
		intent.putExtra("distance", distance);
		intent.putExtra("quotationInfoBeanId", infoBean);
		startActivityForResult(intent, 99);
	}
	
	/**
	 * Converts a yuan amount into a figure in units of 10000 with two decimals. For example,
	 * "123456" becomes the symbol plus "12.35万", and "5000" gives ".50万" because the pattern
	 * forces no leading zero. Empty or "0" gives the symbol plus "0万"; on a parse error the input
	 * is returned unchanged.
	 */
	public String intFormatForMoney(String money) {
		try {
			if (TextUtils.isEmpty(money) || "0".equals(money.trim())){
				money = Tool.getRMBSymbol() + 0 + "万";
			} else{
				BigDecimal bd = new BigDecimal(money);
				bd=bd.divide(new BigDecimal(10000));
				DecimalFormat df = new DecimalFormat(",###,###.00");
				money = Tool.getRMBSymbol() + df.format(bd) + "万";
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("intFormatForMoney", e.toString() + " -> " + money);
		}
		return money;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked, not the request code. A "paid4s" value of "close" finishes
		// the host; any other value reloads the fragment from local data, which requires the host
		// to be an OrderActivityImpl.
		if (resultCode == 99) {
			String str = data.getExtras().getString("paid4s");
			if (!TextUtils.isEmpty(str) && "close".equals(str)) {
				getMaiCheActivity().finish();
			} else {
				OrderActivityImpl activityImpl = (OrderActivityImpl) getMaiCheActivity();
				activityImpl.onSetFragmentUseLocalData(carOrderId);
			}
		}
		
		// An OK result for request 901 reloads the order from the network.
		if (resultCode == Activity.RESULT_OK && requestCode == 901) {
			OrderActivityImpl activityImpl = (OrderActivityImpl) getMaiCheActivity();
			activityImpl.onSetFragment(orderBean.getOrderID());
		}
	}
	/**
	 * Scrolls to the card whose tag is the given quotation id: the container's top plus the card's
	 * top plus the 301 dp map height. It then flashes the card's bold overlay, alpha 0 to 1 to 0
	 * over 1 s, and hides it again. If no card has that id, the lookup throws and the catch ends
	 * the method without scrolling.
	 */
	public void priceListLocation(String quotationInfoID){
		try {
			final View bold = pay4SDetails.findViewWithTag(quotationInfoID).findViewById(R.id.boldView);

			int toPoint = pay4SDetails.getTop() + pay4SDetails.findViewWithTag(quotationInfoID).getTop() + DeviceUtil.dip2px(mContext, 301);
			mainScrollView.scrollTo(0, toPoint);

			bold.setVisibility(View.VISIBLE);

			ObjectAnimator tempAnmi =ObjectAnimator.ofFloat  (bold, "alpha", 0, 1f, 0).setDuration(1000);
			if (bold != null) {
				tempAnmi.start();
				tempAnmi.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						bold.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animator) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * Bound at field initialisation to the constructing thread's looper. Message 1 rebuilds the
	 * cards; message 2 sets a loaded icon and pads the dealer layout on the right by the icons'
	 * width.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				setBaoJiaList111();
			} else if (msg.what == 2) {
				Object[] objs = (Object[]) msg.obj;
				ImageView iv = (ImageView) objs[0];
				Bitmap bitmap = (Bitmap) objs[1];
				int layoutWidth = (int) objs[2];
				LinearLayout dealerName_layout = (LinearLayout) objs[3];
				iv.setImageBitmap(bitmap);
				dealerName_layout.setPadding(0,0, layoutWidth, 0);
			}
		}
	};
	
	/**
	 * Reload after a server refetch: it refreshes the description, rebuilds the cards by status
	 * and adds map markers only for dealers that are newly priced. It relies on havePriceList and
	 * markHelper, which only a completed initParam creates.
	 */
	private void updateParam() {
		if (TextUtils.isEmpty(carOrderId)) return;
		double lastLatitude = LocationTool.getInstantce(MaiCheApplication.mApp).lastLatitude;
		double lastLongitude = LocationTool.getInstantce(MaiCheApplication.mApp).lastLongitude;
		latlng = new LatLng(lastLatitude, lastLongitude);
		LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
		int notHavePriceCount = 0;
		mOrderImpl = OrderImpl.getInstance(getContext());		
		orderBean = mOrderImpl.getOrderById(carOrderId);
		if (orderBean == null) return;
		//订单详情
		Tool.loadDescriptionHtmlData(MaiCheApplication.mApp, orderBean, description_webView);
		quotationInfoBeans = mOrderImpl.getQuotationListByOrder(carOrderId);
		long serverTime = MaiCheApplication.mApp.getServerTime();
		
		// Only tempHavePriceList reaches the map helper; the unpriced positions collected here are
		// not passed on.
		Map<String,PriceListForMapBean> tempHavePriceList = new HashMap<>();
		Map<String,GeoPoint> tempNotHavePriceList = new HashMap<>();
		
		
		for (int position = 0; position<quotationInfoBeans.size(); position++) {
			QuotationInfoBean quotationInfoBean = quotationInfoBeans.get(position);
			if ("1".equals(quotationInfoBean.getIsQuotation())) {
				PriceListForMapBean bean = new PriceListForMapBean();
				LatLng p = null;
				if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
					try {
						p = new LatLng(Tool.parseDouble(quotationInfoBean.getLatitude()), Tool.parseDouble(quotationInfoBean.getLongitude()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					bean.setPriceOrderID(quotationInfoBean.getID());
					bean.setPoint(p);
					bean.setPrice(Tool.intFormat(quotationInfoBean.getBarePrice()));
					tempHavePriceList.put(quotationInfoBean.getDealerId(), bean);
				}
				
				// Unlike initParam, lowestPrice is updated here even for priced quotations that
				// have no position.
				double tempPrice = Tool.parseDouble(quotationInfoBean.getBarePrice());
				if (lowestPrice > 0) {
					if (lowestPrice > tempPrice) lowestPrice = tempPrice;   
				} else {
					lowestPrice = tempPrice;
				}
			}else if ("2".equals(quotationInfoBean.getIsQuotation())) {
				if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
					tempNotHavePriceList.put(quotationInfoBean.getDealerId(), new GeoPoint((int)(Tool.parseDouble(quotationInfoBean.getLatitude()) * 1e6), (int)(Tool.parseDouble(quotationInfoBean.getLongitude()) *1e6)));
				}
			}else if ("3".equals(quotationInfoBean.getIsQuotation())){
				notHavePriceCount++;
				if (Tool.parseDouble(quotationInfoBean.getLatitude()) != 0) {
					tempNotHavePriceList.put(quotationInfoBean.getDealerId(), new GeoPoint((int)(Tool.parseDouble(quotationInfoBean.getLatitude()) * 1e6), (int)(Tool.parseDouble(quotationInfoBean.getLongitude()) *1e6)));
				}
			}
		}
				
		long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(orderBean.getCloseQuotationTime());
		
		OrderViewEnum statue = orderBean.getOrderView();
		switch (statue) {
		case Quoting://报价中
			if (orderBean.getQuotationDealerNum() != null && !orderBean.getQuotationDealerNum().equals("null")
					&& !"0".equals(orderBean.getQuotationDealerNum().trim())
					&& Tool.parseInt(orderBean.getQuotationDealerNum()) < quotationInfoBeans.size()
					&& (timeOut - serverTime)/1000 > 0) {
				setBaoJiaList();
			} 
			break;
		case Quoted:
		case ReSelect: // 未选择底价
			setBaoJiaList();
			break;
		default:
			break;
		}	
		
		// Drops the dealers already shown. With havePriceList {A, B} and fresh entries {A, B, C},
		// only C is sent to updateOveylay.
		for(Map.Entry<String, PriceListForMapBean> entry : havePriceList.entrySet()){
			String mapKey = entry.getKey();
			tempHavePriceList.remove(mapKey);
		}
		if (tempHavePriceList != null && !tempHavePriceList.isEmpty()) {
			markHelper.updateOveylay(tempHavePriceList);	
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates while the fragment is not visible.
		LocationTool.getInstantce(MaiCheApplication.mApp).stop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the map helper and nulls it so later callbacks skip it. Then it removes the
		// location listener and unregisters the receiver; the catch absorbs the exception that is
		// thrown when unregistering fails.
		if(markHelper != null)
			markHelper.onDestroy();
		markHelper = null;
		LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).stop();
		try {
			if (mBroadcastReceiver != null) {
				mContext.unregisterReceiver(mBroadcastReceiver);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		// Forwards resume to the map helper, when one exists, and records the page start for
		// statistics.
		if(markHelper != null) {
			markHelper.onResume();
		}
		StatisticalCollection.onFragmentStart(CarOrderPaidMainFragment.class.getName());
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		// Forwards pause to the map helper and records the page end, pairing with onResume.
		if(markHelper != null) {
			markHelper.onPause();
		}
		StatisticalCollection.onFragmentEnd(CarOrderPaidMainFragment.class.getName());
	}

	@Override
	public void onPriceOrderSeleced(String priceOrderId) {
		priceListLocation(priceOrderId);
	}
	
	private class MyLocationListener implements BDLocationListener {// 百度地图定位监听
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a fix that LocationTool accepts is used. The listener then removes itself and
			// stops the tool, so each request yields one fix, stores it in latlng and rebuilds the
			// cards if the fragment is still attached.
			if (LocationTool.isLocationEnable(location)){
				LocationTool.saveLnglat(location);// 保存百度定位结果
				LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
				LocationTool.getInstantce(MaiCheApplication.mApp).stop();
				Logger.i("MyLocationListener", "city  --> " + location.getCity());
				double lastLatitude = location.getLatitude();
				double lastLontitude = location.getLongitude();
				latlng = new LatLng(lastLatitude, lastLontitude);
				Logger.i("setBaoJiaList()", "setBaoJiaList()");

				if (isAdded()) {
					setBaoJiaList();
				}
			}
		}
	}

	private void loadRemoveData(String orderId) {
		// GET request for the full order; the callback is typed for a JSONObject response.
		RESTHttp<JSONArray> http = new RESTHttp<>(mContext, loadRemoveDataCallBack, JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<>();
		values.put("orderId", orderId);
		values.put("extTypeId", "63");
		values.put("clientVersion", Tool.getVersionCode());
		http.doSend(URLs.GETORDERINFO_URL, values, RESTHttp.HttpMethod.GET, true);
	}
	
	private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject array) {

			if (array != null) {
				String userId = PreferenceTool.get("UserId");
				OrderDetailBean orderDetail = Tool.resolveOrderDetail(array);

				if (orderDetail != null) {
					OrderImpl impl = OrderImpl.getInstance(mContext);
					impl.saveOrder(orderDetail.getOrder(), userId);
					impl.syncQuotationforOrder(orderDetail.getQuotationList(), userId);
					impl.syncSellCarRecordforOrder(orderDetail.getSellCarRecordList(), userId);
					impl.saveOrderExtInfoList(orderDetail.getExtInfoList());

					updateParam();
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoveDataCallBack.onFailure", msg);
			// getResources needs the fragment attached when the failure arrives.
			PopupUtil.showToast(mContext, getResources().getString(R.string.network_error));
		}
		
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("loadRemoveDataCallBack.onResultError", errorMsg);
		}
	};
	
	
	@Override
	public ProgressBar getTitleProgressBar() {
		// Returns null before the view is created or when the layout has no progress bar.
		if (view == null) {
			return null;
		}
		View pb = view.findViewById(R.id.pbTitle);
		return pb == null ? null : (ProgressBar) pb;
	}
	/**
	 * 获取活动
	 */
	private void loadRemoteGetActivity() {
		// The cache key pairs the URL with the order id; once the flag is true, no further request
		// is sent for this order.
		String[] keys = new String[]{URLs.GetActivityByOrderId_URL, carOrderId};
		Boolean hasPopped = CacheUtil.getCache(getMaiCheActivity(), keys, Boolean.class);
		if(hasPopped != null && hasPopped) return;//防止进出多次
		RESTHttp<JSONArray> http = new RESTHttp<>(getMaiCheActivity(), loadRemoteGetActivityCallBack);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("OrderId", carOrderId);
		params.put("ClientVer", Tool.getVersionCode());
		http.doSend(URLs.GetActivityByOrderId_URL, params, RESTHttp.HttpMethod.GET, true);
	}
	
	private RESTCallBack<JSONArray> loadRemoteGetActivityCallBack = new RESTCallBack<JSONArray>() {
		@Override
		public void onSuccess(JSONArray responseInfo) {
			if (responseInfo != null && responseInfo.length() > 0) {
				String[] keys = new String[]{URLs.GetActivityByOrderId_URL, carOrderId};
				// The flag is checked again and set before the dialog is shown, so a later
				// response for the same order shows nothing. Only the first element's HuoDongUrl
				// is used, with "" when it is missing.
				Boolean hasPopped = CacheUtil.getCache(getMaiCheActivity(), keys, Boolean.class);
				if (hasPopped == null || !hasPopped) {
					CacheUtil.newCache(getMaiCheActivity(), keys, true);
					String HuoDongUrl = "";
					try {
						HuoDongUrl = responseInfo.getJSONObject(0).optString("HuoDongUrl", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showGetActivityDialog(HuoDongUrl);
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteGetActivityCallBack.onFailure", msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("loadRemoteGetActivityCallBack.onResultError", errorMsg);
		}
	};

	private void showGetActivityDialog(final String url) {
		// The dialog can be cancelled with back. Tapping the image opens the URL in
		// WebViewActivity and dismisses the dialog; the close icon only dismisses it.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ad, null);
		final Dialog dialog = new Dialog(getContext(), R.style.no_frame_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(view);

		ImageView main_imageView = (ImageView) view.findViewById(R.id.main_imageView);
		main_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("titleText", "活动详情");
				intent.putExtra("url", url);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		ImageView close_imageView = (ImageView) view.findViewById(R.id.close_imageView);
		close_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void setPageInfo() {
		// mPageBean is not set in this class; this call stores the current order id on it.
		mPageBean.setOrderId(carOrderId);
	}
}
