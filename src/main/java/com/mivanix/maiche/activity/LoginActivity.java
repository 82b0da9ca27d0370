/*
 * Logs a user in either with a phone number and SMS confirmation code, or through WeiXin or Sina
 * authorization handled by AuthUtil. Views are injected by the IoC container, and clicks are
 * routed to onClick, which validates input and starts RESTHttp requests. Each request's callbacks
 * share one progress dialog. On success they store the returned user and tokens in PreferenceTool,
 * post callBackTag under "login_EventTag" on EventBus, and close with RESULT_OK. A countdown hides
 * the get-code button for sixty seconds and is cancelled on failure. An authorized account with
 * bind status "0" goes to PerfectUserInfoActivity, whose result either closes this page or refills
 * the phone field.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.KeyBoardUtil;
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
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.AuthBean;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.AuthUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.umeng.socialize.UMShareAPI;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

/**
 * 登录页面
 */
@ViewContainer(useIoc = true)
public class LoginActivity extends BaseActivity
{
    /**
     * Request code for PerfectUserInfoActivity; onActivityResult matches it to decide between
     * closing this page and refilling the phone number.
     */
    private static final int REQUEST_CODE_PERFECT_USERINFO = 50;

    /**
     * Values for the "fromPage" extra; onCreate uses FROM_H5, not FROM_HOME, when the extra is
     * absent.
     */
    public static final int FROM_HOME = 0;
    public static final int FROM_MY = 1;
    public static final int FROM_ORDER = 2;
    public static final int FROM_YONGCHE = 3;
    public static final int FROM_COLLECT = 4;
    public static final int FROM_H5 = 5;

    private int fromPage = 0;

    /** 输入手机号 */
    private EditText phoneEt;
    /** 输入确认码 */
    private EditText vcodeEt;
    /** 倒计时提示 */
    private TextView downtime_textView;

    /** 没收到短信？ */
    @ViewComponent(clickEventSource = true)
    private FrameLayout notSms_layout;

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    /**
     * Read from either a boolean or a string "isFirstToReg" extra; the string form wins when both
     * are present.
     */
    private boolean isFirstToReg;
    /**
     * Phone number that initViews copies into phoneEt when it is non-empty.
     */
    private String initPhone;

    private AuthUtil authUtil;

    @ViewComponent(clickEventSource = true)
    private TextView getVCodeTv;

    @ViewComponent(clickEventSource = true)
    private TextView submit_textView;

    @ViewComponent(clickEventSource = true)
    private LinearLayout wx_layout;
    @ViewComponent(clickEventSource = true)
    private LinearLayout sina_layout;

    /**
     * Never null after onCreate; it is posted with login events, forwarded to
     * PerfectUserInfoActivity and returned in close's result intent.
     */
    private String callBackTag;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);

        fromPage = getIntent().getIntExtra("fromPage", FROM_H5);
        isFirstToReg = getIntent().getBooleanExtra("isFirstToReg", false);
        // A string extra overrides the boolean one and is compared ignoring case, so "TRUE" gives
        // true and any other string gives false.
        if (getIntent().getStringExtra("isFirstToReg") != null)
        {
            String toReg = getIntent().getStringExtra("isFirstToReg");
            isFirstToReg = "true".equalsIgnoreCase(toReg) ? true : false;
        }
        initPhone = getIntent().getStringExtra("initPhone");
        callBackTag = getIntent().getStringExtra("callBackTag");
        // Normalized to empty so later putExtra and EventBus.post calls never carry null.
        if (callBackTag == null)
        {
            callBackTag = "";
        }

        EventBus.getDefault().register(this);

        // Created before initViews; onResume checks it for null before asking it to close its
        // dialog.
        authUtil = new AuthUtil(LoginActivity.this);
        initViews();

        initParam();
    }

    /**
     * 初始化参数
     */
    private void initParam()
    {
    }

    /**
     * 初始化View与绑定事件
     */
    private void initViews()
    {
        // Both watchers re-check the submit button on every edit, so its enabled state follows the
        // current contents of both fields.
        phoneEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                enablePayBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        vcodeEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                enablePayBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // setText fires the phone watcher above, so the submit state already reflects a prefilled
        // number.
        if (!TextUtils.isEmpty(initPhone))
        {
            phoneEt.setText(initPhone);
        }
    }

    /**
     * 手机号与确认码都已输入时才可提交
     */
    private void enablePayBtn()
    {
        // Lengths are measured after trim, so a field holding only spaces keeps submit disabled;
        // e.g. a filled phone and a code of a single space gives a trimmed length of 0 and
        // disables the button.
        if (!(phoneEt.getText().toString().trim().length() > 0 && vcodeEt.getText().toString().trim().length() > 0))
        {
            submit_textView.setEnabled(false);
        }
        else
        {
            submit_textView.setEnabled(true);
        }
    }

    @Override
    public void setPageInfo()
    {

    }

    @Override
    public void onClick(View v)
    {
        // Returns early when Tool.isFastDoubleClick reports a repeated click, so none of the
        // branches below run for it.
        if (Tool.isFastDoubleClick())
        {
            return;
        }

        if (v == btn_cancel)
        {
            finish();
        }
        else if (v == getVCodeTv)  // 获取验证码
        {
            // Empty and malformed numbers get separate alerts; only a number that passes
            // ValidateUtil.isMobilePhoneNum reaches the request.
            if (TextUtils.isEmpty(phoneEt.getText().toString()))
            {
                PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needphone), "好");
            }
            else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString()))
            {
                PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_phoneError), "好");
            }
            else
            {
                // The request starts before the timer; if it fails, its callback cancels currTimer
                // and restores the button through replaceVCode.
                loadSendConfirmData();
                // Any running timer is cancelled first so that two timers never write to
                // downtime_textView at once.
                if (currTimer != null)
                {
                    currTimer.cancel();
                    currTimer = null;
                }
                // Runs for 60 000 ms and ticks every 200 ms; onTick shows whole seconds, so the
                // label changes about once a second.
                currTimer = new LoginCountDownTimer(60000, 200);
                currTimer.start();
                // The button stays hidden behind the countdown layout until onFinish or a failure
                // calls replaceVCode.
                getVCodeTv.setVisibility(View.GONE);
                replaceVCode_layout.setVisibility(View.VISIBLE);
            }

        }
        else if (v == notSms_layout)
        {
            // The number comes from config key "callWithoutSMS", with the literal as the default;
            // the dialog offers to call it to hear the code.
            String callPhone = ConfigUtil
                    .getConfig(MaiCheApplication.mApp, "callWithoutSMS", "400-000-0000",
                            OrderImpl.getInstance(this).getConfigDao());
            PopupUtil.createCallDialog(this, "使用本手机拨打\n" + callPhone + "听确认码", callPhone);
        }
        else if (v == submit_textView)
        {
            // The keyboard is closed before validation alerts or the progress dialog appear.
            KeyBoardUtil.closeKeybord(vcodeEt, this);

            loadLoginByConfirmCodeData();

        }
        else if (v == wx_layout)
        {
            // 微信授权
            AuthUtil.DoAuthListener listener2 = new AuthUtil.DoAuthListener()
            {
                @Override
                public void onComplete(AuthBean ab)
                {
                    // 2 is the TypeId that openAuthLogin sends for this authorization.
                    doAuthLogin(2, ab);
                }
            };
            authUtil.doAuthByWeiXin(listener2);
        }
        else if (v == sina_layout)
        {
            // 新浪授权
            AuthUtil.DoAuthListener listener = new AuthUtil.DoAuthListener()
            {
                @Override
                public void onComplete(AuthBean ab)
                {
                    // 3 is the TypeId that openAuthLogin sends for this authorization.
                    doAuthLogin(3, ab);
                }
            };
            authUtil.doAuthBySina(listener);
        }
    }

    /**
     * Callbacks for the send-code request; success shows only a toast and leaves the countdown
     * running.
     */
    private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>()
    {
        @Override
        public void onSuccess(UsersBean responseInfo)
        {
            PopupUtil.showToast(LoginActivity.this, "6位数字确认码已经发送到您的手机");
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            Logger.e("loadSendConfirmDataCallBack", msg);

            // Both failure paths stop the countdown and show the get-code button again, so the
            // user can retry at once.
            if (currTimer != null)
            {
                currTimer.cancel();
                currTimer = null;
            }

            PopupUtil.showToast(LoginActivity.this, msg);
            replaceVCode();
        }

        @Override
        public void onStart()
        {
            // Any earlier dialog is dismissed before the shared field is replaced, so no old
            // progress dialog is left showing.
            PopupUtil.dismissDialog(LoginActivity.this, dialog);
            dialog = PopupUtil.createProgressDialog(LoginActivity.this, "正在发送确认码,请稍候...", false);
            PopupUtil.showDialog(LoginActivity.this, dialog);
        }

        @Override
        public void onStopped()
        {
            PopupUtil.dismissDialog(LoginActivity.this, dialog);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg)
        {
            if (currTimer != null)
            {
                currTimer.cancel();
                currTimer = null;
            }
            PopupUtil.createAlertDialog(LoginActivity.this, "", errorMsg, "好");
            replaceVCode();
        }
    };

    /**
     * Shared by all three request callbacks: each onStart replaces it and each onStopped dismisses
     * it.
     */
    private ProgressDialog dialog;

    /**
     * Returns the code area to its idle state; called by the timer's onFinish and by both
     * send-code failure paths.
     */
    private void replaceVCode()
    {
        getVCodeTv.setVisibility(View.VISIBLE);
        replaceVCode_layout.setVisibility(View.GONE);
    }

    /**
     * Null when no countdown has been started or after a send-code failure cancels it.
     */
    private LoginCountDownTimer currTimer;
    private LinearLayout replaceVCode_layout;

    // 计时类
    class LoginCountDownTimer extends CountDownTimer
    {
        public LoginCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Integer division rounds down; e.g. 59 800 ms left is shown as 59.
            int countDownTimeSeconds = (int) (millisUntilFinished / 1000);
            downtime_textView.setText("（" + countDownTimeSeconds + "）");
        }

        @Override
        public void onFinish()
        {
            replaceVCode();
        }
    }

    /** 请求获取确认码 */
    private void loadSendConfirmData()
    {
        // Type is fixed to "3" and sent with the trimmed phone, device code and client version as
        // GET values; LinkedHashMap keeps insertion order.
        RESTHttp restHttp = new RESTHttp<UsersBean>(this, loadSendConfirmDataCallBack, UsersBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("Type", "3");
        values.put("PhoneNum", phoneEt.getText().toString().trim());

        values.put("MachineCode", DeviceUtil.getPhoneImei(this));
        values.put("ClientVer", Tool.getVersionCode());
        restHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values, RESTHttp.HttpMethod.GET, false);

    }

    /** 获取验证码登录或注册 */
    private RESTCallBack<UsersBean> loginByConfirmCodeCallBack = new RESTCallBack<UsersBean>()
    {
        // Callbacks for code login or registration; they follow the same dialog pattern as the
        // send-code callbacks.
        @Override
        public void onSuccess(UsersBean responseInfo)
        {
            // A null response is ignored and the page stays open.
            if (responseInfo != null)
            {
                PopupUtil.dismissDialog(LoginActivity.this, dialog);

                // Stores the session: UserPwd is set empty, and the access token and secret go
                // under TokenKey and TokenValue. commit runs before the event is posted, so
                // subscribers find the values written.
                PreferenceTool.put("isLogin", true);
                PreferenceTool.put("UserId", responseInfo.getUserId());
                PreferenceTool.put("UserName", responseInfo.getUserName());
                PreferenceTool.put("UserPhone", responseInfo.getMobile());
                PreferenceTool.put("UserPwd", "");
                PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
                PreferenceTool.commit();
                EventBus.getDefault().post(callBackTag, "login_EventTag");

                PopupUtil.showToast(LoginActivity.this, "登录成功");

                // close(true) returns RESULT_OK with callBackTag and finishes.
                close(true);
            }
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            Logger.e("userRegisterCallBack", msg);

            PopupUtil.showToast(LoginActivity.this, msg);
        }

        @Override
        public void onStart()
        {
            PopupUtil.dismissDialog(LoginActivity.this, dialog);
            dialog = PopupUtil.createProgressDialog(LoginActivity.this, "正在登录,请稍候...", false);
            PopupUtil.showDialog(LoginActivity.this, dialog);
        }

        @Override
        public void onStopped()
        {
            PopupUtil.dismissDialog(LoginActivity.this, dialog);
        }

        @Override
        public void onResultError(int resultCode, String resultMsg)
        {
            PopupUtil.createAlertDialog(LoginActivity.this, "", resultMsg, "好");
        }
    };

    /***
     * 获取验证码登录 请求注册与登录server
     */
    private void loadLoginByConfirmCodeData()
    {
        // Re-validates everything because the submit button checks only for non-empty text, not
        // the phone format.
        String phone = phoneEt.getText().toString();
        String vcode = vcodeEt.getText().toString();
        if (TextUtils.isEmpty(phone))
        {
            PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needphone), "好");
        }
        else if (!ValidateUtil.isMobilePhoneNum(phone))
        {
            PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_phoneError), "好");
        }
        else if (TextUtils.isEmpty(vcode))
        {
            PopupUtil.createAlertDialog(this, "", Tool.getString(R.string.resgister_tip_needvcode), "好");
        }
        else
        {
            RESTHttp restHttp = new RESTHttp<UsersBean>(this, loginByConfirmCodeCallBack, UsersBean.class);
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            // UserName carries the trimmed phone while the code is sent untrimmed; RealName is
            // sent empty.
            values.put("UserName", phoneEt.getText().toString().trim());
            values.put("ConfirmCode", vcode);
            values.put("RealName", "");
            values.put("MachineCode", DeviceUtil.getPhoneImei(LoginActivity.this));
            values.put("PushCode", PushUtil.getPushCode(this));
            values.put("ClientVer", Tool.getVersionCode());

            restHttp.doSend(URLs.LoginByConfirmCode_URL, values, RESTHttp.HttpMethod.POST, false);
        }
    }

    // 授权登录
    private AuthBean authBean;
    /**
     * Callbacks for third-party login. Success either stores the session the way code login does
     * or, for an unbound account, hands off to PerfectUserInfoActivity.
     */
    private RESTCallBack<UsersBean> loadOpenAuthLoginCallBack = new RESTCallBack<UsersBean>()
    {
        @Override
        public void onSuccess(UsersBean responseInfo)
        {

            if (responseInfo != null)
            {
                PopupUtil.dismissDialog(LoginActivity.this, dialog);

                // For BindStatus "0", the typeId, the JSON from the authBean set in doAuthLogin
                // and the returned names are sent on; the answer is handled in onActivityResult.
                if ("0".equals(responseInfo.getBindStatus()))
                {
                    // 授权登录并绑定手机账号
                    Intent intent = new Intent(LoginActivity.this, PerfectUserInfoActivity.class);
                    intent.putExtra("typeId", responseInfo.getTypeId());
                    intent.putExtra("jsonData", authBean.getJsonData());

                    intent.putExtra("userName", responseInfo.getUserName());
                    intent.putExtra("mobile", responseInfo.getMobile());
                    intent.putExtra("callBackTag", callBackTag);

                    startActivityForResult(intent, REQUEST_CODE_PERFECT_USERINFO);
                }
                else
                {
                    // 登陆成功
                    PreferenceTool.put("isLogin", true);
                    PreferenceTool.put("UserId", responseInfo.getUserId());
                    PreferenceTool.put("UserName", responseInfo.getUserName());
                    PreferenceTool.put("UserPhone", responseInfo.getMobile());
                    PreferenceTool.put("UserPwd", "");
                    PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                    PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
                    PreferenceTool.commit();
                    EventBus.getDefault().post(callBackTag, "login_EventTag");

                    PopupUtil.showToast(LoginActivity.this, "登录成功");
                    close(true);
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg)
        {
            PopupUtil.showToast(LoginActivity.this, msg);
            Logger.e("loadOpenAuthLoginCallBack", msg);
        }

        @Override
        public void onStart()
        {
            PopupUtil.dismissDialog(LoginActivity.this, dialog);
            dialog = PopupUtil.createProgressDialog(LoginActivity.this, "正在登录,请稍候...", false);
            PopupUtil.showDialog(LoginActivity.this, dialog);
        }

        @Override
        public void onStopped()
        {
            PopupUtil.dismissDialog(LoginActivity.this, dialog);
        }

        @Override
        public void onResultError(int resultCode, String resultMsg)
        {
            PopupUtil.createAlertDialog(LoginActivity.this, "", resultMsg, "好");
        }
    };

    /** 第三方授权登录请求 */
    private void openAuthLogin(int typeId, String jsonData)
    {
        // Posts the TypeId (2 or 3 from the click handlers) and the raw JsonData obtained by
        // AuthUtil.
        RESTHttp serialHttp = new RESTHttp<UsersBean>(this, loadOpenAuthLoginCallBack, UsersBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("TypeId", typeId + "");// 2微信，3微博
        values.put("MachineCode", DeviceUtil.getPhoneImei(this));
        values.put("PushCode", PushUtil.getPushCode(this));
        values.put("JsonData", jsonData);
        values.put("ClientVer", Tool.getVersionCode());

        serialHttp.doSend(URLs.OpenAuthLogin_URL, values, RESTHttp.HttpMethod.POST, false);
    }

    /** 第三方登陆 */
    private void doAuthLogin(int loginType, AuthBean ab)
    {
        // Empty JSON from the authorization stops here with an alert, and no request is sent.
        if (TextUtils.isEmpty(ab.getJsonData()))
        {
            PopupUtil.createAlertDialog(LoginActivity.this, "", "第三方登录信息获取失败", "好");
        }
        else
        {
            // Kept so that the unbound-account branch of loadOpenAuthLoginCallBack can forward the
            // same JSON.
            authBean = ab;
            Logger.i("LoginActivity.doAuthLogin", "@@ 第三方登录 loginType=" + loginType);
            openAuthLogin(loginType, ab.getJsonData());
        }
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED, each with callBackTag, before finishing so that the
     * caller's onActivityResult receives it.
     */
    public void close(boolean isLogin)
    {
        Intent intent = new Intent();
        intent.putExtra("callBackTag", callBackTag);

        if (isLogin)
        {
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatisticalCollection.onActivityStart(this, this.getClass().getName());

        // Closes any dialog AuthUtil holds whenever the page returns to the foreground, e.g. after
        // an authorization screen.
        if (authUtil != null)
        {
            authUtil.closeDialog();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI, which needs it for third-party authorization,
        // before the bind screen's own result is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PERFECT_USERINFO)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // 登录成功并绑定手机号后，关闭当前页面
                close(true);
            }
            else if (resultCode == Activity.RESULT_CANCELED && data != null)
            {
                // 回填手机号，重新获取验证码
                if (data.hasExtra("phone"))
                {
                    // A cancelled bind screen may return "phone"; the phone field takes it and the
                    // code is cleared so a new one must be requested.
                    String phone = data.getStringExtra("phone");
                    phoneEt.setText(phone);
                    vcodeEt.setText("");
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the countdown so that its ticks and onFinish stop touching views after
        // destruction.
        if (currTimer != null)
        {
            currTimer.cancel();
        }
    }
}
