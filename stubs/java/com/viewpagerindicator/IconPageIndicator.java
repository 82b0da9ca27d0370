// Replacement for com.viewpagerindicator.IconPageIndicator (ViewPagerIndicator, the app's variant): one icon per
// IconPagerAdapter.getIconCount(); the icon of the current page (modulo the icon count) is selected.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends HorizontalScrollView {
    private final LinearLayout mIconsLayout;
    private ViewPager mViewPager;
    private int mSelectedIndex;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mIconsLayout = new LinearLayout(context);
        addView(mIconsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager == view) return;
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager = view;
        // Adds its listener beside the pager's others, where the library's indicator replaces the
        // pager's single listener; a pager without an adapter is accepted here, while the library
        // throws IllegalStateException.
        view.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the icons from the pager's adapter. */
    public void notifyDataSetChanged() {
        mIconsLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // Any other adapter just gives no icons here, whereas the library casts it and would throw
        // ClassCastException.
        if (adapter instanceof IconPagerAdapter) {
            IconPagerAdapter icons = (IconPagerAdapter) adapter;
            for (int i = 0; i < icons.getIconCount(); i++) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(icons.getIconResId(i));
                mIconsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        select(mViewPager == null ? 0 : mViewPager.getCurrentItem());
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) throw new IllegalStateException("ViewPager has not been bound.");
        mViewPager.setCurrentItem(item);
        select(item);
    }

    private void select(int position) {
        int count = mIconsLayout.getChildCount();
        mSelectedIndex = count == 0 ? 0 : position % count;
        for (int i = 0; i < count; i++) mIconsLayout.getChildAt(i).setSelected(i == mSelectedIndex);
        if (count > 0) {
            final View icon = mIconsLayout.getChildAt(mSelectedIndex);
            post(new Runnable() {
                public void run() {
                    smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
                }
            });
        }
    }
}
