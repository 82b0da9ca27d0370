/*
 * Lets a logged-in user change the display name stored under the "UserName" preference. onCreate
 * sets the layout, and setUserData fills in the current name and adds a watcher that shows the
 * clear button only while there is text. onClick routes the clear, back and confirm taps. Confirm
 * runs checkModify, which rejects an unchanged or invalid name before changeUserName posts the
 * request. changeUserNameCallBack then saves the name, posts "UpdateUserInfo_EventTag" and closes
 * the page, reading mChangeName, which checkModify set.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 修改用户名
 */
@ViewContainer(useIoc = true)
public class UserNameModifyActivity extends BaseMaiCheFragmentActivity {

    @ViewComponent(id = R.id.ed_modify_name)
    private EditText mModifyName;
    @ViewComponent(id = R.id.imbtn_Close, clickEventSource = true)
    private ImageButton mImageClose;
    @ViewComponent(id = R.id.btn_cancel, clickEventSource = true)
    private ImageView mBtnBack;
    @ViewComponent(id = R.id.tv_modify_confirm, clickEventSource = true)
    private TextView mTvComfirm;

    /**
     * Trimmed name captured by checkModify; changeUserName sends it and onSuccess writes this same
     * value to "UserName" once the server accepts it.
     */
    private String mChangeName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setUserData, which reads and writes the name field and the
        // clear button.
        setContentView(R.layout.activity_user_name_modify);
        setUserData();
    }

    /**
     * 设置用户姓名
     */
    private void setUserData() {
        String name = PreferenceTool.get("UserName");
        // The field is filled in only when "isLogin" is true and a non-empty name is stored;
        // otherwise the field and the clear button keep their layout state.
        if (PreferenceTool.get("isLogin", false)) {
            if (!TextUtils.isEmpty(name)) {
                mModifyName.setText(name);
                // Puts the cursor after the last character, so a stored name of 3 characters puts
                // it at index 3.
                mModifyName.setSelection(name.length());
                mImageClose.setVisibility(View.VISIBLE);
            }
        }
        // Shows the clear button while the field holds any text and hides it when empty, whether
        // the change comes from typing or from setText("") in onClick.
        mModifyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mImageClose.setVisibility(View.VISIBLE);
                } else {
                    mImageClose.setVisibility(View.GONE);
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
    public void onClick(View view) {

        // A tap is ignored whenever Tool.isFastDoubleClick returns true.
        if (!Tool.isFastDoubleClick()) {

            switch (view.getId()) {

                case R.id.imbtn_Close:
                    mModifyName.setText("");
                    mImageClose.setVisibility(View.GONE);
                    break;
                case R.id.btn_cancel:
                    finish();
                    break;

                case R.id.tv_modify_confirm:
                    checkModify();
                    break;
            }
        }
    }

    /**
     * 校验修改信息
     */
    private void checkModify() {

        mChangeName = mModifyName.getText().toString().trim();

        // The unchanged check runs first, so a stored "张三" and an input of " 张三 " (trimmed to
        // "张三") get the "input a new name" toast. A name is valid only with 2 to 6 characters that
        // ValidateUtil.checkChinese accepts, so a single character like "李" is rejected.
        if (TextUtils.equals(mChangeName, PreferenceTool.get("UserName"))) {

            PopupUtil.showToast(this, Tool.getString(R.string.modify_name_inputNew));

        } else if (TextUtils.isEmpty(mChangeName) || mChangeName.length() < 2 || mChangeName.length() > 6
                || !ValidateUtil.checkChinese(mChangeName)) {

            PopupUtil.showToast(this, Tool.getString(R.string.modify_name_tip));

        } else {

            changeUserName();
        }
    }

    private void changeUserName() {
        // Nothing is sent, and nothing is shown, unless "isLogin" is true and the name is
        // non-empty.
        if (PreferenceTool.get("isLogin", false)) {
            if (!TextUtils.isEmpty(mChangeName)) {
                //修改用户姓名
                RESTHttp<JSONObject> changeNameHttp = new RESTHttp<JSONObject>(this, changeUserNameCallBack, JSONObject.class);
                LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
                values.put("UserId", PreferenceTool.get("UserId"));
                values.put("UserName", mChangeName);
                values.put("ClientVer", Tool.getVersionCode());
                changeNameHttp.doSend(URLs.USER_MODIFY_USER_NAME, values, RESTHttp.HttpMethod.POST, true);
            }
        }
    }


    /**
     * 修改用户名返回
     */
    private RESTCallBack<JSONObject> changeUserNameCallBack = new RESTCallBack<JSONObject>() {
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
                // Any non-empty server message is shown, whether or not the change succeeded.
                if (!TextUtils.isEmpty(msg)) {
                    PopupUtil.showToast(UserNameModifyActivity.this, msg);
                }
                // Only an "IsSuccess" value of exactly "1" counts as success; any other or missing
                // value leaves the page open with the old preference.
                if ("1".equals(isSuccess)) {
                    // The preference is saved and committed before the refresh event is posted and
                    // the page closes.
                    PreferenceTool.put("UserName", mChangeName);
                    PreferenceTool.commit();

                    // 发出消息，刷新资料页
                    EventBus.getDefault().post("", "UpdateUserInfo_EventTag");
                    finish();

                }

            } catch (JSONException e) {
                // A malformed field only prints the stack trace; no toast, and the page stays
                // open.
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Transport failure: the message is logged and shown, and the page stays open for
            // another try.
            Logger.i("UserNameModifyActivity", "@@ changeUserNameCallBack.onFailure msg=" + msg);
            PopupUtil.showToast(UserNameModifyActivity.this, msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Error result from the server: the message is shown as a toast.
            Logger.i("UserNameModifyActivity", "@@ changeUserNameCallBack.onResultError errorMsg=" + errorMsg);
            PopupUtil.showToast(UserNameModifyActivity.this, errorMsg);
        }
    };







}
