/*
 * Shows one page of emoji images, with each cell an ImageView built in code at a fixed height.
 * getView reads the entry's uri, and loadBitmap opens the asset path that SmileyParser.assetPath
 * gives and decodes it. The decoded Bitmap is kept in a per-adapter map keyed by uri, so each
 * image is decoded once, however often cells are recycled. setDatas leaves that map in place, so
 * images shared with earlier pages are not decoded again.
 */
package com.mivanix.maiche.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.view.SmileyParser;

import java.io.InputStream;
import java.util.List;

/**
 * One page of the emoji grid. Each entry holds "uri", the image's path under assets (for example
 * face/png/del.png, resolved as SmileyParser.assetPath does), and "name", the code the emoji
 * inserts.
 */
public class InputAreaEmojiItemAdapter extends BaseAdapter {

    private Context context;
    private List<ArrayMap<String, String>> datas;
    /**
     * Never cleared, so it grows to the number of distinct uris this adapter has shown.
     */
    private final ArrayMap<String, Bitmap> bitmaps = new ArrayMap<>();

    public InputAreaEmojiItemAdapter(Context context, List<ArrayMap<String, String>> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * This does not notify; the caller must call notifyDataSetChanged.
     */
    public void setDatas(List<ArrayMap<String, String>> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public ArrayMap<String, String> getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes any recycled view is an ImageView built by this adapter.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.margin_8dp);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // AbsListView.LayoutParams suits the grid parent. The height is fixed at margin_48dp
            // in pixels, so every cell is the same height whatever the image's size.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.margin_48dp)));
        }
        // An entry without "uri" yields null, which clears the image instead of leaving the
        // recycled cell's old emoji.
        imageView.setImageBitmap(loadBitmap(getItem(position).get("uri")));
        return imageView;
    }

    /**
     * Decodes an asset image once and keeps it for later rows; a missing asset gives null.
     */
    private Bitmap loadBitmap(String uri) {
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(uri);
        // A null result from decodeStream is stored, but get still returns null for it, so that
        // asset is opened and decoded again on the next bind.
        if (bitmap == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(SmileyParser.assetPath(uri));
                bitmap = BitmapFactory.decodeStream(in);
                bitmaps.put(uri, bitmap);
            } catch (Exception e) {
                // Any failure is logged and leaves bitmap null, so the cell shows no image.
                // Nothing is cached, so the next bind tries the asset again.
                Logger.e("InputAreaEmojiItemAdapter", "emoji image not found: " + uri);
            } finally {
                // Closed in finally even when decoding throws; an error from close is ignored so
                // it cannot replace the result.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return bitmap;
    }
}
