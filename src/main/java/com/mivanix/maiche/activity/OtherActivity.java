/*
 * Hosts a GiveCouponFragment for the coupon ID passed in the "couponId" extra and finishes through
 * close, which sets RESULT_OK or RESULT_CANCELED. Pressing back always finishes as canceled.
 * onResume and onPause report the start and end of the screen to StatisticalCollection under the
 * class name.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.View;

import com.mivanix.maiche.R;
import com.mivanix.maiche.fragment.GiveCouponFragment;
import com.mivanix.maiche.utils.StatisticalCollection;

public class OtherActivity extends BaseMaiCheFragmentActivity {
    private String couponId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The coupon ID is read before init so the fragment receives it. It is null when the
        // caller omitted the extra.
        couponId=getIntent().getStringExtra("couponId");
        init();
    }

    private void init() {
        GiveCouponFragment giveCouponFragment =new GiveCouponFragment(this);
        //设置优惠券id
        giveCouponFragment.setCouponId(couponId);
        giveCouponFragment.showWithoutAnimations(OtherActivity.this, R.id.mainframe);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    /**
     * isOK selects RESULT_OK or RESULT_CANCELED; both branches finish the activity.
     */
    public void close(boolean isOK) {
        if (isOK) {
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    @Override
    public void setPageInfo() {

    }
}
