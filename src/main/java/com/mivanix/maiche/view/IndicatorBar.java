/*
 * Draws a row of page-indicator dots in the inflated container. setDot rebuilds the row with one
 * ImageView per page and highlights the first dot. setCurrent highlights a different dot. setDot
 * stores both image resources in fields, so setCurrent must run after it to use the same images.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

// 指示条自定义
public class IndicatorBar extends LinearLayout {

    private LinearLayout container;
    public Context m_context;

    private int back_res;
    private int select_res;

    public IndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_context = context;
        LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.indicatorbar, this);

        InitUI();
    }

    public IndicatorBar(Context context) {
        super(context);
        m_context = context;
        LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.indicatorbar, this);
        InitUI();
    }

    public IndicatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_context = context;
        LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.indicatorbar, this);
        InitUI();
    }

    private void InitUI() {
        container = (LinearLayout) findViewById(R.id.container);
        container.removeAllViews();
    }

    /**
     * With a size of 0 or 1 the bar goes INVISIBLE, which keeps its space, and returns without
     * rebuilding, so old dots stay in the container. For example, size 3 with space_dp 5 gives
     * three dots: the first two get a 5dp right margin converted to pixels, and dot 0 shows the
     * selected image.
     */
    public void setDot(int back, int select, int size, int space_dp) {
        back_res = back;
        select_res = select;

        if (size <= 1) {
            setVisibility(View.INVISIBLE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        int spac = DeviceUtil.dip2px(m_context, space_dp);
        container.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(m_context);
            img.setImageResource(back_res);
            container.addView(img);
            // The last dot gets no margin, so spacing appears only between dots and not after the
            // row.
            if (i < (size - 1)) {
                // After addView the container has given the image its own LinearLayout params,
                // which makes this cast and the margin edit work.
                LayoutParams layoutParams = (LayoutParams) img.getLayoutParams();
                layoutParams.rightMargin = spac;
                img.setLayoutParams(layoutParams);
            }
        }

        ImageView iv = (ImageView) (container.getChildAt(0));
        iv.setImageResource(select_res);
    }

    /**
     * Resets every dot to the background image, then marks the one at index. An index equal to or
     * above the dot count returns early and leaves the dots unchanged.
     */
    public void setCurrent(int index) {
        if (index >= container.getChildCount()) {
            return;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            ImageView iv = (ImageView) (container.getChildAt(i));
            iv.setImageResource(back_res);
        }

        ImageView iv = (ImageView) (container.getChildAt(index));
        iv.setImageResource(select_res);
    }
}
