package com.mivanix.eputils.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black full-screen holder for the custom (full-screen video/audio) view of a web page; it takes
 * every touch so nothing under it reacts.
 */
public class AudioFullscreenView extends FrameLayout {

	public AudioFullscreenView(Context context) {
		this(context, null);
	}

	public AudioFullscreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
