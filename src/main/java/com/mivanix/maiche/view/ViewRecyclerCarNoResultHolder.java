/*
 * Holds the empty-state container of a car list row, looked up once when the holder is made.
 */
package com.mivanix.maiche.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mivanix.maiche.R;

public class ViewRecyclerCarNoResultHolder extends RecyclerView.ViewHolder
{
    public LinearLayout result_none;

    public ViewRecyclerCarNoResultHolder(View itemView)
    {
        super(itemView);
        result_none = (LinearLayout) itemView.findViewById(R.id.result_none);
    }
}
