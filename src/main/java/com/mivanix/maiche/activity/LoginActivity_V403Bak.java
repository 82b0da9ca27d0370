/*
 * Hosts either CarOrderRegisterFragment or CarOrderLoginFragment in R.id.mainframe, chosen by the
 * "isFirstToReg" extra, and passes it the options read from the intent. onCreate parses all extras
 * before initParam builds the fragment, so the setters receive the parsed values. close reports
 * the outcome with callBackTag, and a cancel also posts "LoginFailed_EventTag" on EventBus.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.maiche.R;
import com.mivanix.maiche.fragment.CarOrderLoginFragment;
import com.mivanix.maiche.fragment.CarOrderRegisterFragment;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.umeng.socialize.UMShareAPI;

import org.simple.eventbus.EventBus;

public class LoginActivity_V403Bak extends BaseMaiCheFragmentActivity
{
    public static final int FROM_HOME = 0;
    public static final int FROM_MY = 1;
    public static final int FROM_ORDER = 2;
    public static final int FROM_YONGCHE = 3;
    public static final int FROM_COLLECT = 4;
    public static final int FROM_H5 = 5;

    private boolean onlyLogin = false;

    private int fromPage = 0;
    private boolean isFirstToReg;
    private String initPhone;

    private String callBackTag;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_v403bak);

        // Defaults to false and is forwarded to whichever fragment is shown.
        onlyLogin = getIntent().getBooleanExtra("onlyLogin", false);
        fromPage = getIntent().getIntExtra("fromPage", FROM_H5);
        isFirstToReg = getIntent().getBooleanExtra("isFirstToReg", false);
        // A string extra overrides the boolean one; only "true" in any case gives true.
        if (getIntent().getStringExtra("isFirstToReg") != null)
        {
            String toReg = getIntent().getStringExtra("isFirstToReg");
            isFirstToReg = "true".equalsIgnoreCase(toReg) ? true : false;
        }

        initPhone = getIntent().getStringExtra("initPhone");
        callBackTag = getIntent().getStringExtra("callBackTag");
        if (callBackTag == null)
        {
            callBackTag = "";
        }

        // Page tracking is switched off here, while onResume and onPause still report start and
        // end through StatisticalCollection.
        setPageTracking(false);

        initViews();

        onTouch();

        initParam();
    }

    private void onTouch()
    {

    }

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
            // Only the cancel path posts "LoginFailed_EventTag", with an empty payload.
            EventBus.getDefault().post("", "LoginFailed_EventTag");
        }
        finish();
    }

    private void initParam()
    {
        // The register fragment does not receive initPhone; only the login fragment is prefilled
        // with it.
        if (isFirstToReg)
        {
            CarOrderRegisterFragment fragment = new CarOrderRegisterFragment(LoginActivity_V403Bak.this);
            fragment.setOnlyLogin(onlyLogin);
            fragment.setFromPage(fromPage);
            fragment.setFirstToReg(isFirstToReg);
            fragment.setCallBackTag(callBackTag);
            fragment.showWithoutAnimations(this, R.id.mainframe);
        }
        else
        {
            CarOrderLoginFragment fragment = new CarOrderLoginFragment(LoginActivity_V403Bak.this);
            fragment.setOnlyLogin(onlyLogin);
            fragment.setFromPage(fromPage);
            fragment.setFirstToReg(isFirstToReg);
            fragment.setInitPhone(initPhone);
            fragment.setCallBackTag(callBackTag);
            fragment.showWithoutAnimations(this, R.id.mainframe);
        }
    }

    private void initViews()
    {
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatisticalCollection.onActivityStart(this, this.getClass().getName());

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
        // Results are forwarded to UMShareAPI so that third-party authorization results reach it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isBuildRequestId()
    {
        return false;
    }

    @Override
    public void setPageInfo()
    {
        // Page info carries the city id stored under "CITY_ID".
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}
