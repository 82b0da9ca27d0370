package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces emoji codes in text with their images. The codes are R.array.default_smiley_texts; the
 * image of a code is the entry at the same index of R.array.default_smiley_names, an asset path
 * under face/png/ written in brackets (see assetPath). init must run once before getInstance.
 */
public class SmileyParser {

    private static final String LOG_TAG = "SmileyParser";
    private static SmileyParser sInstance;

    private final Context mContext;
    private final Map<String, String> mSmileyToAsset = new HashMap<>();
    private final Map<String, Bitmap> mBitmaps = new HashMap<>();
    private final Pattern mPattern;

    private SmileyParser(Context context) {
        mContext = context;
        String[] names = context.getResources().getStringArray(R.array.default_smiley_names);
        String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < names.length && i < texts.length; i++) {
            mSmileyToAsset.put(texts[i], assetPath(names[i]));
            codes.add(texts[i]);
        }
        // Longer codes first, so a code that starts with a shorter one still matches whole.
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.length() - lhs.length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (String code : codes) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(code));
        }
        mPattern = codes.isEmpty() ? null : Pattern.compile(regex.toString());
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new SmileyParser(context.getApplicationContext());
        }
    }

    public static SmileyParser getInstance() {
        return sInstance;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Asset path of a smiley name: the brackets are dropped, and a bare name such as "[f001]" is
     * looked up as face/png/f001.png. "face/png/del.png" stays as it is.
     */
    public static String assetPath(String name) {
        String path = name.replace("[", "").replace("]", "").trim();
        if (!path.startsWith("face/")) {
            path = "face/png/" + path;
        }
        if (path.lastIndexOf('.') < path.lastIndexOf('/')) {
            path = path + ".png";
        }
        return path;
    }

    /**
     * Returns the text with every known code drawn as its image, size by size pixels. Codes whose
     * image cannot be loaded stay as text.
     */
    public CharSequence addSmileySpans(CharSequence text, int size) {
        if (text == null || mPattern == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            Bitmap bitmap = getBitmap(mSmileyToAsset.get(matcher.group()));
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        if (mBitmaps.containsKey(path)) {
            return mBitmaps.get(path);
        }
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = mContext.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "smiley image not found: " + path);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // A missing image is remembered as null, so it is not looked up again.
        mBitmaps.put(path, bitmap);
        return bitmap;
    }
}
