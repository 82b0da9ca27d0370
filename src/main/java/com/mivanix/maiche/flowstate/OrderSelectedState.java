/*
 * Shows car-selection orders in CarOrderSelectedFragment. On the pay-cancel screen it makes the
 * notice and reason section visible and hides the first notice line when the order type is 2.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.maiche.fragment.CarOrderSelectedFragment;

/**
 * 选车
 *
 */
public class OrderSelectedState extends BuyFlowState {


    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderSelectedFragment(activity);
    }


    /**
     * 选车-设置取消单样式属性
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Styling applies only to CarOrderPayCancelFragment, so passing any other fragment has no
        // effect.
        if (baseFragment instanceof CarOrderPayCancelFragment) {
            boolean isNov11Order = false;
            // Order type 2 is the only value that hides the first line. For example, type 2 leaves
            // two of the three views visible, and any other type leaves all three visible.
            if (orderBean.getOrderType() == 2) {
                isNov11Order = true;
            }
            TextView cancelNoticeLine1Tv = (TextView) frameLayout.findViewById(R.id.cancelNoticeLine1Tv);
            TextView cancelNoticeTv = (TextView) frameLayout.findViewById(R.id.cancelNoticeTv);
            TextView cancelPriceTv = (TextView) frameLayout.findViewById(R.id.cancelPriceTv);
            LinearLayout reasonLayout = (LinearLayout) frameLayout.findViewById(R.id.reasonLayout);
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
