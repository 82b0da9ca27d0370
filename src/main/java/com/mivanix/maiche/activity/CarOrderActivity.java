/*
 * Hosts the order demand fragment for one order. It reads the order id, an optional colour bean
 * and a photo flag from the launching intent and hands them to the fragment found in the layout.
 * The fragment reports back through close, which sets RESULT_OK only on success. A RESULT_OK from
 * a child screen refreshes the fragment.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarColorsBean;
import com.mivanix.maiche.fragment.CarOrderDemandFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @description 下单处理界面
 */
public class CarOrderActivity extends BaseFragmentActivity {
	CarOrderDemandFragment carOrderDemandFragment;
	private String orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_order);
		orderId = getIntent().getStringExtra("orderId");
		CarColorsBean color = (CarColorsBean) getIntent().getSerializableExtra("colorBean");
		// A missing extra counts as true.
		boolean hasPhoto=getIntent().getBooleanExtra("hasPhoto",true);
		// Must run before the setter calls below, since this is where carOrderDemandFragment is
		// looked up.
		initViews();
		onTouch();
		initParam();
		carOrderDemandFragment.setHasPhoto(hasPhoto);
		carOrderDemandFragment.setOrder(orderId);
		if (color != null) {
			carOrderDemandFragment.onColorSeleced(color);
		}
	}
	
	private void onTouch() {
		
	}

	public void close(boolean sucess) {
		if (sucess) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void initParam() {

	}

	private void initViews() {
		carOrderDemandFragment =(CarOrderDemandFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_defalut);
	}

	public void onClick(View v) {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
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
