/*
 * Shows the step where the user gives a reason and confirms dropping the order's currently
 * selected quotation, then posts that reason to the server. The order id arrives through setOrder,
 * which may run before or after the view exists. For that reason initParam is called from both
 * setOrder and onActivityCreated, and it does nothing until both the id and the inflated view are
 * present. Tapping the reason row opens a picker fragment that reports back through
 * onReansonSeleced and fills closeReason, and the confirm button will not send while that text is
 * blank. The request callback drives a shared progress dialog and, on success, asks the hosting
 * PaidOrderActivity to reload the order list.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 重选底价确认
 * 
 */
@SuppressLint("ValidFragment")
public class CarOrderResconfirmFragment extends BaseMaiCheFragment implements View.OnClickListener,
		CarOrderCancelReasonFragment.reasonSelectListener {

	private LinearLayout reasonLayout;
	/**
	 * Reason text from the picker. It is null until the picker is first opened or answers, and it
	 * is sent as UnSelectReson and copied into the page info map.
	 */
	private String closeReason;
	private TextView reasonTv;
	
	private String orderId;
	private TextView text_textView;
	private TextView text2_textView;
	private Button confirm_button;

	private OrderImpl mOrderImpl;
	private OrderBean orderBean;
	private View view;

	/**
	 * Progress dialog shared by the callback's onStart, onSuccess and onStopped. Each new start
	 * dismisses any earlier dialog before replacing it.
	 */
	private ProgressDialog dialog;

	public Context mContext;

	public CarOrderResconfirmFragment() {
	}

	public CarOrderResconfirmFragment(Context context) {
		this.mContext = context;
	}

	/**
	 * 依附的activity已建立
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: views must be found first, or onTouch would set a listener on a null
		// confirm_button and initParam would write into a null text view.
		initViews();
		onTouch();
		initParam();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_resconfirm_frag, container, false);
		return view;
	}

	@Override
	public void setOrder(String orderId) {
		super.setOrder(orderId);
		this.orderId = orderId;
		// If this runs before onCreateView, view is still null and initParam returns at once,
		// leaving the work to onActivityCreated.
		initParam();
	}

	private void initViews() {
		text_textView = (TextView) view.findViewById(R.id.text_textView);
		text2_textView = (TextView) view.findViewById(R.id.text2_textView);
		confirm_button = (Button) view.findViewById(R.id.confirm_button);
		ImageView coBackBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		coBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters out a second tap that follows too quickly.
				if (!Tool.isFastDoubleClick()) {
					dimiss();
				}
			}
		});
		reasonLayout = (LinearLayout) view.findViewById(R.id.reasonLayout);
		reasonLayout.setOnClickListener(this);
		reasonTv = (TextView) view.findViewById(R.id.reasonTv);
	}

	private void initParam() {

		// Both are needed: the order lookup needs the id, and the text view only exists after
		// inflation.
		if (TextUtils.isEmpty(orderId) || view == null) {
			return;
		}
		mOrderImpl = OrderImpl.getInstance(getContext());
		orderBean = mOrderImpl.getOrderById(orderId);
		new CarTitleLayoutHelp().initCarTitleLayout(getMaiCheActivity(), view,
				orderBean);

		String quotationDealerNum;
		// The count can come back as a Java null or as the literal text "null", and both are
		// treated as zero.
		if (orderBean.getQuotationDealerNum()==null||orderBean.getQuotationDealerNum().equals("null")) {
			quotationDealerNum="0";
		}else {
			quotationDealerNum=orderBean.getQuotationDealerNum();
		}
		int num = Integer.parseInt(quotationDealerNum) - 1;
		// closeSelectTime is read with the pattern yyyy/MM/dd HH:mm:ss and shown with the pattern
		// M月d日 (month and day without leading zeros), giving the deadline for reselecting.
		String text2 = "您可在" + Tool.formatTimeStr(orderBean.getCloseSelectTime(), "yyyy/MM/dd HH:mm:ss", "M月d日")
				+ "前重选底价";

		text2_textView.setText(text2);

	}

	private void onTouch() {

		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					// The isEmpty check must come first so that trim is never called on a null
					// reason. A reason of only spaces is rejected with the same prompt toast.
					if (TextUtils.isEmpty(closeReason) || TextUtils.isEmpty(closeReason.trim())) {
						PopupUtil.showToast(getContext(), Tool.getString(R.string.resconfirm_reason2));
						return;
					}

					String dateStr = Tool.getTicks();
					String token = PreferenceTool.get("TokenKey");
					String clentVer = Tool.getVersionCode();
					String plat = PreferenceTool.get("TokenValue");

					RESTHttp<Object> rh = new RESTHttp<Object>(
							getMaiCheActivity(), unSelectQuotationCallBack,
							Object.class);
					LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();

					// The quotation to drop is the order's selected one, looked up again by
					// orderId at the moment of the tap.
					String QuotationId = OrderImpl.getInstance(getContext())
							.getOrderById(orderId).getSelectQuotationId();

					paramMap.put("QuotationId", QuotationId);
					paramMap.put("UnSelectReson", closeReason);
					paramMap.put("clientVer", clentVer);
					rh.doSend(URLs.UNSELECTQUOTATION_URL, paramMap,
							RESTHttp.HttpMethod.POST, true);

				}

			}
		});

	}

	RESTCallBack<Object> unSelectQuotationCallBack = new RESTCallBack<Object>() {

		public void onSuccess(Object methodInfo) {
			// The dialog is dismissed here but the field is not cleared, so onStopped may dismiss
			// it again.
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}

			// 通知列表页重新加载用户的订单
			((PaidOrderActivity) getMaiCheActivity()).loadRemoveData(orderId,
					true);

		}

		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), msg);

		}

		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.showToast(getMaiCheActivity(), errorMsg);
		}

		// Any leftover dialog is dismissed before a new one is shown, so repeated submits do not
		// stack dialogs. The new dialog is indeterminate and cannot be cancelled by the user.
		public void onStart() {
			super.onStart();
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			dialog = ProgressDialog.show(getMaiCheActivity(), "",
					"正在提交数据,请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		public void onStopped() {
			super.onStopped();
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The start call here and the end call in onPause use the same class-name key, so they
		// stay paired.
		StatisticalCollection.onFragmentStart(CarOrderResconfirmFragment.class
				.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderResconfirmFragment.class
				.getName());
	}

	/**
	 * reasonLayout  选择原因
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reasonLayout:

			CarOrderCancelReasonFragment frag = new CarOrderCancelReasonFragment();
			// A null reason is turned into "" so the picker always receives a non-null preselected
			// value.
			if (TextUtils.isEmpty(closeReason)) {
				closeReason = "";
			}
			frag.setSelectedRansonId(closeReason);
			frag.setOnSelectReasonCallBack(this);
			frag.setOrder(orderId);
			frag.setResConfirm(true);
			frag.setPrevious(this);
			frag.show(getMaiCheActivity(), R.id.mainframe);

			break;
		}
	}

	@Override
	public void onReansonSeleced(String reason) {
		closeReason = reason;
		// A blank reason brings back the prompt text in the row. closeReason still holds the blank
		// value, so confirm keeps refusing to send.
		if(TextUtils.isEmpty(closeReason.trim()))
		{
			reasonTv.setText(R.string.resconfirm_reason2);
		}else{
			reasonTv.setText(reason);
		}
		
	}

	@Override
	public void setPageInfo() {
		// The page info records the order id, the city stored in preferences, and the current
		// reason under the key closeReason.
		mPageBean.setOrderId(orderId);
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("closeReason", closeReason);
		mPageBean.setMap(map);
	}
}
