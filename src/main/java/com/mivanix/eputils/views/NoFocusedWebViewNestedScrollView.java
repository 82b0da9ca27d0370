package com.mivanix.eputils.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * NestedScrollView that keeps the focus itself, so a WebView inside it finishing its load does
 * not take the focus and scroll the page to it. It reports every touch to an
 * OnScrollViewTouchListener, and pulling down while at the top enlarges the drop-zoom view (e.g.
 * a header picture), which springs back on release.
 */
public class NoFocusedWebViewNestedScrollView extends NestedScrollView {

	public interface OnScrollViewTouchListener {
		void onScrollViewTouch(View v, MotionEvent event);
	}

	/** Zoom gained per pixel pulled, relative to the zoom view's height. */
	private static final float PULL_RATIO = 0.5f;

	private OnScrollViewTouchListener onScrollViewTouchListener;
	private View dropZoomView;
	private boolean isZooming = false;
	private float zoomStartY;

	public NoFocusedWebViewNestedScrollView(Context context) {
		this(context, null);
	}

	public NoFocusedWebViewNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	}

	public void setOnScrollViewTouchListener(OnScrollViewTouchListener listener) {
		onScrollViewTouchListener = listener;
	}

	public void setDropZoomView(View view) {
		dropZoomView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (onScrollViewTouchListener != null) {
			onScrollViewTouchListener.onScrollViewTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dropZoomView != null && dropZoomView.getHeight() > 0) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					if (!isZooming) {
						if (getScrollY() != 0) {
							break;
						}
						isZooming = true;
						zoomStartY = ev.getY();
					}
					float pulled = (ev.getY() - zoomStartY) * PULL_RATIO;
					if (pulled > 0) {
						setZoom(1f + pulled / dropZoomView.getHeight());
						return true;
					}
					setZoom(1f);
					isZooming = false;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (isZooming) {
						isZooming = false;
						dropZoomView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Scales the zoom view about its bottom centre, so it grows upwards and sideways.
	 */
	private void setZoom(float scale) {
		dropZoomView.setPivotX(dropZoomView.getWidth() / 2f);
		dropZoomView.setPivotY(dropZoomView.getHeight());
		dropZoomView.setScaleX(scale);
		dropZoomView.setScaleY(scale);
	}
}
