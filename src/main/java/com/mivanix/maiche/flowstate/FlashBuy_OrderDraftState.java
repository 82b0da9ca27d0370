/*
 * Draws a flash-buy draft order as the inherited draft card plus a visible tip with the flash-sale
 * price. Its destinations are the demand fragment and the car detail screen.
 */
package com.mivanix.maiche.flowstate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.flashbuy.FB_CarDetailActivity;
import com.mivanix.maiche.flashbuy.FB_CarOrderDemandFragment;
import com.mivanix.maiche.fragment.BaseFragment;

/**
 * 闪购草稿单
 */
public class FlashBuy_OrderDraftState extends OrderDraftState{

	public FlashBuy_OrderDraftState() {
		super();
	}

	@Override
	public void card(View view, OrderBean order) {
		super.card(view, order);
		// The price text comes straight from getOrder_RapidSalePrice with no formatting;
		// postInvalidate then asks for the tip to be redrawn.
		View layout_flashbuy_orderTip =  view.findViewById(R.id.layout_flashbuy_orderTip);
		TextView txt_flashbuy_price = (TextView) view.findViewById(R.id.txt_flashbuy_price);
		txt_flashbuy_price.setText(order.getOrder_RapidSalePrice());
		layout_flashbuy_orderTip.setVisibility(View.VISIBLE);
		layout_flashbuy_orderTip.postInvalidate();
	}

	@Override
	public BaseFragment getFragment(FragmentActivity activity) {
		FB_CarOrderDemandFragment fragment =  new FB_CarOrderDemandFragment(activity);
		return fragment;
	}

	@Override
	public Intent getIntentToActivity(Context context, OrderBean order) {
		Intent intent = new Intent(context,FB_CarDetailActivity.class);
		// Both ids travel as extras keyed CarSourceId and orderId, so the receiving code must read
		// these exact keys.
		intent.putExtra("CarSourceId",order.getCarSourceId());
		intent.putExtra("orderId", order.getOrderID());
		return intent;
	}
}
