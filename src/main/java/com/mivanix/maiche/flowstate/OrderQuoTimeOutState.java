/*
 * Shows quotation-timeout orders in CarOrderDefaultFragment. On the canceled-order screen it tells
 * the user in the second text line that no dealer base price arrived and that a refund is under
 * way.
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
 * 报价超时
 *
 */
public class OrderQuoTimeOutState extends BuyFlowState {

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderDefaultFragment(activity);
    }

    /**
     * 报价超时-设置取消单显示文字
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        // Only CarOrderCanceledFragment gets the text, and the message is fixed, independent of
        // the order's fields.
        if (baseFragment instanceof CarOrderCanceledFragment) {
            TextView text2_textView = (TextView) frameLayout.findViewById(R.id.text2_textView);
            String show = "未收到经销商底价，正在给您退款";
            text2_textView.setText(show);
        }
    }
}
