/*
 * Shows one flash-sale car and lets the user order it or ask to be reminded. onCreate reads the
 * car-source id and origin flags from the intent, builds the views, then fetches the car. resolve
 * fills the car fields and a RapidSaleCarInfo from the response, then calls updateData. updateData
 * renders the status-specific layout, starts the countdown, saves a local draft order and caches
 * the info, and resolve then issues a second request whose recommendations and promotions
 * resolveCarInfo renders. A Timer ticks every 500 ms and posts the remaining time to a Handler
 * that formats it on the main thread; when the time reaches zero the timer is torn down and the
 * car is fetched again. Submitting saves the draft, opens PaidOrderActivity, and forwards its
 * outcome to the caller through setResult.
 */
package com.mivanix.maiche.flashbuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.noscrollgridview.NoScrollGridView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.SubscribeFinishEvent;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.adapter.RecommendAdapter2;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.FlashBuyRecommendBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderStatue;
import com.mivanix.maiche.bean.RapidSaleCarInfo;
import com.mivanix.maiche.bean.RecommendBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.UITools;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

/**
 * 闪购车辆详情
 * 
 */
public class FB_CarDetailActivity extends BaseFragmentActivity implements View.OnClickListener, SubscribeFinishEvent {

	/** 马上订购结果 */
	public static final int ClosePriceList_RESULT = 300;

	/**
	 * The message "what" code for countdown ticks, checked by the handler below.
	 */
	private static final int MessageType_Countdown = 100;

	/**
	 * Countdown status types, matching the "1" to "5" CarStatus strings that updateData compares
	 * before starting a countdown; the handler receives them in arg1 to decide which countdown
	 * view to update.
	 */
	private static final int CarStatus_Type1 = 1;
	private static final int CarStatus_Type2 = 2;
	private static final int CarStatus_Type3 = 3;
	private static final int CarStatus_Type4 = 4;
	private static final int CarStatus_Type5 = 5;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:mm:ss");

	private ViewPager carpic_viewPager;
	private LinearLayout layout_dot;// 轮播切换小圆点
	private PicAdapter adapter;

	private TextView serialName_textView;
	private TextView flashPrice_textView;
	private TextView msrp_textView;
	private TextView stockNum_textView;
	private TextView city_textView;
	private TextView condition_textView;
	private TextView additional_textView;
	private LinearLayout sale_layout;
	private LinearLayout carparam_show_layout;
	private LinearLayout carparam_hide_layout;
	private LinearLayout carparam_open_layout;
	private LinearLayout introduction_show_layout;
	private LinearLayout introduction_hide_layout;
	private LinearLayout introduction_open_layout;
	private LinearLayout flashbuy_recommend_layout;
	private LinearLayout flashbuy_recommend_content_layout;
	private LinearLayout recommend_layout;
	private TextView carparam_open_textView;
	private TextView introduction_open_textView;
	private LinearLayout start_layout;
	private LinearLayout left1_layout;
	private LinearLayout left2_layout;
	private LinearLayout left3_layout;
	private ImageView carparam_open_imageView;
	private ImageView introduction_open_imageView;

	private TextView salesconsul_phone_textView;
	private LinearLayout salesconsul_phone_layout;
	private RelativeLayout phone_layout;
	private View condition_layout;
	private LinearLayout cond_addi_layout;
	private LinearLayout saleInfo_layout;
	private View condition_line;

	/**
	 * Filled by resolve from "CarParams" and rendered by setCarParams; it is cleared only when the
	 * response carries that array, so a reload without it keeps the old parameters.
	 */
	private List<FB_CarParamsBean> carParamsList = new ArrayList<FB_CarParamsBean>();

	/**
	 * These three lists stay null until resolveCarInfo first sees the matching array; after that
	 * the same list is cleared and refilled on each response.
	 */
	private List<FlashBuyRecommendBean> fbRecommendList;
	private List<RecommendBean> recommendList;
	private List<Map<String, String>> saleList;

	// 闪购车辆信息
	private String carSourceId;
	/**
	 * Taken first from the intent, with "0" as the default when neither extra is present, then
	 * overwritten by resolve with the server's CarId.
	 */
	private String carId;
	private String carName;
	private String yearType;
	private String serialId;
	private String serialName;
	private String serialShowName;
	private String serialPhoto;
	private boolean hasPhoto;
	/**
	 * Starts from the CITY_ID preference and is replaced by the server's CityId in resolve; it is
	 * sent with the second request and is part of the cache key.
	 */
	private String cityId;
	private String cityName;
	private String dealerId;
	private String rapidSalePrice;
	private String carReferPrice;
	/**
	 * Holds the server's status string; updateData chooses the layout and countdown type by
	 * comparing it with "1" to "5".
	 */
	private String carStatus;
	/**
	 * The countdown target, parsed in updateData with a yyyy/MM/dd HH:mm:ss pattern; a parse
	 * failure only prints the stack trace, and no countdown starts.
	 */
	private String carStatusTime;
	private String stockNum;
	private String condition;
	private String additional;
	private String paySubscriptionAmount;
	/**
	 * Replaced only when the response contains PicUrls; saveLocalOrder uses element 0 as the order
	 * photo.
	 */
	private String[] picUrls;// 车辆图片地址

	private TextView price_textView;
	RESTHttp<DealerBean[]> dealeRestHttp;

	// 预定
	private Button submit_button;

	// 倒计时
	private long end;
	private TextView countdown_textView;// 倒计时
	private TextView countdown2_textView;// 倒计时2
	/**
	 * The timer and its task are both null while no countdown runs; they are created, cancelled
	 * and cleared while holding the activity's monitor.
	 */
	private Timer countdownTimer;
	private TimerTask countdownTimerTask;

	private Button btn_cancel2;
	private Button btn_cancel;
	private ProgressBar pbTitle;

	private OrderImpl orderImpl;
	/**
	 * Comes from the intent when an existing order is resumed; otherwise saveLocalOrder assigns a
	 * new GUID, and later saves, the payment intent and the cache key all reuse it.
	 */
	private String orderId;

	private boolean fromPriceList;// 是否来自购车列表

	private boolean fromChooseCar;// 是否来自选车

	private BitmapUtils bitmapUtils;

	/** 来自推荐的车辆 */
	private String recommendTag;

	/**
	 * Non-null only after resolve has parsed a response, so submit clicks are ignored before the
	 * first load succeeds.
	 */
	private RapidSaleCarInfo info;// 车辆信息
	/**
	 * Set once in onDestroy so that a later setCountdownTime call cannot start a new timer.
	 */
	private boolean isStopCountdown = false;// 是否停止倒计时

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there; the Timer thread posts here because it cannot touch views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageType_Countdown:
				// obj is the remaining time in milliseconds, clamped to zero or more by the
				// sender.
				long dif = (Long) msg.obj;
				// For example, dif = 90,061,000 ms is 90,061 s, giving 1 day, 25 % 24 = 1 hour,
				// 1,501 % 60 = 1 minute and 90,061 % 60 = 1 second.
				int days = (int) (dif / 1000 / 60 / 60 / 24);
				int hours = (int) (dif / 1000 / 60 / 60 % 24);
				int minutes = (int) (dif / 1000 / 60 % 60);
				int sec = (int) (dif / 1000 % 60);

				String dayText = "";
				// The day part is left out when it is zero, so anything under a day shows only
				// hours, minutes and seconds.
				if (days > 0)
					dayText = "<b><big>" + days + "</big></b> 天 ";

				String text = dayText + "<b><big>" + hours + "</big></b> 时 <b><big>" + minutes + "</big></b> 分 <b><big>" + sec
						+ "</big></b> 秒";

				// The b and big tags become bold, enlarged spans, so the numbers stand out from
				// the unit characters.
				Spanned span = Html.fromHtml(text);
				// arg1 chooses the target view; status type 1 updates no text, although its ticks
				// still drive the reload at zero.
				switch (msg.arg1) {
				case CarStatus_Type2:
					countdown2_textView.setText(span);
					break;
				case CarStatus_Type3:
					countdown_textView.setText(span);
				case CarStatus_Type4:
					countdown2_textView.setText(span);
					break;
				case CarStatus_Type5:
					countdown2_textView.setText(span);
					break;
				case CarStatus_Type1:
					break;
				}

				break;
			}
		};
	};

	/**
	 * Extras are read before initViews, which uses the origin flags to label the back button.
	 * loadRemoteData runs last because its callbacks use pbTitle, which initViews looks up. The
	 * EventBus registration here is paired with the unregister in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashbuy_activity_cardetail);
		EventBus.getDefault().register(this);

		MyCarActivity.HasNewCard = true;

		// Callers pass the id as either "CarSourceId" or "serialid"; the second is read only when
		// the first is null or empty.
		carSourceId = getIntent().getStringExtra("CarSourceId");
		if (TextUtils.isEmpty(carSourceId))
			carSourceId = getIntent().getStringExtra("serialid");

		orderId = getIntent().getStringExtra("orderId");
		fromPriceList = getIntent().getBooleanExtra("fromPriceList", false);
		fromChooseCar = getIntent().getBooleanExtra("fromChooseCar", false);
		recommendTag = getIntent().getStringExtra("recommendTag");
		bitmapUtils = BitmapHelp.getBitmapUtils(this);

		// The initial city comes from preferences and is replaced once the car data arrives.
		cityId = PreferenceTool.get("CITY_ID");
		orderImpl = OrderImpl.getInstance(this);

		carId = getIntent().getStringExtra("carId");
		if (TextUtils.isEmpty(carId))
			carId = getIntent().getStringExtra("carid");
		// Defaults to "0" when neither the "carId" nor the "carid" extra is present.
		if (TextUtils.isEmpty(carId))
			carId = "0";

		// Views must exist before the request starts, because its onStart callback shows the
		// progress bar.
		initViews();
		loadRemoteData();

	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Looks up every view, sizes the image pager, wires click listeners, fills the purchase
		// notice, and hides the sections that updateData, updateFBRecommend, updateRecommend and
		// updateSale reveal once data arrives.
		pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
		pbTitle.setVisibility(View.GONE);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		// The recommendation and choose-car check runs second, so its "返回" label wins when both
		// flags apply.
		if (fromPriceList)
			btn_cancel.setText("现车闪购");
		if ("1".equals(recommendTag) || fromChooseCar)
			btn_cancel.setText("返回");
		btn_cancel2 = (Button) findViewById(R.id.btn_cancel2);

		submit_button = (Button) findViewById(R.id.submit_button);
		price_textView = (TextView) findViewById(R.id.price_textView);
		countdown_textView = (TextView) findViewById(R.id.countdown_textView);
		countdown2_textView = (TextView) findViewById(R.id.countdown2_textView);

		carpic_viewPager = (ViewPager) findViewById(R.id.carpic_viewPager);
		layout_dot = (LinearLayout) findViewById(R.id.layout_dot);

		serialName_textView = (TextView) findViewById(R.id.serialName_textView);
		flashPrice_textView = (TextView) findViewById(R.id.flashPrice_textView);
		msrp_textView = (TextView) findViewById(R.id.msrp_textView);
		stockNum_textView = (TextView) findViewById(R.id.stockNum_textView);
		city_textView = (TextView) findViewById(R.id.city_textView);
		condition_textView = (TextView) findViewById(R.id.condition_textView);
		additional_textView = (TextView) findViewById(R.id.additional_textView);
		sale_layout = (LinearLayout) findViewById(R.id.sale_layout);
		carparam_show_layout = (LinearLayout) findViewById(R.id.carparam_show_layout);
		carparam_hide_layout = (LinearLayout) findViewById(R.id.carparam_hide_layout);
		carparam_open_layout = (LinearLayout) findViewById(R.id.carparam_open_layout);
		introduction_show_layout = (LinearLayout) findViewById(R.id.introduction_show_layout);
		introduction_hide_layout = (LinearLayout) findViewById(R.id.introduction_hide_layout);
		introduction_open_layout = (LinearLayout) findViewById(R.id.introduction_open_layout);
		flashbuy_recommend_layout = (LinearLayout) findViewById(R.id.flashbuy_recommend_layout);
		flashbuy_recommend_content_layout = (LinearLayout) findViewById(R.id.flashbuy_recommend_content_layout);
		recommend_layout = (LinearLayout) findViewById(R.id.recommend_layout);
		recommend_gridView = (NoScrollGridView) findViewById(R.id.recommend_gridView);
		salesconsul_phone_textView = (TextView) findViewById(R.id.salesconsul_phone_textView);
		salesconsul_phone_layout = (LinearLayout) findViewById(R.id.salesconsul_phone_layout);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		carparam_open_textView = (TextView) findViewById(R.id.carparam_open_textView);
		introduction_open_textView = (TextView) findViewById(R.id.introduction_open_textView);
		start_layout = (LinearLayout) findViewById(R.id.start_layout);
		left1_layout = (LinearLayout) findViewById(R.id.left1_layout);
		left2_layout = (LinearLayout) findViewById(R.id.left2_layout);
		left3_layout = (LinearLayout) findViewById(R.id.left3_layout);
		carparam_open_imageView = (ImageView) findViewById(R.id.carparam_open_imageView);
		introduction_open_imageView = (ImageView) findViewById(R.id.introduction_open_imageView);

		cond_addi_layout = (LinearLayout) findViewById(R.id.cond_addi_layout);
		saleInfo_layout = (LinearLayout) findViewById(R.id.saleInfo_layout);
		condition_layout = findViewById(R.id.condition_layout);
		condition_line = findViewById(R.id.condition_line);

		// The pager height is two thirds of the screen width; for example, a 1080 px wide screen
		// gets a 720 px tall 3:2 image area.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		ViewGroup.LayoutParams lp = carpic_viewPager.getLayoutParams();
		lp.height = screenWidth * 2 / 3;
		carpic_viewPager.setLayoutParams(lp);

		carparam_open_layout.setOnClickListener(this);
		introduction_open_layout.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_cancel2.setOnClickListener(this);
		phone_layout.setOnClickListener(this);

		// The phone_layout click handler later reads this text back and dials it.
		salesconsul_phone_textView.setText(Tool.getServicePhone(this));
		// The notice comes from local config, so it is filled before any network data arrives.
		setIntroduction();

		// 初始化为隐藏
		carparam_open_textView.setText(getString(R.string.flashbuy_seeall));
		introduction_open_textView.setText(getString(R.string.flashbuy_seeall));
		// Both folding sections start collapsed; onClick switches them by checking their current
		// visibility.
		carparam_hide_layout.setVisibility(View.GONE);
		introduction_hide_layout.setVisibility(View.GONE);

		flashbuy_recommend_layout.setVisibility(View.GONE);
		recommend_layout.setVisibility(View.GONE);
		start_layout.setVisibility(View.GONE);

		// The condition section becomes visible only for statuses 3 and 5, and the promotions
		// section only when updateSale has items.
		cond_addi_layout.setVisibility(View.GONE);
		saleInfo_layout.setVisibility(View.GONE);

	}

	/**
	 * 保存本地订单
	 */
	private void saveLocalOrder() {
		// Reuses the stored order when orderId matches one. Otherwise it creates an order with a
		// new GUID, stores that id in orderId so later saves update the same draft, and sets
		// CarSourceId only on that new order. It runs from updateData on every load and again
		// before opening the payment screen, so the draft always holds the latest car fields.
		OrderBean order = null;
		if (!TextUtils.isEmpty(orderId)) {
			order = orderImpl.getOrderById(orderId);
		}
		if (order == null) {
			order = new OrderBean();
			orderId = Tool.getNewGuid();
			order.setOrderID(orderId);
			order.setCarSourceId(carSourceId);
		}
		order.setCarTypeID(carId);
		order.setCarTypeName(carName);
		order.setSerialID(serialId);
		// When there are no images, the order's photo is left as it was.
		if (picUrls != null && picUrls.length > 0) {
			order.setSerialPhoto(picUrls[0]);
		}
		// The status is reset to Draft on every save, including when an existing order is reused.
		order.setOrderStatus(OrderStatue.Draft);
		order.setSerialName(serialName);
		order.setSerialShowName(serialName);// 创建时使用顶级车系名称
		order.setUpdateTime(Tool.getServerTimeYYYYMMDDHHMMSS());
		if (!TextUtils.isEmpty(yearType))
			order.setYearType(yearType);
		// The order's user id is set only when logged in, while saveOrderForDraft always receives
		// the stored UserId preference.
		if (PreferenceTool.get("isLogin", false)) {
			order.setUserID(PreferenceTool.get("UserId"));
		}

		order.setOrder_RapidSalePrice(rapidSalePrice);

		order.setOrderType(3);

		orderImpl.saveOrderForDraft(order, PreferenceTool.get("UserId"));
	}

	@Override
	public void onClick(View v) {
		// Back buttons, the phone row, the fold toggles and the submit button for statuses 2 and 3
		// come here; status 1 gives submit_button its own listener in updateData.
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
		case R.id.btn_cancel2:
			// 防止重复点击
			if (Tool.isFastDoubleClick()) {
				return;
			}
			// When opened from choose-car, no result is set, so the caller receives the default
			// cancelled result.
			if (!fromChooseCar)
				setResult(RESULT_OK);
			finish();

			break;
		case R.id.submit_button:
			// 防止重复点击
			if (Tool.isFastDoubleClick()) {
				return;
			}
			// carName is null until resolve runs, so a submit before the first load only shows a
			// toast.
			if (TextUtils.isEmpty(carId) || TextUtils.isEmpty(carName)) {
				PopupUtil.showToast(this, getResources().getString(R.string.selectacarfirst));
				return;
			}

			if (info != null) {
				// umeng 事件统计
				MobclickAgent.onEvent(this, "beginBuyCar");
				// CalneNix
				CalnenixDC.dcTrack("beginBuyCar", CalnenixDC.WTEventType.Click, "FB_CarDetailActivity.btn_submit");

				// The draft must be saved first, because PaidOrderActivity is given only the
				// orderId to find it by.
				saveLocalOrder();

				Intent intent = new Intent(this, PaidOrderActivity.class);
				intent.putExtra("orderId", orderId);
				// Request code 200 is matched in onActivityResult to close this screen after a
				// successful order.
				startActivityForResult(intent, 200);
			}

			break;

		case R.id.phone_layout:
			// 防止重复点击
			if (Tool.isFastDoubleClick()) {
				return;
			}
			// The dialed number is whatever initViews put in this view from Tool.getServicePhone.
			String phone = salesconsul_phone_textView.getText().toString();
			Tool.postCall(this, phone, false);

			break;
		case R.id.carparam_open_layout:
			// GONE means collapsed, so a click expands the section, changes the label to fold and
			// swaps the arrow; a second click reverses all three.
			if (carparam_hide_layout.getVisibility() == View.GONE) {
				carparam_hide_layout.setVisibility(View.VISIBLE);
				carparam_open_textView.setText(getString(R.string.flashbuy_fold));
				carparam_open_imageView.setImageResource(R.drawable.fb_hide_arrow);
			} else {
				carparam_hide_layout.setVisibility(View.GONE);
				carparam_open_textView.setText(getString(R.string.flashbuy_seeall));
				carparam_open_imageView.setImageResource(R.drawable.fb_show_arrow);
			}
			break;
		case R.id.introduction_open_layout:
			if (introduction_hide_layout.getVisibility() == View.GONE) {
				introduction_hide_layout.setVisibility(View.VISIBLE);
				introduction_open_textView.setText(getString(R.string.flashbuy_fold));
				introduction_open_imageView.setImageResource(R.drawable.fb_hide_arrow);
			} else {
				introduction_hide_layout.setVisibility(View.GONE);
				introduction_open_textView.setText(getString(R.string.flashbuy_seeall));
				introduction_open_imageView.setImageResource(R.drawable.fb_show_arrow);
			}
			// The notice height has just changed, so the two recommendation sections below it are
			// asked to redraw.
			recommend_layout.postInvalidate();
			flashbuy_recommend_layout.postInvalidate();
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled cases close this screen with a result that tells its own caller how to
		// react. Example: detail A opens recommended detail B with request 210 and tag "1"; B's
		// order succeeds, so B returns 211 and finishes; A receives 210/211 and also finishes, and
		// the chain unwinds back to the first screen.
		super.onActivityResult(requestCode, resultCode, data);

		// 成功生成订单
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// Request 200 with RESULT_OK is the payment screen reporting a created order. The
			// result is 211 for a screen opened as a recommendation, ClosePriceList_RESULT for one
			// opened from the price list, and RESULT_OK otherwise.
			if ("1".equals(recommendTag))
				// 来自推荐的车辆
				setResult(211);
			else {
				if (fromPriceList) {
					setResult(ClosePriceList_RESULT);
				} else {
					setResult(RESULT_OK);
				}
			}

			finish();

		}

		// 来自推荐的车辆详情
		if (requestCode == 210 && resultCode == 211) {
			// Request 210 is a nested detail screen started from a recommendation row, and 211 is
			// what that screen returns after an order; the same result code is passed on upward.
			if ("1".equals(recommendTag))
				// 来自推荐的车辆
				setResult(211);
			else {
				if (fromPriceList) {
					setResult(ClosePriceList_RESULT);
				} else {
					setResult(RESULT_OK);
				}
			}

			finish();

		}

	}

	/**
	 * 更新闪购推荐列表
	 */
	private void updateFBRecommend() {
		// Rebuilds one row per recommended flash-sale car. Each row opens another instance of this
		// activity with recommendTag "1" and request code 210. A null or empty list hides the
		// section.
		if (fbRecommendList != null && fbRecommendList.size() > 0) {
			flashbuy_recommend_layout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = getLayoutInflater();
			// Old rows are removed first so that a reload does not append duplicates.
			flashbuy_recommend_content_layout.removeAllViews();
			for (int i = 0; i < fbRecommendList.size(); i++) {
				final FlashBuyRecommendBean b = fbRecommendList.get(i);
				View v = inflater.inflate(R.layout.flashbuy_recommend_item2, null);

				ImageView carpic_imageView = (ImageView) v.findViewById(R.id.carpic_imageView);
				TextView carInfoTitle1_textView = (TextView) v.findViewById(R.id.carInfoTitle1_textView);
				TextView flashPrice_textView = (TextView) v.findViewById(R.id.flashPrice_textView);
				TextView msrp_textView = (TextView) v.findViewById(R.id.msrp_textView);
				TextView stock_textView = (TextView) v.findViewById(R.id.stock_textView);
				LinearLayout carDetailsLayout = (LinearLayout) v.findViewById(R.id.carDetailsLayout);
				// The image is requested only for a non-empty URL; otherwise the image the row
				// layout defines is kept.
				if (!TextUtils.isEmpty(b.getPicUrl()))
					bitmapUtils.display(carpic_imageView, b.getPicUrl(), new FadeInBitmapLoadCallBack());
				// For example, year "2015", serial "X" and car "Y" give "2015 X Y"; an empty year
				// drops the prefix together with its space.
				carInfoTitle1_textView.setText((TextUtils.isEmpty(b.getYearType()) ? "" : (b.getYearType() + " ")) + b.getSerialName()
						+ " " + b.getCarName());
				flashPrice_textView.setText(b.getRapidSalePrice() + "万");
				msrp_textView.setText("指导价 " + b.getCarReferPrice() + "万");
				stock_textView.setText(b.getStockNum());

				carDetailsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.putExtra("CarSourceId", b.getCarSourceId());
						i.putExtra("CarId", b.getCarId());
						i.setClass(FB_CarDetailActivity.this, FB_CarDetailActivity.class);
						// 来自推荐的车辆
						i.putExtra("recommendTag", "1");
						startActivityForResult(i, 210);
					}
				});

				flashbuy_recommend_content_layout.addView(v);
			}
		} else {
			flashbuy_recommend_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Bound in initViews; updateRecommend gives it a new adapter on every update.
	 */
	private NoScrollGridView recommend_gridView;

	/**
	 * 更新相关推荐
	 */
	private void updateRecommend() {
		// Builds a new adapter over the shared list each time; a null or empty list hides the
		// section.
		if (recommendList != null && recommendList.size() > 0) {
			RecommendAdapter2 adapter = new RecommendAdapter2(this, recommendList);
			recommend_gridView.setAdapter(adapter);
			recommend_layout.setVisibility(View.VISIBLE);
		} else {
			recommend_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * 更新车辆活动
	 */
	private void updateSale() {
		// Each map holds "Text" and "LinkUrl". Rows are rebuilt from scratch, and only rows with a
		// non-empty link get a click that opens the link in WebViewActivity.
		if (saleList != null && saleList.size() > 0) {
			saleInfo_layout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = getLayoutInflater();
			sale_layout.removeAllViews();
			for (int i = 0; i < saleList.size(); i++) {
				final Map<String, String> map = saleList.get(i);
				final String text = map.get("Text");
				final String linkUrl = map.get("LinkUrl");

				View v = inflater.inflate(R.layout.sale_info_layout, null);
				TextView sale_textView = (TextView) v.findViewById(R.id.sale_textView);
				sale_textView.setText(text);

				if (!TextUtils.isEmpty(linkUrl)) {
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
							intent.putExtra("titleText", "活动详情");
							intent.putExtra("url", linkUrl);
							startActivity(intent);
						}
					});

				}
				sale_layout.addView(v);

			}
		} else {
			saleInfo_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置车辆参数
	 */
	private void setCarParams() {
		// Splits the parameters by index: indices 0 to 4 always show, and the rest go in the
		// foldable section. For example, 8 parameters give 5 visible rows and 3 behind "see all".
		LayoutInflater inflater = getLayoutInflater();
		carparam_show_layout.removeAllViews();
		carparam_hide_layout.removeAllViews();
		for (int i = 0; i < carParamsList.size(); i++) {
			FB_CarParamsBean b = carParamsList.get(i);
			View v = inflater.inflate(R.layout.flashbuy_carparam_item, null);
			TextView paramName_textView = (TextView) v.findViewById(R.id.paramName_textView);
			TextView paramValue_textView = (TextView) v.findViewById(R.id.paramValue_textView);
			paramName_textView.setText(b.getpName());
			paramValue_textView.setText(b.getpValue());
			if (i < 5)
				carparam_show_layout.addView(v);
			else
				carparam_hide_layout.addView(v);
		}
	}

	/**
	 * 设置闪购须知
	 */
	private void setIntroduction() {
		// Reads the "flashbuycarnotice" config value, splits it on "|", and adds one row per
		// segment; the split pattern is escaped because "|" is a regex operator.
		String carnotice = ConfigUtil.getConfig(MaiCheApplication.mApp, "flashbuycarnotice", "", OrderImpl.getInstance(this).getConfigDao());
		if (carnotice != null) {
			int[] icons = { R.drawable.fb_carnotice_1, R.drawable.fb_carnotice_2, R.drawable.fb_carnotice_3, R.drawable.fb_carnotice_4,
					R.drawable.fb_carnotice_5, R.drawable.fb_carnotice_6, R.drawable.fb_carnotice_7, R.drawable.fb_carnotice_8 };
			String[] array = carnotice.split("\\|");
			LayoutInflater inflater = getLayoutInflater();
			introduction_show_layout.removeAllViews();
			introduction_hide_layout.removeAllViews();
			for (int i = 0; i < array.length; i++) {
				View v = inflater.inflate(R.layout.flashbuy_introduction_item, null);
				ImageView icon_imageView = (ImageView) v.findViewById(R.id.icon_imageView);
				// There are only eight icons, so segments from the ninth on get no icon set here.
				if (i < icons.length)
					icon_imageView.setImageResource(icons[i]);

				TextView paramValue_textView = (TextView) v.findViewById(R.id.paramValue_textView);
				paramValue_textView.setText(array[i]);
				// The first three segments are always visible and the rest are foldable; "a|b|c|d"
				// gives three shown rows and one folded row.
				if (i < 3)
					introduction_show_layout.addView(v);
				else
					introduction_hide_layout.addView(v);
			}

		}
	}

	private void updateData() {
		// A new PicAdapter is built on each load, and its constructor rebuilds the dots and
		// highlights the first one.
		carpic_viewPager.setOnPageChangeListener(new PicPageChangeListener());
		adapter = new PicAdapter(picUrls, this, layout_dot, carpic_viewPager);
		carpic_viewPager.setAdapter(adapter);

		price_textView.setText(paySubscriptionAmount);
		serialName_textView.setText((TextUtils.isEmpty(yearType) ? "" : (yearType + "款 ")) + serialName + " " + carName);
		price_textView.setText(paySubscriptionAmount);
		flashPrice_textView.setText(rapidSalePrice + "万");
		msrp_textView.setText("指导价 " + carReferPrice + "万");
		stockNum_textView.setText(stockNum);
		city_textView.setText(cityName);
		// An empty condition hides the condition row and its divider, leaving only the grey
		// "无附加条件" text.
		if (TextUtils.isEmpty(condition)) {
			condition_textView.setText("无附加条件");// 条件为空时
			condition_textView.setTextColor(getResources().getColor(R.color.greyFont));
			condition_line.setVisibility(View.GONE);
			condition_layout.setVisibility(View.GONE);
		} else {
			condition_textView.setText(condition);
			condition_textView.setTextColor(getResources().getColor(R.color.black));
			condition_line.setVisibility(View.VISIBLE);
			condition_layout.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(additional)) {
			additional_textView.setText("");
		} else {
			additional_textView.setText(additional);
			additional_textView.setTextColor(getResources().getColor(R.color.black));
		}
		// This local pattern, using two-digit 24-hour fields, is the one carStatusTime is parsed
		// with in every branch below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// Status 1 shows the start date and time (left2), hides the condition section, and makes
		// the button open FB_RemindFragment in root_layout instead of going through onClick.
		if ("1".equals(carStatus)) {
			left1_layout.setVisibility(View.GONE);
			left2_layout.setVisibility(View.VISIBLE);
			left3_layout.setVisibility(View.GONE);

			cond_addi_layout.setVisibility(View.GONE);

			TextView robDate_textView = (TextView) findViewById(R.id.robDate_textView);
			TextView robTime_textView = (TextView) findViewById(R.id.robTime_textView);

			SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日");
			SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

			try {
				Date date = sdf.parse(carStatusTime);
				robDate_textView.setText(sdf2.format(date));
				robTime_textView.setText(sdf3.format(date));
				setCountdownTime(date, CarStatus_Type1);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			submit_button.setText(getString(R.string.flashbuy_next_remind));
			submit_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FB_RemindFragment fragment = new FB_RemindFragment(FB_CarDetailActivity.this);
					fragment.setCarSourceId(carSourceId);
					fragment.show(FB_CarDetailActivity.this, R.id.root_layout);
				}
			});
			submit_button.setEnabled(true);

			start_layout.setVisibility(View.VISIBLE);
		} else if ("2".equals(carStatus)) {
			// Status 2 shows the countdown area (left3) and wires the button to onClick, but
			// leaves it disabled, so no order can start yet.
			left1_layout.setVisibility(View.GONE);
			left2_layout.setVisibility(View.GONE);
			left3_layout.setVisibility(View.VISIBLE);

			cond_addi_layout.setVisibility(View.GONE);

			try {
				Date date = sdf.parse(carStatusTime);
				setCountdownTime(date, CarStatus_Type2);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			submit_button.setText(getString(R.string.flashbuy_next_wait));
			submit_button.setOnClickListener(this);
			submit_button.setEnabled(false);

			start_layout.setVisibility(View.VISIBLE);
		} else if ("3".equals(carStatus)) {
			// Status 3 is the only status that shows left1 and leaves the order button both
			// enabled and wired to onClick.
			left1_layout.setVisibility(View.VISIBLE);
			left2_layout.setVisibility(View.GONE);
			left3_layout.setVisibility(View.GONE);

			cond_addi_layout.setVisibility(View.VISIBLE);

			try {
				Date date = sdf.parse(carStatusTime);

				setCountdownTime(date, CarStatus_Type3);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			submit_button.setText(getString(R.string.flashbuy_next_rob));
			submit_button.setOnClickListener(this);
			submit_button.setEnabled(true);

			start_layout.setVisibility(View.VISIBLE);
		} else if ("4".equals(carStatus)) {
			// Status 4 keeps counting down to carStatusTime with the button disabled; once the
			// countdown reaches zero, the data is reloaded.
			left1_layout.setVisibility(View.GONE);
			left2_layout.setVisibility(View.GONE);
			left3_layout.setVisibility(View.VISIBLE);

			cond_addi_layout.setVisibility(View.GONE);

			try {
				Date date = sdf.parse(carStatusTime);
				setCountdownTime(date, CarStatus_Type4);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			submit_button.setText(getString(R.string.flashbuy_next_soldout));
			submit_button.setEnabled(false);

			start_layout.setVisibility(View.VISIBLE);
		} else if ("5".equals(carStatus)) {
			// Status 5 starts no timer; setCountdownTime posts a single zero reading.
			left1_layout.setVisibility(View.GONE);
			left2_layout.setVisibility(View.GONE);
			left3_layout.setVisibility(View.VISIBLE);

			cond_addi_layout.setVisibility(View.VISIBLE);

			setCountdownTime(null, CarStatus_Type5);

			submit_button.setText(getString(R.string.flashbuy_next_end));
			submit_button.setEnabled(false);

			start_layout.setVisibility(View.VISIBLE);
		}

		// These run after the status branch for every status, so a draft exists and orderId is
		// final before the cache key below is built.
		setCarParams();
		saveLocalOrder();

		// The cache key combines the request endpoint, the city id and the order id; a failure to
		// cache is only printed.
		String[] params = new String[] { "http://api.carshop.example/User/Util/GetRapidSaleCarInfo", cityId, orderId };
		try {
			CacheUtil.newCache(this, params, info);
			System.out.println("@@ 保存缓存，params=" + params + ",orderId=" + orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Cancels the running countdown; callers hold this activity's lock. */
	private void cancelCountdown() {
		// Nulling the fields lets setCountdownTime create fresh ones, and it makes the identity
		// check of an already running task fail, so that task cannot trigger a reload.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTimerTask != null) {
			countdownTimerTask.cancel();
			countdownTimerTask = null;
		}
	}

	/**
	 * 设置倒计时时间
	 * 
	 * @param endTime
	 */
	private synchronized void setCountdownTime(Date endTime, final int carStatusType) {
		// Synchronized on the same monitor that the task's zero branch and onDestroy use. Any
		// previous countdown is always cancelled first, so at most one timer runs, and once the
		// stop flag is set nothing restarts. Because cancelCountdown has just cleared the task,
		// the null check below always creates a new one.
		cancelCountdown();
		if (isStopCountdown)
			return;
		// A zero value makes the handler show 0 时 0 分 0 秒 without scheduling anything.
		if (carStatusType == CarStatus_Type5) {
			// 已经结束时，直接显示剩余时间为0
			Message msg = new Message();
			msg.what = MessageType_Countdown;
			msg.obj = (long) 0;
			msg.arg1 = carStatusType;
			handler.sendMessage(msg);
		} else {
			// endTime is non-null here because only status type 5 passes null, and that case is
			// handled above.
			end = endTime.getTime();
			if (countdownTimerTask == null) {
				countdownTimerTask = new TimerTask() {

					@Override
					public void run() {

						// The remaining time is measured against the application's server clock,
						// not the device clock.
						long now = MaiCheApplication.mApp.getServerTime();// 按照服务器返回的当前时间
						long dif = end - now;
						// The value is clamped so the display never shows negative numbers after
						// the deadline.
						if (dif < 0)
							dif = 0;

						// 把当前剩余的毫秒数传入
						Message msg = new Message();
						msg.what = MessageType_Countdown;
						msg.obj = dif;
						msg.arg1 = carStatusType;
						handler.sendMessage(msg);

						// 倒计时结束，关闭计时器并重新加载数据
						if (dif <= 0) {
							// Under the lock, a task that is no longer the current one, or whose
							// timer is already gone, returns. This means each countdown triggers
							// at most one reload, and none after onDestroy or a newer
							// setCountdownTime.
							synchronized (FB_CarDetailActivity.this) {
								if (countdownTimerTask != this || countdownTimer == null)
									return;
								countdownTimer.cancel();
								countdownTimer = null;
								countdownTimerTask = null;
							}
							// The reload is started from the Timer thread outside the lock; its
							// response calls updateData, which starts a countdown for the new
							// status.
							loadRemoteData();
						}

					}
				};
			}

			if (countdownTimer == null) {
				countdownTimer = new Timer();
				// The first tick runs immediately and then every 500 ms, so the displayed second
				// lags real time by at most half a second.
				countdownTimer.schedule(countdownTimerTask, 0, 500);
			}
			// 设置符合倒记时业务的服务器时间
			MaiCheApplication.mApp.reLoadServerTime();

		}

	}

	/**
	 * 处理车辆详情消息
	 * 
	 * @param json
	 */
	private void resolve(JSONObject json) {
		// Any exception, such as the null RapidSaleCar object that fastjson returns when the key
		// is missing, is caught and shown as a toast, and fields set before the failure keep their
		// new values. The order matters: fields and info come first, then images and parameters,
		// then updateData renders them, and finally loadCarInfoRemoteData uses the freshly read
		// cityId, serialId and carId.
		try {
			JSONObject RapidSaleCar = json.getJSONObject("RapidSaleCar");
			carId = RapidSaleCar.getString("CarId");
			carName = RapidSaleCar.getString("CarName");
			yearType = RapidSaleCar.getString("YearType");
			serialId = RapidSaleCar.getString("SerialId");
			serialName = RapidSaleCar.getString("SerialName");
			cityId = RapidSaleCar.getString("CityId");
			cityName = RapidSaleCar.getString("CityName");
			dealerId = RapidSaleCar.getString("DealerId");
			rapidSalePrice = RapidSaleCar.getString("RapidSalePrice");
			carReferPrice = RapidSaleCar.getString("CarReferPrice");
			carStatus = RapidSaleCar.getString("CarStatus");
			carStatusTime = RapidSaleCar.getString("CarStatusTime");
			stockNum = RapidSaleCar.getString("StockNum");
			condition = RapidSaleCar.getString("Condition");
			additional = RapidSaleCar.getString("Additional");
			paySubscriptionAmount = RapidSaleCar.getString("PaySubscriptionAmount");

			// 生成车辆信息
			info = new RapidSaleCarInfo();
			info.setCarSourceId(carSourceId);
			info.setCarId(carId);
			info.setCarName(carName);
			info.setYearType(yearType);
			info.setSerialID(serialId);
			info.setSerialName(serialName);
			info.setCityId(cityId);
			info.setCityName(cityName);
			info.setDealerId(dealerId);
			info.setRapidSalePrice(rapidSalePrice);
			info.setCarReferPrice(carReferPrice);
			info.setCarStatus(carStatus);
			info.setCarStatusTime(carStatusTime);
			info.setStockNum(stockNum);
			info.setCondition(condition);
			info.setAdditional(additional);
			info.setPaySubscriptionAmount(paySubscriptionAmount);

			// Without PicUrls in the response, the previous image array is kept.
			JSONArray PicUrlsArray = RapidSaleCar.getJSONArray("PicUrls");
			if (PicUrlsArray != null) {
				picUrls = new String[PicUrlsArray.size()];
				for (int i = 0; i < picUrls.length; i++) {
					picUrls[i] = PicUrlsArray.getString(i);
				}
			}

			// Each entry becomes an FB_CarParamsBean holding its ID, name and value.
			JSONArray CarParamsArray = RapidSaleCar.getJSONArray("CarParams");
			if (CarParamsArray != null) {
				carParamsList.clear();
				for (int i = 0; i < CarParamsArray.size(); i++) {
					JSONObject obj = CarParamsArray.getJSONObject(i);
					String id = obj.getString("ID");
					String pName = obj.getString("PName");
					String pValue = obj.getString("PValue");
					FB_CarParamsBean b = new FB_CarParamsBean();
					b.setId(id);
					b.setpName(pName);
					b.setpValue(pValue);
					carParamsList.add(b);
				}

			}

			// This call renders the data, and it also saves the draft and cache before the second
			// request is sent.
			updateData();
			loadCarInfoRemoteData();

		} catch (Exception e) {
			e.printStackTrace();
			PopupUtil.showToast(this, "车辆信息加载失败");
		}
	}

	/**
	 * 加载服务器数据
	 */
	private void loadRemoteData() {
		// Sends a GET with the car-source id and client version; loadRemoteDataCallBack handles
		// the reply. It is called from onCreate and from the Timer thread when a countdown ends.
		RESTCallBack<JSONObject> callBack = loadRemoteDataCallBack;
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, callBack, JSONObject.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("CarSourceId", carSourceId);
		params.put("clientVer", Tool.getVersionCode());

		http.doSend("http://api.carshop.example/User/Util/GetRapidSaleCarInfo", params, RESTHttp.HttpMethod.GET, false);
	}

	/**
	 * 加载车辆详情信息（推荐、活动）的回调
	 */
	private RESTCallBack<JSONObject> loadCarInfoRemoteDataCallBack = new RESTCallBack<JSONObject>() {

		// The progress bar starts at 20, and onLoading maps the transferred bytes onto the range
		// 20 to 100.
		@Override
		public void onStart() {

			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(FB_CarDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			// The recommendation and promotion sections are rendered before the progress bar is
			// hidden.
			resolveCarInfo(responseInfo);

			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// For example, total 1000 and current 500 give 80 * 500 / 1000 + 20 = 60.
			int p = (int) ((80 * current / total) + 20);
			pbTitle.setProgress(p);

		}

		@Override
		public void onFailure(Exception error, String msg) {
			// Failures are only logged, so the recommendation and promotion sections stay hidden.
			Logger.e("loadCarInfoRemoteDataCallBack", msg);
		}
	};

	/**
	 * 处理车辆详情信息（推荐、活动）
	 * 
	 * @param json
	 */
	private void resolveCarInfo(JSONObject json) {
		// Handles three optional arrays, Info4, Info8 and Info64, each only when present. All
		// three share one try, so an exception in an earlier array skips the later ones and is
		// only printed.
		try {
			JSONArray info4 = json.getJSONArray("Info4");// 热门推荐

			if (info4 != null) {
				if (fbRecommendList == null)
					fbRecommendList = new ArrayList<FlashBuyRecommendBean>();
				else
					fbRecommendList.clear();
				for (int i = 0; i < info4.size(); i++) {

					JSONObject obj = info4.getJSONObject(i);
					// 闪购车辆id
					String CarSourceId = obj.getString("CarSourceId");
					// An entry for the car already on screen is skipped, so the car never
					// recommends itself.
					if (carSourceId.equals(CarSourceId) == false) {
						// 车辆ID
						String CarId = obj.getString("CarId");
						// 车辆名称
						String CarName = obj.getString("CarName");
						// 车辆款型
						String YearType = obj.getString("YearType");
						// 车系名称
						String SerialName = obj.getString("SerialName");
						// 城市id
						String CityId = obj.getString("CityId");
						// 经销商ID
						String DealerId = obj.getString("DealerId");
						// 车辆闪购价
						String RapidSalePrice = obj.getString("RapidSalePrice");
						// 车辆指导价
						String CarReferPrice = obj.getString("CarReferPrice");
						// 车辆状态：1、2-预热，3-抢购中，4-抢完，5-闪购结束
						String CarStatus = obj.getString("CarStatus");
						// 车辆状态开始或结束的时间
						String CarStatusTime = obj.getString("CarStatusTime");
						// 车辆库存数量
						String StockNum = obj.getString("StockNum");
						// 车辆图片
						String PicUrl = obj.getString("PicUrl");
						FlashBuyRecommendBean b = new FlashBuyRecommendBean();
						b.setCarSourceId(CarSourceId);
						b.setCarId(CarId);
						b.setCarName(CarName);
						b.setYearType(YearType);
						b.setSerialName(SerialName);
						b.setCityId(CityId);
						b.setDealerId(DealerId);
						b.setRapidSalePrice(RapidSalePrice);
						b.setCarReferPrice(CarReferPrice);
						b.setCarStatus(CarStatus);
						b.setCarStatusTime(CarStatusTime);
						b.setStockNum(StockNum);
						b.setPicUrl(PicUrl);
						fbRecommendList.add(b);
					}
				}
				// updateFBRecommend is called even when every entry was filtered out, and it then
				// hides the section.
				updateFBRecommend();
			}

			JSONArray recommendArray = json.getJSONArray("Info8");// 闪购相关推荐
			if (recommendArray != null) {
				if (recommendList == null)
					recommendList = new ArrayList<RecommendBean>();
				else
					recommendList.clear();
				for (int i = 0; i < recommendArray.size(); i++) {
					JSONObject obj = recommendArray.getJSONObject(i);
					String serialId = obj.getString("SerialId");
					String picUrl = obj.getString("PicUrl");
					String serialName = obj.getString("SerialName");
					String buyNum = obj.getString("BuyNum");
					RecommendBean r = new RecommendBean();
					r.setSerialId(serialId);
					r.setPicUrl(picUrl);
					r.setSerialName(serialName);
					r.setBuyNum(buyNum);
					recommendList.add(r);
				}
				updateRecommend();
			}

			// Each promotion is stored as a small map keyed "Text" and "LinkUrl", which updateSale
			// reads back by the same keys.
			JSONArray saleArray = json.getJSONArray("Info64");// 活动
			if (saleArray != null) {
				if (saleList == null)
					saleList = new ArrayList<Map<String, String>>();
				else
					saleList.clear();
				for (int i = 0; i < saleArray.size(); i++) {
					JSONObject obj = saleArray.getJSONObject(i);
					String Text = obj.getString("Text");
					String LinkUrl = obj.getString("LinkUrl");
					Map<String, String> map = new HashMap<String, String>();
					map.put("Text", Text);
					map.put("LinkUrl", LinkUrl);
					saleList.add(map);
				}
				updateSale();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载车辆详情信息（推荐、活动）
	 */
	private void loadCarInfoRemoteData() {
		// Depends on cityId, serialId and carId having been set by resolve, which is the only
		// caller.
		RESTCallBack<JSONObject> callBack = loadCarInfoRemoteDataCallBack;
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, callBack, JSONObject.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("CityId", cityId);
		params.put("SerialId", serialId);
		params.put("CarId", carId);
		params.put("From", "3");
		params.put("TypeId", "76");
		params.put("clientVer", Tool.getVersionCode());

		http.doSend("http://api.carshop.example/User/Util/GetCarInfo", params, RESTHttp.HttpMethod.GET, false);
	}

	/**
	 * 加载服务器数据的回调
	 */
	private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {

		// Uses the same 20 to 100 progress scheme as the other callback; onSuccess passes the
		// response to resolve.
		@Override
		public void onStart() {

			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(FB_CarDetailActivity.this, errorMsg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			resolve(responseInfo);

			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			int p = (int) ((80 * current / total) + 20);
			pbTitle.setProgress(p);

		}

		@Override
		public void onFailure(Exception error, String msg) {
			// Failures are only logged, and the screen keeps whatever it showed before.
			Logger.e("loadRemoteDataCallBack", msg);
		}
	};

	@Override
	protected void onResume() {
		// The analytics session starts here and is paired with the onPause call below.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The flag and the cancel are set under the same monitor as setCountdownTime and the task,
		// so a running tick cannot reload afterwards, and a network reply arriving later returns
		// at the flag instead of starting a timer.
		synchronized (this) {
			isStopCountdown = true;
			cancelCountdown();
		}

		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}

	class PicPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Moves the highlighted dot to the page just selected.
		 */
		public void onPageSelected(int arg0) {
			UITools.changeDotFocus(arg0, layout_dot);
		}

	}

	/**
	 * Shows one full-size ImageView per image URL, with a default drawable until bitmapUtils loads
	 * the picture; the count is zero when the URL array is null.
	 */
	class PicAdapter extends PagerAdapter {

		private LayoutInflater layoutInflater;

		private String[] picUrls;// 车辆图片地址

		private Activity context;

		private ViewPager vpOrderList;// 图片轮播文件列表

		private LinearLayout layout_Dot;// 轮播切换小圆点

		/**
		 * Builds one dot per image, with zero dots for a null array, and highlights the first dot.
		 */
		public PicAdapter(String[] picUrls, Activity context, LinearLayout layout_Dot, ViewPager vpOrderList) {
			this.picUrls = picUrls;
			this.context = context;
			this.layoutInflater = context.getLayoutInflater();
			UITools.resetDot(context, picUrls == null ? 0 : picUrls.length, layout_Dot);
			this.layout_Dot = layout_Dot;
			this.vpOrderList = vpOrderList;
			UITools.changeDotFocus(0, layout_Dot);// 初始化选中第一个点
		}

		// 设置图片数据
		public void setData(String[] picUrls) {
			// Replaces the URLs, rebuilds the dots and keeps the highlight on the page the pager
			// currently shows before refreshing the pages.
			this.picUrls = picUrls;
			UITools.resetDot(context, picUrls == null ? 0 : picUrls.length, layout_Dot);
			UITools.changeDotFocus(vpOrderList.getCurrentItem(), layout_Dot);// 选中当前页对应的点
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return picUrls == null ? 0 : picUrls.length;
		}

		public int getItemPosition(Object object) {

			return super.getItemPosition(object);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView v = new ImageView(context);
			android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The default drawable stays visible until the asynchronous load replaces it.
			v.setImageResource(R.drawable.fb_carpic_default);

			String url = picUrls[position];
			// Uses the enclosing activity's bitmapUtils to load the image into the view.
			bitmapUtils.display(v, url);

			((ViewPager) container).addView(v);
			return v;
		}

		/**
		 * Removes a page's view from the pager when the pager discards that page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}

}
