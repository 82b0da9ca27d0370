/*
 * Shows a cancelled order. Once the view exists and an order id is known, it loads the order from
 * OrderImpl and fills the title, the sales consultant's phone, the car title area, the record list
 * and the gift views. It also lets the order's BuyFlowState apply its cancel-state layout.
 * setOrder stores the id and tries initParam, and onActivityCreated calls initParam again after
 * binding views and listeners. The screen is therefore filled whether the id is set before the
 * view is created or after the activity is created. The back and cancel buttons both finish the
 * activity, and tapping the phone row calls the shown number.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.flowstate.BuyFlowState;
import com.mivanix.maiche.flowstate.BuyFlowStateHelper;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

/**
 * 
 * 已取消订单
 * 
 */
@SuppressLint("ValidFragment")
public class CarOrderCanceledFragment extends BaseMaiCheFragment {

	public  Context mContext;
	private TextView title_textView;
	private TextView text1_textView;
	private TextView text2_textView;
	private TextView salesconsul_phone_textView;
	private Button cancelBtn;
	private ImageView coBackBtn;
	private RelativeLayout phone_layout;
	private RelativeLayout record_relativeLayout;
	private View view;
	/**
	 * Kept from onCreateView and passed to Tool.setSellCarRecord.
	 */
	private LayoutInflater inflater;

	private OrderBean order;
	private String orderId;

	public CarOrderCanceledFragment() {
	}
	public CarOrderCanceledFragment(Context context) {
		this.mContext = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views must be bound before initParam, which writes to salesconsul_phone_textView and
		// text1_textView.
		initViews();
		setListener();
		initParam();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.co_conceled_frag, container, false);
		return view;
	}

	@Override
	public ProgressBar getTitleProgressBar() {
		// Returns null until onCreateView has inflated the layout.
		return view == null ? null : (ProgressBar) view.findViewById(R.id.pbTitle);
	}

	@Override
	public void setOrder(String orderID) {
		this.orderId = orderID;
		// Before the view exists this only stores the id, because initParam returns early when
		// view is null.
		initParam();
	}


	private void initParam() {
		// Each early return leaves the screen unfilled: no id, no inflated view, or no matching
		// order in OrderImpl.
		if (TextUtils.isEmpty(orderId)) {
			return;
		}

		if (view == null) {
			return;
		}


		OrderImpl orderImpl = OrderImpl.getInstance(getContext());
		OrderBean order = orderImpl.getOrderById(orderId);
		if (order == null) {
			return;
		}

		// A local lookup that shadows the title_textView field.
		TextView title_textView = (TextView)view.findViewById(R.id.title_textView);
		title_textView.setText(order.getSerialShowName());

		// Cached only after the lookup succeeds, so a missing order keeps any earlier value.
		this.order = order;

		String price = Tool.intFormat(order.getTotalAmount()) + "元";

		// The phone row's click handler later dials whatever text this sets.
		salesconsul_phone_textView.setText(order.getCCUserPhone());
		new CarTitleLayoutHelp().initCarTitleLayout(getMaiCheActivity(),view,order);

		text1_textView.setVisibility(View.GONE);

		// The flow state chosen for this order decides the cancel-state UI; when none matches,
		// that step is skipped.
		BuyFlowState buyFlowState = BuyFlowStateHelper.getBuyFlowState(order);
		if (buyFlowState != null) {
			buyFlowState.setCancel(this, view, order);
		}
		Tool.setSellCarRecord(getContext(), order.getOrderID(), inflater,
				record_relativeLayout);
		Tool.showGiftViews(getActivity(),orderId, (LinearLayout)view.findViewById(R.id.gift_layout));
	}

	private void setListener() {
		// Back and the cancel button behave the same: each finishes the hosting activity unless it
		// is a fast repeat tap.
		coBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					getMaiCheActivity().finish();
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					getMaiCheActivity().finish();
				}
			}
		});

		phone_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					// Reads the number from the label rather than the order, so it is the value
					// initParam set, or the layout's own text if initParam never filled it.
					String phone = salesconsul_phone_textView.getText().toString();
					Tool.postCall(getContext(),phone,false);
				}
			}
		});

	}

	private void initViews() {
		title_textView = (TextView) findViewById(R.id.title_textView);

		coBackBtn = (ImageView) findViewById(R.id.btn_cancel);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		text1_textView = (TextView) findViewById(R.id.text1_textView);
		text2_textView = (TextView) findViewById(R.id.text2_textView);

		record_relativeLayout = (RelativeLayout)findViewById(R.id.record_relativeLayout);

		salesconsul_phone_textView = (TextView) findViewById(R.id.salesconsul_phone_textView);
		phone_layout=(RelativeLayout) findViewById(R.id.phone_layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection.onFragmentStart(CarOrderCanceledFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderCanceledFragment.class.getName());
	}

	@Override
	public void setPageInfo() {
		// Sends the order id plus the user and city ids read from PreferenceTool, with no extra
		// map.
		mPageBean.setOrderId(orderId);
		mPageBean.setUserId(PreferenceTool.get("UserId"));
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}
}
