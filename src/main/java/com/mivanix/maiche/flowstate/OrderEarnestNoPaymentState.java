/*
 * Handles orders whose deposit is unpaid. It picks one of two payment fragments from a config
 * flag. On the pay-cancel screen it shows the cancel notice while hiding the first notice line and
 * the reason section.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderBuyMainClassicsFragment;
import com.mivanix.maiche.fragment.CarOrderBuyMainFragment;
import com.mivanix.maiche.fragment.CarOrderPayCancelFragment;
import com.mivanix.maiche.impl.OrderImpl;

/**
 * 未支付定金
 *
 */
public class OrderEarnestNoPaymentState extends BuyFlowState {

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        BaseMaiCheFragment fragment;
        // The flag is read through the order DAO on every call, so a changed stored value switches
        // the screen the next time a fragment is requested.
        String useSimplePayView = ConfigUtil.getConfig(MaiCheApplication.mApp, "UseSimplePayView", OrderImpl.getInstance(activity).getConfigDao());
        // Only the exact string "1" picks the simple view; null, empty or any other value falls
        // through to CarOrderBuyMainFragment.
        if ("1".equals(useSimplePayView)) {// 使用简版支付页面
            fragment = new CarOrderBuyMainClassicsFragment(activity);
        } else {
            fragment = new CarOrderBuyMainFragment(activity);
        }
        return fragment;
    }


    /**
     * 未支付定金-设置取消单样式属性
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        if (baseFragment instanceof CarOrderPayCancelFragment) {
            TextView cancelNoticeLine1Tv = (TextView) frameLayout.findViewById(R.id.cancelNoticeLine1Tv);
            TextView cancelNoticeTv = (TextView) frameLayout.findViewById(R.id.cancelNoticeTv);
            LinearLayout reasonLayout = (LinearLayout) frameLayout.findViewById(R.id.reasonLayout);
            // INVISIBLE still reserves the first line's space, unlike the GONE used on the reason
            // layout.
            cancelNoticeLine1Tv.setVisibility(View.INVISIBLE);
            cancelNoticeTv.setVisibility(View.VISIBLE);
            reasonLayout.setVisibility(View.GONE);
            // Marks the hidden reason layout with a Boolean false tag in addition to hiding it.
            reasonLayout.setTag(false);
        }
    }


}
