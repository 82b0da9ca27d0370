/*
 * Draft order state for the one-sale-price event. Its card adds a price tip in 万 units, pink
 * message text and a different bottom background. Tapping opens the event detail screen while the
 * event runs.
 */
package com.mivanix.maiche.flowstate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.MyCarActivity;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.nov11.Nov11_NewCarDetailActivity;
import com.mivanix.maiche.nov11.Nov11_OrderDemandFragment;
import com.mivanix.maiche.utils.Tool;

public class OneSalePrice_OrderDraftState extends OrderDraftState {

	@Override
	public void card(View view, OrderBean order) {
		super.card(view, order);
		TextView txt_orderMsg = (TextView) view.findViewById(R.id.txt_orderMsg);
		View layout_nov_orderTip = view.findViewById(R.id.layout_nov_orderTip);
		View bottomView = view.findViewById(R.id.layout_bottom);
		layout_nov_orderTip.setVisibility(View.VISIBLE);
		TextView txt_nov_price = (TextView) view.findViewById(R.id.txt_nov_price);
		txt_nov_price.setText(Tool.getDouble_Million(order.getBarePrice()) + "万");
		txt_orderMsg.setTextColor(Color.parseColor("#ff9999"));
		bottomView.setBackgroundResource(R.drawable.card_below_bg3);
	}

	@Override
	public BaseFragment getFragment(FragmentActivity activity) {
		Nov11_OrderDemandFragment fragment = new Nov11_OrderDemandFragment(activity);
		return fragment;
	}

	@Override
	public Intent getIntentToActivity(Context context,OrderBean order) {
		Intent intent = new Intent(context, NewCarDetailActivity.class);
		// Outside the event this getter has side effects: the order's type is reset to 0 and saved
		// under its user id, and a MyCarActivity context reloads its local data. The intent then
		// targets the regular detail activity.
		if (MaiCheApplication.mApp.isNov11(context)) {
			intent = new Intent(context, Nov11_NewCarDetailActivity.class);
		} else {
			//活动结束后，重置订单类型并保存
			order.setOrderType(0);
			OrderImpl.getInstance(context).saveOrder(order,order.getUserID());
			if (context instanceof MyCarActivity) {
				((MyCarActivity)context).loadLocalData();
			}
		}
		// Both branches pass only the order id to the chosen activity.
		intent.putExtra("orderId", order.getOrderID());
		return intent;
	}
}
