/*
 * Shows a phone-and-password login screen with three third-party authorization buttons, and sends
 * either kind of login as one POST through a lazily created RESTHttp whose shared callback decides
 * what happens next. Both paths reach submitLogin, while the phone, pwd and authBean fields keep
 * the credentials that the callback reads later. On success the callback either opens
 * UpdateInfoFragment when the bind status is "0", or saves the account to PreferenceTool, posts
 * callBackTag on EventBus and closes the host activity. EventBus registration runs from
 * onActivityCreated to onDestroy, so "Auth_WX" events are delivered only in that window.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.KeyBoardUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity_V403Bak;
import com.mivanix.maiche.bean.AuthBean;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.utils.AuthUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 登录页
 *
 */
@SuppressLint("ValidFragment")
public class CarOrderLoginFragment extends BaseMaiCheFragment implements
		View.OnClickListener {

	/**
	 * Only the one-argument constructor sets this; the no-argument constructor leaves it null, and
	 * the callback passes it to its toasts.
	 */
	public Context mContext;
	/** 主界面 */
	private View view;
	private TextView toPayTv;
	private EditText phoneEt;
	private EditText passwordEt;
	private ImageView backBtn;
	private TextView loginRsgisterTv;
	private TextView getpwd_textView;
	private ProgressDialog dialog;
	private ImageView mImgLogo;
	/**
	 * Created on the first submitLogin and reused, so every later login goes through the same
	 * loadRemoteSerialDataCallBack.
	 */
	private RESTHttp<UsersBean> serialHttp;

	private RelativeLayout relativeLayout2;
	private ImageButton sina_imageButton;
	private ImageButton wx_imageButton;
	private ImageButton qq_imageButton;

	/** 仅提供登录 */
	private boolean onlyLogin = false;

	/** 第三方授权登录信息 */
	private AuthBean authBean;
	/**
	 * Built in onActivityCreated; the sina, wx and qq buttons depend on it, and onResume checks it
	 * for null because onResume can run before it exists.
	 */
	private AuthUtil authUtil;
	/** 当前帐号 */
	private String phone;
	/**
	 * Only loadRemoveSeriesData assigns this; a third-party login leaves it unchanged, and the
	 * success callback saves whatever it holds as "UserPwd".
	 */
	private String pwd;
	/** 第三方类型 */
	private int typeId;

	/** 来源页ID */
	private int fromPage;
	/** 用于为直接点击注册才需要关闭当前返回而不是限制返回的 */
	private boolean isFirstToReg;
	/**
	 * Applied to the phone field only when initParam runs during onCreateView; updatePhone covers
	 * later changes.
	 */
	private String initPhone;
	/**
	 * Passed on to the register and update-info fragments, and posted as the event payload after a
	 * successful login.
	 */
	private String callBackTag;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public CarOrderLoginFragment(Context context) {
		mContext = context;
	}

	/**
	 * Message what 1 removes the fragment without animations; all other what values are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				dimissWithoutAnimations();
				break;
			}
		}
	};

	/**
	 * Leaves mContext null; see the field comment.
	 */
	public CarOrderLoginFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with the unregister in onDestroy; postAuthByWX gets "Auth_WX" events only while
		// registered.
		EventBus.getDefault().register(this);
		authUtil = new AuthUtil(getMaiCheActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.co_login_frag, container, false);
		// Must run first, because onTouch and initParam use the view fields that initViews
		// assigns.
		initViews();
		onTouch();
		initParam();
		return view;
	}

	private void onTouch() {
		// Both watchers re-check the login button on every edit to either field.
		phoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				enablePayBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				enablePayBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus only logs the logo's measured, actual and layout heights and its
				// padding; the layout is not changed.
				if (hasFocus) {

					int height = mImgLogo.getMeasuredHeight();
					int he = mImgLogo.getHeight();
					int h1 = mImgLogo.getLayoutParams().height;
					int top = mImgLogo.getPaddingTop();
					int bottom = mImgLogo.getPaddingBottom();
					Logger.e("LoginFragment","height = " + height+", he = "+he+", h1 = "+h1+", top = "+top+", bottom = "+bottom);
				}
			}
		});
	}

	/**
	 * 启用支付按钮，即登录按钮
	 */
	private void enablePayBtn() {

		// Enabled only when both trimmed fields are non-empty, so a password of "  " keeps the
		// button disabled.
		if (phoneEt.getText().toString().trim().length() > 0
				&& passwordEt.getText().toString().trim().length() > 0) {
			toPayTv.setEnabled(true);
		} else {
			toPayTv.setEnabled(false);
		}
	}

	/** 初始化参数后可根据参数显示相关界面 */
	private void initParam() {
		// With onlyLogin set, the button gets the login-only label and starts disabled until both
		// watchers see input.
		if (onlyLogin) {
			toPayTv.setText(getResources().getString(
					R.string.login_direct_onlylogin));
			toPayTv.setEnabled(false);
		}
		// setText fires the phone watcher, and with the password still empty enablePayBtn leaves
		// the button disabled.
		if (!TextUtils.isEmpty(initPhone)) {
			phoneEt.setText(initPhone);
		}
	}

	private void initViews() {
		toPayTv = (TextView) view.findViewById(R.id.toPayTv);
		loginRsgisterTv = (TextView) view.findViewById(R.id.loginRsgisterTv);
		getpwd_textView = (TextView) view.findViewById(R.id.getpwd_textView);
		phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		passwordEt = (EditText) view.findViewById(R.id.passwordEt);

		mImgLogo = (ImageView) view.findViewById(R.id.img_logo);

		relativeLayout2 = (RelativeLayout) view
				.findViewById(R.id.relativeLayout2);
		backBtn = (ImageView) view.findViewById(R.id.btn_cancel);
		backBtn.setOnClickListener(this);
		toPayTv.setOnClickListener(this);
		loginRsgisterTv.setOnClickListener(this);
		getpwd_textView.setOnClickListener(this);
		sina_imageButton = (ImageButton) view
				.findViewById(R.id.sina_imageButton);
		wx_imageButton = (ImageButton) view.findViewById(R.id.wx_imageButton);
		qq_imageButton = (ImageButton) view.findViewById(R.id.qq_imageButton);
		sina_imageButton.setOnClickListener(this);
		wx_imageButton.setOnClickListener(this);
		qq_imageButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Tool.isFastDoubleClick screens every click, so a rapid second tap on any control is
		// dropped.
		if (!Tool.isFastDoubleClick()) {
			final int id = v.getId();

			switch (id) {
			case R.id.btn_cancel:
				// When isFirstToReg is true only this fragment is dismissed; otherwise the host
				// activity is closed with false.
				if(isFirstToReg()){
					//如果是直接登录的
					dimiss();
				}else {
					((LoginActivity_V403Bak)getMaiCheActivity()).close(false);
				}
				break;
			case R.id.toPayTv:
				KeyBoardUtil.closeKeybord(passwordEt, getMaiCheActivity());
				// The keyboard is closed before validation, so error alerts are not covered by it.
				loadRemoveSeriesData();
				break;
			case R.id.sina_imageButton: {
				AuthUtil.DoAuthListener sinaListener = new AuthUtil.DoAuthListener() {
					@Override
					public void onComplete(AuthBean ab) {
						// Sina authorization logs in with type id 3.
						doAuthLogin(3, ab);
					}
				};
				authUtil.doAuthBySina(sinaListener);
				break;
			}
			case R.id.wx_imageButton: {
				AuthUtil.DoAuthListener wxListener = new AuthUtil.DoAuthListener() {
					@Override
					public void onComplete(AuthBean ab) {
						// WeChat authorization logs in with type id 2, the same id postAuthByWX
						// uses.
						doAuthLogin(2, ab);
					}
				};
				authUtil.doAuthByWeiXin(wxListener);
				break;
			}

			case R.id.qq_imageButton: {
				AuthUtil.DoAuthListener qqListener = new AuthUtil.DoAuthListener() {
					@Override
					public void onComplete(AuthBean ab) {
						// QQ authorization logs in with type id 1.
						doAuthLogin(1, ab);
					}
				};
				authUtil.doAuthByQQ(qqListener);
				break;
			}
			// 注册
			case R.id.loginRsgisterTv:
				// Same isFirstToReg test as the back button; when false a register fragment is
				// stacked on R.id.mainframe.
				if(isFirstToReg()){
					//如果是直接登录的
					dimiss();
				}else {

					// The copied flags let the register flow keep the same onlyLogin, fromPage,
					// isFirstToReg and callback tag.
					CarOrderRegisterFragment fragment = new CarOrderRegisterFragment(getMaiCheActivity());
					fragment.setOnlyLogin(onlyLogin);
					fragment.setFromPage(fromPage);
					fragment.setFirstToReg(isFirstToReg);
					fragment.setCallBackTag(callBackTag);
					fragment.setPrevious(this);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
				}
				break;
			case R.id.getpwd_textView:
				GetpwdFragment fragment = new GetpwdFragment(getMaiCheActivity());
				fragment.setOnlyLogin(onlyLogin);
				fragment.setFromPage(fromPage);
				fragment.setPrevious(this);
				// No break follows, so control continues into default, which only breaks.
				fragment.show(getMaiCheActivity(), R.id.mainframe);

			default:
				break;
			}
		}
	}

	private void doAuthLogin(int loginType, AuthBean ab) {

		// Both uid and access token are required; if either is missing an alert is shown and
		// authBean, phone and typeId stay unchanged.
		if (TextUtils.isEmpty(ab.getUid())
				|| TextUtils.isEmpty(ab.getAccess_token())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					"第三方登录信息获取失败", "好");
			return;
		}
		authBean = ab;
		Logger.i("CarOrderLoginFragment.doAuthLogin",
				"@@ 第三方登录 loginType=" +
						loginType + ",uid=" + ab.getUid());

		// phone takes the field text even here; the callback uses it only as the fallback oAuthId
		// when the response typeId is 0 or authBean is null.
		phone = phoneEt.getText().toString();
		submitLogin(loginType, ab.getUid(), ab.getAccess_token());

	}

	/**
	 * 登陆
	 */
	private void loadRemoveSeriesData() {
		// 判断手机号是否为空
		if (TextUtils.isEmpty(phoneEt.getText().toString())) {
			// These checks do not trim, so a whitespace-only phone passes here; the button state
			// has already blocked that case for clicks.
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needphone), "好");
			return;
		}
		// 判断密码是否为空
		if (TextUtils.isEmpty(passwordEt.getText().toString())) {
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needInputPwd), "好");
			return;
		}

		phone = phoneEt.getText().toString();
		pwd = passwordEt.getText().toString();
		// 本地密码登录, 清除AuthBean
		authBean = null;
		// Type 0 sends the phone as UserName and the typed password as Pwd.
		submitLogin(0, phone, pwd);
	}

	private RESTCallBack<UsersBean> loadRemoteSerialDataCallBack = new RESTCallBack<UsersBean>() {

		@Override
		public void onStart() {
			// When the fragment is detached or hidden no progress dialog is shown, but the request
			// still runs.
			if (getActivity() == null || !isVisible())
				return;
			// Any earlier dialog is dismissed first, so at most one progress dialog stays on
			// screen.
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			// Indeterminate and not cancelable, so the user waits for onStopped or onSuccess to
			// remove it.
			dialog = ProgressDialog.show(getMaiCheActivity(), "",
					"正在登录,请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(UsersBean responseInfo) {
			if (responseInfo != null) {

				// Example: after a third-party login the response has bind status "0" and typeId 2
				// with authBean set, so the uid, token and nickname replace phone, pwd and the
				// response user name. The local typeId shadows the field.
				if ("0".equals(responseInfo.getBindStatus())) {
					UpdateInfoFragment fragment = new UpdateInfoFragment(getMaiCheActivity());
					String oAuthId = phone;
					String oAuthToken = pwd;
					int typeId = responseInfo.getTypeId();
					String userName = responseInfo.getUserName();
					if (typeId > 0 && authBean != null) {
						oAuthId = authBean.getUid();
						oAuthToken = authBean.getAccess_token();
						userName = authBean.getNickname();
					}
					String mobile = responseInfo.getMobile();
					fragment.setParams(typeId, oAuthId, oAuthToken, userName, mobile);
					fragment.setCallBackTag(callBackTag);
					fragment.setPrevious(CarOrderLoginFragment.this);
					fragment.show(getMaiCheActivity(), R.id.mainframe);
					if (dialog != null) {
						PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
					}
				} else {
					if (dialog != null) {
						PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
					}
					// Every key is written before the single commit, and the event is posted after
					// the commit, so subscribers can read the saved values.
					PreferenceTool.put("isLogin", true);
					PreferenceTool.put("UserId", responseInfo.getUserId());
					PreferenceTool.put("UserName",
							responseInfo.getUserName());
					PreferenceTool.put("UserPhone", responseInfo.getMobile());
					PreferenceTool.put("UserPwd", pwd);
					// 存储访问token到本地
					PreferenceTool.put("TokenKey",
							responseInfo.getUserAccessToken());
					PreferenceTool.put("TokenValue",
							responseInfo.getUserAccessSecret());
					PreferenceTool.commit();
					// simple EventBus post(event, tag): callBackTag is the event and
					// "login_EventTag" is the subscriber tag.
					EventBus.getDefault().post(callBackTag, "login_EventTag");


					PopupUtil.showToast(mContext, "登录成功");
					((LoginActivity_V403Bak)getMaiCheActivity()).close(true);
				}
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {

			PopupUtil.showToast(mContext, msg);
			Logger.e("loadRemoteSerialDataCallBack", msg);

		}

		@Override
		public void onStopped() {
			// Dismisses the progress dialog once the request ends; onFailure and onResultError
			// leave dismissal to this method.
			if (dialog != null) {
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {

			// A server-reported error shows errorMsg in an alert; errorCode is not used.
			PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");

		}

	};

	private void submitLogin(int typeId, String userName, String password) {

		if (serialHttp == null)
			serialHttp = new RESTHttp<UsersBean>(getMaiCheActivity(),
					loadRemoteSerialDataCallBack, UsersBean.class);

		// LinkedHashMap keeps the parameters in insertion order when they are sent.
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("TypeId", "" + typeId);
		// 传递带入的TypeId
		this.typeId = typeId;
		values.put("UserName", userName);
		values.put("Pwd", password);
		// Adds the device identifier and push code so the server can link the login to this
		// device.
		values.put("MachineCode", DeviceUtil.getPhoneImei(getContext()));
		values.put("PushCode", PushUtil.getPushCode(getContext()));
		values.put("AppType", "1");
		values.put("ClientVer", Tool.getVersionCode());
		serialHttp.doSend(URLs.LOGINPOST_URL, values, RESTHttp.HttpMethod.POST, false);
	}

	/**
	 * WeChat results arriving through EventBus take the same path as the wx button, with type id
	 * 2.
	 */
	@Subscriber(tag = "Auth_WX")
	public void postAuthByWX(AuthBean bean) {
		doAuthLogin(2, bean);
	}

	public boolean isOnlyLogin() {
		return onlyLogin;
	}

	public void setOnlyLogin(boolean onlyLogin) {
		this.onlyLogin = onlyLogin;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticalCollection
				.onFragmentStart(CarOrderLoginFragment.class.getName());
		// Closes any dialog authUtil left open once the fragment is back in the foreground.
		if (authUtil != null) {
			authUtil.closeDialog();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(CarOrderLoginFragment.class
				.getName());
	}

	public void setFromPage(int fromPage) {
		this.fromPage = fromPage;
	}

	@Override
	public void setPageInfo() {

	}

	public boolean isFirstToReg() {
		return isFirstToReg;
	}

	public void setFirstToReg(boolean firstToReg) {
		isFirstToReg = firstToReg;
	}

	public String getInitPhone() {
		return initPhone;
	}

	public void setInitPhone(String initPhone) {
		this.initPhone = initPhone;
	}
	public void updatePhone(String initPhone) {
		// phoneEt is null before onCreateView, and the call is then ignored; use setInitPhone
		// before the view exists.
		if(phoneEt!=null){
			phoneEt.setText(initPhone);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public String getCallBackTag() {
		return callBackTag;
	}

	public void setCallBackTag(String callBackTag) {
		this.callBackTag = callBackTag;
	}
}
