/*
 * Shows order-timeout orders in CarOrderDefaultFragment and keeps the base setCancel, so its
 * cancel screen gets no state-specific text.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;

import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderDefaultFragment;

/**
 * 订单超时
 *
 */
public class OrderTimeOutState extends BuyFlowState {

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderDefaultFragment(activity);
    }

}
