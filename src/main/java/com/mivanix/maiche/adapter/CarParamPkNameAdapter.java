/*
 * Supplies the left column of parameter names for the comparison table. Each row is a String[]
 * read by index: [0] is the parameter name, [1] and [2] are the title and right-hand text of a
 * group header, and [3] equals "1" when the row opens a group. getItemViewType turns that flag
 * into one of two view types. onBindViewHolder and the holder constructor use that type to show or
 * hide the group header.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.maiche.R;

import java.util.List;

public class CarParamPkNameAdapter extends RecyclerView.Adapter<CarParamPkNameAdapter.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<String[]> dataList;

    int count = 0;

    public CarParamPkNameAdapter(Context context, LayoutInflater inflater, List<String[]> dataList) {
        this.context = context;
        this.inflater = inflater;
        this.dataList = dataList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_carparampk_name, parent, false), viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String[] values = this.dataList.get(position);
        holder.carParamName_textView.setText(values[0]);//名称
        // Only first-in-group rows read [1] and [2], and other rows hide the header. Every array
        // still needs an entry at index 3 for getItemViewType.
        if (getItemViewType(position) == Type_FirstInGroup) {//此项为一组的开头
            holder.groupName_textView.setText(values[1]);//组名称
            holder.groupRight_textView.setText(values[2]);//组右边内容
            holder.group_layout.setVisibility(View.VISIBLE);
        } else
            holder.group_layout.setVisibility(View.GONE);
    }

    private final static int Type_Normal = 0;
    private final static int Type_FirstInGroup = 1;//此项为一组的开头

    @Override
    public int getItemViewType(int position) {
        String[] values = this.dataList.get(position);
        // Any value other than "1" counts as a normal row; a null at index 3 would throw a
        // NullPointerException.
        if (values[3].equals("1"))
            return Type_FirstInGroup;
        else
            return Type_Normal;
    }

    public List<String[]> getDataList() {
        return dataList;
    }

    /**
     * Replaces the rows without redrawing; callers must notify the adapter afterwards.
     */
    public void setDataList(List<String[]> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView carParamName_textView;
        View group_layout, root_layout;//组的布局
        TextView groupName_textView, groupRight_textView;//组标题,组右侧内容

        public MyViewHolder(View view, int type) {
            super(view);
            this.root_layout = view.findViewById(R.id.root_layout);
            this.group_layout = view.findViewById(R.id.group_layout);
            this.carParamName_textView = (TextView) view.findViewById(R.id.carParamName_textView);
            this.groupName_textView = (TextView) view.findViewById(R.id.groupName_textView);
            this.groupRight_textView = (TextView) view.findViewById(R.id.groupRight_textView);
            // The header visibility is preset from the view type, and onBindViewHolder sets it
            // again on every bind.
            if (type == Type_FirstInGroup)
                this.group_layout.setVisibility(View.VISIBLE);
            else
                this.group_layout.setVisibility(View.GONE);
        }
    }
}
