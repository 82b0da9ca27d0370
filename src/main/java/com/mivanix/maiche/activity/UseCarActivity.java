/*
 * Shows the use-car screen by inflating its layout, turning page tracking off and returning false
 * from isBuildRequestId, with no state or logic of its own.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;

import com.mivanix.maiche.R;

/**
 * 我要用车
 *
 */
public class UseCarActivity extends BaseMaiCheFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_car);
        setPageTracking(false);
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }
}
