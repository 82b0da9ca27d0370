/*
 * Shows finished orders, and null orders, in CarOrderDefaultFragment. On the canceled-order screen
 * it fills the second text line with either a void notice or a refund summary built from the
 * order's paid and coupon amounts.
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
import com.mivanix.maiche.utils.Tool;

/**
 * 完成
 *
 */
public class OrderFinishState extends BuyFlowState {

   
    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
    	return new CarOrderDefaultFragment(activity);
    }


    /**
     * 完成-设置取消单显示文字
     *
     * @param baseFragment BaseMaiCheFragment
     * @param frameLayout  View
     */
    public void setCancel(BaseMaiCheFragment baseFragment, View frameLayout, OrderBean orderBean) {
        if (baseFragment instanceof CarOrderCanceledFragment) {
            TextView text2_textView = (TextView) frameLayout.findViewById(R.id.text2_textView);
            TextView text1_textView = (TextView) frameLayout.findViewById(R.id.text1_textView);
            String show;
            // A null Paystatus counts like "4" and takes the refund branch; any other non-null
            // value shows only the void notice and leaves text1 untouched.
            if (orderBean.getPaystatus() != null && !orderBean.getPaystatus().equals("4")) {
                show = "订单已作废，继续买车请重新提交订单";
            } else {
                String time = Tool.formatTimeStr(orderBean.getOrder_DisableTime(),"yyyy/MM/dd HH:mm:ss","M月d日 HH时mm分");
                // A null from formatTimeStr hides the termination line rather than printing "null"
                // into it.
                if(time == null){
                    text1_textView.setVisibility(View.GONE);
                }
                else{
                    text1_textView.setVisibility(View.VISIBLE);
                    text1_textView.setText("已于" + time + "终止了买车订单");
                }
                show = "";
                // Amounts arrive as strings, so null, "0" and the literal "null" all count as
                // absent. For example, amount "500" with coupons "100" gives the deposit sentence
                // followed by the coupon sentence, while coupons "0" gives the deposit-only
                // sentence.
                if (orderBean.getPayMoneyAmount() != null && !"0".equals(orderBean.getPayMoneyAmount()) && !"null".equals(orderBean.getPayMoneyAmount())) {
                    show = "惠买车正在为您退还";
                    show += Tool.intFormat(orderBean.getPayMoneyAmount()) + "元订金";
                    if (orderBean.getCouponsAmount() != null && !"0".equals(orderBean.getCouponsAmount()) && !"null".equals(orderBean.getCouponsAmount())) {
                        show += "，您使用的" + Tool.intFormat(orderBean.getCouponsAmount()) + "元优惠券将自动退还！";
                    }
                    else{
                        // Rebuilds the whole string rather than appending, so the deposit sentence
                        // ends with an exclamation mark when no coupon was used.
                        show = "惠买车正在为您退还" + Tool.intFormat(orderBean.getPayMoneyAmount()) + "元订金！";
                    }
                }
                else if(orderBean.getCouponsAmount() != null && !"0".equals(orderBean.getCouponsAmount()) && !"null".equals(orderBean.getCouponsAmount())){
                    show = "订单已取消，您使用的" + Tool.intFormat(orderBean.getCouponsAmount()) + "元优惠券将自动退还！";
                }
            }
            // With no deposit and no coupon, the refund branch leaves show empty, so text2 is
            // cleared.
            text2_textView.setText(show);
        }
    }

}
