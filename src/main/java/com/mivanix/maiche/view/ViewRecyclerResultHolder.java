/*
 * Caches the views of a result row, including a drawee image for the brand logo and three text
 * labels found by the ids txt_ds, txt_pi and txt_finance.
 */
package com.mivanix.maiche.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewRecyclerResultHolder extends RecyclerView.ViewHolder
{
    public TextView carPriceTv;
    public TextView tip1;
    public SimpleDraweeView img_brandLogo;
    public TextView txt_brandName;
    public TextView txt_ds;
    public TextView txt_pi;
    public TextView txt_finance;

    public ViewRecyclerResultHolder(View view)
    {
        super(view);
        txt_brandName = (TextView) view.findViewById(R.id.txt_brandName);
        img_brandLogo = (SimpleDraweeView) view.findViewById(R.id.img_brandLogo);
        carPriceTv = (TextView) view.findViewById(R.id.carPriceTv);
        tip1 = (TextView) view.findViewById(R.id.tip1);
        txt_ds = (TextView) view.findViewById(R.id.txt_ds);
        txt_pi = (TextView) view.findViewById(R.id.txt_pi);
        txt_finance = (TextView) view.findViewById(R.id.txt_finance);
    }
}
