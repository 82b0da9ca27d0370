/*
 * Shows orders still awaiting a quote in CarOrderPaidMainFragment, the same fragment as the quoted
 * state. It styles the pay-cancel screen the same way: the notice and reason section are visible,
 * and the first notice line is hidden for order type 2.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderPaidMainFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;

/**
 * 报价中
 *
 */
public class OrderQuotingState extends BuyFlowState {


    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderPaidMainFragment(activity);
    }


    /**
     * 报价中-设置取消单样式属性
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Only a CarOrderPayCancelFragment is styled, and other fragments pass through with no
        // change.
        if (baseFragment instanceof CarOrderPayCancelFragment) {
            boolean isNov11Order = false;
            // The order type is compared as a number, and only 2 sets isNov11Order.
            if (orderBean.getOrderType() == 2) {
                isNov11Order = true;
            }
            TextView cancelNoticeLine1Tv = (TextView) frameLayout.findViewById(R.id.cancelNoticeLine1Tv);
            TextView cancelNoticeTv = (TextView) frameLayout.findViewById(R.id.cancelNoticeTv);
            TextView cancelPriceTv = (TextView) frameLayout.findViewById(R.id.cancelPriceTv);
            LinearLayout reasonLayout = (LinearLayout) frameLayout.findViewById(R.id.reasonLayout);
            // GONE removes the first line from the layout entirely, unlike the INVISIBLE used by
            // the unpaid-deposit state, which keeps its space.
            if (isNov11Order) {
                cancelNoticeLine1Tv.setVisibility(View.GONE);
            } else {
                cancelNoticeLine1Tv.setVisibility(View.VISIBLE);
            }
            cancelNoticeTv.setVisibility(View.VISIBLE);
            reasonLayout.setVisibility(View.VISIBLE);
        }
    }

}
