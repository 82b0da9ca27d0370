/*
 * End state for a paid order that was refunded. The card shows a refund-complete notice with the
 * delete button, and the detail reuses the canceled-order fragment with refund text.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderCanceledFragment;

/**
 *   付款完成已退款
 */
public class PaymentCompleteRefundState extends BuyFlowState  {

	/**
	 * No parent card is called, so every view this card uses is set here; the message line is
	 * emptied and hidden.
	 */
	public void card(View view, OrderBean order) {
		TextView txtOrderStaue = (TextView)view.findViewById(R.id.txt_orderStaueName);
		TextView txtOrderTip = (TextView) view.findViewById(R.id.txt_orderTip);
		TextView txtOrderMsg = (TextView)view.findViewById(R.id.txt_orderMsg);
		ImageButton ibtnDelete = (ImageButton) view
				.findViewById(R.id.img_orderStatue);
		View bottomView = view.findViewById(R.id.layout_bottom);
		txtOrderStaue.setText("已退款成功");
		txtOrderTip.setText("请检查您的账户");
		txtOrderMsg.setText("");
		txtOrderMsg.setVisibility(View.GONE);
		ibtnDelete.setVisibility(View.VISIBLE);
		bottomView.setBackgroundResource(R.drawable.card_below_bg1);
	}

	@Override
	public BaseMaiCheFragment getFragment(FragmentActivity activity) {
		return new CarOrderCanceledFragment(activity);
	}

	@Override
	public void setCancel(BaseMaiCheFragment fragment, View view, OrderBean order) {
		// The text is written only when the CarOrderCanceledFragment from getFragment is passed
		// in; any other fragment is left unchanged.
		if (fragment instanceof CarOrderCanceledFragment) {
			TextView text2_textView=(TextView)view.findViewById(R.id.text2_textView);
			String text2 = "已退款成功，请检查您的账户";
			text2_textView.setText(text2);
		}
	}
}
