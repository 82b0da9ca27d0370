/*
 * Lays out ItemHotKeyWords views as wrapping rows inside container_layout. Each item is appended
 * to the current horizontal row until its width would pass the screen width minus the left and
 * right padding; then a new row starts. Padding and spacing come from styled attributes in the
 * constructor. Between addItemView calls, nowRow and incW carry the open row and its used width.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

public class HotKeyContainer extends LinearLayout {

    private LinearLayout container_layout;
    private LinearLayout nowRow;
    private int padding_t = 0;
    private int padding_b = 0;
    private int padding_l = 0;
    private int padding_r = 0;

    private int space_v = 0;
    private int space_h = 0;

    public Context m_context;
    /**
     * Width used by the current row. Each item adds its measured width plus space_h, because every
     * item, the first included, gets space_h as its left margin.
     */
    private int incW = 0;

    public HotKeyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_hotkeycontainer, this);

        // Attribute indices 0 to 5 follow the HotKeyContainer styleable order: top, bottom, left
        // and right padding, then vertical and horizontal spacing. Each defaults to 0 when not
        // set.
        TypedArray a = m_context.obtainStyledAttributes(attrs, R.styleable.HotKeyContainer, 0, 0);
        padding_t = (int) a.getDimension(0, padding_t);
        padding_b = (int) a.getDimension(1, padding_b);
        padding_l = (int) a.getDimension(2, padding_l);
        padding_r = (int) a.getDimension(3, padding_r);
        space_v = (int) a.getDimension(4, space_v);
        space_h = (int) a.getDimension(5, space_h);
        a.recycle();

        getUI();
        container_layout.setPadding(padding_l, padding_t, padding_r, padding_b);
    }

    private void getUI() {
        container_layout = (LinearLayout) findViewById(R.id.container_layout);
    }

    /**
     * Worked example with a usable width of 1000, space_h 20 and items 300 wide. Item one opens a
     * row (incW 320). Item two gives 320+300+20 = 640, which fits. Item three gives 960, which
     * fits. Item four would reach 1280, so it opens a new row and incW becomes 320.
     */
    public void addItemView(ItemHotKeyWords item) {
        if (item != null) {
            // Measures with unspecified specs to get the item's natural width before it is
            // attached anywhere.
            item.measure(0, 0);
            int w = item.getMeasuredWidth();
            int width = DeviceUtil.getScreenWidth(m_context) - padding_l - padding_r;
            // The empty-container check makes the first item after construction or clearAllItems
            // open a fresh row. That step also resets incW, which clearAllItems leaves unchanged.
            if (container_layout.getChildCount() == 0 || (incW + w + space_h) > width) {
                nowRow = addNewRow();
                incW = 0;
            }

            nowRow.addView(item);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) item.getLayoutParams();
            layoutParams.leftMargin = space_h;
            item.setLayoutParams(layoutParams);
            incW += (space_h + w);
        }
    }

    public void clearAllItems() {
        container_layout.removeAllViews();
    }

    /**
     * Every row is full width with a top margin of space_v, so the first row is also pushed down
     * by space_v.
     */
    private LinearLayout addNewRow() {
        LinearLayout newRow = new LinearLayout(m_context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = space_v;
        newRow.setLayoutParams(layoutParams);
        newRow.setOrientation(HORIZONTAL);
        container_layout.addView(newRow);
        return newRow;
    }

}
