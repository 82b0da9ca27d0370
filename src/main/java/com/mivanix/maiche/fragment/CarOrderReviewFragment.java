/*
 * Lets the user rate an order with stars and text and submit the review. onActivityCreated binds
 * the views, attaches the back and submit listeners, and resizes the rating bar; setOrder only
 * stores the id, which is used when submitting. Submission needs at least five characters of text
 * and sends the star count truncated to a whole number. On success, a message from the server is
 * saved in preferences and shown in an alert, and closing that alert asks PaidOrderActivity to
 * reload the order list.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.PaidOrderActivity;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 订单点评
 * 
 */
@SuppressLint("ValidFragment")
public class CarOrderReviewFragment extends BaseMaiCheFragment {

	private View view;

	private TextView title_textView;
	private ImageView coBackBtn;
	private RatingBar review_ratingBar;
	private EditText review_editText;
	private Button confirm_button;

	private ProgressDialog dialog;
	private String orderId;

	public Context mContext;

	public CarOrderReviewFragment() {
	}

	public CarOrderReviewFragment(Context context) {
		this.mContext = context;
	}

	/**
	 * 依附的activity已建立
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run before setListener, because the listeners are attached to the buttons
		// it looks up.
		initViews();
		setListener();
		initParam();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_review_frag, container, false);
		return view;
	}

	@Override
	public void setOrder(String orderId) {
		// Nothing is refreshed here; the id is read only when submitting and when filling page
		// info.
		this.orderId = orderId;
	}

	private void initParam() {

		ViewUtil.resizeRatingBar(review_ratingBar);

	}

	private void setListener() {

		coBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					dimiss();
				}
			}
		});

		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					String Evalution = review_editText.getText().toString();
					// length counts UTF-16 characters, so five Chinese characters pass. Spaces
					// count too, so five spaces also pass.
					if (Evalution.length() < 5) {
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",
								"请您最少输入5个字", "好");
						return;
					} 
					// The cast drops half stars: a rating of 3.5 is sent as "3".
					String EvalutionPoint = "" + (int) review_ratingBar.getRating();
					String clentVer = Tool.getVersionCode();

					LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
					paramMap.put("OrderId", orderId);
					paramMap.put("Evalution", Evalution);
					paramMap.put("EvalutionPoint", EvalutionPoint);
					paramMap.put("clientVer", clentVer);

					RESTHttp<JSONObject> rh = new RESTHttp<JSONObject>(
							getMaiCheActivity(), evalutionOrderCallBack,
							JSONObject.class);
					rh.doSend(URLs.EVALUTIONORDER_URL, paramMap,
							RESTHttp.HttpMethod.POST, true);

				}

			}
		});

	}

	private void initViews() {

		title_textView = (TextView) findViewById(R.id.title_textView);
		coBackBtn = (ImageView) findViewById(R.id.btn_cancel);
		review_ratingBar = (RatingBar) findViewById(R.id.review_ratingBar);
		review_editText = (EditText) findViewById(R.id.review_editText);
		confirm_button = (Button) findViewById(R.id.confirm_button);

	}

	private void toFragment(BaseMaiCheFragment fragment) {

		fragment.setPrevious(this);
		if (null != getMaiCheActivity()) {
			fragment.show(getMaiCheActivity(), R.id.mainframe);
		}
	}

	RESTCallBack<JSONObject> evalutionOrderCallBack = new RESTCallBack<JSONObject>() {

		public void onSuccess(JSONObject methodInfo) {
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				// The field is cleared here, so the onStopped that follows finds no dialog to
				// dismiss.
				dialog = null;
			}

			// 点评成功 提示信息
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getMaiCheActivity());
			builder.setTitle("");
			String mess = "";
			// If the response has no Evalution_FormatString, getString throws, the exception is
			// caught, and mess stays empty, which leads to the default text below.
			try {
				PreferenceTool.put("Evalution_FormatString",
						methodInfo.getString("Evalution_FormatString"));
				PreferenceTool.commit();
				// The value shown is the one read back from preferences, with "" as the fallback.
				mess = PreferenceTool.get("Evalution_FormatString", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With no server text, "点评成功" becomes the message and the title stays empty. With
			// server text, "点评成功" becomes the title and the server text becomes the body.
			if (TextUtils.isEmpty(mess)) {
				mess = "点评成功";
			} else {
				builder.setTitle("点评成功");
			}
			builder.setMessage(mess);
			builder.setPositiveButton("确定", null);
			AlertDialog af = builder.show();
			// The reload waits until the alert is closed, whether by the OK button or in some
			// other way.
			af.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					//通知列表页重新加载用户的订单
					((PaidOrderActivity) getMaiCheActivity()).loadRemoveData(
							orderId, true);
				}
			});
		}

		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(getMaiCheActivity(), msg);

		}

		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.showToast(getMaiCheActivity(), errorMsg);
		}

		// Any earlier dialog is closed before a new non-cancelable one is shown, so repeated
		// submits do not leave dialogs behind.
		public void onStart() {
			super.onStart();
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在提交，请稍候...",
					true, false);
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
		StatisticalCollection.onFragmentStart(CarOrderReviewFragment.class
				.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderReviewFragment.class
				.getName());
	}

	@Override
	public void setPageInfo() {
		// Unlike the reselect page, the page info holds no extra map, only the order id and the
		// stored city.
		mPageBean.setOrderId(orderId);
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}

}
