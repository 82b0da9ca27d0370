/*
 * Draws one header view by hand over the rows, without adding it as a child. onMeasure and
 * onLayout size it and place it at the top. onLayout and onScrollChanged both rerun
 * configureHeaderView for the first visible position. That method asks the adapter for the state,
 * fills the header, shifts it and sets mHeaderViewVisible, which dispatchDraw reads. Pinning needs
 * both a PinnedHeaderAdapter and a non-null view passed to setPinnedHeaderView.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the current section pinned at its top. The adapter (a
 * PinnedHeaderAdapter such as SectionListAdapter) tells for the first visible position whether the
 * header is hidden, shown, or being pushed up by the next section, and fills the header view
 * given to setPinnedHeaderView.
 */
public class PinnedPullToRefreshListView extends ListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * @return one of PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE, PINNED_HEADER_PUSHED_UP
         */
        int getPinnedHeaderState(int position);

        /**
         * Fills the pinned header for the row at position; alpha (0-255) falls while the header
         * is being pushed away.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedPullToRefreshListView(Context context) {
        super(context);
    }

    public PinnedPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // With any other adapter mAdapter is null. configureHeaderView then returns early, so the
        // header's visibility and position are no longer updated.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured after the list, with the list's own specs, so its size
            // follows the list's width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Puts the header back at the top at its measured size; configureHeaderView may then
            // move it up for a pushed-up state.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * AbsListView calls this after every scroll of its items.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        configureHeaderView(getFirstVisiblePosition());
    }

    private void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        switch (mAdapter.getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Re-laid out only when a previous push-up left it offset, which avoids a layout
                // on every scroll.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    mHeaderViewVisible = false;
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y = 0;
                int alpha = MAX_ALPHA;
                // A header 60 px tall over a first row whose bottom is at 40 gives y = -20 and
                // alpha = 255 * 40 / 60 = 170. While the bottom is at or below 60 the header stays
                // at 0 at full alpha. The height check avoids dividing by zero before the header
                // is laid out.
                if (headerHeight > 0 && bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
        // Redraws so dispatchDraw paints the header at its new place, or stops painting it.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so the header covers the top of the list.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
