/*
 * Renders an order card and the canceled-order page for an order whose vehicle request was
 * submitted but got no dealer quote. Both card and setCancel branch the same way on the order's
 * pay status: a non-null status other than "4" presents the order as void, while a null status or
 * "4" presents a refund in progress. getFragment supplies a CarOrderCanceledFragment, and
 * setCancel writes its text only when given that fragment type.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderCanceledFragment;

/**车源已提交  经销商报价失败.经销商没有给报价
 *
 * */
public class QuotationPre_QuoTimeOutState extends BuyFlowState {
    public void card(View view, OrderBean order) {
        TextView txt_orderStaueName = view.findViewById(R.id.txt_orderStaueName);
        TextView txt_orderTip = view.findViewById(R.id.txt_orderTip);
        TextView txt_orderMsg = view.findViewById(R.id.txt_orderMsg);
        ImageButton deleteBtn = view.findViewById(R.id.img_orderStatue);
        View bottomView = view.findViewById(R.id.layout_bottom);
        // A null pay status falls to the refund branch like "4" does; for example "1" shows the
        // expired text, while "4" or null shows the refund text.
        if(order.getPaystatus()!=null && !order.getPaystatus().equals("4")){ //车源已提交  经销商报价失败
            txt_orderStaueName.setText("订单已失效");
            txt_orderTip.setText("继续买车请重新提交订单");
            txt_orderMsg.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
            bottomView.setBackgroundResource(R.drawable.card_below_bg1);
        }
        else{
            // This branch sets the message text but never changes the visibility of the message
            // view or the delete button, so both keep whatever state the card view already had.
            txt_orderStaueName.setText("未收到经销商底价");
            txt_orderTip.setText("正在给您退款");
            txt_orderMsg.setText("");
            bottomView.setBackgroundResource(R.drawable.card_below_bg2);
        }
    }

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity activity) {
        return new CarOrderCanceledFragment(activity);
    }

    @Override
    public void setCancel(BaseMaiCheFragment fragment, View view, OrderBean order) {
        // Any other fragment type is left untouched.
        if(fragment instanceof CarOrderCanceledFragment){
            TextView text2_textView = view.findViewById(R.id.text2_textView);
            String text2;
            if(order.getPaystatus()!=null && !order.getPaystatus().equals("4")){
                text2 = "未收到经销商底价，订单已作废";
            }
            else{
                text2 = "未收到经销商底价，正在给您退款";
            }
            text2_textView.setText(text2);
        }
    }
}
