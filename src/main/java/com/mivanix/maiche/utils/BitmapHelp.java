/*
 * Wraps two image loaders. Fresco calls display, prefetch and find cached images by URL, and one
 * lazily built xUtils BitmapUtils caches in a bitmapCache folder under the app cache directory.
 * Tool.saveImageToGallery uses getCachedFile to reach images fetched by downLoadImage.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lidroid.xutils.BitmapUtils;
import com.mivanix.eputils.Logger;

import java.io.File;

/**
 * 图片加载：Fresco（SimpleDraweeView、磁盘缓存）与旧页面使用的xUtils BitmapUtils
 */
public class BitmapHelp {

    private static BitmapUtils bitmapUtils;

    public static void display(SimpleDraweeView view, String url) {
        if (view != null) {
            // An empty URL clears the view with a null Uri instead of parsing an empty string.
            view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
    }

    /**
     * 下载图片到磁盘缓存
     */
    public static void downLoadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Fresco must already be initialised. The prefetch runs in the background and its
            // outcome is not observed here.
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
        }
    }

    /**
     * 图片是否已在磁盘缓存中
     */
    public static boolean getCacheFileFromDisk(String url) {
        return getCachedFile(url) != null;
    }

    /**
     * 磁盘缓存中的图片文件，没有时返回null
     */
    static File getCachedFile(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // Looks up the main disk cache under the default encoded cache key for this URL; a
            // miss gives a null resource and so a null file.
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(
                    DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null));
            // Only file-backed resources give a File; any other resource type counts as not
            // cached.
            return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
        } catch (Exception e) {
            Logger.e("BitmapHelp", "getCachedFile " + e);
            return null;
        }
    }

    /**
     * BitmapUtils的磁盘缓存目录
     */
    public static String getCacheDir(Context context) {
        return new File(context.getCacheDir(), "bitmapCache").getAbsolutePath();
    }

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            // The application context is used so the shared instance never keeps an Activity
            // alive.
            Context app = context.getApplicationContext();
            bitmapUtils = new BitmapUtils(app, getCacheDir(app));
        }
        return bitmapUtils;
    }
}
