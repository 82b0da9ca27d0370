/*
 * Shows the reservation-order screen. onCreate reads the car and order details passed as string
 * extras in the starting Intent and packs them into a RapidSaleCarInfo bean. It then hands that
 * bean, the car source id and the order id to the FB_CarOrderDemandFragment declared in the
 * layout. close() lets the caller end the screen and report success with RESULT_OK. A RESULT_OK
 * coming back from a screen started here makes the fragment refresh. Umeng analytics session
 * tracking is paired across onResume and onPause.
 */
package com.mivanix.maiche.flashbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.bean.RapidSaleCarInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 预定订单页面
 */

public class FB_CarOrderActivity extends BaseFragmentActivity {
    /**
     * 主页中fragment加载
     */
    FB_CarOrderDemandFragment carOrderDemandFragment;

    /**
     * Order id given to the fragment; it is taken from the bean built in onCreate, not directly
     * from the Intent.
     */
    private String orderId;

    /**
     * 进度条
     */
    private ProgressBar pbTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fb_activityorder_layout);

        // Every extra is read as a String, and a missing extra yields null, which is handed to the
        // matching setter as is.
        String carSourceId = getIntent().getStringExtra("CarSourceId");
        String additional = getIntent().getStringExtra("Additional");
        String orderIdExtra = getIntent().getStringExtra("orderId");
        String rapidSaleCar = getIntent().getStringExtra("RapidSaleCar");
        String carId = getIntent().getStringExtra("CarId");
        String carName = getIntent().getStringExtra("CarName");
        String yearType = getIntent().getStringExtra("YearType");
        String serialName = getIntent().getStringExtra("SerialName");
        String cityId = getIntent().getStringExtra("CityId");
        String cityName = getIntent().getStringExtra("CityName");
        String dealerId = getIntent().getStringExtra("DealerId");
        String rapidSalePrice = getIntent().getStringExtra("RapidSalePrice");
        String carReferPrice = getIntent().getStringExtra("CarReferPrice");
        String carStatus = getIntent().getStringExtra("CarStatus");
        String carStatusTime = getIntent().getStringExtra("CarStatusTime");
        String stockNum = getIntent().getStringExtra("StockNum");
        String condition = getIntent().getStringExtra("Condition");
        String picUrls = getIntent().getStringExtra("PicUrls");
        String carParaBean = getIntent().getStringExtra("CarParaBean");
        String paySubscriptionAmount = getIntent().getStringExtra("PaySubscriptionAmount");

        RapidSaleCarInfo RapidSaleCarInfoBean = new RapidSaleCarInfo();
        RapidSaleCarInfoBean.setAdditional(additional);
        RapidSaleCarInfoBean.setOrderID(orderIdExtra);
        RapidSaleCarInfoBean.setRapidSaleCar(rapidSaleCar);
        RapidSaleCarInfoBean.setCarId(carId);
        RapidSaleCarInfoBean.setCarName(carName);
        RapidSaleCarInfoBean.setYearType(yearType);
        RapidSaleCarInfoBean.setSealerName(serialName);
        RapidSaleCarInfoBean.setCityId(cityId);
        RapidSaleCarInfoBean.setCityName(cityName);
        RapidSaleCarInfoBean.setDealerId(dealerId);
        RapidSaleCarInfoBean.setRapidSalePrice(rapidSalePrice);
        RapidSaleCarInfoBean.setCarReferPrice(carReferPrice);
        RapidSaleCarInfoBean.setCarStatus(carStatus);
        RapidSaleCarInfoBean.setCarStatusTime(carStatusTime);
        RapidSaleCarInfoBean.setStockNum(stockNum);
        RapidSaleCarInfoBean.setCondition(condition);
        RapidSaleCarInfoBean.setPicUrls(picUrls);
        RapidSaleCarInfoBean.setCarParaBean(carParaBean);
        RapidSaleCarInfoBean.setPaySubscriptionAmount(paySubscriptionAmount);
        // orderId is read back from the bean rather than from orderIdExtra, so the fragment gets
        // whatever the bean holds for the order id.
        orderId = RapidSaleCarInfoBean.getOrderID();

        // initViews must run first because it looks up carOrderDemandFragment. The three fragment
        // calls below would throw NullPointerException if that field were still null.
        initViews();
        onTouch();
        initParam();


        carOrderDemandFragment.setCarSourceId(carSourceId);
        carOrderDemandFragment.setRapidSaleCarInfoBean(RapidSaleCarInfoBean);
        carOrderDemandFragment.setOrder(orderId);

    }

    private void onTouch() {
    }

    /**
     * 送出方法  如果有改变或者创建则传送过来值
     */
    public void close(boolean sucess) {
        if (sucess) {
            // When sucess is false no result is set, so the caller sees the
            // default cancelled result.
            setResult(RESULT_OK);
        }
        finish();
    }

    private void initParam() {
    }

    private void initViews() {

        // The fragment is declared in fb_activityorder_layout, so it exists once setContentView
        // has run. findFragmentById returns null if the layout has no fragment with this id.
        carOrderDemandFragment = (FB_CarOrderDemandFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_defalut);

    }

    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, so RESULT_OK from any request code refreshes the fragment;
        // every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                carOrderDemandFragment.refreshFrag();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, where each onResume call here is matched by the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }


}
