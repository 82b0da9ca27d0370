/*
 * Deprecated screen that shows a paid order's price detail. It reads the order ID, a distance and
 * a serialized QuotationInfoBean from the intent, passes them to a CarOrderPaidPriceDetailFragment
 * and shows it in R.id.mainframe.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.QuotationInfoBean;
import com.mivanix.maiche.fragment.CarOrderPaidPriceDetailFragment;

@Deprecated
public class PaidDetailActivity extends BaseMaiCheFragmentActivity {
	String orderId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paid_order);
		orderId=getIntent().getStringExtra("orderId");
		// The distance is 0.0 when the caller passed no "distance" extra.
		Double	distance = getIntent().getDoubleExtra("distance", 0.0);
		// Here the "quotationInfoBeanId" extra carries a serialized bean, cast to
		// QuotationInfoBean, not an ID string.
		QuotationInfoBean quotationInfoBean=(QuotationInfoBean) getIntent().getSerializableExtra("quotationInfoBeanId");
		CarOrderPaidPriceDetailFragment carOrderPaidDetailFragment= new CarOrderPaidPriceDetailFragment(this);
		carOrderPaidDetailFragment.setInfo(quotationInfoBean, distance);
		carOrderPaidDetailFragment.setOrder(orderId);
		carOrderPaidDetailFragment.showWithoutAnimations(this, R.id.mainframe);		
	}


	@Override
	public void setPageInfo() {
		mPageBean.setOrderId(orderId);
	}
}
