/*
 * Acts as a RatingBar that stores the Context passed to any of its three constructors in mContext.
 * Its onMeasure only calls the superclass, so it measures exactly as RatingBar does.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class MyRatingBar extends RatingBar {

    Context mContext;

    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyRatingBar(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
