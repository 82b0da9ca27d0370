/*
 * Hosts the order-demand fragment declared in the layout and passes it the order id, the photo
 * flag and an optional preselected color from the launching intent. When the activity is closed,
 * it reports success back to its caller. The fragment reference is looked up once in initViews, so
 * every later call on it depends on that lookup having run in onCreate first.
 */
package com.mivanix.maiche.nov11;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.bean.CarColorsBean;
import com.umeng.analytics.MobclickAgent;

public class Nov11_CarOrderActivity extends BaseFragmentActivity {
    private String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nov11_activity_car_order);

        orderId =  getIntent().getStringExtra("orderId");
        CarColorsBean color = (CarColorsBean) getIntent().getSerializableExtra("colorBean");
        // Defaults to true when the launching intent has no hasPhoto extra.
        boolean hasPhoto =  getIntent().getBooleanExtra("hasPhoto", true);

        // initViews must run before the fragment setters below, because it is what assigns
        // carOrderDemandFragment.
        initViews();
        onTouch();
        initParam();
        carOrderDemandFragment.setHasPhoto(hasPhoto);
        carOrderDemandFragment.setOrder(orderId);
        if(color != null){
            // The color is applied only when the caller passed a colorBean; otherwise the fragment
            // keeps its own starting selection.
            carOrderDemandFragment.onColorSeleced(color);
        }

    }

    private void onTouch() {

    }

    /**
     * RESULT_OK is set only when sucess is true, so in every other case the caller receives the
     * default canceled result; the activity finishes either way.
     */
    public void close(boolean sucess){
        if(sucess){
            setResult(RESULT_OK);
        }
        finish();
    }


    Nov11_OrderDemandFragment carOrderDemandFragment;

    private void initParam() {

    }

    private void initViews() {

        carOrderDemandFragment = (Nov11_OrderDemandFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_defalut);

    }

    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that comes back with RESULT_OK reloads the fragment; any other result
        // leaves it unchanged.
        if (resultCode == RESULT_OK) {//客户端请求成功
            carOrderDemandFragment.refreshFrag();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
