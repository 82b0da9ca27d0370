package com.mivanix.eputils;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RatingBar;

public class ViewUtil {

	/**
	 * Makes the rating bar exactly as high as its star images, so the stars are neither cut nor
	 * stretched.
	 */
	public static void resizeRatingBar(RatingBar ratingBar) {
		Drawable stars = ratingBar.getProgressDrawable();
		if (stars != null) {
			resizeRatingBar(ratingBar, stars.getIntrinsicHeight());
		}
	}

	/**
	 * Sets the rating bar's height to height px.
	 */
	public static void resizeRatingBar(RatingBar ratingBar, int height) {
		ViewGroup.LayoutParams lp = ratingBar.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			ratingBar.setLayoutParams(lp);
		}
		ratingBar.setMinimumHeight(height);
	}
}
