/*
 * Measures the first attached page with no height limit, then measures the pager at exactly that
 * height, so every page gets the first page's height.
 */
package com.mivanix.eputils.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager as high as its first page (for wrap_content heights, which ViewPager does not
 * support itself).
 */
public class GetFirstHeightViewPager extends ViewPager {

	public GetFirstHeightViewPager(Context context) {
		super(context);
	}

	public GetFirstHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no page attached yet, the incoming height spec is passed on unchanged.
		if (getChildCount() > 0) {
			View first = getChildAt(0);
			// UNSPECIFIED with size 0 lets the page report the full height it wants, rather than
			// one clipped by the parent's limit.
			first.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(first.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
