/*
 * Lets a logged-in user replace the phone number stored under "UserPhone" in two steps: request an
 * SMS verification code, then submit the number with that code. The get-code tap validates the
 * number, calls loadSendConfirmData and starts an UpdateUIThread countdown. That thread sends
 * ticks through mHandler, which swaps the get-code button for a seconds label and back. The
 * confirm tap stops the countdown and runs checkModify, which validates both fields before
 * changeUserPhone posts them. changeUserPhoneCallBack then saves the number, posts
 * "UpdateUserInfo_EventTag" and finishes. mIsThreadStop is the flag shared by the main thread and
 * the countdown thread; back, the back key, confirm and send-code errors set it to end the
 * countdown early.
 */
package com.mivanix.maiche.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 修改用户手机号
 */
@ViewContainer(useIoc = true)
public class UserPhoneModifyActivity extends BaseMaiCheFragmentActivity {


    @ViewComponent(id = R.id.tv_current_phone)
    private TextView mCurrentPhone;
    @ViewComponent(id = R.id.ed_modify_phone)
    private EditText mModifyPhone;
    @ViewComponent(id = R.id.edit_modify_code)
    private EditText mModifyCode;
    @ViewComponent(id = R.id.get_code_replace)
    private TextView mCodeReplace;
    @ViewComponent(id = R.id.tv_get_code, clickEventSource = true)
    private TextView mGetCode;             //获得验证码
    @ViewComponent(id = R.id.tv_get_code_help, clickEventSource = true)
    private TextView mCodeHelp;            //无法获得验证码？
    @ViewComponent(id = R.id.tv_phone_modify_confirm, clickEventSource = true)
    private TextView mConfirm;              //提交
    @ViewComponent(id = R.id.btn_cancel, clickEventSource = true)
    private ImageView mBtnBack;

    private TextView phoneHint_textView, codeHint_textView;
    /**
     * Set to true on the main thread to end the countdown loop; the countdown thread sets it back
     * to false as it exits.
     */
    private boolean mIsThreadStop = false;                //是否停止线程
    private String mChangePhoneNumber;            //变更的手机号
    private ProgressDialog dialog;
    /**
     * Created on the first code request and reused by each later one.
     */
    private RESTHttp<UsersBean> sendConfirmHttp;
    private UpdateUIThread mUpdateThread;                 //更新UI线程
    /**
     * Message codes handled by mHandler: UPDATE_UI shows a countdown label, REPLACE_UI brings the
     * get-code button back.
     */
    private final int UPDATE_UI = 1;                      //更新UI
    private final int REPLACE_UI = 2;                     //恢复UI

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_phone_modify);
        setUserData();
    }

    /**
     * 设置用户信息
     */
    private void setUserData() {

        String phone = PreferenceTool.get("UserPhone");
        phoneHint_textView.setVisibility(View.VISIBLE);
        codeHint_textView.setVisibility(View.VISIBLE);
        if (PreferenceTool.get("isLogin", false)) {

            if (!TextUtils.isEmpty(phone)) {
                // The stored number is put into the current_phone format string, and focus moves
                // to the new-number field.
                mCurrentPhone.setText(String.format(getResources().getString(R.string.current_phone), phone));
                mModifyPhone.requestFocus();
            }
        }

        // Each hint label is visible only while its field is empty.
        mModifyPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    phoneHint_textView.setVisibility(View.GONE);
                } else {
                    phoneHint_textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mModifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    codeHint_textView.setVisibility(View.GONE);
                } else {
                    codeHint_textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    public void onClick(View v) {

        if (!Tool.isFastDoubleClick()) {

            switch (v.getId()) {

                case R.id.btn_cancel:
                    // Stops the countdown before leaving, so the thread leaves its loop after its
                    // current one-second sleep.
                    mIsThreadStop = true;
                    finish();
                    break;

                case R.id.tv_get_code:
                    // The number is checked in order: empty, same as the stored number, then
                    // mobile format; a code is requested only if all three pass.
                    String phone = mModifyPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.modify_phone_tip));
                    } else {
                        if (TextUtils.equals(phone, PreferenceTool.get("UserPhone"))) {
                            PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.modify_phone_inputNew));
                        } else {
                            if (!ValidateUtil.isMobilePhoneNum(phone)) {
                                PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.resgister_tip_phoneError));
                            } else {
                                // The flag is cleared before the thread starts so that a true left
                                // by an earlier stop does not end the new loop at once. Hiding the
                                // get-code button keeps a second countdown from starting while one
                                // runs.
                                loadSendConfirmData();
                                mGetCode.setVisibility(View.GONE);
                                mCodeReplace.setVisibility(View.VISIBLE);
                                mIsThreadStop = false;
                                mUpdateThread = new UpdateUIThread();
                                mUpdateThread.start();
                            }
                        }
                    }
                    break;

                case R.id.tv_get_code_help:

                    // The number to call comes from the "callWithoutSMS" config entry, with the
                    // sevice_phone_number string as fallback. The dialog text is use_phone_tip,
                    // then the number, then listener_code.
                    String callPhone = ConfigUtil.getConfig(MaiCheApplication.mApp, "callWithoutSMS",
                            Tool.getString(R.string.sevice_phone_number), OrderImpl.getInstance(this).getConfigDao());
                    PopupUtil.createCallDialog(this,
                            Tool.getString(R.string.use_phone_tip) + callPhone
                                    + Tool.getString(R.string.listener_code), callPhone);

                    break;

                case R.id.tv_phone_modify_confirm:
                    // The countdown stops even if checkModify then rejects the input, so the
                    // get-code button returns within about a second.
                    mIsThreadStop = true;
                    checkModify();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key also ends the countdown; the key is still passed to the superclass, whose
        // result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsThreadStop = true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 校验修改信息
     */
    private void checkModify() {

        // Checks run in order: empty number, unchanged number, bad format, then empty code. Only
        // the first failure is shown.
        mChangePhoneNumber = mModifyPhone.getText().toString().trim();
        String confirmCode = mModifyCode.getText().toString().trim();

        if (TextUtils.isEmpty(mChangePhoneNumber)) {

            PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.modify_phone_tip));

        } else if (TextUtils.equals(mChangePhoneNumber, PreferenceTool.get("UserPhone"))) {

            PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.modify_phone_inputNew));
        } else if (!ValidateUtil.isMobilePhoneNum(mChangePhoneNumber)) {

            PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.resgister_tip_phoneError));

        } else if (TextUtils.isEmpty(confirmCode)) {
            PopupUtil.showToast(UserPhoneModifyActivity.this, Tool.getString(R.string.modify_code_tip));

        } else {

            changeUserPhone(confirmCode);
        }
    }

    /**
     * 加载发送验证码的数据
     */
    private void loadSendConfirmData() {

        if (sendConfirmHttp == null) {

            sendConfirmHttp = new RESTHttp<UsersBean>(UserPhoneModifyActivity.this,
                    loadSendConfirmDataCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("Type", "4");
        values.put("PhoneNum", mModifyPhone.getText().toString().trim());
        // The request carries the number as typed, the value from DeviceUtil.getPhoneImei and the
        // client version code.
        values.put("MachineCode", DeviceUtil.getPhoneImei(this));
        values.put("ClientVer", Tool.getVersionCode());
        sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values,
                RESTHttp.HttpMethod.GET, false);
    }


    /**
     * 加载发送验证码回调
     */
    private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {

        @Override
        public void onSuccess(UsersBean responseInfo) {
            PopupUtil.showToast(UserPhoneModifyActivity.this,
                    Tool.getString(R.string.send_code_finish));
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.i("UserPhoneModifyActivity", "@@ loadSendConfirmDataCallBack.onFailure msg=" + msg);
            // A failed send ends the countdown so the user can ask again without waiting out the
            // 60 seconds.
            mIsThreadStop = true;
            PopupUtil.showToast(UserPhoneModifyActivity.this, msg);
        }

        @Override
        public void onStart() {
            // Any earlier dialog is dismissed first so repeated sends do not stack dialogs. The
            // new one is indeterminate and cannot be cancelled by the user.
            PopupUtil.dismissDialog(UserPhoneModifyActivity.this, dialog);
            dialog = ProgressDialog.show(UserPhoneModifyActivity.this, "",
                    Tool.getString(R.string.send_code), true, false);
            PopupUtil.showDialog(UserPhoneModifyActivity.this, dialog);
        }

        @Override
        public void onStopped() {
            // Closes the progress dialog when the request stops.
            if (null != dialog) {
                PopupUtil.dismissDialog(UserPhoneModifyActivity.this, dialog);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.i("UserPhoneModifyActivity", "@@ loadSendConfirmDataCallBack.onResultError errorMsg=" + errorMsg);
            // An error result from the server ends the countdown, the same as a transport failure.
            mIsThreadStop = true;
            PopupUtil.showToast(UserPhoneModifyActivity.this, errorMsg);
        }
    };


    private void changeUserPhone(String confirmCode) {
        if (PreferenceTool.get("isLogin", false)) {
            // Nothing is sent unless "isLogin" is true and both the number and the code are
            // non-empty; otherwise the tap has no visible effect.
            if (!TextUtils.isEmpty(mChangePhoneNumber) && !TextUtils.isEmpty(confirmCode)) {
                //修改手机号
                RESTHttp<JSONObject> changePhoneHttp = new RESTHttp<JSONObject>(this, changeUserPhoneCallBack, JSONObject.class);
                LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
                values.put("UserId", PreferenceTool.get("UserId"));
                values.put("Mobile", mChangePhoneNumber);
                values.put("ConfirmCode", confirmCode);
                values.put("ClientVer", Tool.getVersionCode());
                changePhoneHttp.doSend(URLs.USER_MODIFY_USER_PHOME, values, RESTHttp.HttpMethod.POST, true);
            }
        }

    }

    /**
     * 修改用户手机号
     */
    private RESTCallBack<JSONObject> changeUserPhoneCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {

            Logger.e("UserNameModifyActivity", "responseInfo = " + responseInfo.toString());
            String isSuccess = null;
            String msg = null;

            try {
                if (responseInfo.has("IsSuccess")) {
                    isSuccess = responseInfo.getString("IsSuccess");
                }
                if (responseInfo.has("Message")) {
                    msg = responseInfo.getString("Message");
                }
                // Any non-empty server message is shown before the result is checked.
                if (!TextUtils.isEmpty(msg)) {
                    PopupUtil.showToast(UserPhoneModifyActivity.this, msg);
                }
                // Only an "IsSuccess" of exactly "1" stores the new number, posts the refresh
                // event and closes the page.
                if ("1".equals(isSuccess)) {
                    PreferenceTool.put("UserPhone", mChangePhoneNumber);
                    PreferenceTool.commit();

                    // 发出消息，刷新资料页
                    EventBus.getDefault().post("", "UpdateUserInfo_EventTag");
                    finish();

                }

            } catch (JSONException e) {
                // A malformed field only prints the stack trace, and the page stays open.
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("UserPhoneModifyActivity", "@@ onFailure msg=" + msg);
            PopupUtil.showToast(UserPhoneModifyActivity.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("UserPhoneModifyActivity", "@@ onResultError errorMsg=" + errorMsg);
            PopupUtil.showToast(UserPhoneModifyActivity.this, errorMsg);
        }
    };


    /**
     * 定时器
     */
    private class UpdateUIThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Starting at 60, the loop sends labels "60(s)" down to "1(s)", each followed by a
            // one-second sleep, then sends REPLACE_UI. An interrupted sleep skips the decrement,
            // so that second's label is sent again.
            int temp = 60;
            while (temp > 0 && !mIsThreadStop) {
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = temp + "(s)";
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                    temp--;
                } catch (InterruptedException e) {

                }
            }
            // Clears the stop request before restoring the button, so the next countdown starts
            // with the flag false.
            mIsThreadStop = false;
            mHandler.sendEmptyMessage(REPLACE_UI);
        }
    }

    /**
     * Built when the activity is created on the main thread, so handleMessage runs there and may
     * touch the views.
     */
    private Handler mHandler = new MainHandler();

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // msg.obj holds a label such as "42(s)" from the countdown thread.
                    mCodeReplace.setText("" + msg.obj);
                    break;
                case REPLACE_UI:
                    // Puts the get-code button back so another code can be requested.
                    mCodeReplace.setVisibility(View.GONE);
                    mGetCode.setVisibility(View.VISIBLE);
            }
        }
    }


}
