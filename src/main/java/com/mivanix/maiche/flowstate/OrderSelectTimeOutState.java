/*
 * Shows select-timeout orders in CarOrderDefaultFragment. On the canceled-order screen it writes a
 * fixed expiry-and-refund notice into the second text line.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderCanceledFragment;
import com.mivanix.maiche.fragment.CarOrderDefaultFragment;

/**
 * 选车超时
 *
 */
public class OrderSelectTimeOutState extends BuyFlowState {

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderDefaultFragment(activity);
    }


    /**
     * 选车超时-设置取消单显示文字
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // OrderTicketTimeOutState uses the same text. Only text2 changes, and fragments other than
        // CarOrderCanceledFragment are ignored.
        if (baseFragment instanceof CarOrderCanceledFragment) {
            TextView text2_textView = (TextView) frameLayout.findViewById(R.id.text2_textView);
            String show = "订单已过期，正在给您退款";
            text2_textView.setText(show);
        }
    }
}
