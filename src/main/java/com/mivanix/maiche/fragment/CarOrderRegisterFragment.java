/*
 * Runs a sign-up screen where the user enters a phone number, a confirmation code fetched by a
 * separate GET request, a password and a name, and a POST then registers the account. Requesting a
 * code starts a background thread. That thread posts a once-per-second countdown to a main-thread
 * Handler, and the volatile isThreadStop flag lets click handlers and network callbacks end it
 * early. On success the returned user and token fields go into PreferenceTool and a login event is
 * posted on EventBus. Then a gas-card dialog, a coupon lookup or an immediate close of the host
 * LoginActivity_V403Bak follows. onlyLogin is read once while the view is built, so it has to be
 * set before then; fromPage, isFirstToReg and callBackTag are read later, when buttons are pressed
 * or callbacks run.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.http.RESTHttp.HttpMethod;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity_V403Bak;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CouponBean;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC.WTEventType;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

/**
 * The lint check is silenced because the class also declares a constructor taking a Context. When
 * the framework recreates a fragment it uses the no-argument constructor, so values passed through
 * setters are not restored then.
 */
@SuppressLint("ValidFragment")
public class CarOrderRegisterFragment extends BaseMaiCheFragment {
    /**
     * Root view inflated in onCreateView; initViews and the countdown Handler look their widgets
     * up from it.
     */
    private View view;
    private TextView toPayTv;
    private TextView loginDirectTv;
    private TextView getVCodeTv;
    private TextView getVCodeTvReplace;

    private EditText phoneEt;
    private EditText VcodeEt;
    private EditText pwdEt;
    private EditText nameEt;
    private ImageView backBtn;
    /**
     * Created lazily on the first valid submit and reused for later submits, so every registration
     * response goes to loadRemoteSerialDataCallBack.
     */
    private RESTHttp<UsersBean> serialHttp;
    private RESTHttp<UsersBean> sendConfirmHttp;
    /**
     * Progress dialog shared by the registration and confirm-code callbacks; the coupon callbacks
     * also dismiss it if it is still set.
     */
    private ProgressDialog dialog;
    /**
     * Holds the most recently started countdown; each successful code request creates and starts a
     * fresh thread.
     */
    private UpdataUIThread updateVcode;

    /**
     * Volatile because the main thread writes it and the countdown thread reads it. Setting it
     * true ends the loop after the current one-second sleep, and the thread sets it back to false
     * when it exits.
     */
    private volatile boolean isThreadStop = false;
    /**
     * Handler message codes: UPDATE_UI carries the countdown text in obj, and REPLACE_UI swaps the
     * code buttons back.
     */
    private final int UPDATE_UI = 1;
    private final int REPLACE_UI = 2;

    /**
     * When true, the only effect here is replacing the submit button's text in initParam.
     */
    private boolean onlyLogin = false;
    /**
     * Chooses the exit path: true opens the login fragment or closes the whole activity, while
     * false dismisses just this fragment.
     */
    private boolean isFirstToReg;

    /**
     * Sent as the EventBus payload with tag "login_EventTag" after registration and handed on to
     * the login fragment.
     */
    private String callBackTag;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * countdown messages touch the views on that thread rather than on the worker.
     */
    private Handler mHandler = new MainHandler();

    /**
     * Selects the analytics event ids; 0 to 5 map to distinct suffixes, and any other value keeps
     * the "-home" default.
     */
    private int fromPage;

    public Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.co_register_frag, container, false);
        // initViews must run first: onTouch and initParam dereference the fields it assigns and
        // would throw a NullPointerException otherwise.
        initViews();
        onTouch();
        initParam();

        StatisticalCollection.onEvent(getMaiCheActivity(), "createAccount", null, WTEventType.Page, "CarOrderRegisterFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Attaches the submit, switch-to-login, request-code and call-for-code click handlers.
     */
    private void onTouch() {
        toPayTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that follows the previous one too closely, so one press cannot send
                // two registrations.
                if (Tool.isFastDoubleClick()) {
                    return;
                }

                //统计数据
                String eventId = "signup-click-home";
                // Maps fromPage to the click event id. For example, fromPage 3 gives
                // "signup-click-yongche", and 7 hits the empty default and keeps
                // "signup-click-home".
                switch (fromPage) {
                    case 0:
                        eventId = "signup-click-home";
                        break;
                    case 1:
                        eventId = "signup-click-my";
                        break;
                    case 2:
                        eventId = "signup-click-order";
                        break;
                    case 3:
                        eventId = "signup-click-yongche";
                        break;
                    case 4:
                        eventId = "signup-click-collect";
                        break;
                    case 5:
                        eventId = "signup-click-h5";
                        break;
                    default:
                }
                StatisticalCollection.onEvent(getMaiCheActivity(), eventId, null, WTEventType.Click, "CarOrderRegisterFragment.btn_submit");

                // No validation happens here; registerServer checks every field itself and either
                // shows one alert or sends the request.
                registerServer();
            }
        });

        loginDirectTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // Stops any running countdown before this screen is left, so the worker does not
                // keep posting to a hidden view.
                isThreadStop = true;
                // On the first-registration path a new login fragment is pushed with the same
                // settings and this fragment as its previous one; otherwise this fragment is
                // dismissed, returning to whatever showed it.
                if (isFirstToReg) {
                    CarOrderLoginFragment fragment = new CarOrderLoginFragment(getMaiCheActivity());
                    fragment.setOnlyLogin(onlyLogin);
                    fragment.setFromPage(fromPage);
                    fragment.setFirstToReg(isFirstToReg);
                    fragment.setCallBackTag(callBackTag);
                    fragment.setPrevious(CarOrderRegisterFragment.this);
                    fragment.show(getMaiCheActivity(), R.id.mainframe);
                } else {
                    dimiss();
                }
            }
        });

        getVCodeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // Same first two checks as registerServer, so a code is only requested for a
                // non-empty number that ValidateUtil accepts.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needphone),
                            "好");
                } else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), "好");
                } else {
                    // The flag is cleared before a new thread starts. If an earlier stop had left
                    // it true, the new loop would exit at once and restore the button.
                    isThreadStop = false;
                    loadSendConfirmData();
                    // Hiding the request button while the countdown label shows blocks a second
                    // request, and a second thread, until REPLACE_UI brings the button back.
                    getVCodeTv.setVisibility(View.GONE);
                    getVCodeTvReplace.setVisibility(View.VISIBLE);
                    updateVcode = new UpdataUIThread();
                    updateVcode.start();
                }
            }
        });

        TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
        callWithoutSMSTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number shown and dialed comes from ConfigUtil under the key
                // "callWithoutSMS", read through OrderImpl's config DAO.
                String callPhone = ConfigUtil.getConfig(MaiCheApplication.mApp, "callWithoutSMS", "400-000-0000", OrderImpl.getInstance(getContext()).getConfigDao());
                PopupUtil.createCallDialog(getMaiCheActivity(), "使用本手机拨打\n" + callPhone + "听确认码", callPhone);
            }
        });
    }


    /**
     * Binds every widget field from the inflated view and wires the back button.
     */
    private void initViews() {
        toPayTv = (TextView) view.findViewById(R.id.toPayTv);
        loginDirectTv = (TextView) view.findViewById(R.id.loginDirectTv);
        getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
        getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);

        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
        pwdEt = (EditText) view.findViewById(R.id.pwdEt);
        nameEt = (EditText) view.findViewById(R.id.nameEt);
        backBtn = (ImageView) view.findViewById(R.id.btn_cancel);

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stops the countdown first. Then, on the first-registration path, it closes
                // the host activity with false (the success paths pass true); otherwise it
                // dismisses only this fragment.
                isThreadStop = true;
                if (isFirstToReg) {
                    ((LoginActivity_V403Bak) getMaiCheActivity()).close(false);
                } else {
                    dimiss();
                }
            }
        });
    }

    private void initParam() {
        // onlyLogin changes just the submit label; the validation and request sent are the same
        // either way.
        if (onlyLogin) {
            toPayTv.setText(getResources().getString(R.string.login_resgister_onlylogin));
        }
        // Each of the four fields uses the same rule: the "_2" icon shows while focused or
        // non-empty, and the "_1" icon only when unfocused and empty. Because && binds tighter
        // than ||, the text check applies only when the field lacks focus.
        phoneEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || phoneEt.getText() != null && phoneEt.getText().toString().length() > 0) {
                    phoneEt.getCompoundPaddingLeft();
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2),
                            null, null, null);
                } else {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1),
                            null, null, null);
                }
            }
        });
        pwdEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || pwdEt.getText() != null && pwdEt.getText().toString().length() > 0) {
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_2),
                            null, null, null);
                } else {
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_1),
                            null, null, null);
                }
            }
        });

        VcodeEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || VcodeEt.getText() != null && VcodeEt.getText().toString().length() > 0) {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2),
                            null, null, null);
                } else {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_1),
                            null, null, null);
                }
            }
        });

        nameEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus || nameEt.getText() != null && nameEt.getText().toString().length() > 0) {
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2),
                            null, null, null);
                } else {
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1),
                            null, null, null);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order: phone present, phone format, code, password present, password
     * length, name. The first failure shows one alert and nothing is sent.
     */
    private void registerServer() {
        if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needphone), "好");
        } else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), "好");
        } else if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needvcode), "好");
        } else if (TextUtils.isEmpty(pwdEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needpwd), "好");
        } else if (pwdEt.getText().toString().trim().length() < 6) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_pwdLengthWarn), "好");
        } else if (TextUtils.isEmpty(nameEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needname), "好");
        } else {
            if (serialHttp == null) {
                serialHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), loadRemoteSerialDataCallBack, UsersBean.class);
            }
            // LinkedHashMap keeps the parameters in the order they are put here.
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("phoneNum", phoneEt.getText().toString().trim());
            values.put("ConfirmCode", VcodeEt.getText().toString().trim());
            values.put("realName", nameEt.getText().toString().trim());
            values.put("pwd", pwdEt.getText().toString().trim());
            values.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
            values.put("pushCode", PushUtil.getPushCode(getContext()));
            values.put("clientVer", Tool.getVersionCode());
            serialHttp.doSend(URLs.REGPOST_URL, values, RESTHttp.HttpMethod.POST, false);
        }
    }

    /**
     * Handles the registration response: it stores the session, notifies listeners and picks the
     * follow-up screen.
     */
    private RESTCallBack<UsersBean> loadRemoteSerialDataCallBack = new RESTCallBack<UsersBean>() {
        @Override
        public void onSuccess(UsersBean responseInfo) {
            // A null response does nothing here, so the countdown keeps running and the screen
            // stays open.
            if (responseInfo != null) {

                //统计数据
                String eventId = "signup-success-home";
                // Same fromPage mapping as the click event, with "success" ids; unmatched values
                // keep "signup-success-home".
                switch (fromPage) {
                    case 0:
                        eventId = "signup-success-home";
                        break;
                    case 1:
                        eventId = "signup-success-my";
                        break;
                    case 2:
                        eventId = "signup-success-order";
                        break;
                    case 3:
                        eventId = "signup-success-yongche";
                        break;
                    case 4:
                        eventId = "signup-success-collect";
                        break;
                    case 5:
                        eventId = "signup-success-h5";
                        break;
                    default:
                }
                StatisticalCollection.onEvent(getMaiCheActivity(), eventId, null, WTEventType.Event, "CarOrderRegisterFragment.btn_submit");

                // All session keys are put first and commit runs once after them, so listeners
                // notified next can read the stored login.
                PreferenceTool.put("isLogin", true);
                PreferenceTool.put("UserId", responseInfo.getUserId());
                PreferenceTool.put("UserName", responseInfo.getUserName());
                PreferenceTool.put("UserPhone", phoneEt.getText().toString());
                PreferenceTool.put("UserPwd", pwdEt.getText().toString().trim());

                PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
                PreferenceTool.commit();
                // The event is posted after the commit, so subscribers of "login_EventTag" get
                // callBackTag once the login values are stored.
                EventBus.getDefault().post(callBackTag, "login_EventTag");
                // A non-empty showBox text wins over the coupon flag; only when both are absent
                // does the activity close straight away with true.
                if (!TextUtils.isEmpty(responseInfo.getShowBox())) {
                    showGetGascardDialog(responseInfo.getShowBox());
                } else if ("true".equals(responseInfo.getIsShowCoupon())) {
                    loadRemoteCouponData();
                } else {
                    ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
                }
                // Runs after the next step is chosen, ending the countdown whichever dialog or
                // close path was taken.
                isThreadStop = true;
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // A transport failure shows the message and clears the progress dialog, but leaves the
            // countdown and the form as they are.
            Logger.e("loadRemoteSerialDataCallBack", msg);
            PopupUtil.showToast(getMaiCheActivity(), msg);
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
            // The last two arguments make the dialog indeterminate and not cancelable, so the user
            // waits for a callback to dismiss it.
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在注册，请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            // Code 215 gets a two-choice dialog: "去登录" stops the countdown and dismisses this
            // fragment, and "更换号码" only closes the dialog so the number can be edited. Any other
            // code shows the server's message.
            if (errorCode == 215) {
                PopupUtil.createConfirmDialog(getMaiCheActivity(), "",
                        Tool.getString(R.string.resgister_tip_phoneNumberExist), "去登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isThreadStop = true;
                                dimiss();
                            }
                        }, "更换号码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            }
        }
    };

    /**
     * Requests a confirmation code by GET with Type "1", the trimmed phone number, the device id
     * and the client version.
     */
    private void loadSendConfirmData() {
        if (sendConfirmHttp == null) {
            sendConfirmHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), loadSendConfirmDataCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("Type", "1");
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("clientVer", Tool.getVersionCode());
        sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values, HttpMethod.GET, false);
    }

    private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {
        @Override
        public void onSuccess(UsersBean responseInfo) {
            PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadSendConfirmDataCallBack", msg);
            // Stopping the flag makes the countdown exit after its current sleep, so the request
            // button returns within about a second.
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
            // Dismisses any dialog still held before the reference is replaced, so an older one is
            // not left showing.
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在发送确认码，请稍候...", true, false);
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
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }
    };

    // Counts down the resend timer once per second until it runs out or is stopped
    private class UpdataUIThread extends Thread {
        /**
         * Starts at 60 and posts "还剩60" down to "还剩1", one message about a second apart; then it
         * exits and posts REPLACE_UI.
         */
        public void run() {
            super.run();
            int temp = 60;
            while (temp > 0 && !isThreadStop) {
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = "还剩" + temp;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                    // The decrement sits after the sleep, so an interrupted sleep skips it and the
                    // same number is posted again.
                    temp--;
                } catch (InterruptedException e) {
                }
            }
            // Clears the flag on every exit, normal or stopped, so the next code request starts
            // with a running loop.
            isThreadStop = false;
            mHandler.sendEmptyMessage(REPLACE_UI);
        }
    }

    private class MainHandler extends Handler {
        /**
         * Runs on mHandler's Looper, so these view changes are made on the thread that built the
         * fragment, not on the countdown worker.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // obj holds a String; concatenating with "" turns it into the CharSequence
                    // setText needs.
                    getVCodeTvReplace.setText(msg.obj + "");
                    break;
                case REPLACE_UI:
                    getVCodeTvReplace.setVisibility(View.GONE);
                    getVCodeTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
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
        // Paired with onFragmentEnd in onPause, giving analytics a start/end span for each visible
        // period of this fragment.
        StatisticalCollection.onFragmentStart(CarOrderRegisterFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(CarOrderRegisterFragment.class.getName());
    }

    @Override
    public void setPageInfo() {
    }

    /**
     * Fires a page event at once for values 1 to 4 only. These names do not match the click
     * mapping: for example, 1 logs "new_signup_Coupon" here but "signup-click-my" on submit. 0 and
     * 5 log nothing.
     */
    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
        if (fromPage == 1) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "new_signup_Coupon", null, WTEventType.Page, "CarOrderLoginFragment");
        } else if (fromPage == 2) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "new_signup_Home", null, WTEventType.Page, "CarOrderLoginFragment");
        } else if (fromPage == 3) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "new_signup_Lottery", null, WTEventType.Page, "CarOrderLoginFragment");
        } else if (fromPage == 4) {
            StatisticalCollection.onEvent(getMaiCheActivity(), "new_signup_Order", null, WTEventType.Page, "CarOrderLoginFragment");
        }
    }

    /**
     * Keeps the given Context in mContext; the framework does not call this constructor when it
     * recreates the fragment.
     */
    public CarOrderRegisterFragment(Context context) {
        this.mContext = context;
    }

    public boolean isFirstToReg() {
        return isFirstToReg;
    }

    public void setFirstToReg(boolean isFirstToReg) {
        this.isFirstToReg = isFirstToReg;
    }

    public CarOrderRegisterFragment() {
        super();
    }

    /**
     * Shows the showBox text in a frameless dialog. Leaving it by the button or any other
     * dismissal runs the OnDismissListener, so every exit closes the activity with true.
     */
    private void showGetGascardDialog(String content) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.getgascard_layout, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.no_frame_dialog);
        // The title feature is requested before setContentView, since Android rejects window
        // features requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        TextView content_textView = (TextView) view.findViewById(R.id.content_textView);
        Button confirm_button = (Button) view.findViewById(R.id.confirm_button);

        content_textView.setText(content);
        confirm_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
            }
        });
        dialog.show();
    }

    /**
     * Asks for coupon data with the device id and client version. A new local RESTHttp is built
     * per call, and it hides the serialHttp field inside this method.
     */
    private void loadRemoteCouponData() {
        // An empty array's getClass() gives CouponBean[].class, so the response is parsed as an
        // array.
        RESTHttp<CouponBean[]> serialHttp = new RESTHttp<CouponBean[]>(getMaiCheActivity(), loadRemoteCouponDataCallBack, new CouponBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        String url = URLs.GETUNREGCOUPONLIST_URL;
        values.put("machineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("clientVer", Tool.getVersionCode());
        serialHttp.doSend(url, values, HttpMethod.GET, false);
    }

    private RESTCallBack<CouponBean[]> loadRemoteCouponDataCallBack = new RESTCallBack<CouponBean[]>() {
        @Override
        public void onSuccess(CouponBean[] responseInfo) {
            // Only the first coupon is shown; a null or empty array takes the else branch and
            // closes the activity straight away.
            if (responseInfo != null && responseInfo.length > 0) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.getcoupon_layout, null);
                final Dialog couponDialog = new Dialog(getActivity(), R.style.no_frame_dialog);
                couponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                couponDialog.setContentView(view);
                CouponBean cb = responseInfo[0];
                TextView coupon_textView = (TextView) view.findViewById(R.id.coupon_textView);
                TextView couponDate_textView = (TextView) view.findViewById(R.id.couponDate_textView);
                TextView getcoupon_textView = (TextView) view.findViewById(R.id.getcoupon_textView);
                Button confirm_button = (Button) view.findViewById(R.id.confirm_button);

                coupon_textView.setText(cb.getCouponAmount() + " ");
                getcoupon_textView.setText("获得一张" + cb.getCouponAmount() + "元优惠券");

                // Reformats the effective time, for example month 03 and day 05 become 3 and 5
                // with the time dropped. A null time leaves the label reading "有效期至:" with nothing
                // after it.
                String oldFormat = "yyyy/MM/dd HH:mm:ss";
                String newFormat = "yyyy-M-d";
                String timeOutTimeStr = "";
                if (cb.getEffectiveTime() != null) {
                    timeOutTimeStr = Tool.formatTimeStr(cb.
                            getEffectiveTime(), oldFormat, newFormat);
                }

                couponDate_textView.setText("有效期至:" + timeOutTimeStr);
                confirm_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        couponDialog.dismiss();
                    }
                });
                // As with the gas-card dialog, any dismissal of the coupon dialog closes the host
                // activity with true.
                couponDialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
                    }
                });

                // The progress dialog is cleared before the coupon dialog shows, so the two are
                // not stacked.
                if (dialog != null) {
                    PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                    dialog = null;
                }
                couponDialog.show();
            } else {
                if (dialog != null) {
                    PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                    dialog = null;
                }
                ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
            }
        }

        // A failed coupon lookup still closes the activity with true, so registration is complete
        // even without coupon data.
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.v("CarOrderRegisterFragment.loadRemoteCouponDataCallBack.onFailure", msg);
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
        }

        // Server errors are logged and handled like transport failures: clear the progress dialog
        // and close with true.
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.v("CarOrderRegisterFragment.loadRemoteCouponDataCallBack.onResultError", errorMsg);
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
        }
    };

    public String getCallBackTag() {
        return callBackTag;
    }

    /**
     * Must be set before a successful registration for the EventBus post to carry it; it is also
     * passed on to the login fragment.
     */
    public void setCallBackTag(String callBackTag) {
        this.callBackTag = callBackTag;
    }
}
