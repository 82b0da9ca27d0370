/*
 * Places a phone call without visible UI: it shrinks its window to one pixel at the top-left
 * corner and passes the phonenumber extra to Tool.postCall. It dials directly only when the dial
 * extra equals "1", then finishes at once.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mivanix.eputils.activity.BaseCommonActivity;
import com.mivanix.maiche.utils.Tool;

public class CallActivity extends BaseCommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = 1;
        lp.width = 1;
        lp.x = -1;
        lp.y = -1;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        getWindow().setAttributes(lp);

        String phonenumber = getIntent().getStringExtra("phonenumber");
        String dial = getIntent().getStringExtra("dial");//是否直接拨号
        Tool.postCall(MaiCheApplication.mApp, phonenumber, "1".equals(dial));
        finish();
    }

    /**
     * No page info is recorded for this screen.
     */
    @Override
    public void setPageInfo() {

    }
}
