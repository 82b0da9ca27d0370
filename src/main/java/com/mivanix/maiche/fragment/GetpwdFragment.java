/*
 * Collects a phone number, a confirmation code and a new password, and posts them to change the
 * account password. Tapping the get-code label checks the phone number, sends a GET that asks the
 * server for a code, and starts a background countdown thread. That thread posts one message per
 * second to a handler, which updates the replacement label and, when the count ends, swaps the
 * original label back. Submitting runs the same phone checks plus code and password checks, then
 * sends a POST whose callback reads a changeResult field. The shared isThreadStop flag lets the
 * back button, any parsed change response or a failed code request end the countdown early.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The lint check is suppressed because the class declares a constructor with an argument next to
 * the no-argument one.
 */
@SuppressLint("ValidFragment")
public class GetpwdFragment extends BaseMaiCheFragment {

    /**
     * Root view inflated in onCreateView; every findViewById in initViews and onTouch reads from
     * it, so those methods only work after inflation.
     */
    private View view;
    private TextView toPayTv;
    private ImageView backBtn;
    /**
     * One progress dialog shared by both request callbacks; each onStart dismisses whatever this
     * field already holds before replacing it.
     */
    private ProgressDialog dialog;
    private RelativeLayout relativeLayout2;

    /**
     * getVCodeTv and getVCodeTvReplace are shown alternately: the click handler hides the first
     * and shows the second, and the REPLACE_UI message reverses that.
     */
    private TextView getVCodeTv;
    private TextView getVCodeTvReplace;

    private EditText phoneEt;
    private EditText VcodeEt;
    private EditText pwdEt;
    /**
     * Both request objects are created on first use and then reused for every later request of the
     * same kind.
     */
    private RESTHttp<JSONObject> sendConfirmHttp;
    private RESTHttp<JSONObject> serialHttp;

    /**
     * A new countdown thread is created on each accepted tap, and this field is overwritten each
     * time.
     */
    private UpdataUIThread updateVcode;
    /**
     * Written by the UI-thread callbacks and the back button, read on every loop pass by the
     * countdown thread, and reset to false by that thread when it exits.
     */
    private boolean isThreadStop = false;
    /**
     * UPDATE_UI and REPLACE_UI are the what codes that mHandler switches on.
     */
    private final int UPDATE_UI = 1;
    private final int REPLACE_UI = 2;
    /**
     * Set only by the one-argument constructor; it stays null when the no-argument constructor is
     * used.
     */
    public Context mContext;

    private int fromPage;
    private boolean onlyLogin = false;

    public GetpwdFragment() {

        super();
    }

    public GetpwdFragment(Context context) {

        super();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        view = inflater.inflate(R.layout.getpwd_frag, container, false);

        // initViews must run first, because onTouch and initParam read the fields it assigns, and
        // onTouch also reads view.
        initViews();
        onTouch();
        initParam();
        // A page event is recorded each time the view is created, so it fires again if the view is
        // rebuilt.
        StatisticalCollection.onEvent(getMaiCheActivity(),
                                      "createAccount",
                                      null,
                                      CalnenixDC.WTEventType.Page,
                                      "GetpwdFragment");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void onTouch() {
        toPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast double-click guard stops two quick taps from sending two change
                // requests.
                if (!Tool.isFastDoubleClick()) {
                    changePwd();
                }
            }
        });

        getVCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // These two checks are the same as the first two in changePwd, so a code is
                    // only requested for a number that passes the mobile-number check.
                    if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                        PopupUtil.createAlertDialog(getMaiCheActivity(),
                                                    "",
                                                    Tool.getString(R.string.resgister_tip_needphone),
                                                    "好");
                    } else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
                        PopupUtil.createAlertDialog(getMaiCheActivity(),
                                                    "",
                                                    Tool.getString(R.string.resgister_tip_phoneError),
                                                    "好");
                    } else {
                        // The flag is cleared before the thread starts so that a stop left over
                        // from an earlier action cannot end the new countdown at once.
                        isThreadStop = false;
                        // The countdown starts whatever the request's outcome turns out to be;
                        // only the failure and result-error callbacks end it early.
                        loadSendConfirmData();
                        getVCodeTv.setVisibility(View.GONE);
                        getVCodeTvReplace.setVisibility(View.VISIBLE);
                        updateVcode = new UpdataUIThread();
                        updateVcode.start();
                    }
                }
            }
        });

        TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
        callWithoutSMSTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The number comes from the stored config under callWithoutSMS, and the literal is
                // used when the key is missing.
                String callPhone = ConfigUtil.getConfig(MaiCheApplication.mApp,
                                                        "callWithoutSMS",
                                                        "400-555-0100",
                                                        OrderImpl.getInstance(getContext())
                                                                 .getConfigDao());
                StringBuilder sb = new StringBuilder();
                sb.append("使用本手机拨打\n");
                sb.append(callPhone);
                sb.append("听确认码");
                // The dialog gets both the built message and the bare number.
                PopupUtil.createCallDialog(getMaiCheActivity(), sb.toString(), callPhone);

            }
        });
    }

    private void initViews() {
        toPayTv = (TextView) view.findViewById(R.id.toPayTv);
        getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
        getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);
        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
        pwdEt = (EditText) view.findViewById(R.id.pwdEt);

        backBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // Stopping the countdown before dismissing ends the background loop within
                    // about one second.
                    isThreadStop = true;
                    dimiss();
                }

            }
        });
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);

    }

    private void initParam() {

        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The plain icon (_1) shows only when the field loses focus while empty; gaining
                // focus or leaving with text shows the _2 icon. For example, typing a number and
                // moving to the code field keeps phone_icon_2.
                if (hasFocus == false && (phoneEt.getText() == null || phoneEt.getText().toString().length() <= 0)) {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1),
                                                                    null,
                                                                    null,
                                                                    null);
                } else {
                    phoneEt.getCompoundPaddingLeft();
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2),
                                                                    null,
                                                                    null,
                                                                    null);
                }
            }
        });

        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same icon rule as the phone field, applied to the password field.
                if (hasFocus == false && (pwdEt.getText() == null || pwdEt.getText().toString().length() <= 0)) {
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_1),
                                                                  null,
                                                                  null,
                                                                  null);
                } else {
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_2),
                                                                  null,
                                                                  null,
                                                                  null);
                }
            }
        });

        VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same icon rule again, for the confirmation-code field.
                if (hasFocus == false && (VcodeEt.getText() == null || VcodeEt.getText().toString().length() <= 0)) {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_1),
                                                                    null,
                                                                    null,
                                                                    null);
                } else {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2),
                                                                    null,
                                                                    null,
                                                                    null);
                }
            }
        });

    }

    /**
     * The checks run in order, and the first that fails shows its alert and returns, so at most
     * one alert appears and no request is sent.
     */
    private void changePwd() {

        if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(),
                                        "",
                                        Tool.getString(R.string.resgister_tip_needphone),
                                        "好");
            return;
        }
        if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(),
                                        "",
                                        Tool.getString(R.string.resgister_tip_phoneError),
                                        "好");
            return;
        }

        if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(),
                                        "",
                                        Tool.getString(R.string.resgister_tip_needvcode),
                                        "好");
            return;
        }
        if (TextUtils.isEmpty(pwdEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(),
                                        "",
                                        Tool.getString(R.string.resgister_tip_needpwd),
                                        "好");
            return;
        }
        // Length is measured after trimming, while the empty check above uses the raw text. A
        // password of six spaces passes that check but trims to length 0 and is rejected here; "
        // abc12 " trims to 5 and is also rejected.
        if (pwdEt.getText().toString().trim().length() < 6) {
            PopupUtil.createAlertDialog(getMaiCheActivity(),
                                        "",
                                        Tool.getString(R.string.resgister_tip_pwdLengthWarn),
                                        "好");
            return;
        }

        // The callback is fixed when the object is built, so every change request reports to
        // loadRemoteSerialDataCallBack.
        if (serialHttp == null) {
            serialHttp = new RESTHttp<JSONObject>(getMaiCheActivity(),
                                                  loadRemoteSerialDataCallBack,
                                                  JSONObject.class);

        }
        // LinkedHashMap keeps the parameters in insertion order. Every text value is trimmed, so
        // the password sent is the same trimmed text whose length was checked.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("password", pwdEt.getText().toString().trim());
        values.put("verifyCode", VcodeEt.getText().toString().trim());
        values.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("clientVer", Tool.getVersionCode());
        serialHttp.doSend(URLs.CHANGEPWDPOST_URL, values, RESTHttp.HttpMethod.POST, false);

    }

    /**
     * Sends the request that asks for a confirmation code. Its parameter keys are capitalised,
     * unlike the lower-camel keys of the change request.
     */
    private void loadSendConfirmData() {
        if (sendConfirmHttp == null) {
            sendConfirmHttp = new RESTHttp<JSONObject>(getMaiCheActivity(),
                                                       loadSendConfirmDataCallBack,
                                                       JSONObject.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("PhoneNum", phoneEt.getText().toString().trim());
        values.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("ClientVer", Tool.getVersionCode());
        sendConfirmHttp.doSend(URLs.SENDVALIDATECODE_URL, values, RESTHttp.HttpMethod.GET, false);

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
        // Paired with onFragmentEnd in onPause, so each visible period is timed under the class
        // name.
        StatisticalCollection.onFragmentStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(getClass().getName());
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    public void setPageInfo() {
        // The user id read from preferences under "UserId" is attached to the page-info bean.
        mPageBean.setUserId(PreferenceTool.get("UserId"));
    }

    private RESTCallBack<JSONObject> loadRemoteSerialDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                // A missing changeResult defaults to "0" and is shown as a failure. "-1" means a
                // wrong code and "1" means success; any other value shows no dialog but still
                // reaches the stop below.
                String changeResult = responseInfo.optString("changeResult", "0");
                if ("-1".equals(changeResult)) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(),
                                                "",
                                                Tool.getString(R.string.changepwd_tip_vcodeerror),
                                                "好");
                } else if ("0".equals(changeResult)) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(),
                                                "",
                                                Tool.getString(R.string.changepwd_tip_failure),
                                                "好");
                } else if ("1".equals(changeResult)) {
                    // The success alert gets a click listener, so tapping its button dismisses
                    // this page.
                    PopupUtil.createAlertDialog(getMaiCheActivity(),
                                                "",
                                                Tool.getString(R.string.changepwd_tip_success),
                                                "好",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dimiss();
                                                    }
                                                });
                }
                // Any non-null response stops the countdown, so the get-code label comes back
                // after an attempt whatever its result.
                isThreadStop = true;
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Unlike the code-request callback, this failure path does not set isThreadStop, so a
            // running countdown continues.
            Logger.e("loadRemoteSerialDataCallBack", msg);
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {}

        @Override
        public void onStart() {
            // Dismissing first keeps the shared field from holding two progress dialogs at once.
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(),
                                         "",
                                         "正在提交请求,请稍候...",
                                         true,
                                         false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            // Guarded because onStopped may arrive when no dialog has been created.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            String msg = errorMsg;
            // An empty or null server message is replaced by the generic failure text, so the
            // alert is never blank.
            if (errorMsg == null || errorMsg.length() <= 0)
                msg = Tool.getString(R.string.changepwd_tip_failure);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", msg, "好");
        }

    };

    private RESTCallBack<JSONObject> loadSendConfirmDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The toast is shown for any successful response, whatever its contents; the countdown
            // keeps running.
            PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");

            Logger.v("GetpwdFragment.loadSendConfirmDataCallBack.onSuccess", "@@ code=" + responseInfo);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadSendConfirmDataCallBack.onFailure", msg);
            // A failed code request ends the countdown, so the user can ask again without waiting
            // the full minute.
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), msg);
            error.printStackTrace();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {}

        @Override
        public void onStart() {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(),
                                         "",
                                         "正在发送确认码,请稍候...",
                                         true,
                                         false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("loadSendConfirmDataCallBack.onResultError", errorMsg);
            // A server error ends the countdown in the same way as a failure.
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }

    };

    // Counts down once per second until the code may be requested again
    private class UpdataUIThread extends Thread {

        /**
         * Runs off the main thread, so it sends messages to mHandler instead of touching views.
         */
        @Override
        public void run() {
            super.run();
            // Starting at 60, the loop sends labels ending in 60, 59, down to 1, which is 60
            // messages about a second apart. The flag is checked once per pass, so a stop takes
            // effect within about a second.
            final int limitSecond = 60;
            int temp = limitSecond;
            Message msg = null;
            while (temp > 0 && !isThreadStop) {

                msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = "还剩" + temp;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                    temp--;
                } catch (InterruptedException e) {}

            }
            // The flag is cleared on exit, so a stop request only ends the run that is in
            // progress.
            isThreadStop = false;
            // REPLACE_UI is sent both when the count reaches zero and when it is stopped early, so
            // the original label always comes back.
            mHandler.sendEmptyMessage(REPLACE_UI);

        }
    }

    /**
     * Built by a field initializer with the no-argument Handler constructor, so it uses the Looper
     * of the thread that constructs the fragment, and handleMessage runs there.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // Appending "" turns the message object into the label text.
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

    /**
     * Shared by the countdown thread as the only route for its updates to reach the labels.
     */
    private Handler mHandler = new MainHandler();

}
