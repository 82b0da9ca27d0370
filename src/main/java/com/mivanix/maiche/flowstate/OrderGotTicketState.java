/*
 * Shows received-ticket orders in CarOrderPaidMainV31Fragment. On the pay-cancel screen it makes
 * the first notice line, the notice and the reason section all visible.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderPaidMainV31Fragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;

/**
 * 已收票
 *
 */
public class OrderGotTicketState extends BuyFlowState {


    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderPaidMainV31Fragment(activity);
    }

    /**
     * 已收票-设置取消单样式属性
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Only a CarOrderPayCancelFragment is styled, and any other fragment leaves the views as
        // they are. Unlike OrderQuotedState, this state shows the first notice line whatever the
        // order type.
        if (baseFragment instanceof CarOrderPayCancelFragment) {
            TextView cancelNoticeLine1Tv = (TextView) frameLayout.findViewById(R.id.cancelNoticeLine1Tv);
            TextView cancelNoticeTv = (TextView) frameLayout.findViewById(R.id.cancelNoticeTv);
            TextView cancelPriceTv = (TextView) frameLayout.findViewById(R.id.cancelPriceTv);
            LinearLayout reasonLayout = (LinearLayout) frameLayout.findViewById(R.id.reasonLayout);
            cancelNoticeLine1Tv.setVisibility(View.VISIBLE);
            cancelNoticeTv.setVisibility(View.VISIBLE);
            // The reason section stays visible here, whereas the unpaid-deposit state hides it.
            reasonLayout.setVisibility(View.VISIBLE);
        }
    }
}
