/*
 * Shows an order's base price through CarOrderBasePriceV31Fragment in R.id.mainframe. It passes
 * the fragment the order ID and the quotation ID string from the "quotationInfoBeanId" extra, and
 * answers false to the base class's setPageTracking and isBuildRequestId hooks.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;

import com.mivanix.maiche.R;
import com.mivanix.maiche.fragment.CarOrderBasePriceV31Fragment;

public class PaidDetailV31Activity extends BaseMaiCheFragmentActivity {
	String orderId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paid_order);
		orderId=getIntent().getStringExtra("orderId");
		Double	distance = getIntent().getDoubleExtra("distance", 0.0);
		// Here the "quotationInfoBeanId" extra is read as a plain String ID, not as a serialized
		// bean.
		String quotationId= getIntent().getStringExtra("quotationInfoBeanId");
		CarOrderBasePriceV31Fragment carOrderPaidDetailFragment= new CarOrderBasePriceV31Fragment (this);
		carOrderPaidDetailFragment.setInfo(quotationId);
		carOrderPaidDetailFragment.setOrder(orderId);
		carOrderPaidDetailFragment.showWithoutAnimations(this, R.id.mainframe);
		setPageTracking(false);
	}


	@Override
	public void setPageInfo() {
		// The page info carries the order ID read in onCreate.
		mPageBean.setOrderId(orderId);
	}

	@Override
	protected boolean isBuildRequestId()
	{
		return false;
	}
}
