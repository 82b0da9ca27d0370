/*
 * Drives the screen where the buyer confirms the actual deal before payment: the bare-car price
 * actually paid, the buyer's name and, optionally, a different real car picked from a car chooser.
 * onActivityCreated reads the order id, quotation id and flow flag from the arguments, binds the
 * views and listeners, then initParam loads the order and its matching quotation through
 * OrderImpl. Text and focus listeners keep nakePrice and buyerName in step with the two input
 * fields, and onActivityResult fills the real-car fields and isReal. The confirm click checks both
 * inputs, writes them into the order, saves it and shows CarOrderPaymentFragment with the same
 * arguments.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.KeyBoardUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

import java.util.List;

/**
 * The lint suppression covers the extra constructor taking a Context; a fragment rebuilt by the
 * system goes through the no-argument constructor, so mContext then stays null.
 */
@SuppressLint("ValidFragment")
public class CarOrderConfirmPayInfoFragment extends BaseMaiCheFragment
		implements View.OnTouchListener {

	private View view;

	private EditText confirm_payinfo_tip3_et, BuyerNameEv;
	private ImageView coBackBtn, confirm_payinfo_tip3View,
			orderBuyerNameView;
	private TextView cancelTv, confirm_tv, real_textView;
	private RelativeLayout realCarNameLayout;
	private LayoutInflater inflater;

	/**
	 * Bare price as an int, re-parsed from the price field on each text change and focus change;
	 * it stays 0 until the user types, and confirm writes it to the order as the deal price.
	 */
	private int nakePrice = 0;

	/**
	 * Both flags are recomputed on every confirm click; the price check runs first, so its alert
	 * wins when both inputs are bad.
	 */
	private boolean isBareOk = false, isNameOk = false;
	private QuotationInfoBean quotationInfoBean;

	/**
	 * Picks the quotation initParam keeps: when true, the one whose id equals quotationId;
	 * otherwise the order's selected quotation.
	 */
	private boolean isGotTickedFlow = false;

	private String quotationId, orderId;

	private OrderBean order;

	/**
	 * Filled only from the chooser result in onActivityResult, and copied into the order only
	 * while isReal is true.
	 */
	private String realCarId, realSerialID, realYearType, realCarName, realSerialName,
			realCarReferPrice;
	private String buyerName;
	/**
	 * True after the chooser returns a car id that differs from the order's car type; initParam
	 * and a same-car result reset it to false.
	 */
	private boolean isReal;

	public Context mContext;

	public CarOrderConfirmPayInfoFragment() {

	}

	public CarOrderConfirmPayInfoFragment(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments must be read before initParam runs, because it needs orderId and
		// isGotTickedFlow.
		Bundle bundle = getArguments();
		if (bundle != null) {
			isGotTickedFlow = bundle.getBoolean("isGotTickedFlow", false);
			quotationId = bundle.getString("quotationId");
			orderId = bundle.getString("orderId");
		}


		Logger.i("CarOrderConfirmPayInfoFragment", "@@ onActivityCreated isGotTickedFlow=" + isGotTickedFlow);
		Logger.i("CarOrderConfirmPayInfoFragment", "@@ onActivityCreated quotationId=" + quotationId);
		Logger.i("CarOrderConfirmPayInfoFragment", "@@ onActivityCreated orderId=" + orderId);

		// initViews has to come first: setListener dereferences every bound view, and initParam
		// writes real_textView.
		initViews();
		setListener();
		initParam();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		view = inflater.inflate(R.layout.co_confirm_payinfo_frag, container,
				false);
		return view;
	}

	/**
	 * Returns null until onCreateView has inflated the layout.
	 */
	@Override
	public ProgressBar getTitleProgressBar() {
		return view == null ? null : (ProgressBar) view
				.findViewById(R.id.pbTitle);
	}

	@Override
	public void setOrder(String id) {
		// An empty id keeps the current orderId; initParam runs either way, but it returns early
		// until the view exists, so a call made before onCreateView only takes effect when
		// onActivityCreated runs initParam again.
		if (!TextUtils.isEmpty(id)) {
			orderId = id;
		}

		initParam();
	}

	private void initParam() {
		if (TextUtils.isEmpty(orderId) || view == null) {
			return;
		}
		OrderImpl impl = OrderImpl.getInstance(getContext());

		OrderBean order = impl.getOrderById(orderId);
		// quotationInfoBean starts as an empty bean, so when no quotation matches, the chooser and
		// the price check still have an object to read from.
		this.quotationInfoBean = new QuotationInfoBean();
		List<QuotationInfoBean> quotationList = impl
				.getQuotationListByOrder(order.getOrderID());
		if (quotationList != null) {
			for (QuotationInfoBean qi : quotationList) {
				if (isGotTickedFlow) {
					if (qi.getID().equals(quotationId)) {
						this.quotationInfoBean = qi;
						break;
					}
				} else if (qi.getID().equals(order.getSelectQuotationId())) {
					this.quotationInfoBean = qi;
					break;
				}
			}
		}

		((TextView) view.findViewById(R.id.title_textView)).setText(order
				.getSerialShowName());
		this.order = order;
		Tool.intFormatForMoney(order.getTotalAmount());

		// For example, serial "A3", car type "1.4T" and year "2016" give "2016款 A3 1.4T".
		String realName = order.getSerialShowName() + " "
				+ order.getCarTypeName();
		if (!TextUtils.isEmpty(order.getYearType())) { // yearType放在Name前面
			realName = order.getYearType() + "款 " + realName;
		}
		// Reloading the order drops any real car chosen earlier and shows the order's own car
		// again.
		isReal = false;
		real_textView.setText(realName);
	}

	private void setListener() {
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Tool.isFastDoubleClick()) {
					dimiss();
					clearFocus();
				}

			}
		});

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Tool.isFastDoubleClick()) {
					getMaiCheActivity().finish();
					clearFocus();
				}
			}
		});

		confirm_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Tool.isFastDoubleClick()) {
					// Confirm passes only when the price field is non-empty and within
					// checkBakePrice's band, and the name is non-empty and accepted by
					// Tool.isNameRight.
					boolean isCanTo = false;
					if (!TextUtils.isEmpty(confirm_payinfo_tip3_et.getText())) {
						if (checkBakePrice("" + confirm_payinfo_tip3_et.getText())) {
							isBareOk = true;
						} else {
							isBareOk = false;
						}
					} else {
						isBareOk = false;
					}
					if (!TextUtils.isEmpty(BuyerNameEv.getText())) {
						isNameOk = Tool.isNameRight(BuyerNameEv.getText()
								.toString());
					} else {
						isNameOk = false;
					}
					isCanTo = isBareOk
							&& isNameOk ? true : false;
					CarOrderPaymentFragment f;
					if (isCanTo) {
						clearFocus();
						// The deal price and name come from the fields kept by the listeners, not
						// from a fresh read of the inputs.
						order.setDealPrice("" + nakePrice);
						order.setBuyerName(buyerName);
						if (isReal) {
							order.setRealCarId(realCarId);
							order.setRealCarName(realCarName);
							order.setRealSerialID(realSerialID);
							order.setRealSerialName(realSerialName);
							order.setRealYearType(realYearType);
							order.setRealCarReferPrice(realCarReferPrice);

						} else {
							// When no other car was chosen, the real-car fields are blanked so
							// that values stored on the order earlier do not survive the save.
							order.setRealCarId("");
							order.setRealCarName("");
							order.setRealSerialID("");
							order.setRealSerialName("");
							order.setRealYearType("");
							order.setRealCarReferPrice("");

						}
						Logger.i("BuyerName","11order.getBuyerName()------"+order.getBuyerName());
						// The order is saved before the payment fragment is built and given the
						// same orderId, quotationId and flow flag.
						OrderImpl.getInstance(getContext()).saveOrder(order, order.getUserID());
						f = new CarOrderPaymentFragment(
								getMaiCheActivity());

						Bundle bundle = new Bundle();
						bundle.putString("quotationId", quotationId);
						bundle.putString("orderId", orderId);
						bundle.putBoolean("isGotTickedFlow", isGotTickedFlow);
						f.setArguments(bundle);
						f.setOrder(orderId);
						toFragment(f);

					} else if (!isBareOk) {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",
								"请输入正确的实际成交裸车价！", "好");
					} else if (!isNameOk) {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",
								"请输入正确的车主姓名！", "好");
					}
				}
			}
		});

		confirm_payinfo_tip3_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// Hides the soft keyboard when the field loses focus while the activity
						// still reports it as the current focus; flag 2 is
						// InputMethodManager.HIDE_NOT_ALWAYS.
						if (!hasFocus
								&& getActivity().getCurrentFocus() == confirm_payinfo_tip3_et) {
							InputMethodManager inputmanger = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(
									confirm_payinfo_tip3_et.getWindowToken(), 2);
						}
						// An icon that shows whether the field holds text, kept in step with the
						// text watcher below.
						if (!TextUtils.isEmpty(confirm_payinfo_tip3_et
								.getText())) {
							confirm_payinfo_tip3View
									.setImageResource(R.drawable.fb_price_icon2);
						} else {
							confirm_payinfo_tip3View
									.setImageResource(R.drawable.fb_price_icon1);
						}
						nakePrice =Tool.parseInt(""+confirm_payinfo_tip3_et.getText());
					}
				});

		confirm_payinfo_tip3_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke, so nakePrice and the icon track the field even if it
				// never loses focus.
				if (!TextUtils.isEmpty(confirm_payinfo_tip3_et.getText())) {
					confirm_payinfo_tip3View
							.setImageResource(R.drawable.fb_price_icon2);
				} else {
					confirm_payinfo_tip3View
							.setImageResource(R.drawable.fb_price_icon1);
				}
				nakePrice = Tool.parseInt(""+confirm_payinfo_tip3_et.getText());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		BuyerNameEv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same keyboard handling as the price field, applied to the name field.
				if (!hasFocus
						&& getActivity().getCurrentFocus() == BuyerNameEv) {
					InputMethodManager inputmanger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							BuyerNameEv.getWindowToken(), 2);
				}
				if (!TextUtils.isEmpty(BuyerNameEv.getText())) {
					orderBuyerNameView.setImageResource(R.drawable.co_buyername_2);
				} else {
					orderBuyerNameView
							.setImageResource(R.drawable.co_buyername_1);
				}
				buyerName = "" + BuyerNameEv.getText();
			}
		});

		BuyerNameEv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps buyerName and the name icon current on every edit.
				if (!TextUtils.isEmpty(BuyerNameEv.getText())) {
					orderBuyerNameView
							.setImageResource(R.drawable.co_buyername_2);
				} else {
					orderBuyerNameView
							.setImageResource(R.drawable.co_buyername_1);
				}
				buyerName = "" + BuyerNameEv.getText();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// Opens the car chooser with request code 100, passing the quotation's dealer, the order's
		// car and city; onActivityResult handles the answer.
		realCarNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearFocus();
				Intent intent = Tool.getGeneralChooseCarIntent(getMaiCheActivity());
				intent.putExtra("selectType", 2);
				intent.putExtra("isReal", true);
				intent.putExtra("titleName", "选择车型");
				intent.putExtra("dealerId", quotationInfoBean.getDealerId());
				intent.putExtra("carId", order.getCarTypeID());
				intent.putExtra("cityId", order.getCityId());
				intent.putExtra(
						"SelectCar_Type",
						"REAL_SELECTCAR");
				startActivityForResult(intent, 100);
			}
		});

	}

	/**
	 * Parses the text as an int and tests it against a band. For a real car, the refer price is
	 * scaled by 10000 and the band is 0.6 to 1.4 times that: "15.5" gives 155000, so 93000 to
	 * 217000 passes. Otherwise the band is 0.8 to 1.2 times the quotation's bare price: 100000
	 * allows 80000 to 120000. Both bounds pass. Any exception from parsing or a null price gives
	 * false.
	 */
	private boolean checkBakePrice(String str) {
		boolean isBareOk = true;
		try {
			int price = Integer.parseInt(str);
			if (isReal) {
				float rp = Float.parseFloat(realCarReferPrice) * 10000;
				if (((rp * 0.6) > price)
						|| (rp * 1.4) < price) {
					isBareOk = false;
				}
			} else {
				float rp = Float.parseFloat(quotationInfoBean
						.getBarePrice());
				if ((rp * 0.8) > price
						|| (rp * 1.2) < price) {
					isBareOk = false;
				}
			}
		} catch (Exception e) {
			isBareOk = false;
			e.printStackTrace();
		}
		return isBareOk;
	}

	/**
	 * Same scheme for a total price. For a real car, the band is 0.75 to 1.6 times the refer price
	 * times 10000. Otherwise it is 0.7 to 1.3 times the quotation's total: 200000 allows 140000 to
	 * 260000. Any exception gives false.
	 */
	private boolean checkCountPrice(String str) {
		boolean isCountOk = true;
		try {
			int price = Integer.parseInt(str);
			if (isReal) {
				float rp = Float.parseFloat(realCarReferPrice) * 10000;
				if (((rp * 0.75) > price) || ((rp * 1.6) < price)) {
					isCountOk = false;
				}
			} else {
				float rp = Float.parseFloat(quotationInfoBean
						.getTotalAmount());
				if ((rp * 0.7) > price) {
					isCountOk = false;
				} else if (rp * 1.3 < price) {
					isCountOk = false;
				}
			}
		} catch (Exception e) {
			isCountOk = false;
			e.printStackTrace();
		}
		return isCountOk;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 100 counts. A missing carId, or the order's own car
		// id, reverts the label to the order's car and clears isReal.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			String id = data.getStringExtra("carId");
			if (id != null && !order.getCarTypeID().equals(id)) {
				// Built the same way as in initParam, for example "2016款 A3 1.4T"; the year prefix
				// is added whenever the extra is present.
				String realName = data.getStringExtra("serialShowName")
						+ " " + data.getStringExtra("carName");
				if (data.hasExtra("yearType")) {
					realName = data.getStringExtra("yearType") + "款 "
							+ realName;
				}
				real_textView.setText(realName);
				isReal = true;
				realCarId = data.getStringExtra("carId");
				realCarName = data.getStringExtra("carName");
				realSerialID = data.getStringExtra("serialId");
				realSerialName = data.getStringExtra("serialName");
				realYearType = data.getStringExtra("yearType");
				realCarReferPrice = data.getStringExtra("carReferPrice");
			} else {
				isReal = false;
				String realName = order.getSerialShowName() + " "
						+ order.getCarTypeName();
				if (!TextUtils.isEmpty(order.getYearType())) {
					realName = order.getYearType() + "款 " + realName;
				}
				real_textView.setText(realName);
				Logger.i("isReal", "isReal-----" + isReal);
			}
		}
	}

	private void initViews() {
		coBackBtn = (ImageView) findViewById(R.id.btn_cancel);
		cancelTv = (TextView) findViewById(R.id.cancelTv);
		confirm_payinfo_tip3_et = (EditText) findViewById(R.id.confirm_payinfo_tip3_et);
		confirm_payinfo_tip3View = (ImageView) findViewById(R.id.confirm_payinfo_tip3View);
		BuyerNameEv = (EditText) findViewById(R.id.BuyerNameEv);
		orderBuyerNameView = (ImageView) findViewById(R.id.orderBuyerNameView);
		realCarNameLayout = (RelativeLayout) findViewById(R.id.realCarNameLayout);
		confirm_tv = (TextView) findViewById(R.id.confirm_tv);
		real_textView = (TextView) findViewById(R.id.real_textView);
	}

	/**
	 * Paired with onPause so StatisticalCollection sees matching start and end calls under the
	 * class name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderConfirmPayInfoFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderConfirmPayInfoFragment.class.getName());
	}

	/**
	 * Links this fragment as the previous one before showing the new one in mainframe; nothing is
	 * shown while the activity is null.
	 */
	private void toFragment(BaseMaiCheFragment f) {
		f.setPrevious(this);
		if (getMaiCheActivity() != null) {
			f.show(getMaiCheActivity(), R.id.mainframe);
		}
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its window rectangle; a
	 * touch exactly on an edge counts as outside, and a null or non-EditText view gives false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean isInside = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				isInside = false;
			} else {
				isInside = true;
			}
		}
		return isInside;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 */
	private boolean hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	private void clearFocus() {
		// Always closes the keyboard through the price field, whichever field has focus.
		KeyBoardUtil.closeKeybord(confirm_payinfo_tip3_et, getMaiCheActivity());
	}

	/**
	 * Forces the keyboard open only when the input manager reports it is active; any exception,
	 * such as a null activity, is swallowed.
	 */
	private void openFocus(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves the touch unconsumed, so normal view handling still runs.
		return false;
	}
	@Override
	public void setPageInfo() {
		// Fills the inherited page bean with this order's id and the CITY_ID preference.
		mPageBean.setOrderId(orderId);
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}
}
