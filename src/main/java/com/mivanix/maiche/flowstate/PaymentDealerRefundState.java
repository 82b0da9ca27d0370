/*
 * Order-flow state for a dealer refund that is still in progress. It shows the order in a
 * CarOrderDefaultFragment and hides that fragment's pay button. On a CarOrderCanceledFragment it
 * sets the second text line to a notice that the refund is being made.
 */
package com.mivanix.maiche.flowstate;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.fragment.BaseMaiCheFragment;
import com.mivanix.maiche.fragment.CarOrderCanceledFragment;
import com.mivanix.maiche.fragment.CarOrderDefaultFragment;

public class PaymentDealerRefundState extends BuyFlowState{

    @Override
    public BaseMaiCheFragment getFragment(FragmentActivity context) {
        return new CarOrderDefaultFragment(context);
    }

    @Override
    public void updateUI(BaseMaiCheFragment fragment, OrderBean order) {
        super.updateUI(fragment, order);
        // The base update runs first, so hiding the button afterwards overrides whatever
        // visibility it set. The null check covers layouts that have no pay_button.
        Button pay_button = (Button)fragment.findViewById(R.id.pay_button);
        if(pay_button!=null){
            pay_button.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCancel(BaseMaiCheFragment fragment, View view, OrderBean order) {
        if(fragment instanceof CarOrderCanceledFragment){
            TextView text2_textView = (TextView)view.findViewById(R.id.text2_textView);
            String text2 = "经销商退款，正在给您退款";
            text2_textView.setText(text2);
        }
    }
}
