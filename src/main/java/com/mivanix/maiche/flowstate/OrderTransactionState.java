/*
 * Shows orders in the transaction status in CarOrderFinishedFragment, the same screen the comment
 * state returns, and keeps every base default.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;

import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderFinishedFragment;

/**
 * 交易
 *
 */
public class OrderTransactionState extends BuyFlowState {


    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderFinishedFragment(activity);
    }

}
