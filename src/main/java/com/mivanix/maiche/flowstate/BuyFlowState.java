/*
 * Defines the per-order-status behaviour that BuyFlowStateHelper hands out. Each subclass supplies
 * the fragment for its status and may override setCancel to adjust a cancel screen's views. The
 * defaults here do nothing in updateUI and setCancel, require login, and fill an order card from
 * the order's titles.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;

/**
 * 流程状态
 */
public abstract class BuyFlowState {
    /**
     * 获取对应的Fragment
     *
     * @param activity FragmentActivity
     * @return BaseMaiCheFragment
     */
    public abstract BaseMaiCheFragment getFragment(FragmentActivity activity);

    /**
     * 更新界面信息
     *
     * @param buyCarMainActivity BaseMaiCheFragment
     * @param orderBean          OrderBean
     */
    public void updateUI(BaseMaiCheFragment buyCarMainActivity, OrderBean orderBean) {
    }

    /**
     * 设置取消单样式属性
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
    }

    /**
     * Login is required unless a subclass returns false, as OrderDraftState does.
     */
    public boolean isNeedLogin() {
        return true;
    }

    /**
     * 订单卡片：状态名、提示和说明取订单的Title、SecTitle、ThirdTitle（无说明时隐藏）
     */
    public void card(View view, OrderBean orderBean) {
        ((TextView) view.findViewById(R.id.txt_orderStaueName)).setText(orderBean.getTitle());
        ((TextView) view.findViewById(R.id.txt_orderTip)).setText(orderBean.getSecTitle());
        TextView txtOrderMsg = (TextView) view.findViewById(R.id.txt_orderMsg);
        txtOrderMsg.setText(orderBean.getThirdTitle());
        // TextUtils.isEmpty treats null and "" alike, so a missing ThirdTitle hides the message
        // line instead of showing a blank row.
        txtOrderMsg.setVisibility(TextUtils.isEmpty(orderBean.getThirdTitle()) ? View.GONE : View.VISIBLE);
    }
}
