/*
 * Builds the order-requirements screen for one locally stored order. The user picks exterior and
 * interior color, sell plan, order project, plate city, buyer name and dealers; a user who is not
 * logged in also enters name, phone and a confirmation code, and then an order is posted to the
 * server. onCreateView binds views, loads the order through initParam, wires click handlers and
 * builds the province/city wheel popup. setOrder may supply the order id before or after that,
 * since initParam does nothing until both the view and the id exist. Chooser fragments report back
 * through the listener methods, which store each choice as the tag of its text view; doSubmitOrder
 * checks those tags in a fixed order, and all network callbacks share the single dialog field.
 */
package com.mivanix.maiche.nov11;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.CarColorsBean;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.DealerBean;
import com.mivanix.maiche.bean.DemandBean;
import com.mivanix.maiche.bean.InnerColorBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrder4SFragment;
import com.mivanix.maiche.fragment.CarOrderBuyerNameFragment;
import com.mivanix.maiche.fragment.CarOrderColorFragment;
import com.mivanix.maiche.fragment.CarOrderInnerColorFragment;
import com.mivanix.maiche.fragment.CarOrderPlanFragment;
import com.mivanix.maiche.fragment.CarOrderPlateFragment;
import com.mivanix.maiche.fragment.CarOrderProjectFragment;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * The lint suppression is needed because the class keeps a constructor with a Context argument
 * next to the required no-argument one. The seven implemented interfaces are the callbacks through
 * which the chooser fragments opened from onTouch hand their selections back.
 */
@SuppressLint("ValidFragment")
public class Nov11_OrderDemandFragment extends BaseFragment implements
		CarOrderColorFragment.ColorSelectListener, CarOrderInnerColorFragment.InnerColorSelectListener,
		CarOrderPlanFragment.SelectSellPalnCallBack, CarOrderProjectFragment.SelectOrderProjectCallBack,
		CarOrderPlateFragment.SelectOrderPlateCallBack, CarOrder4SFragment.Select4SCallBack,
		CarOrderBuyerNameFragment.BuyerNameListener {

	/**
	 * The countdown TimerTask started in initParam sends this value as msg.what, and the handler
	 * below only acts on this case.
	 */
	private static final int MessageType_Countdown=100;//倒计时
	private OrderImpl mOrderImpl;
	/**
	 * The TimerTask runs on the Timer's own thread, so it posts the remaining milliseconds here
	 * and the labels are changed on the thread whose looper this Handler was created with.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MessageType_Countdown:
				// Worked example: dif = 3,725,000 ms gives 3725 s, so hours = 1, minutes = 62 % 60
				// = 2 and sec = 3725 % 60 = 5. Hours are not wrapped at 24, so a deadline two days
				// away shows 48 or more hours.
				long dif=(Long)msg.obj;
				int hours= (int)(dif/1000/60/60);
				int minutes=(int)(dif/1000/60%60);
				int sec=(int)(dif/1000%60);
				String text="<b><big>"+hours+"</big></b> 时 "+
							"<b><big>"+minutes+"</big></b> 分 "+
							"<b><big>"+sec+"</big></b> 秒";
				// Html.fromHtml turns the b and big tags into styled spans so the numbers stand
				// out, and the same Spanned is set on both submit bars' time labels so they always
				// agree.
				Spanned span=Html.fromHtml(text);
				finishTimeTV.setText(span);
				finishTimeTV2.setText(span);
				break;
			}
		}
		
	};
	
	/**
	 * Keeps the caller's context in mContext; the no-argument constructor below leaves mContext
	 * null.
	 */
	public Nov11_OrderDemandFragment(Context context) {
		mContext = context;
	}
	@SuppressLint("ValidFragment")
	public Nov11_OrderDemandFragment() {
	}
	public Context mContext;

	/**
	 * Province id of the first province produced by updateProviceData when no city is selected;
	 * initWheel uses it to fill the city wheel in that case.
	 */
	private String initPid;
	private TextView getVCodeTvReplace;
	provinceArrayAdapter cityAdapter;
	provinceArrayAdapter provinceAdapter;

	private PopupWindow popwin;
	private WheelView provinceWheelView;
	private WheelView cityWheelView;
	private String[] citys;
	private List<CityDictBean> cityIdList;
	/**
	 * Maps a province name to its combined "pid,pname" string; the province wheel listener splits
	 * that value at the comma and keeps index 0 as the province id.
	 */
	private LinkedHashMap<String, String> provinceIdMap;
	private View popView;
	private String[] provinces;
	private List<CityDictBean> cityDictBeanList;
	/**
	 * City currently shown in the city wheel; createNewOrder sends its id as the plate city.
	 * plateCityBean holds the last confirmed city so that Cancel can restore cityDictBean.
	 */
	CityDictBean cityDictBean;
	private CityDictBean plateCityBean;
	private Timer countdownTimer;
	/**
	 * Spacer below the form; while the wheel popup is open its height equals the popup's measured
	 * height so the scroll view can lift the plate row above the popup, and it is shrunk back to 1
	 * pixel when the popup closes.
	 */
	private View paddingView;
	
	private ImageView vp_carColorPic;
	private BitmapUtils bitmapUtils;
	private String carImageUrl;
	
	private TextView finishTimeTV,finishTimeTV2,totlePriceTV,paidInfoTV,totlePriceTV2,paidInfoTV2;
	private RelativeLayout submitOrderLayout,submitOrderLayout2;

	/**
	 * Deadline in epoch milliseconds parsed in initParam; it stays 0 if parsing fails, which makes
	 * the countdown show zero at once.
	 */
	private long end;
	private ImageView orderBuyerNameView;
	private TextView BuyerNameTv;
	private LinearLayout coBuyerNameLayout;
	private LinearLayout coColorLayout;
	private LinearLayout coInnerColorLayout;
	private LinearLayout coPlanLayout;
	private LinearLayout coProjectLayout;
	private LinearLayout co4sLayout;
	private ImageView color_imageView;
	private ImageView innerColorimageView;
	private ImageView sellplan_imageView;
	private ImageView orderProject_imageView;
	private ScrollView demandScrollView;
	private LinearLayout contentLayout;
	private EditText phoneEt;
	private EditText VcodeEt;
	private TextView getVCodeTv;
	private EditText nameEt;
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout vcodeLayout;
	private TextView carHasColorTv;
	private boolean isShowRegister;

	private TextView coDemandNextTv;
	/**
	 * "-1" means no interior color is chosen; onInnerColorSeleced replaces it with the chosen
	 * bean's color name, which createNewOrder sends as DecorationID.
	 */
	private String selectedInnerColorId = "-1";
	private String selectedColorPic;
	private String selectedOrderPlateId;
	private String carOrderId;
	private OrderBean order;
	private DemandBean demandBean;
	private ImageView orderPlate_imageView;
	private TextView carInfoTitle1;
	private TextView carInfoTitle2;
	private TextView carInfoTitle3;
	private TextView coDemand4sTv;

	private TextView txtColor;
	private TextView txtInnerColor;
	private TextView txtSellPlan;
	private TextView txtOrderProject;
	private TextView txtOrderPlate;
	private View coInnerColorLine;
	private View coColorLine;
	private ProgressDialog dialog;

	/**
	 * Dealer ids to send with the order. The dealer response fills it with every dealer, and
	 * OnSelected4S replaces the reference with the list returned by the dealer chooser.
	 */
	private List<String> selectIds;
	private String selectedColorId;
	private String selectedSellPlanId;
	private String selectedOrderProjectId;
	private DealerBean[] DealerBeans;
	/**
	 * Minimum number of dealers doSubmitOrder requires, derived from the dealer count in the
	 * dealer/color response.
	 */
	private int maxNum;
	private int scrollViewHeight=0;
	private View view;
	private LinearLayout coPlateLayout;
	Button coBackBtn;
	/**
	 * Controls whether carHasColorTv is hidden once a picture URL exists; it is set from outside
	 * through setHasPhoto.
	 */
	private boolean hasPhoto=true;
	private RESTHttp<JSONObject> userPrePayInfoHttp;
	private RESTHttp<DemandBean> serialHttp;
	/**
	 * Message codes for MainHandler: UPDATE_UI shows the remaining seconds and REPLACE_UI restores
	 * the send-code button.
	 */
	private final int UPDATE_UI = 1;
	private final int REPLACE_UI = 2;
	private RESTHttp<UsersBean> registerHttp;
	private RESTHttp<UsersBean> sendConfirmHttp;
	private UpdataUIThread updateVcode;
	/**
	 * Set to true by the confirmation-code and registration callbacks to end UpdataUIThread's
	 * 60-second loop early; the thread resets it to false when it exits so the next countdown can
	 * run.
	 */
	private boolean isThreadStop = false;
	private Handler mHandler = new MainHandler();
	RESTHttp<JSONObject> getCityDictHttp;
	/**
	 * Random six-digit password generated in registerServer; userRegisterCallBack saves it to
	 * preferences once registration succeeds.
	 */
	private String pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The call order matters: initViews binds the views that initParam, onTouch and initWheel
		// use, and initWheel needs txtOrderPlate and paddingView to be bound before its buttons
		// can act.
		view = inflater.inflate(R.layout.nov11_co_demand_frag, container, false);
		// Image loader with a disk cache directory, used for the car series photo and for color
		// pictures.
		bitmapUtils = new BitmapUtils(this.getMaiCheActivity(),BitmapHelp.getCacheDir(this.getMaiCheActivity()));
		mOrderImpl = OrderImpl.getInstance(getContext());
		initViews();
		initParam();
		onTouch();
		initWheel();
		return view;
	}
	/**
	 * The order id may arrive before the view exists; initParam then returns early, and the later
	 * onCreateView call of initParam loads the order.
	 */
	@Override
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		
		carOrderId = orderId;
		initParam();
		Logger.v(getClass().getName(), "@@ CarOrderDemandFragment.activity="
				+ getActivity());

	}
	/**
	 * The popup is created focusable, so it takes touches until it is dismissed; popView is
	 * toggled separately to show or hide the wheels.
	 */
	private void initWheel() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.wheel_layout, null);
		popwin = new PopupWindow(popView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		provinceWheelView = (WheelView) popView
				.findViewById(R.id.province_wheelView);
		cityWheelView = (WheelView) popView.findViewById(R.id.city_wheelView);
		// initParam usually loads the city dictionary first; if it is still empty the server is
		// asked, and getCityDictCallBack rebuilds both wheels when the data arrives, so they start
		// out empty in that case.
		if (cityDictBeanList == null) {
			cityDictBeanList = CityDictImpl.getInstance(getMaiCheActivity()).getCityDict();
		}
		if (cityDictBeanList == null || cityDictBeanList.size() < 1) {
			GetCityDictList();
		}
		updateProviceData();
		// The city wheel opens on the province of the current city, or on initPid, which
		// updateProviceData sets only when no city is selected.
		if (cityDictBean != null) {
			updateCitylData(cityDictBean.getPId(), true);
		} else {
			updateCitylData(initPid, true);
		}
		// When the province wheel moves, the highlight follows the new row and the city list is
		// reloaded with isCity false, so the first city of the new province becomes cityDictBean.
		OnWheelChangedListener provinceListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				try {
					int curitem = provinceWheelView.getCurrentItem();
					String pId = provinceIdMap.get(provinces[curitem]).split(
							",")[0];
					provinceAdapter.setCurrentValue(curitem);
					provinceWheelView.getViewAdapter().refresh();
					updateCitylData(pId, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Every move of the city wheel updates cityDictBean directly, so Cancel has to restore
		// plateCityBean for the move to be undone.
		OnWheelChangedListener cityListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int curitem = cityWheelView.getCurrentItem();
				cityAdapter.setCurrentValue(curitem);
				cityWheelView.getViewAdapter().refresh();
				cityDictBean = cityIdList.get(curitem);
			}
		};

		provinceWheelView.addChangingListener(provinceListener);
		cityWheelView.addChangingListener(cityListener);

		// Confirm shows the city in the plate row, records it as the confirmed plate city, hides
		// the wheels, shrinks the spacer and passes the city name to OnSelectOrderPlate, which
		// marks the plate row as filled.
		popView.findViewById(R.id.wheel_confirm_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						txtOrderPlate.setText("在"+cityDictBean.getCityName()+"上牌");
						plateCityBean = cityDictBean;
						popView.setVisibility(View.GONE);
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) paddingView
								.getLayoutParams(); // 取paddingView当前的布局参数
						linearParams.height = 1;
						linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						paddingView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件中
						OnSelectOrderPlate("在"+cityDictBean.getCityName()+"上牌", cityDictBean.getCityName());
					}
				});
		// Cancel resets cityDictBean to the last confirmed city so that scrolling without
		// confirming does not change the plate city later sent by createNewOrder.
		popView.findViewById(R.id.wheel_cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (plateCityBean != null) {
							cityDictBean = plateCityBean;
						}
						popView.setVisibility(View.GONE);
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) paddingView
								.getLayoutParams(); // 取paddingView当前的布局参数
						linearParams.height = 1;
						linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						paddingView.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件中
					}
				});
	}
	/**
	 * Each city record contributes a "pid,pname" key, so a province with many cities collapses to
	 * one entry; for example records for three cities of province "1,A" give a single "1,A".
	 */
	private void updateProviceData() {
		HashSet<String> provinceSet = new HashSet<String>();
		for (int i = 0; i < cityDictBeanList.size(); i++) {
			String temp = cityDictBeanList.get(i).getPId() + ","
					+ cityDictBeanList.get(i).getPName();
			provinceSet.add(temp);
		}
		int pItem = 0;
		provinceIdMap = new LinkedHashMap<String, String>();
		provinces = new String[provinceSet.size()];
		int j = 0;
		// Provinces appear in HashSet iteration order, not in any sorted order, so the first
		// province and the resulting initPid depend on that order.
		for (Iterator<String> it = provinceSet.iterator(); it.hasNext();) {
			String provinceInfo = it.next();
			provinces[j] = provinceInfo.split(",")[1];
			provinceIdMap.put(provinceInfo.split(",")[1], provinceInfo);
			// pItem becomes the index of the current city's province, so the wheel opens on that
			// province; with no match it stays 0.
			if (cityDictBean != null) {
				if (provinceInfo.split(",")[0].equals(cityDictBean
						.getPId())) {
					pItem = j;
				}
			}
			if (cityDictBean == null) {
				if (j == 0) {
					initPid = provinceInfo.split(",")[0];
				}
			}
			j++;
		}
		provinceAdapter = new provinceArrayAdapter(getContext(), provinces,
				pItem);
		provinceWheelView.setViewAdapter(provinceAdapter);
		provinceWheelView.setCurrentItem(pItem);
	}
	/**
	 * 按省份ID刷新城市列表
	 */
	private void updateCitylData(String pId, boolean isCity) {
		// With isCity true the wheel keeps the current city's position; with false flag stays 0
		// and the first city is chosen. An empty list leaves cityDictBean unchanged and the wheel
		// empty.
		cityIdList = CityDictImpl.getInstance(getMaiCheActivity()).getCityDictByPId(pId);
		citys = new String[cityIdList.size()];
		int flag = 0;
		for (int i = 0; i < cityIdList.size(); i++) {
			citys[i] = cityIdList.get(i).getCityName();
			if (isCity) {
				if (cityDictBean != null) {
					if (cityIdList.get(i).getCityId()
							.equals(cityDictBean.getCityId())) {
						flag = i;
					}
				}
			}
		}
		if (cityIdList.size() > 0) {
			cityDictBean = cityIdList.get(flag);
		}
		// The same adapter class serves both wheels; flag is the row to highlight and the row
		// scrolled to without animation.
		cityAdapter = new provinceArrayAdapter(getContext(), citys, flag);
		cityWheelView.setViewAdapter(cityAdapter);
		cityWheelView.setCurrentItem(flag, false);
	}

	/**
	 * Wheel adapter that draws one row, currentValue, in dark bold text. currentItem records which
	 * row is being built so configureTextView can tell whether it is the highlighted one.
	 */
	private class provinceArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		public int getCurrentItem() {
			return currentItem;
		}

		public void setCurrentItem(int currentItem) {
			this.currentItem = currentItem;
		}

		public int getCurrentValue() {
			return currentValue;
		}

		public void setCurrentValue(int currentValue) {
			this.currentValue = currentValue;
		}

		/**
		 * Constructor
		 */
		public provinceArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			// Every row uses text size 20, left alignment, a single line ended with an ellipsis,
			// and a sans-serif typeface.
			setTextSize(20);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the row whose index equals currentValue gets the dark color and fake bold; the
			// other rows keep the base adapter's styling.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF101010);
				TextPaint paint = view.getPaint();
				paint.setFakeBoldText(true);
			}
			view.setGravity(Gravity.LEFT);
			view.setSingleLine(true);
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Set before calling the base getItem, which styles the row through configureTextView,
			// so the comparison there sees the index of the row being built.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public void refresh() {
			// Fires the adapter's data-changed event so the wheel redraws and the highlight moves
			// to the new currentValue.
			super.notifyDataChangedEvent();
		}
	}

	/**
	 * Checks run in a fixed order: color, interior color, sell plan, order project, plate city,
	 * buyer name, dealer count. The first missing item stops the check with at most one dialog.
	 * isShowDialog is false when the method reruns itself after login or registration, so those
	 * runs fail silently.
	 */
	private void doSubmitOrder(boolean isShowDialog) {

		if (txtColor.getTag() == null) {
			if (isShowDialog) {
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needcolor),
						"好");
			}
		} else {
			if (txtInnerColor.getTag() == null) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needInnercolor),
							"好");
				}
			} else {

				if (txtSellPlan.getTag() == null) {
					if (isShowDialog) {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needplan),
								"好");
					}
				} else {
					if (txtOrderProject.getTag() == null) {
						if (isShowDialog) {
							PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needproject),
									"好");
						}
					} else {
						if (txtOrderPlate.getTag() == null) {
							// 上牌地
							if (isShowDialog) {
								PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needplate),
										"好");
							}
						} else {
							if (BuyerNameTv.getTag() == null
									|| TextUtils.isEmpty(BuyerNameTv.getTag()
											.toString())) {
								if (isShowDialog) {
									PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.co_tip_needbuyname), 
											"好");
								}
							} else {
								// Example: with five dealers maxNum is 3, so a user who leaves
								// only two selected is asked to choose at least 3.
								if (selectIds == null || selectIds.size() < maxNum) {
									if (isShowDialog) {
										PopupUtil.createAlertDialog(getMaiCheActivity(), "","请至少选择"+maxNum+"家经销商","好");
									}
								} else {
									// When the car has exterior colors, the placeholder bean with
									// id "0" does not count as a choice; when it has none, the
									// placeholder set by the dealer/color callback passes.
									if(this.demandBean!=null 
											&& this.demandBean.getCarColorList()!=null
											&& this.demandBean.getCarColorList().length>0){
										CarColorsBean cBean = (CarColorsBean) txtColor
												.getTag();
										if(cBean.getColorId().equals("0")){
											if (isShowDialog) {
												PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needcolor),
														"好");
											}
											return;
										}
									}
									// Likewise, when interior colors exist, the "-1" marker or an
									// empty value means nothing was chosen.
									if(this.demandBean!=null 
											&& this.demandBean.getInteriorColorList()!=null
											&& this.demandBean.getInteriorColorList().length>0){
										if(TextUtils.isEmpty(selectedInnerColorId) 
												|| selectedInnerColorId.equals("-1")){
											if (isShowDialog) {
												PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.co_tip_needInnercolor),
														"好");
											}
											return;
										}
									}
										
									// When the user is not logged in, userReg only starts an
									// asynchronous registration and no order is created here;
									// userRegisterCallBack calls doSubmitOrder(false) again after
									// login is saved.
									userReg(true);
									if(PreferenceTool.get("isLogin", false)){
										createNewOrder();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only for users not logged in, checking name, phone presence, phone format and
	 * confirmation code in that order before sending the registration.
	 */
	private void userReg(boolean isShowDialog) {
		if (!PreferenceTool.get("isLogin", false)) {
			if (TextUtils.isEmpty(nameEt.getText().toString())) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needname),
							"好");
				}
			} else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.resgister_tip_needphone), 
							"好");
				}
			} else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.resgister_tip_phoneError),
							"好");
				}
			} else if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.resgister_tip_needvcode),
							"好");
				}
			} else {
				registerServer();
			}
		}

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 is handled: with RESULT_OK the button text is reset and submission
		// is retried without dialogs.
		switch (requestCode) {
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				coDemandNextTv.setText(R.string.co_demand_net1);
				// 调用提交逻辑
				doSubmitOrder(false);
			}
			break;
		}
	}
	
	/**
	 * Exceptions such as a missing activity after detachment are swallowed, so hiding the keyboard
	 * never interrupts the caller.
	 */
	private void hideSoftInput(){
		try{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
		}catch(Exception ex){
			
		}
	}

	private void demandNext() {
			doSubmitOrder(true);
			hideSoftInput();
	}

	/**
	 * Every handler is guarded by Tool.isFastDoubleClick, so a rapid second tap does not open a
	 * chooser twice or submit twice.
	 */
	private void onTouch() {
		view.findViewById(R.id.submitOrderBTN).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					if(!Tool.isFastDoubleClick()){
						demandNext();
					}
					}
				});
		
		
		view.findViewById(R.id.submitOrderBTN2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					if(!Tool.isFastDoubleClick()){
						demandNext();
					}
					}
				});
		

		// The chooser gets the current color id so it can mark it, and the car type id is handed
		// over after show.
		coColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					try {
						CarOrderColorFragment colorFragment = new CarOrderColorFragment(getMaiCheActivity());
						colorFragment.setOnSelectColorCallBack(Nov11_OrderDemandFragment.this);
						colorFragment.setSelectedColorId(selectedColorId);
						colorFragment.show(getMaiCheActivity(), R.id.mainframe);
						colorFragment.setCarId(order.getCarTypeID());
						hideSoftInput();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// demandBean is null until the dealer/color response arrives; the resulting exception is
		// caught, so the tap does nothing until then.
		coInnerColorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					try {
						
						CarOrderInnerColorFragment colorFragment = new CarOrderInnerColorFragment(getMaiCheActivity());
						colorFragment.setOnSelectColorCallBack(Nov11_OrderDemandFragment.this);
						colorFragment.setColors(Arrays.asList(demandBean.getInteriorColorList()));
						colorFragment.setSelectedColorId(selectedInnerColorId);
						colorFragment.show(getMaiCheActivity(), R.id.mainframe);
						colorFragment.setOrder(order.getOrderID());
						hideSoftInput();
					} catch (Exception e) {
					}
				}
			}
		});
		coPlanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					CarOrderPlanFragment fragment = new CarOrderPlanFragment(
							getMaiCheActivity());
					fragment.setSelectedSellPlanId(selectedSellPlanId);
					fragment.SetOnSelectSellPlanCallBack(Nov11_OrderDemandFragment.this);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
					hideSoftInput();
				}
			}
		});
		coProjectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					CarOrderProjectFragment fragment = new CarOrderProjectFragment(getMaiCheActivity());
					fragment.setSelectedOrderProjectId(selectedOrderProjectId);
					fragment.setOnSelectOrderProjectCallBack(Nov11_OrderDemandFragment.this);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
					hideSoftInput();
				}
			}
		});
		// The popup is measured with unspecified specs to get its natural height, which the spacer
		// then takes. The scroll and the popup are delayed 300 ms so the new spacer height is laid
		// out before the plate row is scrolled to 15 dp below the top.
		coPlateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					int height = getMaiCheActivity().getWindowManager().getDefaultDisplay()
							.getHeight();
					int[] location= new int[2];
					coDemandNextTv.getLocationOnScreen(location);
					int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
					coDemandNextTv.measure(w, h);
					popView.measure(w, h);
					contentLayout.measure(w, h);

					  LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) paddingView.getLayoutParams(); //取paddingView当前的布局参数  
					  linearParams.height = popView.getMeasuredHeight();

					  linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;  
					  paddingView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件中  
					popView.setVisibility(View.VISIBLE);
					demandScrollView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							demandScrollView.scrollTo(0, coPlateLayout.getTop()+DeviceUtil.dip2px(getMaiCheActivity(), 15));
							popwin.showAtLocation((View) getMaiCheActivity().findViewById(R.id.main_layout),
									Gravity.BOTTOM, 0, 0);
						}
					}, 300);		   
					hideSoftInput();
				}
			}
		});
		// The dealer list and the current selection are handed over after show; OnSelected4S
		// receives the new selection.
		co4sLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					try {
						CarOrder4SFragment fragment = new CarOrder4SFragment(
								getMaiCheActivity());
						fragment.setSelect4SCallBack(Nov11_OrderDemandFragment.this);
						fragment.show(getMaiCheActivity(), R.id.mainframe);
						fragment.setDealerBeans(DealerBeans, selectIds);
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideSoftInput();
				}
			}
		});
		
		coBuyerNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					try {
						hideSoftInput();
						CarOrderBuyerNameFragment fragment = new CarOrderBuyerNameFragment(getMaiCheActivity());
						fragment.setOnBuyerNameCallBack(Nov11_OrderDemandFragment.this);
						fragment.show(getMaiCheActivity(), R.id.mainframe);
						if (BuyerNameTv.getTag() != null) {
							fragment.setBuyerName(BuyerNameTv.getTag().toString());
						}

					} catch (Exception e) {
					}
				}
			}
		});

		// The phone number is checked first; then the code request is sent, the button is replaced
		// by the countdown label, and a new UpdataUIThread counts down and finally restores the
		// button.
		getVCodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!Tool.isFastDoubleClick()){
					if (TextUtils.isEmpty(phoneEt.getText().toString())) {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.resgister_tip_needphone), "好");
					} else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), 
								"好");
					} else {
						loadSendConfirmData();
						getVCodeTv.setVisibility(View.GONE);
						getVCodeTvReplace.setVisibility(View.VISIBLE);
						updateVcode = new UpdataUIThread();
						updateVcode.start();
					}
				}
			}
		});

	}

	/**
	 * Needs both the inflated view and an order id; it then loads the order from the local store,
	 * fills photo, titles and prices, requests dealers and colors, preselects the plate city and
	 * sell plan, and restarts the countdown.
	 */
	private void initParam() {
		if (view != null && !TextUtils.isEmpty(carOrderId)) {
			order = mOrderImpl.getOrderById(carOrderId);
			if (order != null) {
				
				// A series photo is shown when present; carHasColorTv appears when no photo URL
				// exists or when hasPhoto is false.
				if(!TextUtils.isEmpty(order.getSerialPhoto())){
					bitmapUtils.display(vp_carColorPic, order.getSerialPhoto(),new FadeInBitmapLoadCallBack());
					carImageUrl = order.getSerialPhoto();
		 			if (hasPhoto) {
		 				carHasColorTv.setVisibility(View.GONE);
		 			} else {
		 				carHasColorTv.setVisibility(View.VISIBLE);
		 			}
				}else{
					carHasColorTv.setVisibility(View.VISIBLE);
				}
				
				
				// Title example: year "2015" and series "X" give "2015款 X"; an empty year falls
				// back to the series name alone.
				carInfoTitle1.setText(order.getYearType() + "款 " + order.getSerialShowName());
				if(TextUtils.isEmpty(order.getYearType())){
					carInfoTitle1.setText(order.getSerialShowName());
				}
				carInfoTitle2.setText(order.getCarTypeName());
				carInfoTitle3.setText("厂商指导价："
						+ (order.getReferPrice() != null ? Tool
								.getDouble(order.getReferPrice()) : "--") + "万");
				loadRemoveSeriesData();

				// Each input's left icon uses the _2 variant while focused or filled and the _1
				// variant when it loses focus empty.
				phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
		                        if (!hasFocus) {
		                        	if(phoneEt.getText()!=null 
		                        			&& phoneEt.getText().toString().length()>0){
		                        		int padddingLeft=phoneEt.getCompoundPaddingLeft();
		                   			 	phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
		                   			 
		                        	}else{
		                        		phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1), null, null, null);
		                        	}
		                        }else{
		                        	 int padddingLeft=phoneEt.getCompoundPaddingLeft();
	                   			 	phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
		                        }
						}
		            });
				
				VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
		                        if (!hasFocus) {
		                        	if(VcodeEt.getText()!=null 
		                        			&& VcodeEt.getText().toString().length()>0){
		                        		VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2), null, null, null);
		                   			 	
		                        	}else{
		                        		VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_1), null, null, null);
		                        	}
		                        }else{
		                        	 VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2), null, null, null);
		                        }
						}
		            });
				
				nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
	                        if (!hasFocus) {
	                        	if(nameEt.getText()!=null 
	                        			&& nameEt.getText().toString().length()>0){
	                        		nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2), null, null, null);
	                   			 	
	                        	}else{
	                        		nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1), null, null, null);
	                        	}
	                        }else{
	                        	 nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2), null, null, null);
	                        }
					}
	            });
				
				
				// The plate city is preset from the CITY_ID preference, and the row is tagged with
				// the CityDictBean itself; a later wheel confirm replaces the tag with the city
				// name, and doSubmitOrder only checks that a tag exists.
				cityDictBeanList = CityDictImpl.getInstance(getMaiCheActivity())
						.getCityDict();
				cityDictBean = CityDictImpl.getInstance(getMaiCheActivity())
						.getCityDictByCityId(PreferenceTool.get("CITY_ID"));
				if (cityDictBean != null) {
					plateCityBean = cityDictBean;
					txtOrderPlate.setText("在"+cityDictBean.getCityName()+"上牌");
					txtOrderPlate.setTag(cityDictBean);
					orderPlate_imageView.setImageResource(R.drawable.co_demand_plate_2);
				}
				totlePriceTV.setText(Tool.getDouble_Million(order.getBarePrice())+"万");
				totlePriceTV2.setText(Tool.getDouble_Million(order.getBarePrice())+"万");
				// The built-in default is replaced by the config value "nov11endtime"; the value
				// must match the pattern below or parsing fails, end keeps its old value, and the
				// failure is only printed.
				String eTime="2014/11/11 23:59:59";
				eTime = ConfigUtil.getConfig(MaiCheApplication.mApp, "nov11endtime", eTime, OrderImpl.getInstance(getContext()).getConfigDao());
				
	            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            try {
					Date date=sdf2.parse(eTime);
					end = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
	            // setOrder can rerun this method, so any earlier timer is cancelled first to keep
	            // a single countdown.
	            if (countdownTimer != null) {
	            	countdownTimer.cancel();
	            }
	            countdownTimer = new Timer();
	            // Ticks every 500 ms from the start, using the application's server time rather
	            // than the device clock; a deadline already passed is clamped to zero.
	            countdownTimer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                	long now=MaiCheApplication.mApp.getServerTime();
	                	long dif=end-now;
	                	if(dif<0){
	                		dif=0;
	                	}
	                	Message msg=new Message();
	                	msg.what=MessageType_Countdown;
	                	msg.obj=dif;
	                	handler.sendMessage(msg);
	                }
	            }, 0,500);
				
				
				
				
				
				// The default sell plan is selected up front, so the sell plan check in
				// doSubmitOrder passes unless the user changes it.
				onSellPlanSelected(
						Making.getPlanSellTimeTypeDesc(Making
								.getDefalutPlanSellTimeTypes()),
						Making.getDefalutPlanSellTimeTypes());
				
				
				// The prepaid deposit banner is only requested for logged-in users; registration
				// alone does not request it.
				if(PreferenceTool.get("isLogin", false)){
					loadUserPrePayInfo();
				}
			}
		}
	}

	private void initViews() {
		coDemandNextTv = (TextView) view.findViewById(R.id.submitOrderBTN);
		
		paidInfoTV=(TextView) view.findViewById(R.id.paidInfoTV);
		totlePriceTV=(TextView) view.findViewById(R.id.totlePriceTV);
		finishTimeTV=(TextView) view.findViewById(R.id.finishTimeTV);
		submitOrderLayout = (RelativeLayout) view.findViewById(R.id.submitOrderLayout);
		
		paidInfoTV2=(TextView) view.findViewById(R.id.paidInfoTV2);
		totlePriceTV2=(TextView) view.findViewById(R.id.totlePriceTV2);
		finishTimeTV2=(TextView) view.findViewById(R.id.finishTimeTV2);
		submitOrderLayout2 = (RelativeLayout) view.findViewById(R.id.submitOrderLayout2);
		
		coColorLayout = (LinearLayout) view.findViewById(R.id.coColorLayout);
		coInnerColorLayout = (LinearLayout) view.findViewById(R.id.coInnerColorLayout);
		coPlanLayout = (LinearLayout) view.findViewById(R.id.coPlanLayout);
		coProjectLayout = (LinearLayout) view.findViewById(R.id.coProjectLayout);
		coPlateLayout = (LinearLayout) view.findViewById(R.id.coPlateLayout);
		co4sLayout = (LinearLayout) view.findViewById(R.id.co4sLayout);
		vp_carColorPic = (ImageView) view.findViewById(R.id.vp_carColorPic);
		carInfoTitle1 = (TextView) view.findViewById(R.id.carInfoTitle1);
		carInfoTitle2 = (TextView) view.findViewById(R.id.carInfoTitle2);
		carInfoTitle3 = (TextView) view.findViewById(R.id.carInfoTitle3);
		orderBuyerNameView = (ImageView) view.findViewById(R.id.orderBuyerNameView);
		BuyerNameTv = ((TextView) view.findViewById(R.id.BuyerNameTv));
		coBuyerNameLayout = (LinearLayout) view.findViewById(R.id.coBuyerNameLayout);

		coDemand4sTv = ((TextView) view.findViewById(R.id.coDemand4sTv));
		txtColor = (TextView) view.findViewById(R.id.txtColor);
		txtInnerColor = (TextView) view.findViewById(R.id.txtInnerColor);

		txtSellPlan = (TextView) view.findViewById(R.id.txtSellPlan);
		txtOrderProject = (TextView) view.findViewById(R.id.txtOrderProject);
		txtOrderPlate = (TextView) view.findViewById(R.id.txtOrderPlate);

		color_imageView = (ImageView) view.findViewById(R.id.color_imageView);
		innerColorimageView = (ImageView) view.findViewById(R.id.InnerColorimageView);
		sellplan_imageView = (ImageView) view.findViewById(R.id.sellplan_imageView);
		orderProject_imageView = (ImageView) view.findViewById(R.id.orderProject_imageView);
		orderPlate_imageView = (ImageView) view.findViewById(R.id.orderPlate_imageView);

		coInnerColorLine = view.findViewById(R.id.coInnerColorLine);
		coColorLine = view.findViewById(R.id.coColorLine);
		demandScrollView = (ScrollView) view.findViewById(R.id.demandScrollView);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
		getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
		getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);
		nameEt = (EditText) view.findViewById(R.id.nameEt);
		nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
		phoneLayout = (LinearLayout) view.findViewById(R.id.phoneLayout);
		vcodeLayout = (LinearLayout) view.findViewById(R.id.vcodeLayout);
		carHasColorTv = (TextView) view.findViewById(R.id.carHasColorTv);
		paddingView = view.findViewById(R.id.paddingView);
		// The scroll listener is registered only on Honeycomb and later and has an empty body.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			demandScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() { 
		 
		              @Override 
		              public void onScrollChanged() { 
		              } 
		          }); 
		} 		

		
		// refreshFrag needs the name, phone and code rows bound above, so it runs after them.
		refreshFrag();
		
		coBackBtn=(Button) view.findViewById(R.id.btn_cancel);
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Tool.isFastDoubleClick()){
					hideSoftInput();
					getMaiCheActivity().finish();
				}
			}
		});
		hideSoftInput();
	}

	/**
	 * Public so it can be called from outside to show or hide the registration rows when login
	 * state changes; it also resets the submit button text.
	 */
	public void refreshFrag(){
		Boolean isLogin = PreferenceTool.get("isLogin", false);
		
		coDemandNextTv.setText(R.string.co_demand_net1);

		if (isLogin) {
			this.isShowRegister=false;
			nameLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			vcodeLayout.setVisibility(View.GONE);
		}else{
			this.isShowRegister=true;
			nameLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			vcodeLayout.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * 加载车款的经销商及颜色信息
	 */
	private void loadRemoveSeriesData() {
		// The RESTHttp object is created once and reused on later loads; each request sends the
		// preferred city, the order's car type id and the client version code.
		if (serialHttp == null) {
			serialHttp = new RESTHttp<DemandBean>(getMaiCheActivity(),loadRemoteSerialDataCallBack, DemandBean.class);
		}
		LinkedHashMap<String,String> values=new LinkedHashMap<String, String>();
		values.put("CityId",PreferenceTool.get("CITY_ID"));
		values.put("CarId", order.getCarTypeID());
		values.put("clientVer", Tool.getVersionCode());
		serialHttp.doSend("http://api.carorder.example/User/Util/GetDealerListAndColorInfoByCarId4OnePrice",
				values, RESTHttp.HttpMethod.GET,false);
	}

	private RESTCallBack<DemandBean> loadRemoteSerialDataCallBack = new RESTCallBack<DemandBean>() {
		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(final DemandBean responseInfo) {
			// A null response falls through to the final branch, which treats the car as having no
			// colors and no dealers.
			if (responseInfo != null) {
				demandBean = responseInfo;
				if (demandBean != null) {
					coColorLayout.setVisibility(View.VISIBLE);
					coInnerColorLayout.setVisibility(View.VISIBLE);
					coColorLine.setVisibility(View.VISIBLE);
					coInnerColorLine.setVisibility(View.VISIBLE);
				} else {
					coColorLayout.setVisibility(View.GONE);
					coColorLine.setVisibility(View.GONE);
					CarColorsBean colorBean = new CarColorsBean();
					colorBean.setColorId("0");
					colorBean.setColorName("无颜色");
					colorBean.setColorPic("");
					colorBean.setRGB("");
					txtColor.setTag(colorBean);
					selectedColorId = "0";
					coInnerColorLayout.setVisibility(View.GONE);
					coInnerColorLine.setVisibility(View.GONE);
					txtInnerColor.setTag("-1");
					selectedInnerColorId="-1";
				}
				// With no exterior colors the row is hidden and a placeholder bean with id "0" is
				// stored, so doSubmitOrder's non-null tag check passes and ColorID "0" is sent.
				if(demandBean.getCarColorList().length< 1){
					coColorLayout.setVisibility(View.GONE);
					coColorLine.setVisibility(View.GONE);
					txtColor.setTextColor(getResources().getColor(R.color.black));
					CarColorsBean colorBean = new CarColorsBean();
					colorBean.setColorId("0");
					colorBean.setColorName("无颜色");
					colorBean.setColorPic("");
					colorBean.setRGB("");
					txtColor.setTag(colorBean);
					selectedColorId = "0";
				}
				// With no interior colors the row is hidden and "-1" is stored as both tag and id,
				// which doSubmitOrder accepts because the list is empty.
				if(demandBean.getInteriorColorList().length< 1){
					coInnerColorLayout.setVisibility(View.GONE);
					coInnerColorLine.setVisibility(View.GONE);
					txtInnerColor.setTextColor(getResources().getColor(R.color.black));
					txtInnerColor.setTag("-1");
					selectedInnerColorId="-1";
				}


				// Every dealer starts out selected; the list is cleared and refilled, and
				// OnSelected4S shows the count.
				DealerBeans = demandBean.getDealerList();

				if (selectIds == null) {
					selectIds = new ArrayList<String>();
				}
				selectIds.clear();
				String highColor=getResources().getString(R.string.price_font_color);
				StringBuffer desc=new StringBuffer();
				desc.append("共有");
				desc.append("<font color='").append(highColor).append("'>").append(DealerBeans.length + "家");
				desc.append("</font>");
				desc.append("经销商为您报价");
				coDemand4sTv.setText(Html.fromHtml(desc.toString()));
				for (int i = 0; i < DealerBeans.length; i++) {
					selectIds.add(DealerBeans[i].getDealerId());
				}
				OnSelected4S(selectIds);

				// maxNum is the dealer count capped at 3, or 1 when there are none. Examples: 7
				// dealers give 3, 2 give 2, and 0 give 1, which blocks submission because the
				// empty selection is smaller than 1.
				if(DealerBeans.length>=3){
					maxNum=3;
				}else if(DealerBeans.length>0
						&& DealerBeans.length<3){
					maxNum=DealerBeans.length;
				}else{
					maxNum=1;
				}
				
				//缓存数据
				try {
					// Both color lists are cached under a key made of the base endpoint, the
					// preferred city, the car type id and the bean type name; a caching failure is
					// only printed.
					ArrayList<InnerColorBean> tempList = new ArrayList<InnerColorBean>();
					tempList.addAll(Arrays.asList(responseInfo.getInteriorColorList()));
					CacheUtil.newCache(getMaiCheActivity(), new String[] { "http://api.carorder.example/User/Util/GetDealerListAndColorInfoByCarId" ,PreferenceTool.get("CITY_ID") ,order.getCarTypeID(),"InnerColorBean"},tempList);
					
					ArrayList<CarColorsBean> tempColorList = new ArrayList<CarColorsBean>();
					tempColorList.addAll(Arrays.asList(responseInfo.getCarColorList()));
					CacheUtil.newCache(getMaiCheActivity(), new String[] { "http://api.carorder.example/User/Util/GetDealerListAndColorInfoByCarId" ,PreferenceTool.get("CITY_ID") ,order.getCarTypeID(),"CarColorsBean"},tempColorList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// No response is treated like a car without colors or dealers: the color rows are
				// hidden and placeholders are stored, while maxNum 1 blocks submission.
				DealerBeans= new DealerBean[]{};
				maxNum=1;
				
				coColorLayout.setVisibility(View.GONE);
				coColorLine.setVisibility(View.GONE);
				txtColor.setTextColor(getResources().getColor(R.color.black));
				CarColorsBean colorBean = new CarColorsBean();
				colorBean.setColorId("0");
				colorBean.setColorName("无颜色");
				colorBean.setColorPic("");
				colorBean.setRGB("");
				txtColor.setTag(colorBean);
				selectedColorId = "0";
				coInnerColorLayout.setVisibility(View.GONE);
				coInnerColorLine.setVisibility(View.GONE);
				txtInnerColor.setTextColor(getResources().getColor(R.color.black));
				txtInnerColor.setTag("-1");
				selectedInnerColorId="-1";
			}

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStopped() {
		}
	};

	/**
	 * The chosen bean becomes txtColor's tag, which createNewOrder reads for ColorName and
	 * ColorID; a color picture, when present, replaces the series photo.
	 */
	@Override
	public void onColorSeleced(CarColorsBean color) {
		try {
			txtColor.setText(color.getColorName());
			txtColor.setTextColor(getResources().getColor(R.color.black));
			txtColor.setTag(color);
			selectedColorId = color.getColorId();
			color_imageView.setImageResource(R.drawable.co_demand_color_2);
			
			selectedColorPic = color.getColorPic();
			
			if(color!=null ){
				if(!TextUtils.isEmpty(color.getColorPic())){
					bitmapUtils.display(vp_carColorPic, selectedColorPic,new FadeInBitmapLoadCallBack());
					carImageUrl = order.getSerialPhoto();
		 			if (hasPhoto) {
		 				carHasColorTv.setVisibility(View.GONE);
		 			} else {
		 				carHasColorTv.setVisibility(View.VISIBLE);
		 			}
				}else{
					carHasColorTv.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The color name, not an id, becomes selectedInnerColorId, and createNewOrder sends it as
	 * DecorationID.
	 */
	@Override
	public void onInnerColorSeleced(InnerColorBean color) {
		
		txtInnerColor.setText(color.getColorName());
		txtInnerColor.setTextColor(getResources().getColor(R.color.black));
		txtInnerColor.setTag(color);
		selectedInnerColorId = color.getColorName();
		innerColorimageView.setImageResource(R.drawable.co_in_color_2);
	}

	/**
	 * The tag carries the plan value that createNewOrder sends as SellTime; initParam calls this
	 * with the default plan.
	 */
	@Override
	public void onSellPlanSelected(String text, String value) {
		txtSellPlan.setText(text);
		txtSellPlan.setTag(value);
		txtSellPlan.setTextColor(getResources().getColor(R.color.black));
		selectedSellPlanId = value;
		sellplan_imageView.setImageResource(R.drawable.co_demand_plan_2);

	}

	/**
	 * The tag value is sent as SellType by createNewOrder.
	 */
	@Override
	public void OnSelectOrderProject(String text, String value) {
		txtOrderProject.setText(text);
		txtOrderProject.setTag(value);
		txtOrderProject.setTextColor(getResources().getColor(R.color.black));
		selectedOrderProjectId = value;
		orderProject_imageView.setImageResource(R.drawable.co_demand_project_2);

	}

	/**
	 * The tag holds the city name and serves only the non-null check; createNewOrder reads the
	 * plate city id from cityDictBean instead.
	 */
	@Override
	public void OnSelectOrderPlate(String text, String value) {
		txtOrderPlate.setText(text);
		txtOrderPlate.setTag(value);
		txtOrderPlate.setTextColor(getResources().getColor(R.color.black));
		selectedOrderPlateId = value;
		orderPlate_imageView.setImageResource(R.drawable.co_demand_plate_2);

	}

	/**
	 * The list reference from the chooser is kept as is; if it is null the text stays unchanged
	 * and doSubmitOrder then asks for dealers.
	 */
	@Override
	public void OnSelected4S(List<String> idList) {
		selectIds = idList;
		if (selectIds != null) {
			String highColor=getResources().getString(R.string.price_font_color);
			StringBuffer desc=new StringBuffer();
			desc.append("共有");
			desc.append("<font color='").append(highColor).append("'>").append(selectIds.size() + "家");
			desc.append("</font>");
			desc.append("经销商为您报价");
			coDemand4sTv.setText(Html.fromHtml(desc.toString()));
			coDemand4sTv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * A null name makes trim throw, which is caught, and the empty branch then stores the null; an
	 * empty or blank name is stored as an empty tag, which doSubmitOrder rejects.
	 */
	@Override
	public void onBuyName(String buyername) {
		try{
			buyername=buyername.trim();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if(!TextUtils.isEmpty(buyername)){
			BuyerNameTv.setTag(buyername);
			BuyerNameTv.setText(buyername);
			BuyerNameTv.setTextColor(getResources().getColor(R.color.black));
			orderBuyerNameView.setImageResource(R.drawable.co_buyername_2);
		}else{
			BuyerNameTv.setTag(buyername);
			BuyerNameTv.setText("填写车主姓名");
			BuyerNameTv.setTextColor(getResources().getColor(R.color.greyFont));
			orderBuyerNameView.setImageResource(R.drawable.co_buyername_1);
		}
	}

	/**
	 * Called only after doSubmitOrder's checks, so the tags it reads are set. Dealer ids are
	 * joined with commas, for example ["a","b","c"] gives "a,b,c", and the order is posted with
	 * OrderType 2.
	 */
	private void createNewOrder() {
		String dIds = "";
		if (selectIds == null) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "","请至少选择"+maxNum+"家经销商","好");
		}else{
			for (int i = 0; i < selectIds.size(); i++) {
				dIds += selectIds.get(i);
				if (i != selectIds.size() - 1) {
					dIds += ",";
				}
			}
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), createOrderCllBack,JSONObject.class);
	
			CarColorsBean cBean = (CarColorsBean) txtColor.getTag();
			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			values.put("clientVer", Tool.getVersionCode());
			values.put("CarId", order.getCarTypeID());
			String colorName=cBean.getColorName();
			values.put("ColorName", colorName);
			values.put("SellTime", txtSellPlan.getTag().toString());
			values.put("SellType",txtOrderProject.getTag().toString());
			values.put("LicensePlateCityId", cityDictBean.getCityId());
			values.put("OrderType", 2+"");
			values.put("BuyerName", BuyerNameTv.getTag().toString());
	
			values.put("CreateTime", Tool.getTicks());
			values.put("DealerList", dIds);
			values.put("ColorID", cBean.getColorId());
			values.put("DecorationID", selectedInnerColorId);
			values.put("CityID", PreferenceTool.get("CITY_ID"));
			
			
			// After sending, submission is recorded with both analytics calls; createOrderCllBack
			// shows progress and handles the reply.
			http.doSend("http://api.carorder.example/User/Orders/CreateOrderFinal", values, RESTHttp.HttpMethod.POST,true);
			MobclickAgent.onEvent(getMaiCheActivity(), "submitOrder");
			CalnenixDC.dcTrack("submitOrder", CalnenixDC.WTEventType.Event, "Nov11_OrderDemandFragment");
		}
		
		
	}

	/**
	 * 创建新订单的回调
	 */
	private RESTCallBack<JSONObject> createOrderCllBack = new RESTCallBack<JSONObject>() {

		// A network failure shows a toast but keeps the form, so the user can submit again.
		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(),getResources().getString(R.string.network_error));
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		// Any other server error is shown as returned.
		@Override
		public void onResultError(final int errorCode, String errorMsg) {
			// 219：重复下单
			if(errorCode==219){
				// The "view order" button first looks for the existing order locally; only when
				// none matches does it fetch orders changed since the newest local update and then
				// match again in loadRemoveDataCallBack.
				PopupUtil.createConfirmDialog(getMaiCheActivity(), "",Tool.getString(R.string.tip_createOrder_repeat), "查看订单", 
						new  DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog2, int which) {
								dialog2.dismiss();
								if (dialog != null) {
									PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
								}
								dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在查找订单，请稍候...", true,false);
								PopupUtil.showDialog(getMaiCheActivity(), dialog);
								boolean r=loadRepeatOrderFromLocalData();
								if(r==false){
									RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getActivity(), loadRemoveDataCallBack, JSONObject.class);
									LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
									// With no local orders the earliest default is sent; otherwise
									// the stored time is reformatted, for example "2020/01/02
									// 03:04:05" becomes "20200102030405000".
									String maxUpdateTime = mOrderImpl.getMaxUpdateTime(PreferenceTool.get("UserId"));
									if (TextUtils.isEmpty(maxUpdateTime)) {
										maxUpdateTime = "19000101000000000";
									}else{
										maxUpdateTime=Tool.formatTimeStr(maxUpdateTime, "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmssSSS");
									}
									values.put("lastUpdateTime", maxUpdateTime);
									values.put("clientVersion",  Tool.getVersionCode());
									http.doSend("http://api.carorder.example/User/Orders/GetOrderList_AppendDeleteOrderId",values, RESTHttp.HttpMethod.GET,true);
								}
							}
				}, "好", new  DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}else{
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
			}
		}

		// On success the new order id is read, a "finish" event is posted, the host activity
		// switches to that order, and the local draft order record is deleted. A missing id or a
		// host that is not an OrderActivityImpl shows the failure dialog.
		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			if (responseInfo == null) {
				
				PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.tip_createOrder_failure), "好");
			} else {
				try {
					MobclickAgent.onEvent(getMaiCheActivity(), "orderSuccess");
					CalnenixDC.dcTrack("orderSuccess", CalnenixDC.WTEventType.Event, "Nov11_OrderDemandFragment");
					String orderId = responseInfo.getString("Order_Id");
					EventBus.getDefault().post("", "finish");
					((OrderActivityImpl)getMaiCheActivity()).onSetFragment(orderId);
					
					if (order != null
							&& !TextUtils.isEmpty(order.getOrderID()))
						OrderImpl.getInstance(getMaiCheActivity()).deleteOrder(order.getOrderID());
				} catch (Exception e) {
					Logger.e("createOrderResult", e.toString());
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",Tool.getString(R.string.tip_createOrder_failure), "好");
				}

			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		// Any earlier dialog is dismissed first so progress dialogs do not stack.
		@Override
		public void onStart() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在创建订单,请稍候...", true, false);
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
	 * Looks through the user's local orders for a different visible order (IsShow "1") with the
	 * same car type. The first match finishes the host activity with RESULT_OK, opens
	 * PaidOrderActivity for it, posts "finish" and returns true; the progress dialog is dismissed
	 * either way.
	 */
	public boolean loadRepeatOrderFromLocalData(){
		boolean r=false;
		String userId = PreferenceTool.get("UserId");
		OrderImpl orderImpl = OrderImpl.getInstance(getActivity());
		List<OrderBean> data = orderImpl.getOrderList(userId);
		for (OrderBean bean : data) {
			String carTypId=bean.getCarTypeID();
			if(!order.getOrderID().equals(bean.getOrderID()) 
					&& order.getCarTypeID().equals(bean.getCarTypeID()) 
					&& bean.getIsShow().equals("1") ){
				if(order.getCarTypeID().equals(carTypId)){
					Intent intent = new Intent(getMaiCheActivity(), PaidOrderActivity.class);
					intent.putExtra("orderId", bean.getOrderID());
					if (intent == null) continue;
					getMaiCheActivity().setResult(Activity.RESULT_OK);
					getMaiCheActivity().finish();
					startActivity(intent);
					EventBus.getDefault().post("","finish");
					r=true;
					break;
				}
			}
		}
		if (dialog != null) {
			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}
		return r;
	}
	
	/**
	 * 加载最新订单数据
	 */
	private RESTCallBack<JSONObject> loadRemoveDataCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteBrandDataCallBack.onFailure", msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("loadRemoteBrandDataCallBack.onResultError", errorMsg);
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {

			// A null body does nothing; the dialog is still closed in onStopped.
			if (responseInfo == null) {
			} else {
				try {
					String userId = PreferenceTool.get("UserId");
					JSONArray array = responseInfo.getJSONArray("Orders");
					// New and changed orders are merged into the local store before the deleted
					// ids are removed, and the local match is retried afterwards.
					List<OrderBean> orders = Tool.resolveOrderList(array);
					if (orders != null) {
						boolean isSaveSucc = mOrderImpl.syncMyOrder(userId,orders);
					}
					// A missing key makes getJSONArray throw; the JSONException is caught and
					// logged, and the local match is not retried.
					JSONArray deleteArray=responseInfo.getJSONArray("DeletedOrders");
					if(deleteArray!=null){
						int count=deleteArray.length();
						for(int i=0;i<count;i++){
							JSONObject dObject=deleteArray.getJSONObject(i);
							if (dObject!=null
									&& dObject.has("DeletedOrderid")) {
								mOrderImpl
										.deleteOrder(dObject.getString("DeletedOrderid"));
							}
						}
					}
					boolean r=loadRepeatOrderFromLocalData();
				} catch (JSONException e) {
					Logger.e("getOrderList", e.toString());
				}
			}
		}

		@Override
		public void onStopped() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}

		}
	};
	/**
	 * Requests a confirmation code by SMS for the trimmed phone number, sending the device's
	 * machine code and the client version.
	 */
	private void loadSendConfirmData() {
		if (sendConfirmHttp == null) {
			sendConfirmHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), loadSendConfirmDataCallBack, UsersBean.class);
		}
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("Type", "1");
		values.put("phoneNum", phoneEt.getText().toString().trim());
		values.put("machineCode", Tool.getPhoneImei());
		values.put("clientVer", Tool.getVersionCode());
		sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values,
				RESTHttp.HttpMethod.GET, false);
	}
	/**
	 * Both failure paths set isThreadStop so the 60-second countdown ends and the send-code button
	 * comes back.
	 */
	private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {

		@Override
		public void onSuccess(UsersBean responseInfo) {
			PopupUtil.showToast(getMaiCheActivity(),"6位数字确认码已经发送到您的手机");
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadSendConfirmDataCallBack", msg);
			isThreadStop = true;
			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onStart() {
			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			dialog = ProgressDialog.show(getMaiCheActivity(), "",
					"正在发送确认码，请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onStopped() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		// Code 215 offers the login screen with the phone number prefilled, started with request
		// code 1, which onActivityResult does not handle; the other button only closes the dialog.
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			isThreadStop = true;
			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			// 215：手机号已注册
			if (errorCode == 215) {
				PopupUtil.createConfirmDialog(getMaiCheActivity(), "", errorMsg,
						"去登录", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(getMaiCheActivity(),
										LoginActivity.class);
								intent.putExtra("onlyLogin", true);
								intent.putExtra("fromPage", 2);
								intent.putExtra("initPhone", phoneEt.getText()
										.toString().trim());
								startActivityForResult(intent, 1);
								dialog.dismiss();
							}
						}, "更换号码",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.dismiss();
							}
						});
			} else {
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg,
						"好");
			}
		}
	};
	private RESTCallBack<UsersBean> userRegisterCallBack = new RESTCallBack<UsersBean>() {

		// A null body leaves the form as it is. Otherwise the login state, user id, name, phone,
		// generated password and both token parts are saved and committed before
		// doSubmitOrder(false) reruns, so that run passes the login check and creates the order.
		@Override
		public void onSuccess(UsersBean responseInfo) {
			if (responseInfo != null) {
				// 注册成功，记录登录状态(用户ID，昵称，手机号码，密码，令牌）
				PreferenceTool.put("isLogin", true);
				PreferenceTool.put("UserId", responseInfo.getUserId());
				PreferenceTool.put("UserName", responseInfo.getUserName());
				PreferenceTool.put("UserPhone", phoneEt.getText().toString());
				PreferenceTool.put("UserPwd", pwd);
				PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
				PreferenceTool.put("TokenValue",responseInfo.getUserAccessSecret());
				PreferenceTool.commit();
				isThreadStop = true;
				nameLayout.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.GONE);
				vcodeLayout.setVisibility(View.GONE);
				isShowRegister=false;
				hideSoftInput();
				doSubmitOrder(false);
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("userRegisterCallBack", msg);
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onStart() {
			dialog = ProgressDialog
					.show(getMaiCheActivity(), "", "正在注册，请稍候...", true,
							false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onStopped() {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		// Code 215 offers login or a different number; for every error the registration rows are
		// shown again so the user can correct them.
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// 215：手机号已注册
			if(errorCode==215){
				PopupUtil.createConfirmDialog(getMaiCheActivity(), "",Tool.getString(R.string.resgister_tip_phoneNumberExist), "去登录", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isThreadStop = true;
						Intent intent = new Intent(getMaiCheActivity(),
								LoginActivity.class);
						intent.putExtra("onlyLogin", true);
						intent.putExtra("fromPage", 2);
						intent.putExtra("initPhone", phoneEt.getText().toString().trim());
						startActivityForResult(intent, 1);
						dialog.dismiss();
						dimiss();
					}}, "更换号码", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}});
			}else{
				PopupUtil.createAlertDialog(getMaiCheActivity(), "",errorMsg, "好");
			}
			nameLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			vcodeLayout.setVisibility(View.VISIBLE);
			isShowRegister=true;
		}
	};
	
	/**
	 * The registration sends the trimmed phone, confirmation code and name, a fresh six-digit
	 * password kept in pwd, the machine code and the push code.
	 */
	private void registerServer() {
		if (registerHttp == null) {
			registerHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), userRegisterCallBack, UsersBean.class);
		}
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("phoneNum", phoneEt.getText().toString().trim());
		values.put("ConfirmCode", VcodeEt.getText().toString().trim());
		values.put("realName", nameEt.getText().toString().trim());
		pwd = Tool.getRandomNum(6);
		values.put("pwd", pwd);
		values.put("IsSendSMS", "1");
		values.put("machineCode", Tool.getPhoneImei());
		values.put("pushCode", PushUtil.getPushCode(getContext()));
		values.put("clientVer", Tool.getVersionCode());
		registerHttp.doSend(URLs.REGPOST_URL, values,RESTHttp.HttpMethod.POST, false);
	}

	/**
	 * Counts down from 60 once per second, showing each remaining value on the replacement label,
	 * and stops early when isThreadStop turns true; example: registration succeeding after 20
	 * seconds ends the loop at its next check.
	 */
	private class UpdataUIThread extends Thread {
		@Override
		public void run() {
			super.run();
			int temp =60;
			while (temp > 0 && isThreadStop == false) {
				Message msg = new Message();
				msg.what = UPDATE_UI;
				msg.obj = "还剩" + temp;
				mHandler.sendMessage(msg);
				try {
					// An interrupted sleep skips the decrement, so the same number is shown again
					// on the next pass.
					Thread.sleep(1000);
					temp = temp - 1;
				} catch (InterruptedException e) {
				}
			}
			// Resetting the flag lets the next countdown run; REPLACE_UI then restores the
			// send-code button.
			isThreadStop = false;
			mHandler.sendEmptyMessage(REPLACE_UI);
		}
	}

	/**
	 * Created on the fragment's thread, so the countdown thread's messages are applied to the two
	 * code labels there.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				getVCodeTvReplace.setText(msg.obj+"");
				break;
			case REPLACE_UI:
				getVCodeTvReplace.setVisibility(View.GONE);
				getVCodeTv.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	private void GetCityDictList() {
		if (getCityDictHttp == null) {
			getCityDictHttp = new RESTHttp<JSONObject>(getMaiCheActivity(), getCityDictCallBack, JSONObject.class);
		}
		// The request is incremental: only cities changed since the stored time are asked for, and
		// the earliest default is used on first run or when the stored value is empty.
		String lastGetTime = PreferenceTool.get("GETCITYDICT_LASTGETTIME", "19000101000000000");
		if (TextUtils.isEmpty(lastGetTime)) {
			lastGetTime = "19000101000000000";
		}
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("lastGetTime ", lastGetTime);
		values.put("clientVersion", Tool.getVersionCode());
		getCityDictHttp.doSend("http://api.carorder.example/User/Util/GetCityDictList", values,RESTHttp.HttpMethod.GET, false);
	}
	private RESTCallBack<JSONObject> getCityDictCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject object) {
			// The fetch time is recorded even when the body is null or unusable.
			PreferenceTool.put("LAST_GET_CITY_TIME", System.currentTimeMillis());
			PreferenceTool.commit();
			if (object != null) {
				try {
					String lastGetTime = object.optString("LastGetTime");
					// Cities are processed only when the reply carries a non-empty LastGetTime,
					// and that time is stored only after the cities were saved, so a failed save
					// leads to the same request next time.
					if (!object.isNull("LastGetTime") && !TextUtils.isEmpty(lastGetTime)) {
						JSONArray array = object.getJSONArray("Citys");
						List<CityDictBean> citys = resolveCitysList(array);
						if (citys != null) {
							boolean isSaveSucc = CityDictImpl.getInstance(getMaiCheActivity()).saveCityDict(citys);
							if (isSaveSucc) {
								PreferenceTool.put("GETCITYDICT_LASTGETTIME",lastGetTime);
								PreferenceTool.commit();
							}
						}
						// The in-memory list is reloaded only if it was empty, and the wheels are
						// then rebuilt around the current city or initPid.
						if(cityDictBeanList==null || cityDictBeanList.size() < 1){
							cityDictBeanList =CityDictImpl.getInstance(getMaiCheActivity()).getCityDict();
						}
						updateProviceData();
						updateCitylData(cityDictBean != null ? cityDictBean.getPId() : initPid, true);
					}
				} catch (Exception e) {
					Logger.e("getCityDictCallBack", e.toString());
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("getCityDictCallBack", msg);
			PopupUtil.showToast(getMaiCheActivity(),getResources().getString(R.string.network_error));
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onStopped() {
		}
	};
	/**
	 * Builds one CityDictBean per array element; any bad element or missing key returns null for
	 * the whole array, and an empty array returns an empty list.
	 */
	public static List<CityDictBean> resolveCitysList(JSONArray array) {
		List<CityDictBean> list = null;
		try {
			int len = array.length();
			list = new ArrayList<CityDictBean>();
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				CityDictBean bean = new CityDictBean();
				bean.setCityEName(obj.getString("CityEName"));
				bean.setCityId(obj.getString("CityId"));
				bean.setCityName(obj.getString("CityName"));
				bean.setPEName(obj.getString("PEName"));
				bean.setPId(obj.getString("PId"));
				bean.setPName(obj.getString("PName"));
				list.add(bean);
			}
		} catch (Exception e) {
			Logger.e("resolveCitysList", e.toString());
			list = null;
		}
		return list;
	}
	/**
	 * 获取是否有图片
	 * @return
	 */
	public boolean isHasPhoto() {
		// Read by initParam and onColorSeleced to decide whether carHasColorTv stays hidden once a
		// picture URL exists.
		return hasPhoto;
	}

	/**
	 * 设置是否有图片
	 * @param hasPhoto
	 */
	public void setHasPhoto(boolean hasPhoto) {
		// Takes effect on the next photo update; the current visibility of carHasColorTv is not
		// changed here.
		this.hasPhoto = hasPhoto;
	}

	/**
	 * The page start recorded here is paired with the page end in onPause for analytics.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hideSoftInput();
		MobclickAgent.onPageStart(Nov11_OrderDemandFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(Nov11_OrderDemandFragment.class.getName());
		
	}
	/**
	 * Cancelling the timer stops the TimerTask from posting countdown messages after the fragment
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
	/**
	 * The callback is created once with the RESTHttp object; failures and server errors are
	 * ignored, so the deposit banners keep their layout visibility.
	 */
	private void loadUserPrePayInfo() {
		if (userPrePayInfoHttp == null) {
			userPrePayInfoHttp = new RESTHttp<JSONObject>(getMaiCheActivity(), new RESTCallBack<JSONObject>() {
						@Override
						public void onFailure(Exception error, String msg) {
						}

						@Override
						public void onResultError(int errorCode, String errorMsg) {
						}

						@Override
						public void onSuccess(JSONObject responseInfo) {
							try {
								int prePatyInfo=Tool.paserInt(responseInfo.getString("PrePay"));
								System.out.println("prePatyInfo-----"+prePatyInfo);
								// A positive PrePay amount, for example 500, shows the same
								// deposit message with that amount in both submit bars; zero or
								// less hides both.
								if(prePatyInfo>0){
									paidInfoTV.setVisibility(View.VISIBLE);
									paidInfoTV.setText("你已支付了一笔"+prePatyInfo+"元的买车订金，下单可直接使用。");
									paidInfoTV2.setVisibility(View.VISIBLE);
									paidInfoTV2.setText("你已支付了一笔"+prePatyInfo+"元的买车订金，下单可直接使用。");
								}else{
									paidInfoTV.setVisibility(View.GONE);
									paidInfoTV2.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, JSONObject.class);
		}
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("clientVer", Tool.getVersionCode());
		userPrePayInfoHttp.doSend("http://api.carorder.example/User/Orders/GetUserPrePayInfo",values, RESTHttp.HttpMethod.GET, true);
	
	}
		
}
