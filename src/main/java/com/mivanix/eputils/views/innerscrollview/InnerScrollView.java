package com.mivanix.eputils.views.innerscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView nested in a scrolling page: while a finger is on it, parentScrollView and the views
 * above it are told not to intercept the gesture, so it stays with this view's content (e.g. a
 * map).
 */
public class InnerScrollView extends ScrollView {

	public ViewGroup parentScrollView;

	public InnerScrollView(Context context) {
		super(context);
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		if (parentScrollView != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					parentScrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					parentScrollView.requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		return handled;
	}
}
