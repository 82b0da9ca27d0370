/*
 * Lets a user ask for a flash-buy reminder on one car source by entering a mobile number.
 * onCreateView inflates the layout, binds the phone field and two buttons, adds a focus listener
 * that swaps the field's icon, and fills in the number for a logged-in user. A submit click checks
 * the number, then sends the car source id, phone and client version through RESTHttp. Its
 * callback shows a blocking progress dialog and reports the Prompt result by toast. Set the car
 * source id with setCarSourceId before the user submits.
 */
package com.mivanix.maiche.flashbuy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;

@SuppressLint("ValidFragment")
public class FB_RemindFragment extends BaseFragment implements View.OnClickListener{

	private View view;

	private EditText phoneEt;

	private TextView submit_textView;

	private ProgressDialog dialog;

	private Button backBtn;

	/**
	 * Set by the one-argument constructor; if it is still null when the view is created, the
	 * hosting activity is used. Every result toast goes through it.
	 */
	public Context mContext;

	/**
	 * Sent as the CarSourceId request parameter; setCarSourceId is the only place this class
	 * assigns it.
	 */
	private String CarSourceId;

	public FB_RemindFragment(){

	}

	@SuppressLint("ValidFragment")
	public FB_RemindFragment(Context context) {
		this.mContext=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		view = inflater.inflate(R.layout.flashbuy_remind, container,
				false);
		// initViews must run first, because onTouch and initParam both use phoneEt, which it looks
		// up.
		initViews();
		onTouch();
		initParam();
		return view;
	}

	private void onTouch(){
		phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Icon 2 stays while the field has focus or holds text; icon 1 shows only when it
				// is unfocused and empty.
				if(hasFocus||(phoneEt.getText()!=null&&phoneEt.getText().toString().length()>0)){
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
				}else{
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1), null, null, null);
				}
			}
		});
	}

	/**
	 * 判断是否登陆，登陆后显示手机号
	 */
	private void initParam(){
		// A saved UserPhone is filled in only when isLogin is true and the phone is non-empty, so
		// a guest starts with an empty field.
		if(PreferenceTool.get("isLogin", false)){
			String Phone = PreferenceTool.get("UserPhone");
			if(!TextUtils.isEmpty(Phone)){
				phoneEt.setText(Phone);
			}
		}
	}

	private void initViews(){
		submit_textView = (TextView) view.findViewById(R.id.submit_textView);
		phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		backBtn = (Button) view.findViewById(R.id.btn_cancel);
		backBtn.setOnClickListener(this);
		submit_textView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks for which Tool.isFastDoubleClick returns true are ignored.
		if (Tool.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_cancel:
				dimiss();
				break;
			case R.id.submit_textView:
				loadRemoveSeriesData();
				break;
		}
	}

	/**
	 * 闪购提醒
	 */
	private RESTCallBack<JSONObject> loadRemoteSerialDataCallBack=new RESTCallBack<JSONObject>() {

		@Override
		public void onStart() {
			// A dialog left over from an earlier request is dismissed first, so only one is on
			// screen. The new one is indeterminate and the user cannot cancel it; onStopped
			// removes it.
			if(null!=dialog){
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			dialog=ProgressDialog.show(getMaiCheActivity(), "", "正在提交,请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if(responseInfo!=null){
				String prompt = responseInfo.getString("Prompt");
				// Only a Prompt of "true" or "1" counts as success and calls dimiss(). A missing
				// Prompt or any other value shows the failure toast and leaves the page open.
				if("true".equals(prompt) || "1".equals(prompt)){
					PopupUtil.showToast(mContext, "闪购提醒设置成功！");
					dimiss();
				}else{
					PopupUtil.showToast(mContext, "闪购提醒设置失败！");
				}
			}else{
				PopupUtil.showToast(mContext, "闪购提醒设置失败！");
			}
		}

		@Override
		public void onStopped() {
			if(null!=dialog){
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.showToast(mContext, errorMsg);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			PopupUtil.showToast(mContext, msg);
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}
	};

	private void loadRemoveSeriesData() {
		// An empty field and a number ValidateUtil rejects each show an alert and return before
		// any request is built.
		if (TextUtils.isEmpty(phoneEt.getText().toString())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needphone), "好");
			return;
		}

		if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), "好");
			return;
		}
		RESTHttp<JSONObject> serialHttp=new RESTHttp<JSONObject>(getMaiCheActivity(),loadRemoteSerialDataCallBack,JSONObject.class);
		LinkedHashMap<String, String> values=new LinkedHashMap<>();
		values.put("CarSourceId", CarSourceId);
		// The phone is trimmed before sending, and the request goes out as GET.
		values.put("PhoneNum", phoneEt.getText().toString().trim());
		values.put("clientVer", Tool.getVersionCode());
		serialHttp.doSend("http://api.carapp.example/User/Util/RapidSalePrompt", values, RESTHttp.HttpMethod.GET,false);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so Umeng counts time spent on this page.
		MobclickAgent.onPageStart(FB_RemindFragment.class.getName()); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FB_RemindFragment.class.getName());
	}


	public String getCarSourceId() {
		return CarSourceId;
	}

	public void setCarSourceId(String carSourceId) {
		CarSourceId = carSourceId;
	}
}
