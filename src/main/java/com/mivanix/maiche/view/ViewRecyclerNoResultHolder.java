/*
 * Holds the image shown when a list has no results, looked up once by id.
 */
package com.mivanix.maiche.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mivanix.maiche.R;

public class ViewRecyclerNoResultHolder extends RecyclerView.ViewHolder
{
    public ImageView img_result_none;

    public ViewRecyclerNoResultHolder(View itemView)
    {
        super(itemView);
        img_result_none = (ImageView) itemView.findViewById(R.id.img_result_none);
    }
}
