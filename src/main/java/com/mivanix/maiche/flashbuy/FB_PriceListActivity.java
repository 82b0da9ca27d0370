/*
 * Builds its content view in code as an empty FrameLayout with a generated id and places
 * FB_PriceListFragment in it. close lets that fragment end the screen with or without RESULT_OK.
 */
package com.mivanix.maiche.flashbuy;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.mivanix.maiche.activity.BaseFragmentActivity;

/**
 * 闪购车源列表页：承载FB_PriceListFragment
 */
public class FB_PriceListActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // The fragment is added only on first creation; with saved state the fragment manager
        // already holds one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new FB_PriceListFragment())
                    .commit();
        }
    }

    /**
     * 关闭页面，sucess为true时返回RESULT_OK
     */
    public void close(boolean sucess) {
        // Without success no result is set, so the caller receives the default RESULT_CANCELED.
        if (sucess) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
