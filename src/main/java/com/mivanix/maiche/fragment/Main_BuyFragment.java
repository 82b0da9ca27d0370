/*
 * Drives the home buying screen: it shows the logged-in user's orders in a paged view with dot
 * indicators, or an empty state that invites the user to pick a car or log in. Orders are read
 * from the local store first and then refreshed from the server using the last stored update time.
 * A successful sync writes to the local store and reloads the pager. Event bus subscriptions react
 * to login, logout, city changes, buying counts, feature lists and delete requests. A sliding
 * panel holds city feature tiles, three per row, and blocks the content behind it while expanded.
 */
package com.mivanix.maiche.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.db.DBAdapter;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.RippleView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.ChooseCar;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.adapter.OrderListAdapter_Old;
import com.mivanix.maiche.bean.MessageBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.db.DBConfig;
import com.mivanix.maiche.impl.AdvImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.UITools;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.ConfrimDialog;
import com.mivanix.maiche.view.CountView;
import com.mivanix.maiche.view.EnabledLinearLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class Main_BuyFragment extends BaseMaiCheFragment {

	/**
	 * btn_empty, btn_city and btn_addCar are marked as click sources; onClick below acts only on
	 * btn_addCar and btn_city.
	 */
	@ViewComponent(clickEventSource = true)
	private Button btn_empty;

	@ViewComponent
	View title;

	@ViewComponent
	EnabledLinearLayout layout_content;

	@ViewComponent
	LinearLayout layout_dot;

	@ViewComponent(clickEventSource = true)
	private Button btn_city, btn_addCar;
	@ViewComponent
	private ViewPager lvOrder;
	@ViewComponent
	private View layout_empty, layout_order, layout_msg;
	@ViewComponent
	private RippleView layout_empty_r, layout_empty_login;

	@ViewComponent
	private TextView txt_msg, txt_login_tip;

	@ViewComponent
	private CountView buyCount_text;

	@ViewComponent
	private LinearLayout layout_services;
	@ViewComponent
	private SlidingUpPanelLayout sliding_layout;

	/**
	 * Order store used for list reads, server sync, the newest update time and local deletion.
	 */
	private OrderImpl impl;
	private AdvImpl advImpl;

	private OrderListAdapter_Old adapter;
	/**
	 * Page last selected, kept by OrderPageChangeListener so that reloading adapter data puts the
	 * dot focus back on that page instead of page 0.
	 */
	private int current_Index = 0;
	private String current_OrdreId = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registration here pairs with the unregister in onDestroyView; the subscriber methods
		// touch views, so they must stop receiving events once the view is gone.
		EventBus.getDefault().register(this);
		impl = OrderImpl.getInstance(MaiCheApplication.mApp);
		advImpl = AdvImpl.getInstance(MaiCheApplication.mApp);


		return inflater.inflate(R.layout.co_main_buy, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// On API 19 and above the title is pushed down by the status bar height, looked up by
		// resource name; if the lookup fails the margin is unchanged. For example, a 10px top
		// margin with a 25px status bar becomes 35px.
		if (Build.VERSION.SDK_INT >= 19) {
			int childTopMargin = 0;
			int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");

			if (resourceId > 0) {
				childTopMargin = getResources().getDimensionPixelSize(resourceId);
			}
			// The cast assumes title sits inside a LinearLayout; any other parent makes this throw
			// ClassCastException.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)title.getLayoutParams();
			param.setMargins(param.leftMargin, param.topMargin+childTopMargin, param.rightMargin, param.bottomMargin);
			title.setLayoutParams(param);
		}

		// Keeps up to three order pages on each side of the current one alive, so swiping back
		// does not rebuild them.
		lvOrder.setOffscreenPageLimit(3);
		lvOrder.setOnPageChangeListener(new OrderPageChangeListener());

		// Shows the cached buying count and features for the current city at once; the argument is
		// ignored.
		showBuyingCount(0);

		// The ripple views start navigation only when their animation completes, so the ripple is
		// not cut off by the new screen.
		layout_empty_r.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener(){
			@Override
			public void onComplete(RippleView rippleView) {
				StatisticalCollection.onEvent(getMaiCheActivity(), "BeginBuyCar-click-select", null, CalnenixDC.WTEventType.Click, "MainPage");
				Intent intent = new Intent(getMaiCheActivity(), ChooseCar.class);
				startActivity(intent);
			}
		});


		layout_empty_login.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener(){
			@Override
			public void onComplete(RippleView rippleView) {
				Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
				intent.putExtra("fromPage", 0);
				startActivity(intent);
			}
		});
		sliding_layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelHidden(View panel) {
			}

			// While the panel is expanded the content is disabled and a tap on it collapses the
			// panel; onPanelCollapsed undoes both, so the two callbacks must stay paired.
			@Override
			public void onPanelExpanded(View panel) {
				layout_content.setIsEnabled(false);
				layout_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sliding_layout.collapsePanel();
					}
				});
			}

			@Override
			public void onPanelCollapsed(View panel) {
				layout_content.setIsEnabled(true);
				layout_content.setOnClickListener(null);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		if (v.equals(btn_addCar)) {
			StatisticalCollection.onEvent(getMaiCheActivity(), "select-click-home", null, CalnenixDC.WTEventType.Click, "MainPage");
			Intent intent = new Intent(getMaiCheActivity(), ChooseCar.class);
			startActivity(intent);
		} else if (v.equals(btn_city)) {
			StatisticalCollection.onEvent(getMaiCheActivity(), "ChangeCity-click-home", null, CalnenixDC.WTEventType.Click, "MainPage");
			Intent intent = new Intent(getMaiCheActivity(), CityChooseActivity.class);
			// Opens the city picker with isShowOther set to false.
			intent.putExtra("isShowOther", false);
			startActivity(intent);
		}

	}

	private void loadCityInfo() {
		// Falls back to an empty string when no city has been stored, which leaves the button
		// blank.
		String cityName = PreferenceTool.get("CITY_NAME","");
		btn_city.setText(cityName);
	}

	/**
	 * Has three outcomes: logged out shows the empty layout with the login tip; logged in with
	 * orders shows the pager; logged in with no orders shows the empty layout without the tip. The
	 * flag only decides whether the adapter is told its data changed.
	 */
	private void loadLocalOrderData(boolean isNotifyDataSetChanged) {

		boolean isLogin = PreferenceTool.get("isLogin", false);
		if (!isLogin) {
			layout_empty.setVisibility(View.VISIBLE);
			layout_order.setVisibility(View.GONE);
			txt_login_tip.setVisibility(View.VISIBLE);

		} else {
			String userId = PreferenceTool.get("UserId","");
			List<OrderBean> list = impl.getOrderList(userId);

			// A null list and an empty list are both treated as having no orders.
			if (list != null && list.size() > 0) {
				// trailing placeholder page after the real orders
				OrderBean temp = new OrderBean();
				// The appended entry makes the pager one page longer than the order count: two
				// orders give three pages, indices 0 to 2.
				temp.setOrderID("-9527");
				list.add(temp);
				layout_empty.setVisibility(View.GONE);
				layout_order.setVisibility(View.VISIBLE);
				// The first load creates the adapter, attaches it and focuses dot 0; later loads
				// reuse it and keep current_Index. onDestroyView clears the adapter, so a
				// recreated view gets one bound to its new pager.
				if (adapter == null) {
					adapter = new OrderListAdapter_Old(getMaiCheActivity(), layout_dot, lvOrder);
					lvOrder.setAdapter(adapter);
					adapter.setData(list);
					UITools.changeDotFocus(0 , layout_dot);
				} else {
					adapter.setData(list);
					UITools.changeDotFocus(current_Index, layout_dot);
				}
				if (isNotifyDataSetChanged) {
					adapter.notifyDataSetChanged();
				}
			} else {
				layout_empty.setVisibility(View.VISIBLE);
				layout_order.setVisibility(View.GONE);
				txt_login_tip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles the server order list: it parses it, merges it into the local store, then records
	 * the sync point and redraws.
	 */
	private RESTCallBack<JSONArray> loadRemoveDataCallBack = new RESTCallBack<JSONArray>() {

		@Override
		public void onSuccess(JSONArray array) {
		// Every callback clears the loading flag, so whatever the outcome, the next
		// loadRemoveOrderData call may send again.
		isLoadingOrder = false;
		if (array != null) {
			try {
				String userId = PreferenceTool.get("UserId");
				List<OrderBean> orders = Tool.resolveOrderList(array);
				// A null parse result leaves local data and stored sync points untouched.
				if (orders == null) {
					return;
				}
				// The timestamp and version are stored only after a successful merge, so a failed
				// merge retries from the old point next time.
				boolean isOK = impl.syncMyOrder(userId, orders);
				if (isOK) {
					String maxTime = impl.getMaxUpdateTime(userId);
					// Storing the current CompulsoryRefreshOrderList value as the user's version
					// means later requests stay incremental until that config value changes.
					String orderTempVersion = ConfigUtil.getConfig(MaiCheApplication.mApp, "CompulsoryRefreshOrderList", "", OrderImpl.getInstance(getActivity()).getConfigDao());
					PreferenceTool.put("OrderListLastTime_"+userId,
							                   maxTime);
					PreferenceTool.put("UserOrderTempVersion_"+userId,
                            orderTempVersion);
					PreferenceTool.commit();
					loadLocalOrderData(true);
				}
			} catch (Exception e) {
				Logger.e("getOrderList", e.toString());
			}

		}
	}

	@Override
	public void onFailure(Exception error, String msg) {
		isLoadingOrder = false;
		Logger.e("loadRemoteBrandDataCallBack", msg);
		PopupUtil.showToast(MaiCheApplication.mApp, getResources().getString(R.string.network_error));
	}

	@Override
	public void onResultError(int errorCode, String errorMsg) {
		isLoadingOrder = false;
		PopupUtil.showToast(MaiCheApplication.mApp, errorMsg);
	}

	@Override
	public void onStopped() {
		isLoadingOrder = false;
		super.onStopped();
	}};


	RESTHttp<JSONObject> loadRemoveHttp;
	/**
	 * Guards against overlapping order requests; it is set just before sending and cleared in
	 * every callback of loadRemoveDataCallBack.
	 */
	private boolean isLoadingOrder = false;

	/**
	 * Sends nothing when a request is already running or the user is logged out; otherwise it asks
	 * the server for orders changed since the last stored update time.
	 */
	public void loadRemoveOrderData() {
		if (!isLoadingOrder) {
			Boolean isLogin = PreferenceTool.get("isLogin", false);

			if (isLogin) {
				isLoadingOrder = true;
				// The request object is created once and reused for every later sync.
				if (loadRemoveHttp == null) {
					loadRemoveHttp = new RESTHttp(getMaiCheActivity(), loadRemoveDataCallBack, JSONArray.class);
				}
				LinkedHashMap<String, String> values = new LinkedHashMap<>();
				String userId = PreferenceTool.get("UserId");
				boolean isFoced = false;
				String orderTempVersion = ConfigUtil.getConfig(MaiCheApplication.mApp, "CompulsoryRefreshOrderList", "", OrderImpl.getInstance(getActivity()).getConfigDao());
				String userOrderTempVersion = PreferenceTool.get("UserOrderTempVersion_"+userId, "");
				// Forces a full reload when the user's stored version differs from the config.
				// Both empty means not forced; a new config value forces one full reload, after
				// which onSuccess stores it.
				if (!userOrderTempVersion.equals(orderTempVersion)) {
					isFoced = true;
				}
				String maxUpdateTime = PreferenceTool.get("OrderListLastTime_"+userId, "");
				// Incremental only when a last time is known and no reload is forced; the stored
				// "yyyy/MM/dd HH:mm:ss" value is rewritten in the compact "yyyyMMddHHmmssSSS"
				// form.
				if (!TextUtils.isEmpty(maxUpdateTime) && !isFoced) {
					maxUpdateTime = Tool.formatTimeStr(maxUpdateTime, "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmssSSS");
				} else {
					// no usable last update time: request the whole list
					maxUpdateTime = "19000101000000000";
				}
				values.put("lastUpdateTime", maxUpdateTime);
				values.put("clientVersion",  Tool.getVersionCode());
				loadRemoveHttp.doSend(URLs.GETORDERLIST_URL, values, RESTHttp.HttpMethod.GET, true);
			}
		}

	}


	/**
	 * Reads the cached JSON for the current city under "buyinfo_" plus the city ID. It hides the
	 * counter when there is no data, no BuyingUserCount, or a count of zero or less, and draws
	 * features when present. Parse errors are only logged.
	 */
	@Subscriber(tag = "ChangeBuyingUserCount")
	private void showBuyingCount(int args) {

		String cityId = PreferenceTool.get("CITY_ID", "");
		String JsonStr = PreferenceTool.get("buyinfo_"+cityId);

		try {
			if (!TextUtils.isEmpty(JsonStr)) {
				JSONObject jObj = new JSONObject(JsonStr);
				if (jObj.has("BuyingUserCount")) {
					int count = Tool.parseInt(jObj.getString("BuyingUserCount"));
					if (count > 0) {
						// The ",d" flag adds grouping separators, so 12345 appears as "12,345
						// 人正在这里买车" ("people are buying cars here") under a locale that groups with
						// commas.
						String format = "%1$,d 人正在这里买车";
						buyCount_text.showNumberWithAnimation(count, format);
						buyCount_text.setVisibility(View.VISIBLE);
					} else {
						buyCount_text.setVisibility(View.GONE);
					}
				} else {
					buyCount_text.setVisibility(View.GONE);
				}
				if (jObj.has("Features")) {
					JSONArray array = jObj.getJSONArray("Features");
					showCityFeatures(array);
				}
			} else {
				buyCount_text.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.e("showBuyingCount", e.toString());
		}
	}

	/**
	 * Clears and rebuilds the service tiles. A new three-slot row is inflated at every index
	 * divisible by 3, and item i fills slot i % 3 of the current row. When there are more than
	 * three items, a separator image is placed above the rows.
	 */
	@Subscriber(tag = "GetFeatures")
	private void showCityFeatures(JSONArray array) {
		layout_services.removeAllViews();
		if (array != null && array.length() > 0 ) {
			int count = array.length();
			ImageView imageView = null;
			TextView textView = null;
			View pView = null;
			LayoutInflater inflater =  getMaiCheActivity().getLayoutInflater();
			if (count > 3) {
				ImageView	imageView2 = new ImageView(getMaiCheActivity());
				imageView2.setImageResource(R.drawable.sp_btn);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = DeviceUtil.dip2px(getMaiCheActivity(), 4);
				layout_services.addView(imageView2, layoutParams);
			}
			for (int i = 0; i < count; i++) {
				try {
					// Rows must be added before their slots are filled; the second check below
					// reuses the same test to pick slot one.
					if (i % 3 == 0) {
						pView = inflater.inflate(R.layout.item_main_service, null);
						layout_services.addView(pView );
					}
					if (i % 3 == 0) {
						imageView = (ImageView)pView.findViewById(R.id.img_service1);
						textView = (TextView)pView.findViewById(R.id.txt_service1);
					}else if(i % 3 == 1) {
						imageView = (ImageView)pView.findViewById(R.id.img_service2);
						textView = (TextView)pView.findViewById(R.id.txt_service2);
					}else if(i % 3 == 2) {
						imageView =(ImageView) pView.findViewById(R.id.img_service3);
						textView = (TextView)pView.findViewById(R.id.txt_service3);
					}

					String image = array.getJSONObject(i).optString("ImageUrl");
					String text = array.getJSONObject(i).optString("FeatureText");
					String linkURI = array.getJSONObject(i).optString("LinkUrl");

					textView.setText(text);
					imageView.setTag(linkURI);
					textView.setTag(linkURI);

					textView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.VISIBLE);
					// The event ID depends only on the clicked view's ID: the second and third
					// images get their own IDs, while the first image and all text views fall back
					// to the default.
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String eventId = "Replacement-click-my";
							if (v.getId()==R.id.img_service2) {
								eventId = "CarAdvisor-click-my";
							} else if (v.getId()==R.id.img_service3) {
								eventId =  "CarGuide-click-my";
							}
							StatisticalCollection.onEvent(getMaiCheActivity(), eventId, null, CalnenixDC.WTEventType.Click, "MainPage");
							// The link is read from the clicked view's tag set above, so each tile
							// opens its own URI.
							String linkURI = (String)v.getTag();
							Tool.showActivityByURI(getMaiCheActivity(), linkURI);
						}
					};
					textView.setOnClickListener(listener);
					imageView.setOnClickListener(listener);

					// Only http and https URLs are loaded, as a pressed/unpressed state list with
					// a placeholder; other values keep the layout's own image.
					if (!TextUtils.isEmpty(image) && (image.startsWith("http://") || image.startsWith("https://"))) {
						ImageUtil.showStateListImageEx(getMaiCheActivity(), image,
																  imageView,
																  R.drawable.empty_pic_420_280,
																  -android.R.attr.state_pressed,
																  android.R.attr.state_pressed);
					}
				}catch(Exception e) {
					// Errors are caught per item, so one bad entry does not stop the remaining
					// tiles from being filled.
					Logger.e("showCityFeatures", e.toString());
				}

			}

			// Row count is count / 3 plus one for a partial row. For 7 items that is 2 + 1 = 3
			// rows; because 7 > 3, 10dp is added to the total and to the collapsed panel height,
			// which shows one row.
			int singHeight = getResources().getDimensionPixelSize(R.dimen.main_servier_height);
			int totalHeight = singHeight * (array.length() / 3);
			int sp_btn_h = DeviceUtil.dip2px(getActivity(), 10);
			if (count % 3 != 0) {
				totalHeight += singHeight;
			}
			if (count > 3) {
				totalHeight += sp_btn_h;
				singHeight += sp_btn_h;
			}

			sliding_layout.setPanelHeight(singHeight);
			ViewGroup.LayoutParams param =  layout_services.getLayoutParams();
			param.height = totalHeight;
			layout_services.setLayoutParams(param);
			layout_services.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The server is asked to delete first; DeleteOrderCallBack removes the local copy only when
	 * the server reports success.
	 */
	private void deleteOrder(String orderId){
		DeleteOrderCallBack callBack = new DeleteOrderCallBack(orderId);
		RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), callBack, JSONObject.class);
		LinkedHashMap<String, String> param = new LinkedHashMap<>();
		param.put("OrderId", orderId);
		param.put("clientVer",  Tool.getVersionCode());
		http.doSend(URLs.DELETEORDER_URL, param, RESTHttp.HttpMethod.GET, true);
	}

    /**
     * Rebuilds the application-wide message map, keyed by order ID, from OrderMsg; a later message
     * for the same order replaces an earlier one. TopMsg entries are joined into one string.
     */
    public RESTCallBack<JSONObject> getMessageCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject json) {
	    try {
		// The map is cleared before parsing, so a parse error part-way leaves it partly filled.
		MaiCheApplication.mApp.messageMap.clear();
		JSONArray topList = json.getJSONArray("TopMsg");
		String msg = "";
		for(int i = 0; i < topList.length(); i++) {
		    JSONObject msgObj = topList.getJSONObject(i);
		    String ActionId = msgObj.getString("ActionId");
		    String Msg = msgObj.getString("Msg");
		    String TimeOutTime = msgObj.getString("TimeOutTime");
		    // The break goes only between messages: "A" and "B" become "A<br>B".
		    if (!TextUtils.isEmpty(msg)) {
			msg += "<br>";
		    }
		    msg+= Msg;
		}

		JSONArray ordermsgList = json.getJSONArray("OrderMsg");
		for(int i = 0; i < ordermsgList.length(); i++) {
		    JSONObject msgObj = ordermsgList.getJSONObject(i);
                    int MsgId = msgObj.getInt("MsgId");
		    int ActionId = msgObj.getInt("ActionId");
		    String OrderId = msgObj.getString("OrderId");
		    String Msg = msgObj.getString("Msg");
		    String TimeOutTime = msgObj.getString("TimeOutTime");


		    MessageBean msgBean = new MessageBean();
		    msgBean.setActionId(ActionId);
		    msgBean.setMsg(Msg);
		    msgBean.setMsgId(MsgId);
		    msgBean.setOrderId(OrderId);
		    msgBean.setTimeOutTime(TimeOutTime);
		    MaiCheApplication.mApp.messageMap.put(OrderId, msgBean);

		}
                        // The order pages are redrawn only when at least one order message arrived
                        // and an adapter exists.
                        if (ordermsgList != null && ordermsgList.length()> 0 && ordermsgList.getJSONObject(0) != null) {
                            if (adapter!= null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
	    } catch (Exception e) {
		Logger.e("getMessageCallBack", e.toString());
	    }

	}

	// Failures are ignored, and the message map keeps its previous contents because it is cleared
	// only in onSuccess.
	@Override
	public void onFailure(Exception error, String msg) {

	}

	@Override
	public void onResultError(int errorCode, String errorMsg) {

	}

    };
	/**
	 * Skipped when logged out; the device is identified by its IMEI.
	 */
	private void getMessage() {
		boolean isLogin = PreferenceTool.get("isLogin", false);
		if (isLogin) {
			RESTHttp<JSONObject> http = new RESTHttp<>(getMaiCheActivity(), getMessageCallBack, JSONObject.class);
			LinkedHashMap<String, String> param = new LinkedHashMap<>();
			param.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
			param.put("clientVer",  Tool.getVersionCode());
			http.doSend(URLs.GETMESSASGELIST_URL, param, RESTHttp.HttpMethod.GET, true);
		}
	}

	/**
	 * Renders the message as HTML, grows it vertically from zero while fading it in over 800ms,
	 * then reverses both after 5000ms.
	 */
	private void showTopMsg(String msg) {
		txt_msg.setText(Html.fromHtml(msg));
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.05f, 1f);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		set.addAnimation(alphaAnimation);
		set.setDuration(800);
		layout_msg.startAnimation(set);
		layout_msg.setVisibility(View.VISIBLE);

		// A no-argument Handler binds to the calling thread's looper, so this must be called on a
		// thread that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f,1.0f, 0.0f);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.05f);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(animation);
				set.addAnimation(alphaAnimation);
				set.setDuration(800);
				layout_msg.startAnimation(set);
				layout_msg.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Unlike onResume, a refresh also reloads the city label and sends the pager and dots back to
	 * the first page.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		loadCityInfo();
		loadLocalOrderData(true);
		lvOrder.setCurrentItem(0);
		UITools.changeDotFocus(0, layout_dot);
		loadRemoveOrderData();
	}

	/**
	 * Redraws the city label, buying count and features when the city changes; the argument is not
	 * used.
	 */
	@Subscriber(tag = "cityChange_Event")
	public void onCityChange(String arg){
		loadCityInfo();
		showBuyingCount(0);
	}

	@Override
	public void setPageInfo() {

	}

	/**
	 * Unregistering stops event callbacks into dead views, and dropping the adapter makes the next
	 * view build one for its new pager.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		adapter = null;
	}

	/**
	 * Runs on every return to this screen, including from the car picker and login, so both local
	 * and server data are refreshed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadLocalOrderData(true);
		loadRemoveOrderData();
	}

	@Subscriber(tag = "login_EventTag")
	private void onLoginSub(String tag){
		loadLocalOrderData(true);
		loadRemoveOrderData();
	}

    /**
     * Only the local view is reloaded; loadRemoveOrderData would send nothing while logged out.
     */
    @Subscriber(tag = "logout_EventTag")
	private void onLogoutSub(String tag){
	loadLocalOrderData(true);

    }

	/**
	 * The order ID travels through the dialog's tag and comes back as the confirm argument. The
	 * dialog asks "Are you sure you want to delete this order?" with Delete and Cancel options.
	 */
	@Subscriber(tag = "deleteOrder_EventTag")
	private void onDeleteOrderSub(String orderId){
		ConfrimDialog dialog = new ConfrimDialog(getMaiCheActivity());
		dialog.setTag(orderId);
		dialog.setTitle("您确定要删除此订单吗？");
		dialog.setOption("删除", "取消");
		dialog.setOnConfrimListener(new ConfrimDialog.OnConfrimListener() {
            @Override
            public void OnConfrim(Object orderId) {
                deleteOrder((String)orderId);
            }
        });
		dialog.show();
	}

	class OrderPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Keeps the dot focus and current_Index in step with the visible page, and reads that
		 * page's order ID from the adapter.
		 */
		@Override
		public void onPageSelected(int position) {
			UITools.changeDotFocus(position, layout_dot);
			current_Index = position;
			OrderBean order = adapter.getItemData(position);
			current_OrdreId = order.getOrderID();
		}

	}

	/**
	 * One instance per delete request, holding its own progress dialog. Each exit path dismisses
	 * the dialog and nulls it, so later callbacks do not dismiss it twice.
	 */
	private class DeleteOrderCallBack extends RESTCallBack<JSONObject> {

		ProgressDialog dialog;
		private String orderId;
		public DeleteOrderCallBack(String orderId) {
			this.orderId=orderId;
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {

			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			dialog = null;

			// The local copy is removed only after the server confirms, then the pager is rebuilt
			// without it.
			impl.deleteOrder(orderId);
			loadLocalOrderData(true);

		}



		@Override
		public void onStart() {
			// Shows an indeterminate, non-cancelable dialog reading "Deleting order, please
			// wait..." before the request starts.
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在删除订单，请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
			super.onStart();
		}

		@Override
		public void onStopped() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				dialog = null;
			}
			super.onStopped();
		}

		@Override
		public void onFailure(Exception error, String msg) {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				dialog = null;
			}
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				dialog = null;
			}

			// Shows the server's error text in an alert with a single "好" ("OK") button.
			PopupUtil.createAlertDialog(getMaiCheActivity(),
					                           getResources().getString(R.string.deleteOrderError),
					                           errorMsg,
					                           "好");
		}
	}
	/**
	 * Copies the database file in 512-byte chunks to 123.db in the app's private files folder,
	 * replacing any file already there.
	 */
	public void testcopyDataBase(){
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			File file = new File(DBAdapter.getDbAdapter(getMaiCheActivity(), DBConfig.getInstance()).getDatabase().getPath());
			String newPath = getMaiCheActivity().getFilesDir().getAbsolutePath()+"/123.db";
			File newFile = new File(newPath);
			inputStream = new FileInputStream(file);
			outputStream =  new FileOutputStream(newFile);
			byte[] bts = new byte[512];
			int count = 0;
			// read returns -1 at end of file, which ends the loop; each pass writes only the bytes
			// actually read.
			while((count = inputStream.read(bts)) > 0) {
				outputStream.write(bts, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		}catch (Exception e) {


			e.printStackTrace();

		} finally {
			// Closes whichever streams were opened when an exception skips the closes in the try
			// block; null streams are passed over.
			closeQuietly(outputStream);
			closeQuietly(inputStream);
		}
	}

	/**
	 * Exceptions from close are printed and not rethrown, so one failed close does not stop the
	 * next.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
