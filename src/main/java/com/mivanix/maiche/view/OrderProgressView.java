/*
 * Shows up to three order progress steps. setParams splits the order's flow text on semicolons and
 * marks the step whose index equals the order's step number as current. That step's label is
 * coloured orange and the others grey. Nothing changes when the order is null or
 * StringUtil.strIsNull reports the flow text.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.OrderProcessBean;

public class OrderProgressView extends LinearLayout {
    private View view;
    private TextView tv_order_progress_flow_1;
    private TextView tv_order_progress_flow_2;
    private TextView tv_order_progress_flow_3;
    private OrderBean order;
    private Context context;

    public OrderProgressView(Context context) {
        super(context);
        init();
    }

    public OrderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OrderProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public OrderProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        context = getContext();
        view = LayoutInflater.from(getContext()).inflate(R.layout.view_order_progress, null);
        IocManager.getInstance(getContext()).autowireView(getContext(), this, view, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public void setParams(final OrderBean order) {
        if (order != null && !StringUtil.strIsNull(order.getFlowText())) {
            String[] str = order.getFlowText().split(";");
            int selectFlag = -1;
            // Step is a zero-based index into the split flow text. An empty step leaves -1, which
            // matches no index, and a non-numeric step throws NumberFormatException.
            if(!TextUtils.isEmpty(order.getStep())) {
                selectFlag = Integer.valueOf(order.getStep());
            }
            OrderProcessBean[] ops = new OrderProcessBean[str.length];
            // Example: flow text "A;B;C" with step "1" gives B status "1" (current) and A and C
            // status "0"; a step of "5" marks none.
            for(int is = 0 ; is < ops.length ; is ++){
                ops[is] = new OrderProcessBean();
                ops[is].setText(str[is]);
                ops[is].setStatus(selectFlag == is ? "1" : "0");
            }
            if (ops.length > 0) {
                for (int i = 0; i < ops.length ; i++) {
                    final OrderProcessBean op = ops[i];
                    // Only indices 0 to 2 have labels, so segments beyond the third are ignored.
                    // String.split drops trailing empty segments, so "A;B;" fills two labels.
                    switch (i) {
                        case 0:
                            tv_order_progress_flow_1.setText(op.getText());
                            tv_order_progress_flow_1.setTextColor("1".equals(op.getStatus()) ? getResources().getColor(R.color.orange_ff6200) : getResources().getColor(R.color.grey_8f9bb2));//1:当前状态   0:未到状态
                            break;
                        case 1:
                            tv_order_progress_flow_2.setText(op.getText());
                            tv_order_progress_flow_2.setTextColor("1".equals(op.getStatus()) ? getResources().getColor(R.color.orange_ff6200) : getResources().getColor(R.color.grey_8f9bb2));
                            break;
                        case 2:
                            tv_order_progress_flow_3.setText(op.getText());
                            tv_order_progress_flow_3.setTextColor("1".equals(op.getStatus()) ? getResources().getColor(R.color.orange_ff6200) : getResources().getColor(R.color.grey_8f9bb2));
                            break;
                    }
                }
            }
        }
    }
}
