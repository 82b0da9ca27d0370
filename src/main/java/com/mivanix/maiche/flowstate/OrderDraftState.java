/*
 * Shows draft orders in CarOrderDemandFragment and lets them open without login.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;

import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderDemandFragment;

/**
 * 草稿箱
 *
 */
public class OrderDraftState extends BuyFlowState {

  
    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
    	return new CarOrderDemandFragment(activity);
    }

    /**
     * This is the only state shown that drops the base class's login requirement.
     */
    @Override
    public boolean isNeedLogin() {
        return false;
    }

}
