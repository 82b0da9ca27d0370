/*
 * Reports an image load result for a target view and URL: the drawable on success, or failure.
 */
package com.mivanix.maiche.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface BitmapLoadCallBack {
	public abstract void onSucess(Drawable drawable,ImageView imageView,String imageUrl);
	public abstract void onFailed(ImageView imageView,String imageUrl);
}
