/*
 * Collects a name, mobile number and SMS confirmation code to bind an account described by the
 * intent extras, then logs the user in. Tapping getVCodeTv validates the number, requests a code
 * by GET through sendConfirmHttp and starts a 60-second PerfectCountDownTimer that swaps
 * getVCodeTv for a countdown label. If that request fails, the timer is cancelled and replaceVCode
 * swaps the labels back. Tapping toPayTv validates every field and POSTs them through bindHttp; a
 * successful bind stores the login in PreferenceTool, posts callBackTag on EventBus and finishes
 * with RESULT_OK. Error code 215 from either request opens phoneIsExist, which can finish with
 * RESULT_CANCELED and the entered number.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true)
public class PerfectUserInfoActivity extends BaseActivity {
	@ViewComponent(clickEventSource = true)
	private ImageView btn_cancel;
	@ViewComponent(clickEventSource = true)
	private TextView getVCodeTv;
	@ViewComponent(clickEventSource = true)
	private TextView callWithoutSMSTv;
	@ViewComponent(clickEventSource = true)
	private TextView toPayTv;
	private EditText nameEt;
	private EditText phoneEt;
	private EditText VcodeEt;
	private TextView getVCodeTvReplace;
	private RelativeLayout relativeLayout2;
	/**
	 * Non-null only while a countdown runs, and always cancelled before being replaced, so two
	 * timers never write to the countdown label at once.
	 */
	private PerfectCountDownTimer currTimer;
	/**
	 * Created lazily on the first valid submit in updateInfo and reused for later submits.
	 */
	private RESTHttp<UsersBean> bindHttp;
	/**
	 * The one progress dialog shared by both request callbacks; each onStart dismisses the
	 * previous dialog before replacing this reference, so none is left showing.
	 */
	private ProgressDialog dialog;
	/**
	 * Read from the "typeId" extra with default 0; sent as TypeId on bind, and in
	 * loadSendConfirmData it selects the Type parameter.
	 */
	private int typeId;
	private String jsonData;
	private String userName;
	private String mobile;
	private String callBackTag;
	private RESTHttp<JSONObject> sendConfirmHttp;
	/**
	 * Handles the bind POST: a non-null response with bindStatus "0" shows an alert and stays on
	 * the page, while any other status is treated as a completed login.
	 */
	private RESTCallBack<UsersBean> loadOpenAuthBindCallBack = new RESTCallBack<UsersBean>() {
		@Override
		public void onSuccess(UsersBean responseInfo) {
			if (responseInfo != null) {
				PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
				if ("0".equals(responseInfo.getBindStatus())) {
					PopupUtil.createAlertDialog(PerfectUserInfoActivity.this, "", "账号信息绑定失败", "好");
				} else {
					// 已绑定,登录成功
					PreferenceTool.put("isLogin", true);
					// Values are staged here and written together by PreferenceTool.commit below;
					// UserPwd is stored as an empty string.
					PreferenceTool.put("UserId", responseInfo.getUserId());
					PreferenceTool.put("UserName", responseInfo.getUserName());
					PreferenceTool.put("UserPhone", responseInfo.getMobile());
					PreferenceTool.put("UserPwd", "");
					PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
					PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
					PreferenceTool.commit();
					PopupUtil.showToast(PerfectUserInfoActivity.this, "绑定成功");
					// Subscribers on the "login_EventTag" tag receive callBackTag, which onCreate
					// turns into "" when the extra is absent.
					EventBus.getDefault().post(callBackTag, "login_EventTag");
					PerfectUserInfoActivity.this.setResult(RESULT_OK);

					finish();
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadOpenAuthBindCallBack", msg);
			PopupUtil.showToast(PerfectUserInfoActivity.this, msg);
		}

		@Override
		public void onStart() {
			PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
			// Indeterminate and non-cancelable, so the user cannot dismiss it while the bind
			// request runs; onStopped removes it.
			dialog = ProgressDialog.show(PerfectUserInfoActivity.this, "", "正在提交请求,请稍候...", true, false);
			PopupUtil.showDialog(PerfectUserInfoActivity.this, dialog);
		}

		@Override
		public void onStopped() {
			PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// Code 215 is handled apart from every other code by phoneIsExist; other codes show
			// errorMsg, or a default text when it is null or empty.
			if (errorCode == 215) {
				phoneIsExist();
			} else {
				if (errorMsg == null || errorMsg.length() <= 0)
					errorMsg = "用户信息绑定失败";
				PopupUtil.createAlertDialog(PerfectUserInfoActivity.this, "", errorMsg, "好");
			}
		}
	};

	/**
	 * Handles the confirmation-code request; onClick starts the countdown right after sending, so
	 * both failure paths cancel it and restore getVCodeTv through replaceVCode.
	 */
	private RESTCallBack<JSONObject> loadSendConfirmDataCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(JSONObject responseInfo) {
			// Only a toast here; the countdown keeps running and getVCodeTv stays hidden until it
			// ends.
			PopupUtil.showToast(PerfectUserInfoActivity.this, "6位数字确认码已经发送到您的手机");
			Logger.v("GetpwdFragment.loadSendConfirmDataCallBack.onSuccess", "@@ code=" + responseInfo);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadSendConfirmDataCallBack", msg);
			if (currTimer != null) {
				currTimer.cancel();
				currTimer = null;
			}
			replaceVCode();
			PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
			PopupUtil.showToast(PerfectUserInfoActivity.this, msg);
		}

		@Override
		public void onStart() {
			PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
			dialog = ProgressDialog.show(PerfectUserInfoActivity.this, "", "正在发送确认码,请稍候...", true, false);
			PopupUtil.showDialog(PerfectUserInfoActivity.this, dialog);
		}

		@Override
		public void onStopped() {
			if (dialog != null)
				PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			PopupUtil.dismissDialog(PerfectUserInfoActivity.this, dialog);
			if (currTimer != null) {
				currTimer.cancel();
				currTimer = null;
			}
			replaceVCode();
			if (errorCode == 215) {
				phoneIsExist();
			} else {
				PopupUtil.createAlertDialog(PerfectUserInfoActivity.this, "", errorMsg, "好");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_userinfo);
		EventBus.getDefault().register(this);

		// Extras are read once; mobile pre-fills the phone field and is later overwritten with the
		// typed number in updateInfo and phoneIsExist.
		typeId = getIntent().getIntExtra("typeId", 0);
		jsonData = getIntent().getStringExtra("jsonData");
		userName = getIntent().getStringExtra("userName");
		mobile = getIntent().getStringExtra("mobile");
		callBackTag = getIntent().getStringExtra("callBackTag");
		// Null becomes "" so the EventBus post after login never carries null.
		if (callBackTag == null)
			callBackTag = "";
		initViews();
	}

	private void initViews() {
		// A pre-filled number gets the filled-state icon at once, the same icon the focus listener
		// sets for a non-empty field.
		if (!TextUtils.isEmpty(mobile)) {
			phoneEt.setText(mobile);
			phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null,
					null, null);
		}

		// Each of the three listeners shows the _1 icon when its field loses focus while empty and
		// the _2 icon in every other case, so the icon tracks whether the field holds text.
		phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (phoneEt.getText() == null || phoneEt.getText().toString().length() <= 0)) {
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.phone_icon_1), null, null, null);
				} else {
					phoneEt.getCompoundPaddingLeft();
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
				}
			}
		});

		VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (VcodeEt.getText() == null || VcodeEt.getText().toString().length() <= 0)) {
					VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.vcode_icon_1), null, null, null);
				} else {
					VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.vcode_icon_2), null, null, null);
				}
			}
		});

		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && (nameEt.getText() == null || nameEt.getText().toString().length() <= 0)) {
					nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1),
							null, null, null);
				} else {
					nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2),
							null, null, null);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Clicks are acted on only when Tool.isFastDoubleClick returns false; otherwise the click
		// is dropped.
		if (!Tool.isFastDoubleClick()) {
			if (v == btn_cancel) {
				this.finish();
			} else if (v == toPayTv) {
				updateInfo();
			} else if (v == getVCodeTv) {
				if (TextUtils.isEmpty(phoneEt.getText().toString())) {
					PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needphone), "好");
				} else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
					PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_phoneError), "好");
				} else {
					loadSendConfirmData();

					// Any countdown still running is cancelled before a new one is created.
					if (currTimer != null) {
						currTimer.cancel();
						currTimer = null;
					}
					// 60000 ms in all with 200 ms ticks; onTick divides by 1000 and truncates, so
					// at 59800 ms left the label reads 59.
					currTimer = new PerfectCountDownTimer(60000, 200);
					currTimer.start();
					getVCodeTv.setVisibility(View.GONE);
					getVCodeTvReplace.setVisibility(View.VISIBLE);
				}
			} else if (v == callWithoutSMSTv) {
				// The number comes from the config key "callWithoutSMS", falling back to the
				// default given here, and the dialog offers to call it.
				String callPhone = ConfigUtil.getConfig(MaiCheApplication.mApp, "callWithoutSMS", "400-000-0000",
						OrderImpl.getInstance(this).getConfigDao());
				PopupUtil.createCallDialog(this, "使用本手机拨打" + "\n" + callPhone + "听确认码" ,
						callPhone);
			}
		}
	}

	/**
	 * Checks run in order (name present, phone present, phone format, code present); only the
	 * first failing check is alerted and nothing is sent.
	 */
	private void updateInfo() {
		if (TextUtils.isEmpty(nameEt.getText().toString())) {
			PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needname), "好");
		} else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
			PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needphone), "好");
		} else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
			PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_phoneError), "好");
		} else if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
			PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needvcode), "好");
		} else {
			if (bindHttp == null)
				bindHttp = new RESTHttp<UsersBean>(this, loadOpenAuthBindCallBack, UsersBean.class);

			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
			// mobile is refreshed from the field so phoneIsExist reports the number that was
			// actually submitted.
			mobile = phoneEt.getText().toString().trim();
			values.put("TypeId", typeId + "");
			values.put("UserName", nameEt.getText().toString().trim());
			values.put("Mobile", phoneEt.getText().toString().trim());
			values.put("ConfirmCode", VcodeEt.getText().toString().trim());
			values.put("MachineCode", DeviceUtil.getPhoneImei(this));
			values.put("PushCode", PushUtil.getPushCode(this));
			values.put("JsonData", jsonData);
			values.put("ClientVer", Tool.getVersionCode());
			bindHttp.doSend(URLs.OpenAuthBind_URL, values, RESTHttp.HttpMethod.POST, false);
		}
	}

	/**
	 * Numbers of 11 or more characters are masked as the first 3, then "****", then everything
	 * from index 7, so "12345678901" shows as "123****8901"; shorter values are shown unchanged.
	 */
	private void phoneIsExist() {
		mobile = phoneEt.getText().toString().trim();
		String phone = mobile;
		if (phone.length() > 0&&phone.length()>=11) {
			String temp = phone.substring(0, 3);
			temp += "****";
			temp += phone.substring(7);
			phone = temp;
		}
		PopupUtil.createConfirmDialog(this, "", phone + "已是注册用户，请登录", "立即登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						Intent intent = new Intent();
						// The caller gets the unmasked number in the "phone" extra with
						// RESULT_CANCELED; the other button only dismisses the dialog.
						intent.putExtra("phone", mobile);
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				}, "关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});

	}

	private void loadSendConfirmData() {

		if (sendConfirmHttp == null)
			sendConfirmHttp = new RESTHttp<JSONObject>(this, loadSendConfirmDataCallBack, JSONObject.class);

		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		// Type is "1" when typeId is 0 and "3" for any other value.
		if (typeId == 0)
			values.put("Type", "1");
		else
			values.put("Type", "3");
		values.put("phoneNum", phoneEt.getText().toString().trim());
		values.put("machineCode", DeviceUtil.getPhoneImei(this));
		values.put("clientVer", Tool.getVersionCode());
		// Sent as GET; the result arrives in loadSendConfirmDataCallBack.
		sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values, RESTHttp.HttpMethod.GET, false);
	}

	@Override
	public void setPageInfo() {
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer here keeps onTick and onFinish from touching the views after the
		// activity is destroyed.
		EventBus.getDefault().unregister(this);
		if (currTimer != null) {
			currTimer.cancel();
			currTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Drives the countdown label: each tick shows the whole seconds left, and onFinish restores
	 * the request button.
	 */
	class PerfectCountDownTimer extends CountDownTimer {

		public PerfectCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int countDownTimeSeconds = (int) (millisUntilFinished / 1000);
			getVCodeTvReplace.setText("还剩" + countDownTimeSeconds);
		}

		@Override
		public void onFinish() {
			replaceVCode();
		}
	}

	/**
	 * Called when the countdown ends or a code request fails, so the user can request a new code.
	 */
	private void replaceVCode() {
		getVCodeTvReplace.setVisibility(View.GONE);
		getVCodeTv.setVisibility(View.VISIBLE);
	}

}
