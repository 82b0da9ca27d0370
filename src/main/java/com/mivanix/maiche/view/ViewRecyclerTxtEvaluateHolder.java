/*
 * Caches the views of a text review row, looked up once by id: user name, car info, city, comment
 * text, time and agree count, for the adapter to fill on each bind.
 */
package com.mivanix.maiche.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;

/**
 * Function 评价文本item
 */

public class ViewRecyclerTxtEvaluateHolder extends RecyclerView.ViewHolder
{
    public TextView tx_UserName;
    public TextView tx_CarInfo;
    public TextView tx_CarCity;
    public TextView tx_Comment;
    public TextView tx_time;
    public TextView tx_agree;

    public ViewRecyclerTxtEvaluateHolder(View view)
    {
        super(view);
        tx_UserName = (TextView) view.findViewById(R.id.tx_UserName);
        tx_CarInfo = (TextView) view.findViewById(R.id.tx_CarInfo);
        tx_CarCity = (TextView) view.findViewById(R.id.tx_CarCity);
        tx_Comment = (TextView) view.findViewById(R.id.tx_Comment);
        tx_time = (TextView) view.findViewById(R.id.tx_time);
        tx_agree = (TextView) view.findViewById(R.id.tx_agree);
    }
}
