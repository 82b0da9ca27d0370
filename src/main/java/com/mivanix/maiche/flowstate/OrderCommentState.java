/*
 * Gives orders in the comment status the finished-order screen, a new CarOrderFinishedFragment per
 * call, which is the same screen the transaction state returns.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;

import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderFinishedFragment;

/**
 * 评论
 *
 */
public class OrderCommentState extends BuyFlowState {
    
    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
    	return new CarOrderFinishedFragment(activity);
    }
}
