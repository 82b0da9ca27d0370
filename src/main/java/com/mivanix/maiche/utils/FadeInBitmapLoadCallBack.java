/*
 * Replaces xUtils' display step with a 500 ms fade from a transparent layer to the loaded bitmap;
 * failures keep the default handling.
 */
package com.mivanix.maiche.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 图片加载完成后淡入显示（同FadeInAndLoadingBitmapLoadCallBack，不带进度条）
 */
public class FadeInBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
    /**
     * One shared transparent drawable serves as the starting layer of every transition.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            Color.TRANSPARENT);

    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                BitmapDisplayConfig config, BitmapLoadFrom from) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(container.getResources(), bitmap)
                });
        container.setImageDrawable(transitionDrawable);
        // The fade runs every time, whether the bitmap came from memory, disk or network, because
        // from is not checked.
        transitionDrawable.startTransition(500);
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        super.onLoadFailed(container, uri, drawable);
    }
}
