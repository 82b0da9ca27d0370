/*
 * Shows the logged-in user's name and phone, both read from preferences, and offers rows that open
 * the name and phone editing screens. setUserData runs once in onCreate and again on each event
 * with the update-user-info tag, so values saved on those screens appear here. The bus
 * registration is the first step of onCreate and is removed in onDestroy. Every click first passes
 * a fast-double-click guard.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.Tool;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class UserInfoActivity extends BaseMaiCheFragmentActivity {

    @ViewComponent(clickEventSource = true, id = R.id.layout_user_name)
    private RelativeLayout mUserNameLayout;

    @ViewComponent(clickEventSource = true, id = R.id.layout_user_phone)
    private RelativeLayout mUserPhoneLayout;

    @ViewComponent(id = R.id.tv_user_name)
    private TextView mTxtUserName;

    @ViewComponent(id = R.id.tv_user_phone)
    private TextView mTxtUserPhone;

    @ViewComponent(id = R.id.btn_cancel, clickEventSource = true)
    private ImageView mBtnBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_info);
        super.onCreate(savedInstanceState);
        // Sets the user information
        setUserData();
    }

    /**
     * Set the user data
     */
    private void setUserData() {
        // When the user is not logged in, neither text view is set.
        if (PreferenceTool.get("isLogin", false)) {
            String name = PreferenceTool.get("UserName");
            String phone = PreferenceTool.get("UserPhone");
            // Both values must be non-empty; if, say, the name is stored but the phone is empty,
            // neither field is updated.
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)){
                mTxtUserName.setText(name);
                mTxtUserPhone.setText(phone);
            }
        }
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    public void onClick(View v) {
        // A click that counts as a fast double click is dropped entirely, including the back
        // button.
        if(!Tool.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.layout_user_name:
                    startActivity(new Intent(this, UserNameModifyActivity.class));
                    break;
                case R.id.layout_user_phone:
                    startActivity(new Intent(this, UserPhoneModifyActivity.class));
                    break;
                case R.id.btn_cancel:
                    finish();
                    break;
            }

        }
    }

    /**
     * Refresh the user data when data changes
     */
    @Subscriber(tag = "UpdateUserInfo_EventTag")
    private void onUpdateUserInfoByEvent(String tag) {
        // The String payload is ignored; the values are read again from preferences.
        setUserData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from calling the subscriber on this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
