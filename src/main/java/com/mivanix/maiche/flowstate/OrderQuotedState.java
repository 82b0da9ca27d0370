/*
 * Shows quoted and re-selecting orders in CarOrderPaidMainFragment. On the pay-cancel screen it
 * shows the notice and the reason section, and shows the first notice line only when the order
 * type is not 2.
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
 * 已报价
 *
 */
public class OrderQuotedState extends BuyFlowState {


    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderPaidMainFragment(activity);
    }


    /**
     * 已报价-设置取消单样式属性
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Any fragment other than CarOrderPayCancelFragment leaves the views untouched; the same
        // logic is repeated in OrderQuotingState and OrderSelectedState.
        if (baseFragment instanceof CarOrderPayCancelFragment) {
            boolean isNov11Order = false;
            // isNov11Order is true exactly when getOrderType() returns 2, and every other type
            // keeps the first line visible.
            if (orderBean.getOrderType() == 2) {
                isNov11Order = true;
            }
            TextView cancelNoticeLine1Tv = (TextView) frameLayout.findViewById(R.id.cancelNoticeLine1Tv);
            TextView cancelNoticeTv = (TextView) frameLayout.findViewById(R.id.cancelNoticeTv);
            TextView cancelPriceTv = (TextView) frameLayout.findViewById(R.id.cancelPriceTv);
            LinearLayout reasonLayout = (LinearLayout) frameLayout.findViewById(R.id.reasonLayout);
            // For example, order type 2 gives the first line GONE and the notice and reasons
            // VISIBLE, while order type 1 gives all three VISIBLE.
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
