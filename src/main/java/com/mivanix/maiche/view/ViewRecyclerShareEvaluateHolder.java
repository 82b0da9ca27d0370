/*
 * Caches the views of a shared review row: user name, saving, car info, city, review text, the
 * nested ViewShareComment block, time and agree count.
 */
package com.mivanix.maiche.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ViewRecyclerShareEvaluateHolder extends RecyclerView.ViewHolder
{
    public TextView tx_UserName;
    public TextView tx_Save;
    public TextView tx_CarInfo;
    public TextView tx_CarCity;
    public TextView tx_Evaluate;
    public ViewShareComment mViewShareComment;
    public TextView tx_time;
    public TextView tx_agree;

    public ViewRecyclerShareEvaluateHolder(View view)
    {
        super(view);
        tx_UserName = (TextView) view.findViewById(R.id.tx_UserName);
        tx_Save = (TextView) view.findViewById(R.id.tx_Save);
        tx_CarInfo = (TextView) view.findViewById(R.id.tx_CarInfo);
        tx_CarCity = (TextView) view.findViewById(R.id.tx_CarCity);
        tx_Evaluate = (TextView) view.findViewById(R.id.tx_Evaluate);
        mViewShareComment = (ViewShareComment) view.findViewById(R.id.mViewShareComment);
        tx_time = (TextView) view.findViewById(R.id.tx_time);
        tx_agree = (TextView) view.findViewById(R.id.tx_agree);
    }
}
