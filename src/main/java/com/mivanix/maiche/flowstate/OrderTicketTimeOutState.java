/*
 * Shows pickup-timeout orders in CarOrderSelectedFragment rather than the default fragment used by
 * the other timeout states. On the canceled-order screen it writes the expiry-and-refund notice
 * into the second text line.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderCanceledFragment;
import com.mivanix.maiche.fragment.CarOrderSelectedFragment;

/**
 * 提货超时
 *
 */
public class OrderTicketTimeOutState extends BuyFlowState {

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderSelectedFragment(activity);
    }


    /**
     * 提货超时-设置取消单显示文字
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Only CarOrderCanceledFragment is handled, so this state changes nothing on the
        // pay-cancel screen.
        if (baseFragment instanceof CarOrderCanceledFragment) {
            TextView text2_textView = (TextView) frameLayout.findViewById(R.id.text2_textView);
            String show = "订单已过期，正在给您退款";
            text2_textView.setText(show);
        }
    }
}
