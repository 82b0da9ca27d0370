/*
 * Buy-flow state whose getFragment always returns null, so this step supplies no fragment to
 * display.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;

import com.mivanix.maiche.fragment.BaseMaiCheFragment;

public class PromotionState extends BuyFlowState{

    public PromotionState() {
    }
    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity context) {
        return null;
    }

}
