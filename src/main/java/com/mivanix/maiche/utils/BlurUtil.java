/*
 * Blurs a bitmap cheaply by scaling it down to one eighth of the target size. It then runs three
 * rounds of a horizontal and a vertical box blur over the ARGB pixels and returns the small bitmap
 * as is.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 模糊图片：先缩小再做三次方框模糊（近似高斯）
 */
public class BlurUtil {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    /**
     * 按view的尺寸（未布局时按原图）生成模糊图，bitmap为空时返回null
     */
    public static Bitmap getBlurBitmap(Context context, Bitmap bitmap, ImageView view) {
        if (bitmap == null) {
            return null;
        }
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : bitmap.getWidth();
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : bitmap.getHeight();
        // For example, a 1080x600 view gives a 135x75 bitmap. max(1, ...) keeps tiny sizes from
        // reaching 0, which createScaledBitmap rejects.
        int w = Math.max(1, width / SCALE);
        int h = Math.max(1, height / SCALE);
        // The copy is mutable and ARGB_8888, which setPixels and the 8-bit channel maths below
        // need.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each round blurs rows from pixels into temp, then columns from temp back into pixels, so
        // the final result ends up in pixels.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, temp, w, h, RADIUS, true);
            boxBlur(temp, pixels, w, h, RADIUS, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * 一维方框模糊（horizontal为true按行，否则按列），边缘取边界像素
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                // Positions before the start clamp to the first pixel, and positions past the end
                // clamp to the last. With RADIUS 4 each output averages 9 samples, and integer
                // division truncates each channel.
                int p = in[index(line, Math.min(Math.max(k, 0), len - 1), w, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Writes the current window average, then slides the window one step: the sample
                // at i-r leaves and the one at i+r+1 enters, both clamped to the line ends.
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[index(line, Math.max(i - r, 0), w, horizontal)];
                int pIn = in[index(line, Math.min(i + r + 1, len - 1), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
