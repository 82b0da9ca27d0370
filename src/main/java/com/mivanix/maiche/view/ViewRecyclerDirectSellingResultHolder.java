/*
 * Caches the views of a direct-sale result row: brand logo, brand name, price, old price and hint.
 */
package com.mivanix.maiche.view;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivanix.maiche.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ViewRecyclerDirectSellingResultHolder extends RecyclerView.ViewHolder
{
    public TextView carPriceTv;
    public TextView oldPrice;
    public TextView tip1;
    public SimpleDraweeView img_brandLogo;
    public TextView txt_brandName;

    public ViewRecyclerDirectSellingResultHolder(View view)
    {
        super(view);
        img_brandLogo = (SimpleDraweeView) view.findViewById(R.id.img_brandLogo);
        txt_brandName = (TextView) view.findViewById(R.id.txt_brandName);
        carPriceTv = (TextView) view.findViewById(R.id.carPriceTv);
        oldPrice = (TextView) view.findViewById(R.id.oldPrice);
        // setFlags replaces every paint flag, so anti-aliasing is combined back in with
        // strike-through; since holders are reused, the old price stays struck through for every
        // row bound to this holder.
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tip1 = (TextView) view.findViewById(R.id.tip1);
    }
}
