/*
 * Describes the flash-buy entry card shown among orders: it draws a fixed picture with no status
 * button and opens the flash-buy price list when tapped.
 */
package com.mivanix.maiche.flowstate;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.RapidSaleCarInfo;
import com.mivanix.maiche.flashbuy.FB_PriceListActivity;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;

/**
 * 闪购订单入口
 */
public class FlashBuyEntranceState extends BuyFlowState{

	public int getCardLayoutResId() {
		return R.layout.item_order_ad;
	}

	@Override
	public void card(View view, OrderBean order) {
		ImageView imgCarPic = (ImageView) view.findViewById(R.id.img_carPic);
		ImageButton	ibtnStatue = ((ImageButton) view
				.findViewById(R.id.img_orderStatue));
		// Fixed artwork replaces the car picture, and the status button is hidden.
		imgCarPic.setBackgroundResource(R.drawable.fb_card);
		ibtnStatue.setVisibility(View.GONE);
	}

	@Override
	public BaseMaiCheFragment getFragment(FragmentActivity activity) {
		// This entry has no detail fragment, so callers get null; setCancel likewise does nothing.
		return null;
	}

	@Override
	public void setCancel(BaseMaiCheFragment fragment,View view, OrderBean order) {

	}

	public Intent getIntentToActivity(Context context, OrderBean order) {
		// Only a RapidSaleCarInfo opens the price list; any other order type gives null.
		if (order instanceof RapidSaleCarInfo) {
			return new Intent(context, FB_PriceListActivity.class);
		}
		return null;
	}

}
