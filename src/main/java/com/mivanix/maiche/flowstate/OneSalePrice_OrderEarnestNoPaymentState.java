/*
 * Unpaid-deposit state for event orders. The card shows the event price tip, a deposit message and
 * a countdown to the payment deadline. The detail opens the event purchase fragment, and the
 * cancel screen hides the reason picker.
 */
package com.mivanix.maiche.flowstate;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.maiche.nov11.Nov11_CarOrderBuyMainFragment;
import com.mivanix.maiche.utils.Tool;

/**订金未支付
 * 活动（双11）单子
 */
public class OneSalePrice_OrderEarnestNoPaymentState extends
		OrderEarnestNoPaymentState {

	@Override
	public void card(View view, OrderBean order) {
		super.card(view, order);
		TextView txtTip = (TextView) view.findViewById(R.id.txt_orderTip);
		TextView txtMSg = (TextView) view.findViewById(R.id.txt_orderMsg);
		View layout_nov_orderTip= view.findViewById(R.id.layout_nov_orderTip);
		TextView txt_nov_price = (TextView) view.findViewById(R.id.txt_nov_price);
		View bottomView = view.findViewById(R.id.layout_bottom);
		long serverTime = MaiCheApplication.mApp.getServerTime();
		layout_nov_orderTip.setVisibility(View.VISIBLE);
		txtTip.setText("支付订金后才能锁定限时底价");
		txt_nov_price.setText(Tool.getDouble_Million(order.getBarePrice()) +"万");
		String  payOrder_TimeOutDate = order.getPayLastTime();
		long timeOut = Tool.getTimeForYYYYMMDDHHMMSS(payOrder_TimeOutDate);
		// The deadline minus server time is divided by 1000, so millisecond timestamps become
		// seconds; for example, a deadline 90000 ms past server time gives 90. The value is
		// computed once per card call and is not clamped, so a passed deadline gives a negative
		// number.
		long temp_time1 = (timeOut-serverTime)/1000;
		String tempTime = "请在"+ Tool.timeToStringForSevenDay(temp_time1) +"内支付，超时会自动取消";
		txtMSg.setText(tempTime);
		txtMSg.setTextColor(Color.parseColor("#ff9999"));
		bottomView.setBackgroundResource(R.drawable.card_below_bg3);
	}

	@Override
	public BaseFragment getFragment(FragmentActivity activity) {
		BaseFragment fragment = new Nov11_CarOrderBuyMainFragment(activity);
		return fragment;
	}

	@Override
	public void setCancel(BaseFragment fragment,View view, OrderBean order) {
		// Only a CarOrderPayCancelFragment is changed. The first notice line and the reason layout
		// are hidden, the other notice is shown, and false is stored as the reason layout's tag.
		if (fragment instanceof CarOrderPayCancelFragment) {
			TextView cancelNoticeLine1Tv=(TextView)view.findViewById(R.id.cancelNoticeLine1Tv);
			TextView cancelNoticeTv=(TextView)view.findViewById(R.id.cancelNoticeTv);
			LinearLayout reasonLayout=(LinearLayout)view.findViewById(R.id.reasonLayout);
			 cancelNoticeLine1Tv.setVisibility(View.GONE);
			 cancelNoticeTv.setVisibility(View.VISIBLE);
			 reasonLayout.setVisibility(View.GONE);
			 reasonLayout.setTag(false);
		}
	}
}
