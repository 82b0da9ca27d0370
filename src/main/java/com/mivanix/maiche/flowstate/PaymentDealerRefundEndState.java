/*
 * Order-flow state for a completed dealer refund. It shows the order in a CarOrderDefaultFragment.
 * When it is handed a CarOrderCanceledFragment, it sets that view's second text line to a
 * dealer-refund notice asking the user to check their account.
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

public class PaymentDealerRefundEndState extends BuyFlowState{
    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity context) {
        return new CarOrderDefaultFragment(context);
    }

    @Override
    public void setCancel(BaseMaiCheFragment fragment, View view, OrderBean order) {
        // Any other fragment type is left unchanged, so the text2_textView lookup only runs
        // against a canceled-order layout.
        if(fragment instanceof CarOrderCanceledFragment){
            TextView text2_textView = (TextView)view.findViewById(R.id.text2_textView);
            String text2 = "经销商退款，请检查您的账户";
            text2_textView.setText(text2);
        }
    }
}
