/*
 * Validates a name, phone number and SMS confirmation code and posts them with the OAuth
 * credentials to a bind endpoint. setParams supplies the OAuth data and an optional phone, and
 * must be called before onCreateView so the phone field can be prefilled. The code button
 * validates the phone, sends a GET request and starts a countdown whose ticks come back through
 * EventBus to postVCodeTime; the submit button validates every field and sends a POST. Both
 * request callbacks share one progress dialog field and treat error code 215 as an already
 * registered phone.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.CountdownTool;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.LoginActivity_V403Bak;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.UsersBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 描述:完善用户资料界面(绑定易车用户)<br>
 */
@Deprecated
@SuppressLint("ValidFragment")
public class UpdateInfoFragment extends BaseMaiCheFragment {

    private static final String TAG = UpdateInfoFragment.class.getSimpleName();

    /**
     * Used only for the success toast; it is assigned only by the one-argument constructor, so it
     * stays null when the no-argument constructor is used.
     */
    public Context mContext;

    private TextView getVCodeTv;
    private TextView toPayTv;
    private TextView getVCodeTvReplace;
    private RelativeLayout relativeLayout2;
    private EditText nameEt;
    private ImageView backBtn;
    private EditText VcodeEt;
    private EditText phoneEt;
    private View view;
    /**
     * Chooses the confirmation-code request type in loadSendConfirmData and is sent unchanged as
     * TypeId when binding.
     */
    private int typeId;
    private String userName;
    /**
     * Prefills the phone field only if it is set before onCreateView, and is overwritten with the
     * trimmed phone text on every submit and in phoneIsExist.
     */
    private String mobile;
    private String oAuthId;
    private String oAuthToken;
    /**
     * Shared by both request callbacks: each onStart dismisses whatever dialog is held here before
     * replacing it, so the two requests never stack progress dialogs through this field.
     */
    private ProgressDialog dialog;
    /**
     * Identifies the current countdown; postVCodeTime ignores ticks carrying any other id, since
     * every countdown built here posts under the same class-wide tag.
     */
    private String cdId;
    /**
     * Created on the first code request and then reused; the back button and both failure paths of
     * the code request stop it and set it to null, so the next request builds a new one with a
     * fresh cdId.
     */
    private CountdownTool countdownTool;
    /**
     * Posted as the event payload under "login_EventTag" after a successful bind; it stays null
     * unless setCallBackTag is called.
     */
    private String callBackTag;

    public UpdateInfoFragment() {
    }

    @SuppressLint("ValidFragment")
    public UpdateInfoFragment(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 参数赋值
     *
     * @param typeId
     * @param oAuthId
     * @param oAuthToken
     * @param userName
     * @param mobile
     */
    public void setParams(int typeId, String oAuthId, String oAuthToken, String userName, String mobile) {
        // Must run before the view is created: initViews reads mobile only once, while updateInfo
        // and loadSendConfirmData read the other values at request time.
        this.typeId = typeId;
        this.oAuthId = oAuthId;
        this.oAuthToken = oAuthToken;
        this.userName = userName;
        this.mobile = mobile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.update_info_frag, container, false);
        // initViews has to run first because onTouch and initParam attach listeners to the widgets
        // it looks up.
        initViews();
        onTouch();
        initParam();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pairs with the unregister in onDestroy; without this registration postVCodeTime never
        // receives countdown ticks and the label never changes.
        EventBus.getDefault().register(this);
    }

    private void onTouch() {
        // 立即绑定
        toPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    UpdateInfoFragment.this.updateInfo();
                }
            }
        });
        // 获取验证码
        getVCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                        PopupUtil.createAlertDialog(UpdateInfoFragment.this.getMaiCheActivity(), ""
                                , Tool.getString(R.string.resgister_tip_needphone), "好");
                    } else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
                        PopupUtil.createAlertDialog(UpdateInfoFragment.this.getMaiCheActivity(), ""
                                , Tool.getString(R.string.resgister_tip_phoneError), "好");
                    } else {
                        // The request is sent before the countdown starts; the button is swapped
                        // for the countdown label at once and swapped back only when postVCodeTime
                        // sees zero seconds remaining.
                        loadSendConfirmData();
                        getVCodeTv.setVisibility(View.GONE);
                        getVCodeTvReplace.setVisibility(View.VISIBLE);
                        // An existing tool keeps its old cdId, so a tool stopped by postVCodeTime
                        // is restarted as is; only a null tool gets a new id built from the
                        // current time in milliseconds.
                        if (countdownTool == null) {
                            cdId = "vcode" + new Date().getTime();
                            // The last argument must match the @Subscriber tag on postVCodeTime,
                            // otherwise the ticks reach no subscriber here.
                            countdownTool = new CountdownTool(cdId
                                    , 60, 0
                                    , UpdateInfoFragment.class.getSimpleName() + "@vcode");
                        }
                        countdownTool.start();
                    }
                }
            }
        });

        TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
        callWithoutSMSTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The number shown and dialed is read from the callWithoutSMS configuration entry
                // through the order module's config store.
                String tel = ConfigUtil.getConfig(MaiCheApplication.mApp, "callWithoutSMS", "400-000-0000", OrderImpl.getInstance(getContext()).getConfigDao());
                PopupUtil.createCallDialog(getMaiCheActivity(), "使用本手机拨打\n"
                        + tel + "听确认码", tel);
            }
        });
    }

    private void initViews() {
        toPayTv = (TextView) view.findViewById(R.id.toPayTv);
        getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
        getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);
        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
        nameEt = (EditText) view.findViewById(R.id.nameEt);
        // 设置手机号码
        if (!TextUtils.isEmpty(mobile)) {
            phoneEt.setText(mobile);
            phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
        }
        // 设置关闭按钮
        backBtn = (ImageView) view.findViewById(R.id.btn_cancel);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // Stopping and clearing the countdown before leaving means a later visit to
                    // the code button starts a new countdown with a fresh id.
                    if (countdownTool != null) {
                        countdownTool.stop();
                        countdownTool = null;
                    }
                    dimiss();
                }
            }
        });
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
    }

    /**
     * 初始化参数
     */
    private void initParam() {
        // 监听焦点动作
        // 手机号
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each of the three focus listeners shows the _1 icon only when its field loses
                // focus while empty and the _2 icon in every other case, so a filled field always
                // keeps the _2 icon.
                if (!hasFocus && (phoneEt.getText() == null || phoneEt.getText().toString().length() <= 0)) {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1), null, null, null);
                } else {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
                }
            }
        });
        // 验证码
        VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (VcodeEt.getText() == null || VcodeEt.getText().toString().length() <= 0)) {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_1), null, null, null);
                } else {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2), null, null, null);
                }
            }
        });
        // 姓名
        nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (nameEt.getText() == null || nameEt.getText().toString().length() <= 0)) {
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1), null, null, null);
                } else {
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2), null, null, null);
                }
            }
        });
    }

    /**
     * 在'手机号码已绑定'对话框'立即登录'按钮上添加事件
     */
    private void phoneIsExist() {
        // The phone is masked by keeping its first three characters and everything from index 7
        // on, e.g. 13812345678 becomes 138****5678; shorter numbers are shown unmasked.
        mobile = phoneEt.getText().toString().trim();
        String phone = mobile;
        if (phone.length() > 0 && phone.length() >= 11) {
            String temp = phone.substring(0, 3);
            temp += "****";
            temp += phone.substring(7);
            phone = temp;
        }
        PopupUtil.createConfirmDialog(this.getMaiCheActivity(), "", phone + "已是注册用户，请登录", "立即登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only a previous CarOrderLoginFragment receives the entered phone,
                        // through updatePhone; any other previous fragment gets nothing.
                        if (getPrevious() != null) {
                            if (getPrevious() instanceof CarOrderLoginFragment) {
                                ((CarOrderLoginFragment) getPrevious()).updatePhone(mobile);
                            }
                        }
                        // Both buttons dismiss the dialog held in the dialog field; the login
                        // button also calls dimiss.
                        dialog.dismiss();
                        dimiss();
                    }
                }, "关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 提交绑定信息
     */
    private void updateInfo() {
        // 判断输入
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            PopupUtil.createAlertDialog(this.getMaiCheActivity(), ""
                    , Tool.getString(R.string.resgister_tip_needname), "好");
        } else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(this.getMaiCheActivity(), ""
                    , Tool.getString(R.string.resgister_tip_needphone), "好");
        } else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(this.getMaiCheActivity(), ""
                    , Tool.getString(R.string.resgister_tip_phoneError), "好");
        } else if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
            PopupUtil.createAlertDialog(this.getMaiCheActivity(), ""
                    , Tool.getString(R.string.resgister_tip_needvcode), "好");
        } else {
            //提交更新信息
            if (serialHttp == null)
                serialHttp = new RESTHttp<UsersBean>(this.getMaiCheActivity()
                        , loadRemoteSerialDataCallBack, UsersBean.class);
            // A LinkedHashMap keeps the parameters in the order they are put here.
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            mobile = phoneEt.getText().toString().trim();
            values.put("TypeId", typeId + "");
            values.put("OAuthId", oAuthId);
            values.put("OAuthToken", oAuthToken);
            values.put("UserName", nameEt.getText().toString().trim());
            values.put("Mobile", mobile);
            values.put("ConfirmCode", VcodeEt.getText().toString().trim());
            values.put("MachineCode", DeviceUtil.getPhoneImei(this.getContext()));
            values.put("PushCode", PushUtil.getPushCode(this.getContext()));
            values.put("ClientVer", Tool.getVersionCode());
            // Only the key names are logged, so the token, code and phone values are kept out of
            // the log.
            Logger.v("UpdateInfoFragment.updateInfo", "@@ 绑定易车账号：keys=" + values.keySet());
            serialHttp.doSend(URLs.BindYiCheUser_URL, values, RESTHttp.HttpMethod.POST, false);
        }
    }

    /**
     * 发送手机验证码
     */
    private RESTHttp<JSONObject> sendConfirmHttp;
    /**
     * Callback for the code request; its failure and result-error paths both stop and clear the
     * countdown, while success only shows a toast.
     */
    private RESTCallBack<JSONObject> loadSendConfirmDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");
            Logger.v("GetpwdFragment.loadSendConfirmDataCallBack.onSuccess", "@@ code=" + responseInfo);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadSendConfirmDataCallBack", msg);
            if (countdownTool != null) {
                countdownTool.stop();
                countdownTool = null;
            }
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onStart() {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            // Indeterminate and not cancelable, so the back key cannot close it; it is removed in
            // onStopped, onFailure or onResultError.
            dialog = ProgressDialog.show(UpdateInfoFragment.this.getMaiCheActivity(), "", "正在发送确认码,请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onLoading(long count, long currentSize, boolean download) {
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            if (countdownTool != null) {
                countdownTool.stop();
                countdownTool = null;
            }
            // Code 215 opens the already-registered prompt from phoneIsExist; any other code shows
            // the server message unchanged.
            if (errorCode == 215) {
                phoneIsExist();
            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            }
        }
    };
    private RESTHttp<UsersBean> serialHttp;
    private RESTCallBack<UsersBean> loadRemoteSerialDataCallBack =
            new RESTCallBack<UsersBean>() {

                @Override
                public void onSuccess(UsersBean responseInfo) {
                    // A null response is ignored without any message; a BindStatus of "0" shows a
                    // failure alert and stores nothing.
                    if (responseInfo != null) {
                        // 如果绑定失败
                        if ("0".equals(responseInfo.getBindStatus())) {
                            PopupUtil.createAlertDialog(getMaiCheActivity(), "", "账号信息绑定失败", "好");
                        } else {
                            // 如果绑定成功
                            PreferenceTool.put("isLogin", true);
                            PreferenceTool.put("UserId", responseInfo.getUserId());
                            PreferenceTool.put("UserName", responseInfo.getUserName());
                            PreferenceTool.put("UserPhone", responseInfo.getMobile());
                            PreferenceTool.put("UserPwd", "");
                            PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                            PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
                            PreferenceTool.commit();
                            PopupUtil.showToast(mContext, "绑定成功");
                            // Subscribers on "login_EventTag" receive callBackTag, which is null
                            // if setCallBackTag was never called.
                            EventBus.getDefault().post(callBackTag, "login_EventTag");
                            if (countdownTool != null) {
                                countdownTool.stop();
                                countdownTool = null;
                            }
                            ((LoginActivity_V403Bak) getMaiCheActivity()).close(true);
                        }
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    Logger.e("loadRemoteSerialDataCallBack", msg);
                    PopupUtil.showToast(getMaiCheActivity(), msg);
                }

                @Override
                public void onStart() {
                    //显示加载框
                    if (dialog != null) {
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                    }
                    dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在提交请求,请稍候...", true, false);
                    PopupUtil.showDialog(getMaiCheActivity(), dialog);
                }

                @Override
                public void onLoading(long count, long currentSize, boolean download) {

                }

                @Override
                public void onStopped() {
                    if (dialog != null) {
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                    }
                }

                @Override
                public void onResultError(int errorCode, String errorMsg) {
                    if (errorCode == 215) {
                        phoneIsExist();
                    } else {
                        // A null or empty server message is replaced by a fixed bind-failure text
                        // so the alert is never blank.
                        if (errorMsg == null || errorMsg.length() <= 0) {
                            errorMsg = "用户信息绑定失败";
                        }
                        PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
                    }
                }

            };

    /**
     * 点击发送验证码
     */
    private void loadSendConfirmData() {
        if (sendConfirmHttp == null)
            sendConfirmHttp = new RESTHttp<JSONObject>(this.getMaiCheActivity(),
                    loadSendConfirmDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // typeId 0 requests Type "1"; every other value, negatives included, requests Type "3".
        if (typeId == 0) {
            values.put("Type", "1");    // 易车账号登录
        } else {
            values.put("Type", "3");    // 易车绑定
        }
        // The number is read again from the field at send time and trimmed before it is sent.
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("machineCode", DeviceUtil.getPhoneImei(this.getMaiCheActivity()));
        values.put("clientVer", Tool.getVersionCode());
        // Sent as GET, while the bind request uses POST.
        sendConfirmHttp.doSend(URLs.SNENDCONFIRMCODE_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start call here and the end call in onPause bracket each visible period under the
        // class name for statistics.
        StatisticalCollection.onFragmentStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(this.getClass().getName());
    }

    @Subscriber(tag = "UpdateInfoFragment@vcode")
    private void postVCodeTime(Object[] obj) {
        // The event array carries the countdown id at index 0 and the remaining seconds, unboxed
        // from an Integer, at index 1.
        String cdId2 = (String) obj[0];
        if (cdId != null && cdId.equals(cdId2)) {
            int sec = (int) obj[1];
            // At zero or below the label gives way to the code button again and the tool is
            // stopped but kept, so the next tap restarts it with the same cdId.
            if (sec <= 0) {
                getVCodeTvReplace.setVisibility(View.GONE);
                getVCodeTv.setVisibility(View.VISIBLE);
                if (countdownTool != null) {
                    countdownTool.stop();
                }
            } else {
                getVCodeTvReplace.setText("还剩" + sec);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before stopping the countdown means no further tick reaches postVCodeTime
        // from here on.
        EventBus.getDefault().unregister(this);
        if (countdownTool != null) {
            countdownTool.stop();
        }
        super.onDestroy();
    }

    public void onClick() {

    }

    public String getCallBackTag() {
        return callBackTag;
    }

    /**
     * Must be set before a successful bind for the login event to carry a tag.
     */
    public void setCallBackTag(String callBackTag) {
        this.callBackTag = callBackTag;
    }

    @Override
    public void setPageInfo() {
        // Fills the page record's city from the CITY_ID preference.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}
