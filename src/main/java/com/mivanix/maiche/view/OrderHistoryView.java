package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.OrderBean;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.impl.OrderImpl;

import java.util.List;

/**
 * History of one order: the order's records stored locally (SELLCARRECORD), newest first, each
 * with its time. The view is hidden while the order has no record.
 */
public class OrderHistoryView extends LinearLayout {

    public OrderHistoryView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public OrderHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the list from the records of the order; a null order leaves the view untouched.
     */
    public void setParams(OrderBean order) {
        if (order == null) {
            return;
        }
        removeAllViews();
        List<SellCarRecordBean> records = OrderImpl.getInstance(getContext()).getSellCarRecordByOrder(order.getOrderID());
        if (records == null || records.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        for (SellCarRecordBean record : records) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.addView(newText(record.getRecordTime(), 12, R.color.grey_8f9bb2));
            row.addView(newText(record.getRecord(), 15, R.color.black_343434));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView newText(String text, float sizeSp, int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(getResources().getColor(colorRes));
        textView.setText(text);
        return textView;
    }
}
