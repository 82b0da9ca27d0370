/*
 * Shows one question's answer options as rows that share a single item layout. Call setData first,
 * then setSeclection when the user picks an answer, and then notifyDataSetChanged so the rows are
 * redrawn. getView reads the stored list and the selected index directly, so both must stay in
 * step with what the view currently shows.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.FinancialQualificationTypeItemOptionBean;

import java.util.List;

/**
 * Answers of one finance qualification question, drawn like the order-demand options: the
 * selected answer is highlighted, the others are plain. Nothing is selected at first.
 */
public class FinancialQualificationTypeAdapter extends BaseAdapter {

    private Context context;
    private List<FinancialQualificationTypeItemOptionBean> lists;
    /**
     * -1 matches no row, so nothing is highlighted. Any index past the end of the list also
     * highlights nothing.
     */
    private int selection = -1;

    public FinancialQualificationTypeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so later edits to it show after the next
     * notifyDataSetChanged.
     */
    public void setData(List<FinancialQualificationTypeItemOptionBean> lists) {
        this.lists = lists;
    }

    /**
     * Marks the answer at position as selected; takes effect on the next notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        this.selection = position;
    }

    @Override
    public int getCount() {
        // Until setData is called the count is 0, so getView and getItem are never reached while
        // the list is null.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public FinancialQualificationTypeItemOptionBean getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Both branches below set the colour and the background, so a reused
        // row that was highlighted is reset to plain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_demand_option, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.option_textView);
        textView.setText(lists.get(position).getText());
        // With selection 2, only the third row is drawn orange on the pressed background.
        if (position == selection) {
            textView.setTextColor(context.getResources().getColor(R.color.orange_ff6200));
            textView.setBackgroundResource(R.drawable.img_calculate_loan_param_press);
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.black_343434));
            textView.setBackgroundResource(R.drawable.img_calculate_loan_param_normal);
        }
        return convertView;
    }
}
