/*
 * Runs the order form for one rapid-sale car. It shows the car's title, prices, conditions and
 * gift choices, and collects a colour, a name and a phone number. A user who is not logged in is
 * registered with an SMS confirm code, and then the order is posted. setOrder loads cached car
 * info and runs initParam, which fetches the colour/stock list and the gift list; the colour reply
 * sets the Boolean tag on the next button that gates submitting. Submitting runs doSubmitOrder,
 * then userReg, then a fresh colour fetch whose callback re-selects the chosen colour and, if
 * stock remains, calls createNewOrder.
 */
package com.mivanix.maiche.flashbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.activity.OrderActivityImpl;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.activity.WebViewActivity;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.bean.FBColorBean;
import com.mivanix.maiche.bean.GiftBean;
import com.mivanix.maiche.bean.GiftsPostBean;
import com.mivanix.maiche.bean.InnerColorBean;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.RapidSaleCarInfo;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrder4SFragment;
import com.mivanix.maiche.fragment.CarOrderInnerColorFragment;
import com.mivanix.maiche.fragment.CarOrderPlanFragment;
import com.mivanix.maiche.fragment.CarOrderPlateFragment;
import com.mivanix.maiche.fragment.CarOrderProjectFragment;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.FadeInBitmapLoadCallBack;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

/**
 * Receives results from six picker fragments through the implemented callbacks. Each callback
 * writes the chosen text into its row, keeps the value in a field and in the row's tag, and swaps
 * the row icon. The lint suppression covers the extra constructor that takes a Context.
 */
@SuppressLint("ValidFragment")
public class FB_CarOrderDemandFragment extends BaseFragment implements
		FB_CarOrderColorFragment.ColorSelectListener, CarOrderInnerColorFragment.InnerColorSelectListener,
		CarOrderPlanFragment.SelectSellPalnCallBack, CarOrderProjectFragment.SelectOrderProjectCallBack,
		CarOrderPlateFragment.SelectOrderPlateCallBack, CarOrder4SFragment.Select4SCallBack {
	/**
	 * Root of the inflated layout. initParam returns at once while it is null, so an initParam
	 * call made before onCreateView does nothing, and onCreateView's own call does the work later.
	 */
	private View view;
	private TextView coDemandNextTv;
	private LinearLayout coColorLayout;
	private LinearLayout coProjectLayout;
	private LinearLayout coPlateLayout;
	private ImageView vp_carColorPic;

	private TextView carInfoTitle1;
	private TextView coDemand4sTv;
	private TextView txtColor;
	private TextView txtInnerColor;
	private TextView txtSellPlan;
	private TextView txtOrderProject;
	private TextView txtOrderPlate;
	private ImageView color_imageView;
	private ImageView innerColorimageView;
	private ImageView sellplan_imageView;
	private ImageView orderProject_imageView;
	private ImageView orderPlate_imageView;
	private View coColorLine;
	private ScrollView demandScrollView;
	private LinearLayout contentLayout;

	private EditText phoneEt;
	private EditText VcodeEt;
	private TextView getVCodeTv;
	private TextView getVCodeTvReplace;
	private EditText nameEt;
	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;
	private LinearLayout vcodeLayout;
	private Button coBackBtn;
	private View paddingView;
	private TextView carHasColorTv;
	private TextView flashbuyPriceTv;
	private TextView oldpriceTv;
	private TextView extendContentTv;
	private TextView addedContentTv;
	private TextView carCountTv;
	private TextView noVcodeTv;
	private CheckBox termCheckBox;
	private TextView serviceTermTV;
	private TextView termCheckBoxTv;
	private LinearLayout logoutLayout;
	private TextView logout_textView;
	private TextView isNot_textView;
	private View extentTv_layout;
	private View extentTv_line;
	private LinearLayout giftLayout;
	// 快供订单
	private String carSourceId;
	/**
	 * Cached car info that supplies the car id, city id, dealer id, prices and texts; while null,
	 * initParam skips all of its UI and network work.
	 */
	private RapidSaleCarInfo rapidSaleCarInfoBean;
	/**
	 * Replaced by every colour-list reply and passed to the colour picker; it stays null until the
	 * first reply arrives.
	 */
	private List<FBColorBean> colorBeanList;
	private String carImageUrl;
	/**
	 * Key made of the colour id followed by the interior colour, e.g. id "12" with interior "3"
	 * gives "123"; the order-time colour reply uses it to find the same entry again.
	 */
	private String selectedColorId;
	private String selectedInnerColorId = "-1";
	private String selectedSellPlanId;
	private String selectedOrderProjectId;
	private String selectedOrderPlateId;
	private List<CityDictBean> cityDictBeanList;
	/**
	 * Local order record looked up from carOrderId; after an order is created successfully, a
	 * record with a non-empty id is deleted from local storage.
	 */
	private OrderBean order;
	private String carOrderId;
	private BitmapUtils bitmapUtils;
	CityDictBean cityDictBean;
	private OrderImpl mOrderImpl;
	/**
	 * One progress dialog shared by the request callbacks; each replaces it in onStart and
	 * dismisses it in onStopped.
	 */
	private ProgressDialog dialog;
	private boolean isShowRegister;
	public Context mContext;
	// 新用户注册
	private RESTHttp<UsersBean> sendConfirmHttp;
	private RESTHttp<UsersBean> registerHttp;
	/**
	 * Countdown thread for the confirm-code button; a new one is started on each accepted click.
	 */
	private UpdataUIThread updateVcode;
	/**
	 * Stop signal for the countdown loop, set by send or registration failures, by registration
	 * success and by onDestroy; the thread clears it again when it exits.
	 */
	private boolean isThreadStop = false;
	/**
	 * Created when the fragment object is constructed, so it binds to that thread's looper; the
	 * countdown thread posts its label updates here.
	 */
	private Handler mHandler = new MainHandler();
	/**
	 * Message code that rewrites the countdown label with the text in msg.obj.
	 */
	private final int UPDATE_UI = 1;
	/**
	 * Message code that hides the countdown label and shows the button again.
	 */
	private final int REPLACE_UI = 2;
	/**
	 * Random six-digit password made by registerServer and saved to preferences when registration
	 * succeeds.
	 */
	private String pwd;
	private LayoutInflater mInflater;
	private LinearLayout giftContentLayout;
	/**
	 * One CheckBox per gift row, each tagged with its GiftBean; createNewOrder reads the checked
	 * ones.
	 */
	private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
	/**
	 * Gift selection limits from the gift-list reply; both stay 0 until a reply sets them.
	 */
	private int minChoose = 0;
	private int maxChoose = 0;
	/**
	 * Set once any gift-list reply arrives; until then createNewOrder only asks the user to wait.
	 */
	private boolean isGetedGift = false;
	/**
	 * Last gift box clicked; in single-choice mode it is unchecked when another box is clicked.
	 */
	private CheckBox lastCheckBox;

	/**
	 * initViews must run before initParam and onTouch, because both use the views it binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.fb_co_demand_frag, container, false);
		bitmapUtils = new BitmapUtils(getMaiCheActivity(),
				BitmapHelp.getCacheDir(getMaiCheActivity()));
		mOrderImpl = OrderImpl.getInstance(getContext());
		initViews();
		initParam();
		onTouch();
		return view;
	}

	/**
	 * Reads the car info from the cache under a key of URL, stored city id and order id. Only on a
	 * cache hit are the car info and its car source id stored and initParam run again. On a miss,
	 * nothing is loaded and the form stays empty.
	 */
	@Override
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		carOrderId = orderId;
		String[] params = {"http://api.carapp.example/User/Util/GetRapidSaleCarInfo",
				PreferenceTool.get("CITY_ID"), orderId };
		rapidSaleCarInfoBean = CacheUtil.getCache(getMaiCheActivity(), params, RapidSaleCarInfo.class);
		if (rapidSaleCarInfoBean != null) {
			setRapidSaleCarInfoBean(rapidSaleCarInfoBean);
			setCarSourceId(rapidSaleCarInfoBean.getCarSourceId());
			initParam();
			Logger.v(getClass().getName(), "@@ CarOrderDemandFragment.activity="
					+ getActivity());
		}
	}

	
	/**
	 * Gate before ordering. The next button's tag is true only after a colour reply with stock.
	 * While that tag is still null, unboxing throws, the exception is caught, and the flow goes on
	 * to the colour check.
	 */
	private void doSubmitOrder(boolean isShowDialog) {
		try {
			if (!(Boolean) coDemandNextTv.getTag()) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",
							Tool.getString(R.string.fb_tip_needStock), "好");
				}

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The colour row's tag holds the chosen FBColorBean and is set only by onColorSeleced.
		if (txtColor.getTag() == null) {

			if (isShowDialog) {
				PopupUtil.createAlertDialog(getMaiCheActivity(), "",
						Tool.getString(R.string.fb_tip_needcolor), "好");
			}
		} else {
			// For a user who is not logged in, userReg may start registration, and its success
			// callback calls this method again with dialogs off. For a user who is logged in and
			// has a name, the colour list is fetched again, and that callback creates the order.
			userReg(true);
			if (PreferenceTool.get("isLogin", false)
					&& !TextUtils.isEmpty(nameEt.getText().toString())) {
				getFlashCarColorAndWayForCreateOrder();
			}
		}
	}

	/**
	 * Checks the fields in order (name, empty phone, phone format, then the confirm code when not
	 * logged in) and shows a dialog for the first one that fails. The flag only silences the
	 * missing-code dialog. A logged-in user with valid fields gets no action here.
	 */
	private void userReg(boolean isShowDialog) {

		if (TextUtils.isEmpty(nameEt.getText().toString())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needname), "好");

		} else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needphone), "好");

		} else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_phoneError), "好");

		} else if (!PreferenceTool.get("isLogin", false)) {// 验证码
			if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
				if (isShowDialog) {
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",
							Tool.getString(R.string.resgister_tip_needvcode),
							"好");
				}
			} else {
				registerServer();
			}
		}
	}

	/**
	 * Any returning activity result refreshes the login-dependent fields. Only request code 10
	 * with RESULT_OK resumes submitting without dialogs; the login screens started in this class
	 * use request code 1 and do not take that branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshFrag();

		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			coDemandNextTv.setText(R.string.co_demand_net1);
			doSubmitOrder(false);
		}
	}

	/**
	 * Exceptions are swallowed, for example when the fragment is detached and getActivity returns
	 * null.
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Wires the click handlers. All of them except the no-code help link are guarded by
	 * Tool.isFastDoubleClick, so repeated taps within its window are ignored.
	 */
	private void onTouch() {

		coDemandNextTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					doSubmitOrder(true);
					hideSoftInput();
				}
			}
		});

		// The picker gets the current selection key, the colour list and the source id, and
		// reports back through onColorSeleced; the list may still be null if the colour reply has
		// not arrived.
		coColorLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					try {
						FB_CarOrderColorFragment colorFragment = new FB_CarOrderColorFragment(
								getMaiCheActivity());
						colorFragment.setOnSelectColorCallBack(FB_CarOrderDemandFragment.this);
						colorFragment.setSelectedColorId(selectedColorId);
						colorFragment.setColors(colorBeanList);
						colorFragment.setCarSourceId(carSourceId);
						colorFragment.show(getMaiCheActivity(),
								R.id.mainframe);
						hideSoftInput();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		coProjectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					CarOrderProjectFragment fragment = new CarOrderProjectFragment(
							getMaiCheActivity());
					fragment.setSelectedOrderProjectId(selectedOrderProjectId);
					fragment.setOnSelectOrderProjectCallBack(FB_CarOrderDemandFragment.this);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
					hideSoftInput();
				}
			}
		});

		// Confirm-code button: the phone number is validated first, then the code is requested,
		// the button is swapped for the countdown label, and a new countdown thread is started.
		getVCodeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					if (TextUtils.isEmpty(phoneEt.getText().toString())) {
						PopupUtil
								.createAlertDialog(
										getMaiCheActivity(),
										"",
										Tool.getString(R.string.resgister_tip_needphone),
										"好");

					} else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText()
							.toString())) {
						PopupUtil
								.createAlertDialog(
										getMaiCheActivity(),
										"",
										Tool.getString(R.string.resgister_tip_phoneError),
										"好");

					} else {
						// Must be cleared before the thread starts; otherwise the loop exits at
						// once and the button comes straight back.
						isThreadStop = false;
						loadSendConfirmData();
						getVCodeTv.setVisibility(View.GONE);
						getVCodeTvReplace.setVisibility(View.VISIBLE);
						updateVcode = new UpdataUIThread();
						updateVcode.start();
					}

				}
			}
		});

		// Reads the phone number from the config key callWithoutSMS, with a fixed fallback. The
		// left button only closes the dialog; the right one places the call through Tool.postCall.
		noVcodeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String callPhone = ConfigUtil
						.getConfig(
								MaiCheApplication.mApp,
								"callWithoutSMS",
								"400-000-0000",
								OrderImpl.getInstance(getContext())
										.getConfigDao());
				PopupUtil.createConfirmDialog(getMaiCheActivity(), "",
						"使用本手机拨打\n" + callPhone + "听确认码",
						Tool.getString(R.string.callWithoutSMSLeft),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
								arg0.dismiss();
							}
						}, Tool.getString(R.string.callWithoutSMSRight),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Tool.postCall(getContext(), callPhone, false);
								arg0.cancel();
								arg0.dismiss();
							}
						});
			}
		});

		serviceTermTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("titleText", getResources().getString(R.string.agreement));
					intent.putExtra("url", "http://h5.carapp.example/html/agreement.htm");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Can run twice, from setOrder and from onCreateView, and each run registers the listeners
	 * again and sends the requests again. If an order id is set but no local record exists, it
	 * returns before touching the car info.
	 */
	private void initParam() {

		if (view != null) {
			if (!TextUtils.isEmpty(carOrderId)) {
				order = mOrderImpl.getOrderById(carOrderId);
				if (order == null) {
					return;
				}
			}
			if (rapidSaleCarInfoBean != null) {
				// Each input switches its left icon to the _2 drawable while it is focused or
				// non-empty, and back to _1 otherwise.
				phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus || (phoneEt.getText() != null && phoneEt.getText().toString()
								.length() > 0)) {
							int leftPadding = phoneEt.getCompoundPaddingLeft();
							Drawable leftDrawable = getResources().getDrawable(
									R.drawable.phone_icon_2);
							phoneEt.setCompoundDrawablesWithIntrinsicBounds(
									leftDrawable, // 左
									null, // 上
									null, // 右
									null);// 下
						} else {
							Drawable leftDrawable = getResources().getDrawable(
									R.drawable.phone_icon_1);
							phoneEt.setCompoundDrawablesWithIntrinsicBounds(
									leftDrawable, // 左
									null, // 上
									null, // 右
									null);// 下

						}
					}
				});

				VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus || (VcodeEt.getText() != null && VcodeEt.getText().toString()
								.length() > 0)) {
							VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.vcode_icon_2), // 左
									null, // 上
									null, // 右
									null);// 下
						} else {
							VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.vcode_icon_1), // 左
									null, // 上
									null, // 右
									null);// 下

						}
					}
				});

				nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus || (nameEt.getText() != null && nameEt.getText().toString()
								.length() > 0)) {
							nameEt.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.name_icon_2), // 左
									null, // 上
									null, // 右
									null);// 下
						} else {
							nameEt.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.name_icon_1), // 左
									null, // 上
									null, // 右
									null);// 下

						}
					}
				});

				// Pre-fills the plate row from the car's city id. The row's tag holds a
				// CityDictBean here, but a String value after OnSelectOrderPlate.
				cityDictBeanList = CityDictImpl.getInstance(getMaiCheActivity())
						.getCityDict();
				cityDictBean = CityDictImpl.getInstance(getMaiCheActivity())
						.getCityDictByCityId(
								rapidSaleCarInfoBean.getCityId());
				if (cityDictBean != null) {
					txtOrderPlate.setText("在" + cityDictBean.getCityName()
							+ "上牌");
					txtOrderPlate.setTag(cityDictBean);
					orderPlate_imageView
							.setImageResource(R.drawable.co_demand_plate_2);
				}
			}

			if (rapidSaleCarInfoBean != null) {

				// Starts the colour/stock fetch whose reply enables or disables the next button
				// through its tag.
				getFlashCarColorAndWay();
				// Builds the title from year type, serial and car name, skipping empty parts; e.g.
				// "A", "B", "C" gives "A款 BC".
				String tempCarName = "";
				if (!TextUtils.isEmpty(rapidSaleCarInfoBean.getYearType())) {
					tempCarName = tempCarName
							+ rapidSaleCarInfoBean.getYearType() + "款 ";
				}
				if (!TextUtils.isEmpty(rapidSaleCarInfoBean.getSerialName())) {
					tempCarName = tempCarName
							+ rapidSaleCarInfoBean.getSerialName();
				}
				if (!TextUtils.isEmpty(rapidSaleCarInfoBean.getCarName())) {
					tempCarName = tempCarName
							+ rapidSaleCarInfoBean.getCarName();
				}

				carInfoTitle1.setText(tempCarName);
				flashbuyPriceTv.setText(rapidSaleCarInfoBean.getRapidSalePrice()
						+ "万");
				String flashbuy_oldprice = getResources().getString(
						R.string.flashbuy_oldprice);
				oldpriceTv.setText(String.format(flashbuy_oldprice,
						rapidSaleCarInfoBean.getCarReferPrice()));
				// setFlags replaces all paint flags, so the old price is drawn struck through with
				// only anti-aliasing kept.
				oldpriceTv.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG
								| Paint.ANTI_ALIAS_FLAG);
				// The condition row and its divider are shown only when the condition text is
				// non-empty.
				String condition = rapidSaleCarInfoBean.getCondition();
				extendContentTv.setText(condition);
				if(!TextUtils.isEmpty(condition)){
					extentTv_line.setVisibility(View.VISIBLE);
					extentTv_layout.setVisibility(View.VISIBLE);
				}else{
					extentTv_line.setVisibility(View.GONE);
					extentTv_layout.setVisibility(View.GONE);
				}
				addedContentTv.setText(rapidSaleCarInfoBean.getAdditional());
				
				
				// The gift reply sets the selection limits and builds the gift rows.
				getGiftList();
			}
		}
	}
	
	/**
	 * The gift section is hidden when minChoose is below 1. Otherwise the mode comes from
	 * maxChoose: single choice when it is at most 1, multi choice when it is above. The isRadio
	 * argument is not consulted. E.g. min 1 and max 2 gives a visible multi-choice list; min 0
	 * hides the section and builds no rows.
	 */
	private void initGift(List<GiftBean> giftBeanList, boolean isRadio) {
		boolean isShowGift = true;
		if (minChoose < 1) {
			isShowGift = false;
		}

		if (isShowGift) {
			giftLayout.setVisibility(View.VISIBLE);

			if (maxChoose > 1) {
				initGiftData(giftBeanList, false);
			} else {
				initGiftData(giftBeanList, true);
			}

		} else {
			giftLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Clears the old rows and boxes, then inflates one row per gift. Each row's box is tagged with
	 * its bean, the expiry date is shown if present, the image falls back to a fixed drawable on
	 * failure, and the last row's divider is hidden.
	 */
	private void initGiftData(List<GiftBean> giftBeanList, final boolean isRadio) {
		try {
			checkBoxList.clear();
			giftContentLayout.removeAllViews();
		} catch (Exception e) {
			checkBoxList = new ArrayList<CheckBox>();
		}
		for (int i = 0; i < giftBeanList.size(); i++) {
			final GiftBean giftBean = giftBeanList.get(i);
			View convertView = mInflater.inflate(R.layout.gift_item, null);
			final CheckBox giftCheckBox = (CheckBox) convertView
					.findViewById(R.id.giftCheckBox);

			final ImageView giftCardImg = (ImageView) convertView
					.findViewById(R.id.giftCardImg);
			TextView giftNameTV = (TextView) convertView
					.findViewById(R.id.giftNameTV);
			TextView giftDateTv = (TextView) convertView
					.findViewById(R.id.giftDateTv);
			View giftLine = convertView.findViewById(R.id.giftLine);
			giftCheckBox.setTag(giftBean);
			checkBoxList.add(giftCheckBox);
			giftNameTV.setText(giftBean.getName());
			if (!TextUtils.isEmpty(giftBean.getExpireTime())) {
				giftDateTv.setText("有效期: "
						+ Tool.getTimeYYYYMMDD(DateTimeUtil
								.getTimeForYYYYMMDDHHMMSS(giftBean
										.getExpireTime())));
			}

			bitmapUtils.display(giftCardImg, giftBean.getImageUrl(),
					new FadeInBitmapLoadCallBack() {

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							super.onLoadFailed(container, uri, drawable);
							try {
								giftCardImg.setImageResource(R.drawable.jd);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					});

			giftCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In single-choice mode, clicking a different box unchecks the previous one.
					// Clicking the same box toggles it, so zero selections are still possible;
					// createNewOrder's minimum check covers that case.
					if (lastCheckBox != null && isRadio
							&& !lastCheckBox.equals(giftCheckBox)) {
						lastCheckBox.setChecked(false);
					}
					lastCheckBox = giftCheckBox;

				}
			});
			// Tapping the row outside the box opens the gift's link in WebViewActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Tool.isFastDoubleClick()) {
						Intent intent = new Intent(getActivity(),
								WebViewActivity.class);
						intent.putExtra("titleText", getResources()
								.getString(R.string.gift_title));
						intent.putExtra("url", giftBean.getLinkUrl());
						startActivity(intent);
					}

				}
			});

			if (giftBeanList.size() == i + 1) {
				giftLine.setVisibility(View.INVISIBLE);
			}
			giftContentLayout.addView(convertView);
		}
	}

	/**
	 * Binds all views, then calls refreshFrag, which needs the login-related views bound first.
	 */
	private void initViews() {
		coDemandNextTv = (TextView) view.findViewById(R.id.coDemandNextTv);
		coColorLayout = (LinearLayout) view.findViewById(R.id.coColorLayout);
		coProjectLayout = (LinearLayout) view
				.findViewById(R.id.coProjectLayout);
		coPlateLayout = (LinearLayout) view.findViewById(R.id.coPlateLayout);
		vp_carColorPic = (ImageView) view.findViewById(R.id.vp_carColorPic);

		carInfoTitle1 = (TextView) view.findViewById(R.id.carInfoTitle1);
		coDemand4sTv = (TextView) view.findViewById(R.id.coDemand4sTv);
		txtColor = (TextView) view.findViewById(R.id.txtColor);
		txtInnerColor = (TextView) view.findViewById(R.id.txtInnerColor);
		txtSellPlan = (TextView) view.findViewById(R.id.txtSellPlan);
		txtOrderProject = (TextView) view.findViewById(R.id.txtOrderProject);
		txtOrderPlate = (TextView) view.findViewById(R.id.txtOrderPlate);
		color_imageView = (ImageView) view.findViewById(R.id.color_imageView);
		innerColorimageView = (ImageView) view
				.findViewById(R.id.InnerColorimageView);
		sellplan_imageView = (ImageView) view
				.findViewById(R.id.sellplan_imageView);
		orderProject_imageView = (ImageView) view
				.findViewById(R.id.orderProject_imageView);
		orderPlate_imageView = (ImageView) view
				.findViewById(R.id.orderPlate_imageView);
		coColorLine = view.findViewById(R.id.coColorLine);
		demandScrollView = (ScrollView) view
				.findViewById(R.id.demandScrollView);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);

		phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
		getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
		getVCodeTvReplace = (TextView) view
				.findViewById(R.id.getVCodeTvReplace);

		nameEt = (EditText) view.findViewById(R.id.nameEt);
		nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);
		phoneLayout = (LinearLayout) view.findViewById(R.id.phoneLayout);
		vcodeLayout = (LinearLayout) view.findViewById(R.id.vcodeLayout);
		carHasColorTv = (TextView) view.findViewById(R.id.carHasColorTv);

		paddingView = view.findViewById(R.id.paddingView);
		flashbuyPriceTv = (TextView) view.findViewById(R.id.flashbuyPriceTv);
		oldpriceTv = (TextView) view.findViewById(R.id.oldpriceTv);
		extendContentTv = (TextView) view.findViewById(R.id.extendContentTv);
		addedContentTv = (TextView) view.findViewById(R.id.addedContentTv);
		carCountTv = (TextView) view.findViewById(R.id.carCountTv);
		noVcodeTv = (TextView) view.findViewById(R.id.noVcodeTv);
		termCheckBox = (CheckBox) view.findViewById(R.id.termCheckBox);
		serviceTermTV = (TextView) view.findViewById(R.id.serviceTermTV);
		termCheckBoxTv = (TextView) view.findViewById(R.id.termCheckBoxTv);
		extentTv_layout = view.findViewById(R.id.extentTv_layout);
		extentTv_line = view.findViewById(R.id.extentTv_line);
		giftLayout = (LinearLayout)view.findViewById(R.id.giftLayout);
		giftContentLayout = (LinearLayout)view.findViewById(R.id.giftContentLayout);
		
		isNot_textView = (TextView) view.findViewById(R.id.isNot_textView);
		logout_textView = (TextView) view.findViewById(R.id.logout_textView);
		logoutLayout = (LinearLayout) view.findViewById(R.id.logoutLayout);
		// Logout: on success it refreshes the form, clears the inputs, reloads MyCarActivity's
		// local data when that is the host, removes the two SSO handlers and their OAuth data, and
		// shows a toast. The OAuth listeners do nothing.
		logout_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					boolean b = Tool.logout(getMaiCheActivity());
					if (b) {
						refreshFrag();
						nameEt.setText("");
						phoneEt.setText("");
						VcodeEt.setText("");
						FragmentActivity activity = getMaiCheActivity();
						if (activity instanceof MyCarActivity) {
							((MyCarActivity) activity).loadLocalData();
						}
						UMSocialService mController = UMServiceFactory
								.getUMSocialService("com.umeng.share",
										RequestType.SOCIAL);
						mController
								.getConfig()
								.removeSsoHandler(SHARE_MEDIA.SINA);
						mController.getConfig().removeSsoHandler(
								SHARE_MEDIA.TENCENT);
						mController.deleteOauth(getActivity(),
								SHARE_MEDIA.SINA,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int arg0,
											SocializeEntity arg1) {

									}
								});

						mController.deleteOauth(getActivity(),
								SHARE_MEDIA.TENCENT,
								new SocializeListeners.SocializeClientListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int arg0,
											SocializeEntity arg1) {

									}
								});
						Toast.makeText(getMaiCheActivity(), "退出登录成功！",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(getMaiCheActivity(), "操作失败！",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		refreshFrag();
		// 返回按钮
		coBackBtn = (Button) view.findViewById(R.id.btn_cancel);
		// The back button hides the keyboard and finishes the host activity.
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					hideSoftInput();
					getMaiCheActivity().finish();
				}
			}
		});

	}

	/**
	 * Logged in: fills the name and phone from preferences, locks the phone, hides the code row
	 * and shows "不是<name>？" with logout. Logged out: shows every row and unlocks the phone, but
	 * leaves the typed text as it is. Either way, the next button's label is reset.
	 */
	public void refreshFrag() {
		Boolean isLogin = PreferenceTool.get(
				"isLogin", false);
		coDemandNextTv.setText(R.string.co_demand_net1);

		if (isLogin) {
			String username = PreferenceTool.get(
					"UserName", "");
			isShowRegister = false;
			nameEt.setText(username);
			isNot_textView.setText("不是" + username + "？");
			String phone = PreferenceTool.get(
					"UserPhone", "");
			phoneEt.setText(phone);
			phoneEt.setEnabled(false);
			vcodeLayout.setVisibility(View.GONE);
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			isShowRegister = true;
			nameLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			phoneEt.setEnabled(true);
			vcodeLayout.setVisibility(View.VISIBLE);
			logoutLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the bean in the colour row's tag (read by doSubmitOrder) and the stock count in
	 * carCountTv's tag (read by the order-time colour reply), then fetches the list again. That
	 * fetch uses the plain callback, which only updates the list and the next button, so it does
	 * not call back into this method.
	 */
	@Override
	public void onColorSeleced(FBColorBean color) {
		try {
			txtColor.setText(color.getColorName() + "/"
					+ color.getInteriorColor());
			txtColor.setTextColor(getResources().getColor(R.color.black));
			txtColor.setTag(color);
			selectedColorId = color.getColorId() + color.getInteriorColor();
			color_imageView.setImageResource(R.drawable.co_demand_color_2);

			carCountTv.setText(Tool.getForStringXml(getContext(),
					R.string.flashbuy_carcount1, color.getStockNum()));
			carCountTv.setTag(color.getStockNum());

			getFlashCarColorAndWay();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The inner colour key is the colour's name, not an id; it replaces the initial "-1".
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
	 * Sell plan, project and plate pickers each report a display text and a value; the value goes
	 * both to the row's tag and to a field.
	 */
	@Override
	public void onSellPlanSelected(String text, String value) {
		txtSellPlan.setText(text);
		txtSellPlan.setTag(value);
		txtSellPlan.setTextColor(getResources().getColor(R.color.black));
		selectedSellPlanId = value;
		sellplan_imageView.setImageResource(R.drawable.co_demand_plan_2);
	}

	@Override
	public void OnSelectOrderProject(String text, String value) {
		txtOrderProject.setText(text);
		txtOrderProject.setTag(value);
		txtOrderProject.setTextColor(getResources().getColor(R.color.black));
		selectedOrderProjectId = value;
		orderProject_imageView
				.setImageResource(R.drawable.co_demand_project_2);
	}

	@Override
	public void OnSelectOrderPlate(String text, String value) {
		txtOrderPlate.setText(text);
		txtOrderPlate.setTag(value);
		txtOrderPlate.setTextColor(getResources().getColor(R.color.black));
		selectedOrderPlateId = value;
		orderPlate_imageView.setImageResource(R.drawable.co_demand_plate_2);
	}

	private List<String> selectIds;

	/**
	 * Stores the dealer ids and shows their count, e.g. three ids gives "共有3家经销商为您报价". A null list
	 * leaves the row unchanged.
	 */
	@Override
	public void OnSelected4S(List<String> idList) {
		selectIds = idList;
		if (selectIds != null) {
			String temp_4s = getResources().getString(R.string.price_font_color);
			StringBuffer desc = new StringBuffer();
			desc.append("共有");
			desc.append(selectIds.size() + "家");
			desc.append("经销商为您报价");
			coDemand4sTv.setText(Html.fromHtml(desc.toString()));
			
			coDemand4sTv.setTextColor(getResources().getColor(R.color.black));
		}

	}

	/**
	 * Order-creation callback. onStart replaces any shown dialog with a progress dialog. On
	 * success it records the analytics events, saves the typed name as UserName and reads
	 * Order_Id. If that key is missing, the failure dialog is shown instead.
	 */
	private RESTCallBack<org.json.JSONObject> createOrderCllBack = new RESTCallBack<org.json.JSONObject>() {

		@Override
		public void onSuccess(org.json.JSONObject responseInfo) {

			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);

			if (responseInfo != null) {
				try {
					MobclickAgent.onEvent(getMaiCheActivity(), "orderSuccess");
					CalnenixDC.dcTrack("orderSuccess", CalnenixDC.WTEventType.Event, 
							"FB_CarOrderDemandFragment");
					if (dialog != null) {
						PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
						dialog = null;
					}
					PreferenceTool.put("UserName", nameEt.getText()
							.toString());
					final String orderId = responseInfo.getString("Order_Id");
					try {
						if (dialog != null) {
							PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
							dialog = null;
						}

						// The pay button only dismisses; the dismiss listener below does the
						// navigation, so it runs however the dialog is closed.
						Dialog tempDialog = PopupUtil
								.createAlertDialogWithResult(
										getMaiCheActivity(),
										"",
										Tool.getForStringXml(
												getMaiCheActivity(),
												R.string.fb_createOrder_ok),
										"立即支付",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						tempDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										// Posts the "finish" event, then asks the host, cast to
										// OrderActivityImpl, to show the new order.
										EventBus.getDefault().post("", "finish");
										((OrderActivityImpl) getMaiCheActivity()).onSetFragment(orderId);
									}
								});
						// Removes the local draft now that the server holds the order.
						if (order != null && !TextUtils.isEmpty(order.getOrderID())) {
							OrderImpl.getInstance(getMaiCheActivity()).deleteOrder(order.getOrderID());
						}
					} catch (Exception e) {
						Logger.e("createOrderResult", e.toString());
						PopupUtil.showToast(getMaiCheActivity(), "更新订单失败，请关闭页面后重试");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("createOrderResult", e.toString());
					PopupUtil.createAlertDialog(getMaiCheActivity(), "",
							Tool.getString(R.string.tip_createOrder_failure),
							"好");
				}
			} else {
				PopupUtil.createAlertDialog(getMaiCheActivity(), "",
						Tool.getString(R.string.tip_createOrder_failure), "好");
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onStart() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在创建订单,请稍候...",
					true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onStopped() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}

		// Code 219 shows the repeat-order tip; any other code shows the server's message.
		@Override
		public void onResultError(int errorCode, String errorMsg) {
			if (errorCode == 219) {
				PopupUtil
						.createAlertDialog(
								getMaiCheActivity(),
								"",
								Tool.getString(R.string.tip_createOrder_repeat),
								"好");
			} else {
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg,
						"好");
			}
		}
	};

	/**
	 * Collects the checked, tagged boxes as id/type pairs, then checks three gates in order: gifts
	 * loaded, at least minChoose, at most maxChoose. E.g. min 1, max 2 and three checked shows
	 * "最多选择2件礼品" and sends nothing.
	 */
	private void createNewOrder() {
		List<GiftsPostBean> giftPostList = new ArrayList<GiftsPostBean>();
		for (int i = 0; i < checkBoxList.size(); i++) {
			if (checkBoxList.get(i).isChecked() && checkBoxList.get(i).getTag()!=null) {
				GiftBean bean = (GiftBean)checkBoxList.get(i).getTag(); 
				GiftsPostBean giftsPostBean = new GiftsPostBean(bean.getId(), bean.getType());
				giftPostList.add(giftsPostBean);
			}
		}
		int giftCount = giftPostList.size();
		if (!isGetedGift) {
			PopupUtil
					.createAlertDialog(
							getMaiCheActivity(),
							"",
							"请等待礼品的加载。如长时间不显示请重新后退重新选择！",
							"好");
		} else if (giftCount < minChoose) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", "请至少选择" + minChoose + "件礼品","好");
		} else if (giftCount > maxChoose) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					"最多选择" + maxChoose + "件礼品", "好");
		} else {
			RESTHttp<org.json.JSONObject> http = new RESTHttp<org.json.JSONObject>(
					getMaiCheActivity(), createOrderCllBack,
					org.json.JSONObject.class);
			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			values.put("clientVer", Tool.getVersionCode());
			values.put("CarId", rapidSaleCarInfoBean.getCarId());
			
			// Not null here, because doSubmitOrder required the colour tag before this point.
			FBColorBean cBean = (FBColorBean) txtColor.getTag();
			values.put("ColorName", cBean.getColorName());
			// Fixed fields: SellType "-1" and OrderType "3", with SellTime and HaveLicense empty.
			// Both the plate city and the city come from the stored CITY_ID, not from the plate
			// row.
			values.put("SellTime", "");
			values.put("SellType", "-1");
			values.put("HaveLicense", "");
			values.put("LicensePlateCityId",
					PreferenceTool.get("CITY_ID"));
			values.put("OrderType", "3");
			values.put("BuyerName", nameEt.getText().toString());
			values.put("CreateTime", Tool.getTicks());
			values.put("DealerList", rapidSaleCarInfoBean.getDealerId());
			values.put("ColorID", cBean.getColorId());
			values.put("DecorationID", cBean.getInteriorColor());
			values.put("CityID", PreferenceTool.get("CITY_ID"));
			/*************** 库存ID（快供）********************/
			values.put("StockId", cBean.getStockId());
			// The gift pairs are serialized with fastjson as a JSON array string.
			values.put("Gifts", com.alibaba.fastjson.JSON.toJSONString(giftPostList));
			http.doSend("http://api.carapp.example/User/Orders/CreateOrderFinal", values,
					RESTHttp.HttpMethod.POST, true);
			MobclickAgent.onEvent(getMaiCheActivity(), "submitOrder");
			CalnenixDC.dcTrack("submitOrder", CalnenixDC.WTEventType.Event, 
					"FB_CarOrderDemandFragment");
		}
	}
	
	/**
	 * No-argument constructor that the framework uses when it recreates the fragment.
	 */
	public FB_CarOrderDemandFragment() {
		super();
	}

	/**
	 * Keeps the given context in mContext.
	 */
	public FB_CarOrderDemandFragment(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Scans the user's local orders for another order with the same car type and IsShow "1". On
	 * the first match it posts "finish", sets RESULT_OK, finishes the host, opens
	 * PaidOrderActivity for that order and returns true. When order is null it returns false at
	 * once, without dismissing the dialog.
	 */
	public boolean loadRepeatOrderFromLocalData() {
		boolean r = false;
		String userId = PreferenceTool.get("UserId");
		OrderImpl orderImpl = OrderImpl.getInstance(getActivity());
		List<OrderBean> data = orderImpl.getOrderList(userId);
			for (OrderBean bean : data) {
				final String carTypId = bean.getCarTypeID();
						if (order == null) {
							return r;
						}
						if ((!order.getOrderID().equals(bean.getOrderID()))
								&& order.getCarTypeID().equals(bean.getCarTypeID())
								&& bean.getIsShow().equals("1")
								&& order.getCarTypeID().equals(carTypId)) {
						Intent intent = new Intent(getMaiCheActivity(), PaidOrderActivity.class);
						intent.putExtra("orderId", bean.getOrderID());
						
						if(intent != null){
							EventBus.getDefault().post("", "finish");
							getMaiCheActivity().setResult(Activity.RESULT_OK);
							getMaiCheActivity().finish();
							startActivity(intent);
								r = true;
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
	 * Syncs the "Orders" array into local storage, deletes each "DeletedOrderid" listed in
	 * "DeletedOrders", then runs the repeat-order check. A missing key throws JSONException, which
	 * is logged and skips the remaining steps.
	 */
	private RESTCallBack<org.json.JSONObject> loadRemoveDataCallBack = new RESTCallBack<org.json.JSONObject>() {

		@Override
		public void onSuccess(org.json.JSONObject object) {
			JSONArray array;
			if (object != null) {// json为加载数据的json
				try {
					String userId = PreferenceTool.get("UserId");

					array = object.getJSONArray("Orders");
					List<OrderBean> orders = Tool.resolveOrderList(array);
					if (orders != null) {
						mOrderImpl.syncMyOrder(userId, orders);
					}

					array = object.getJSONArray("DeletedOrders");
					if (array != null) {
						int count = array.length();
						for (int i = 0; i < count; i++) {
							org.json.JSONObject dObject = array.getJSONObject(i);
							if (dObject != null && dObject.has("DeletedOrderid"))
								mOrderImpl.deleteOrder(dObject.getString("DeletedOrderid"));
						}
					}
					loadRepeatOrderFromLocalData();
				} catch (JSONException e) {
					Logger.e("getOrderList", e.toString());
				}

			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteBrandDataCallBack.onFailure", msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("loadRemoteBrandDataCallBack.onResultError", errorMsg);
		}

		@Override
		public void onStopped() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}
	};

	/**
	 * Creates the request object once and reuses it for resends, then sends Type "1", the trimmed
	 * phone, the device id and the app version by GET.
	 */
	private void loadSendConfirmData() {
		if (sendConfirmHttp == null) {
			sendConfirmHttp = new RESTHttp<UsersBean>(getMaiCheActivity(),
					loadSendConfirmDataCallBack, UsersBean.class);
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
	 * Send-code callback. Failure and result errors set the stop flag, so the countdown ends
	 * within about a second and the button returns.
	 */
	private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {
		@Override
		public void onSuccess(UsersBean responseInfo) {
			PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");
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
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			isThreadStop = true;
			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			// Code 215 offers the login screen with the phone pre-filled (request code 1) or a
			// change of number; other codes show the server's message.
			if (errorCode == 215) {
				PopupUtil.createConfirmDialog(getMaiCheActivity(), "",
						errorMsg, "去登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(getMaiCheActivity(),
										LoginActivity.class);
								intent.putExtra("onlyLogin", true);
								intent.putExtra("fromPage", LoginActivity.FROM_ORDER);
								intent.putExtra("initPhone",
										phoneEt.getText().toString().trim());
								startActivityForResult(intent,
										1);
								dialog.dismiss();
							}
						}, "更换号码", new DialogInterface.OnClickListener() {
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

	/**
	 * Registration callback. On success it stores the login flag, user id, name, phone, generated
	 * password and token pair, and commits them. It then stops the countdown, hides the form rows
	 * and resubmits with dialogs off.
	 */
	private RESTCallBack<UsersBean> userRegisterCallBack = new RESTCallBack<UsersBean>() {

		@Override
		public void onSuccess(UsersBean responseInfo) {
			if (responseInfo != null) {
				PreferenceTool.put("isLogin", true);
				PreferenceTool.put("UserId", responseInfo.getUserId());
				PreferenceTool.put("UserName",
						responseInfo.getUserName());
				PreferenceTool.put("UserPhone", phoneEt.getText()
						.toString());
				PreferenceTool.put("UserPwd", pwd);
				PreferenceTool.put("TokenKey",
						responseInfo.getUserAccessToken());
				PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
				PreferenceTool.commit();
				isThreadStop = true;
				nameLayout.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.GONE);
				vcodeLayout.setVisibility(View.GONE);
				isShowRegister = false;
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
			dialog = ProgressDialog.show(getMaiCheActivity(), "",
					"正在注册，请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onStopped() {
			if (dialog != null)
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// 215手机号已经存在，建议跳那个登录界面
			if (errorCode == 215) {
				isThreadStop = true;
				PopupUtil
						.createConfirmDialog(
								getMaiCheActivity(),
								"",
								Tool.getString(R.string.resgister_tip_phoneNumberExist),
								"去登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										isThreadStop = true;
										Intent intent = new Intent(
												getMaiCheActivity(),
												LoginActivity.class);
										intent.putExtra(
												"onlyLogin", true);
										intent.putExtra(
												"fromPage",
												2);
										intent.putExtra("initPhone",phoneEt.getText().toString().trim());
										startActivityForResult(
												intent,1);
										dialog.dismiss();
										dimiss();
									}
								}, "更换号码",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								});
			} else {
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg,
						"好");
			}
			nameLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			vcodeLayout.setVisibility(View.VISIBLE);
			isShowRegister = true;

		}
	};

	/**
	 * Creates the request object once. A new random six-digit password is made on each call and
	 * kept in pwd, so the success callback saves the one that was sent.
	 */
	private void registerServer() {
		if (registerHttp == null) {
			registerHttp = new RESTHttp<UsersBean>(getMaiCheActivity(),
					userRegisterCallBack, UsersBean.class);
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

		registerHttp.doSend(URLs.REGPOST_URL, values, RESTHttp.HttpMethod.POST,
				false);
	}

	/**
	 * Counts down from 60, posting "还剩N" about once a second, until it reaches 0 or isThreadStop
	 * is set. An interrupted sleep does not decrement, so that second repeats. On exit it clears
	 * the flag and posts REPLACE_UI. E.g. with no stop, the labels run from "还剩60" to "还剩1", and
	 * then the button comes back.
	 */
	private class UpdataUIThread extends Thread {

		@Override
		public void run() {
			super.run();
			int temp = 60;

			while (temp > 0 && !isThreadStop) {
				Message msg = new Message();
				msg.what = UPDATE_UI;
				msg.obj = "还剩" + temp;
				mHandler.sendMessage(msg);

				try {
					Thread.sleep(1000);
					temp--;
				} catch (InterruptedException e) {
				}
			}
			isThreadStop = false;
			mHandler.sendEmptyMessage(REPLACE_UI);
		}
	}

	/**
	 * Applies countdown messages on the looper the handler is bound to, so the thread never
	 * touches views directly.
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
			default:
				break;
			}
		}

	}

	public String getCarSourceId() {
		return carSourceId;
	}

	public void setCarSourceId(String carSourceId) {
		this.carSourceId = carSourceId;
	}

	public RapidSaleCarInfo getRapidSaleCarInfoBean() {
		return rapidSaleCarInfoBean;
	}

	/**
	 * Only stores the bean; initParam must run afterwards for the UI to reflect it, as setOrder
	 * does.
	 */
	public void setRapidSaleCarInfoBean(
			RapidSaleCarInfo rapidSaleCarInfoBean) {
		this.rapidSaleCarInfoBean = rapidSaleCarInfoBean;
	}

	/**
	 * Parses the "Color" array and sums every stock number. The next button's tag becomes true
	 * only when the list is non-empty and the total is above 0, e.g. stocks "0" and "2" sum to 2.
	 * When disabled, the background is left as it was.
	 */
	private RESTCallBack<org.json.JSONObject> getColorAndWayCallBack = new RESTCallBack<org.json.JSONObject>() {

		@Override
		public void onSuccess(org.json.JSONObject responseInfo) {
			if (responseInfo != null) {
				try {
					JSONArray colorArray = responseInfo.getJSONArray("Color");
					colorBeanList = com.alibaba.fastjson.JSONArray.parseArray(colorArray.toString(), FBColorBean.class);
					int tempCount = 0;
					for (int i = 0; i < colorBeanList.size(); i++) {
						Logger.i("color", "-----" + colorBeanList.get(i).getColorName());
						tempCount = tempCount + Tool.paserInt(colorBeanList.get(i).getStockNum());
					}
					if (colorBeanList.size() > 0) {
						if (tempCount > 0) {
							coDemandNextTv.setBackgroundResource(R.drawable.nextbtn_bg);
							coDemandNextTv.setTag(true);
						} else {
							coDemandNextTv.setTag(false);
						}
					} else {
						coDemandNextTv.setTag(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PopupUtil.showToast(getMaiCheActivity(), "获取颜色列表失败，请关闭页面后重试");
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
			Logger.e("getColorAndWayCallBack", msg);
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

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Same parse and sum as the plain reply. It also re-selects the entry whose id plus interior
	 * colour equals selectedColorId, which refreshes the stock tag and triggers one more plain
	 * fetch. The order is created only if that tag parses above 0. If no entry matches, the tag
	 * from the earlier selection is used.
	 */
	private RESTCallBack<org.json.JSONObject> getColorAndWayForOrderCallBack = new RESTCallBack<org.json.JSONObject>() {

		@Override
		public void onSuccess(org.json.JSONObject responseInfo) {
			if (responseInfo != null) {
				try {
					JSONArray colorArray = responseInfo.getJSONArray("Color");
					colorBeanList = com.alibaba.fastjson.JSONArray.parseArray(colorArray.toString(), FBColorBean.class);
					int tempCount = 0;
					for (int i = 0; i < colorBeanList.size(); i++) {
						tempCount = tempCount + Tool.paserInt(colorBeanList.get(i).getStockNum());
						if (selectedColorId.equals(colorBeanList.get(i).getColorId()+colorBeanList.get(i).getInteriorColor())) {
							onColorSeleced(colorBeanList.get(i));
						}
					}
					
					int tempColorS = 0;
					try {
						tempColorS = Tool.paserInt(carCountTv.getTag().toString());
					} catch (Exception e) {
					}
					if (tempColorS > 0) {
						createNewOrder();
					}
					
					if (colorBeanList.size() > 0) {
						if (tempCount > 0) {
							coDemandNextTv.setBackgroundResource(R.drawable.nextbtn_bg);
							coDemandNextTv.setTag(true);
						} else {
							coDemandNextTv.setTag(false);
						}
					} else {
						coDemandNextTv.setTag(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PopupUtil.showToast(getMaiCheActivity(), "获取颜色列表失败，请关闭页面后重试");
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
			Logger.e("getColorAndWayCallBack", msg);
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

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Both colour fetches send the same request and differ only in callback; a new request object
	 * is made per call.
	 */
	private void getFlashCarColorAndWay() {
		RESTHttp<org.json.JSONObject> http = new RESTHttp<org.json.JSONObject>(
				getMaiCheActivity(), getColorAndWayCallBack,
				org.json.JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CarSourceId", carSourceId);
		values.put("clientVer", Tool.getVersionCode());
		http.doSend("http://api.carapp.example/User/Util/GetRapidSaleColorAndWay", values, RESTHttp.HttpMethod.GET,
				false);
	}

	private void getFlashCarColorAndWayForCreateOrder() {
		RESTHttp<org.json.JSONObject> http = new RESTHttp<org.json.JSONObject>(
				getMaiCheActivity(), getColorAndWayForOrderCallBack,
				org.json.JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CarSourceId", carSourceId);
		values.put("clientVer", Tool.getVersionCode());
		http.doSend("http://api.carapp.example/User/Util/GetRapidSaleColorAndWay", values, RESTHttp.HttpMethod.GET,
				false);
	}

	private RESTHttp<JSONObject> giftLiftHttp;
	/**
	 * OrderType "3" matches the value createNewOrder posts; the limits and gifts come back in the
	 * reply.
	 */
	private void getGiftList() {
		giftLiftHttp = new RESTHttp<JSONObject>(getMaiCheActivity(), getGiftListCallBack, JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CityId", PreferenceTool.get("CITY_ID"));
		values.put("CarId", rapidSaleCarInfoBean.getCarId());
		values.put("OrderType", "3");
		values.put("clientVer", Tool.getVersionCode());
		giftLiftHttp.doSend("http://api.carapp.example/User/Orders/GetGiftList", values,
				RESTHttp.HttpMethod.GET, true);
	}

	/**
	 * isGetedGift is set before parsing, so a reply that fails to parse still unblocks ordering
	 * with the previous limits (0 and 0 at first), which allows only zero gifts.
	 */
	private RESTCallBack<JSONObject> getGiftListCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (responseInfo != null) {
				isGetedGift = true;
				try {
					minChoose = responseInfo.getInteger("MinChoose");
					maxChoose = responseInfo.getInteger("MaxChoose");
					List<GiftBean> giftBeanLis = com.alibaba.fastjson.JSONArray
							.parseArray(responseInfo.getJSONArray("Gifts")
									.toString(), GiftBean.class);
					initGift(giftBeanLis, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), getResources().getString(R.string.network_error));
			Logger.e("loadRemoteSerialDataCallBack", msg);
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

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(getMaiCheActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Hides the keyboard and starts the page's analytics timing; onPause ends it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hideSoftInput();
		MobclickAgent.onPageStart(FB_CarOrderDemandFragment.class.getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FB_CarOrderDemandFragment.class.getName());
	}
	
	/**
	 * Sets the stop flag so a running countdown thread ends within about a second instead of
	 * posting to a destroyed view.
	 */
	@Override
	public void onDestroy() {
		isThreadStop = true;
		super.onDestroy();

	}
}
