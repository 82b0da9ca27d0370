package com.mivanix.eputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Image loading through the Fresco pipeline (so loaded images also land in its disk cache, keyed
 * by URL).
 */
public class ImageUtil {

	public interface ImageLoadCallBack {
		void onSucess(Bitmap bitmap);

		void onFail(Throwable e);
	}

	/**
	 * Loads the image at url and hands a copy of its bitmap to callBack on the main thread.
	 */
	public static void loadBitMap(Context context, String url, final ImageLoadCallBack callBack) {
		if (TextUtils.isEmpty(url)) {
			callBack.onFail(new IllegalArgumentException("empty image url"));
			return;
		}
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
				.fetchDecodedImage(ImageRequest.fromUri(url), context);
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				// The pipeline's bitmap is released after this call, so the callback gets a copy.
				if (bitmap != null) {
					callBack.onSucess(bitmap.copy(Bitmap.Config.ARGB_8888, false));
				} else {
					callBack.onFail(new IllegalStateException("no bitmap decoded"));
				}
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				callBack.onFail(dataSource.getFailureCause());
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}

	/**
	 * Shows defaultResId, then the image at url as a state list: plain for normalState (e.g.
	 * -state_pressed) and darkened for activeState (e.g. state_pressed).
	 */
	public static void showStateListImageEx(final Context context, String url, final ImageView imageView, int defaultResId,
			final int normalState, final int activeState) {
		imageView.setImageResource(defaultResId);
		loadBitMap(context, url, new ImageLoadCallBack() {
			@Override
			public void onSucess(Bitmap bitmap) {
				BitmapDrawable normal = new BitmapDrawable(context.getResources(), bitmap);
				BitmapDrawable active = new BitmapDrawable(context.getResources(), bitmap);
				active.setColorFilter(Color.argb(0x40, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[]{activeState}, active);
				states.addState(new int[]{normalState}, normal);
				imageView.setImageDrawable(states);
			}

			@Override
			public void onFail(Throwable e) {
				Logger.e("ImageUtil.showStateListImageEx", "@@ " + e);
			}
		});
	}

	/**
	 * Shows an http(s) image, or else the file of that name in the app's assets.
	 */
	public static void showImageAssetsOrNetWork(Context context, SimpleDraweeView draweeView, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			draweeView.setImageURI(Uri.parse(url));
		} else {
			draweeView.setImageURI(Uri.parse("asset:///" + url));
		}
	}
}
