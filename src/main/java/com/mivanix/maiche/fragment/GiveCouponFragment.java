/*
 * A form screen for sending a coupon to someone: the user enters a name and a mobile number, and
 * the code checks them and POSTs them with the stored coupon id. The same callback object handles
 * the reply and all of its outcomes. A progress dialog is shown while the request runs. On
 * success, a result dialog appears, and when it is dismissed a delayed Handler message closes the
 * host OtherActivity with true. couponId must be set through the setter before the user submits;
 * otherwise a tap does nothing.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.OtherActivity;
import com.mivanix.maiche.bean.OtherBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

/**
 * Suppresses the lint warning caused by the extra non-default constructor below.
 */
@SuppressLint("ValidFragment")
public class GiveCouponFragment extends BaseMaiCheFragment {

	private View view;
	private TextView toGiveTv;
	private EditText phoneEt;
	private EditText nameEt;
	private RESTHttp<OtherBean> serialHttp;
	/**
	 * Only the one-argument constructor sets this field, and onFailure uses it as the toast
	 * context.
	 */
	public Context mContext;
	/**
	 * This progress dialog is shared by onStart and onStopped, and each new request replaces it.
	 */
	private ProgressDialog dialog;
	private Button backBtn;
	/**
	 * When this is null or empty, loadRemoveSeriesData returns before any network work.
	 */
	private String couponId;
	
	public GiveCouponFragment() {
	}
	public GiveCouponFragment(Context context) {
		mContext = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.give_coupon_frag, container, false);
		// initViews must run first because onTouch attaches listeners to the fields it fills.
		initViews();
		onTouch();
		initParam();
		return view;
	}

	private void onTouch() {
		toGiveTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This guard drops rapid repeat taps so one gift does not start several requests.
				if (!Tool.isFastDoubleClick()) {
					loadRemoveSeriesData();
				}
			}
		});
		phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			
				// The icon is phone_icon_1 only when the field is unfocused and empty; focus or
				// any text switches it to phone_icon_2.
				if (!hasFocus&&(phoneEt.getText()==null || phoneEt.getText().toString().length()<=0)) {
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1), null, null, null);
				}else{
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
				}
			}
		});
		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// This follows the same rule as the phone field, using the name icons.
				if (!hasFocus&&(nameEt.getText()==null || nameEt.getText().toString().length()<=0)) {
					nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1), null, null, null);
				}else{
					nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2), null, null, null);
				}
			}
		});
	}

	@Override
	public void setPageInfo() {
		
	}

	private void initParam() {
	}

	private void initViews() {
		toGiveTv = (TextView) view.findViewById(R.id.giveCouponTv);
		phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		nameEt = (EditText) view.findViewById(R.id.nameEt);
		backBtn = (Button) view.findViewById(R.id.btn_cancel);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					((OtherActivity)getMaiCheActivity()).close(false);
				}
			}
		});
	}
	
	/**
	 * what 1 dismisses without animation, and what 2 closes the activity with true, which is what
	 * the success flow sends.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				dimissWithoutAnimations();
			}else if(msg.what==2){
				((OtherActivity)getMaiCheActivity()).close(true);
			}
		};
	};
	/**
	 * 赠送优惠券的callback
	 */
	private RESTCallBack<OtherBean> loadRemoteSerialDataCallBack = new RESTCallBack<OtherBean>() {
		@Override
		public void onSuccess(OtherBean responseInfo) {
			// A null response shows nothing, so the screen stays open.
			if (null != responseInfo) {
				Dialog dialog = PopupUtil.createAlertDialogResult(
						getMaiCheActivity(), "", responseInfo.getSuccess(),
						"好", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
				// The close is tied to dismissal rather than to the button, so any way of
				// dismissing the dialog closes the screen 500 ms later.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						// 发送Handler消息
						handler.sendEmptyMessageDelayed(2, 500L);
					}
				});
			}
		}
		
		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(mContext,msg);
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}
		
		@Override
		public void onStart() {
			// Dismisses any earlier progress dialog so only one stays open and referenced.
			if(null != dialog){
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			// The dialog is indeterminate and not cancelable, so the user cannot back out of it
			// while sending.
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在发送,请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}
		
		@Override
		public void onStopped() {
			if(null != dialog){
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
		}
	};


	/**
	 * 赠送优惠券
	 */
	private void loadRemoveSeriesData() {

		// The checks run in order (empty name, name over 6 characters, empty phone, phone format),
		// and the first failure shows an alert and stops. Length is counted before trimming, so a
		// 7-character name with padding is rejected even though the value sent is trimmed.
		if(TextUtils.isEmpty(nameEt.getText().toString())){
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",  Tool.getString(R.string.resgister_tip_needname), "好");
			return;
		}

		if(nameEt.getText().toString().length() > 6) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",  "用户姓名不能超过6个字符", "好");
			return;
		}
		if(TextUtils.isEmpty(phoneEt.getText().toString())){
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",  Tool.getString(R.string.resgister_tip_needphone), "好");
			return;
		}
		if(!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())){
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",  Tool.getString(R.string.resgister_tip_phoneError), "好");
			return;
		}

		// A missing coupon id ends the click silently, with no alert.
		if (TextUtils.isEmpty(couponId)) {
			return;
		}
		
		try
		{
			// Any exception while hiding the keyboard is swallowed so it cannot block the request.
			InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0); //强制隐藏键盘
			imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0); //强制隐藏键盘
		}
		catch(Exception e)
		{

		}

		// Created lazily once and then reused, always bound to the same callback.
		if (serialHttp == null) {
			serialHttp = new RESTHttp<OtherBean>(getMaiCheActivity(), loadRemoteSerialDataCallBack,
					OtherBean.class);
		}

		// LinkedHashMap keeps the parameters in insertion order. Mobile and name are trimmed, but
		// the coupon id is sent as stored.
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("mobile", phoneEt.getText().toString().trim());
		values.put("userName", nameEt.getText().toString().trim());
		values.put("couponId", couponId);
		values.put("clientVer", Tool.getVersionCode());
		serialHttp.doSend(URLs.GIVECOUPON_URL, values, RESTHttp.HttpMethod.POST, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onFragmentEnd in onPause so each visible period is recorded.
		StatisticalCollection.onFragmentStart(GiveCouponFragment.class.getName());// 统计点
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(GiveCouponFragment.class.getName());// 统计点
	}

	public String getCouponId() {
		return couponId;
	}

	/**
	 * Must be called before the user taps submit for a request to be sent.
	 */
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

}
