// Stand-in for the Umeng share SDK's entry point. No share or sign-in service is reachable here:
// the install check asks the package manager, and every sign-in call ends in onError on the main
// thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int ACTION_AUTHORIZE = 0;
    static final int ACTION_DELETE = 1;
    static final int ACTION_GET_PROFILE = 2;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Here this is just the install check.
     */
    public boolean isSupport(Activity activity, SHARE_MEDIA platform) {
        return isInstall(activity, platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_GET_PROFILE, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_DELETE, listener);
    }

    /**
     * Empty in this stub, whereas the Umeng SDK passes the result on to the platform's handler, so
     * no sign-in or share callback comes from here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private static void fail(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, new IllegalStateException("no sign-in service for " + platform));
            }
        });
    }
}
