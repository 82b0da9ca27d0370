/*
 * Shows a progress bar while an xUtils bitmap loads into an ImageView, then hides the bar and
 * fades the loaded bitmap in from transparent. Each callback also tags the ImageView under
 * R.id.imagedowloaderror: "0" on start, "1" on success and "2" on failure. Other code can read the
 * outcome of the last load from the view itself.
 */
package com.mivanix.maiche.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivanix.maiche.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class FadeInAndLoadingBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
    /**
     * One shared transparent drawable is the first layer of every fade; it is only drawn and never
     * changed, so sharing it across views is enough.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.graphics.Color.TRANSPARENT);
    private ProgressBar progressBar;

    public FadeInAndLoadingBitmapLoadCallBack(ProgressBar pBar) {
        progressBar = pBar;
    }

    @Override
    public void onLoading(ImageView container, String uri,
                          BitmapDisplayConfig config, long total, long current) {
    }

    @Override
    public void onLoadStarted(ImageView container, String uri,
                              BitmapDisplayConfig config) {
        progressBar.setVisibility(View.VISIBLE);
        // The image is made invisible rather than gone, so it keeps its layout space while the bar
        // is showing.
        container.setVisibility(View.INVISIBLE);
        container.setTag(R.id.imagedowloaderror,"0");
        super.onLoadStarted(container, uri, config);
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        super.onLoadFailed(container, uri, drawable);
        container.setTag(R.id.imagedowloaderror,"2");
    }

    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                BitmapDisplayConfig config, BitmapLoadFrom from) {

        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        // The superclass completion handler is not called here; the bitmap reaches the view only
        // through fadeInDisplay.
        fadeInDisplay(container, bitmap);
        container.setTag(R.id.imagedowloaderror,"1");
    }

    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // The transition starts on the transparent layer and cross-fades to the bitmap over 500
        // ms. The bitmap is wrapped with the view's resources so it scales for the screen density.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
}
