/*
 * Flash-buy version of the unpaid-deposit order state: it reuses the inherited card, changes the
 * tip to say stock is locked only once the deposit is paid, and opens the flash-buy purchase
 * fragment.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.flashbuy.FB_CarOrderBuyMainFragment;
import com.mivanix.maiche.fragment.BaseFragment;

/**订金未支付
 * 闪购单子
 */
public class FlashBuy_OrderEarnestNoPaymentState extends OrderEarnestNoPaymentState {

	@Override
	public void card(View view, OrderBean order) {
		super.card(view, order);
		TextView txtTip = (TextView) view.findViewById(R.id.txt_orderTip);
		txtTip.setText("支付订金后才能锁定库存");
	}

	@Override
	public BaseFragment getFragment(FragmentActivity activity) {
		FB_CarOrderBuyMainFragment fragment = new FB_CarOrderBuyMainFragment(activity);
		return fragment;
	}
}
