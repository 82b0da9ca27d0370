// Stand-in for the Umeng share SDK's share builder. No share service is reachable here: share()
// reports onStart, then onError on the main thread.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private Object media;
    private String text;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public void share() {
        final UMShareListener l = callback;
        final SHARE_MEDIA p = platform;
        // Without a callback nothing at all happens here, and the text and media are never used;
        // the Umeng SDK would still start the share.
        if (l == null) {
            return;
        }
        l.onStart(p);
        UMShareAPI.MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onError(p, new IllegalStateException("no share service for " + p));
            }
        });
    }
}
