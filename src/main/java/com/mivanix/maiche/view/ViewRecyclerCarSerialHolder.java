/*
 * Caches the views of one car series row, looked up by id once in the constructor. This lets
 * binding code set the name, gearbox, pinned header, price, hint, popularity bar, divider and
 * average quotation without searching the layout on every bind.
 */
package com.mivanix.maiche.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.maiche.R;

public class ViewRecyclerCarSerialHolder extends RecyclerView.ViewHolder
{
    public TextView headerTv;
    public TextView carPriceTv;
    public TextView tip1;
    public ProgressBar hotProgressBar;
    public TextView carName;
    public TextView carGearbox;
    public View line;
    /**
     * Parent of headerTv, so the whole pinned header block can be shown or hidden as one.
     */
    public View headerParent;
    public TextView carAvgQuotation;

    public ViewRecyclerCarSerialHolder(View view)
    {
        super(view);
        carName = (TextView) view.findViewById(R.id.txt_carName);
        carGearbox = (TextView) view.findViewById(R.id.txt_carGearbox);
        headerParent = view.findViewById(R.id.rv_pinner_parent);
        headerTv = (TextView) view.findViewById(R.id.tv_pinner);
        carPriceTv = (TextView) view.findViewById(R.id.carPriceTv);
        tip1 = (TextView) view.findViewById(R.id.tip1);
        hotProgressBar = (ProgressBar) view.findViewById(R.id.hotProgressBar);
        line = view.findViewById(R.id.line);
        carAvgQuotation = (TextView) view.findViewById(R.id.carAvgQuotation);
    }
}
