/*
 * Inflates the loading layout into itself, both when built in code and when built from XML
 * attributes, and keeps the creating context in the public m_context field for callers.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mivanix.maiche.R;

public class ViewRecyclerLoading extends RelativeLayout {

    public Context m_context;


    public ViewRecyclerLoading(Context context) {
        super(context);
        m_context = context;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_recyclerloading_holder, this);
    }

    public ViewRecyclerLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_recyclerloading_holder, this);
    }
}
