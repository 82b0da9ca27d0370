/*
 * Shows deposit-timeout orders in CarOrderDefaultFragment. On the canceled-order screen it writes
 * a fixed void notice into the second text line.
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
 * 付定超时
 *
 */
public class OrderPayTimeOutState extends BuyFlowState {

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderDefaultFragment(activity);
    }


    /**
     * 付定超时-设置取消单显示文字
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Other fragments are ignored. Unlike OrderFinishState, the text does not depend on
        // payment status or amounts, and text1 is left untouched.
        if (baseFragment instanceof CarOrderCanceledFragment) {
            TextView text2_textView = (TextView) frameLayout.findViewById(R.id.text2_textView);
            String show = "订单已作废，继续买车请重新提交订单";
            text2_textView.setText(show);
        }
    }
}
