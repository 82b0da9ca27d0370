/*
 * Runs third-party login through UMShareAPI in two steps: doAuth first authorizes with the
 * platform, and only when that completes asks for the user's profile, whose map is turned into
 * JSON with Gson and handed to the caller inside an AuthBean. A progress dialog opened when
 * authorization starts is kept in a field and closed when the profile step completes or when
 * either step fails or is cancelled. Failures and cancels show a toast and log, and never reach
 * the DoAuthListener. doAuthByWeiXin refuses to start unless WeChat is installed and supported;
 * doDeleteAuth clears stored authorizations.
 */
package com.mivanix.maiche.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.maiche.bean.AuthBean;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方授权帮助类
 */
public class AuthUtil {
    private Activity activity;
    /**
     * Set in the authorization onStart and read by closeDialog from every later callback of this
     * instance.
     */
    private ProgressDialog dialog;

    public AuthUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 通过新浪微博授权
     */
    public void doAuthBySina(DoAuthListener listener) {
        doAuth(SHARE_MEDIA.SINA, listener);
    }

    /**
     * QQ授权，尚未实现
     */
    public void doAuthByQQ(DoAuthListener listener) {
        try {
            throw new Exception("未实现QQ第三方登录功能");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过微信授权
     */
    public void doAuthByWeiXin(DoAuthListener listener) {
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        boolean isInstall = mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
        boolean isSupport = mShareAPI.isSupport(activity, SHARE_MEDIA.WEIXIN);
        // Both checks must pass; otherwise an alert is shown and the listener is never called.
        if (!isInstall || !isSupport) {
            PopupUtil.createAlertDialog(activity, "错误", "未安装微信或微信版本过低", "好");
            return;
        }
        doAuth(SHARE_MEDIA.WEIXIN, listener);
    }

    public void doAuth(SHARE_MEDIA platform, final DoAuthListener listener) {
        final UMShareAPI mShareAPI = UMShareAPI.get(activity);
        mShareAPI.doOauthVerify(activity, platform, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                dialog = PopupUtil.createProgressDialog(activity, "请稍候，正在启动登录授权...", true);
                PopupUtil.showDialog(activity, dialog);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                Logger.i("doAuth", "@@ complete");

                // Nested so the profile request runs only after authorization succeeds; its own
                // callbacks are the ones that close the dialog on success.
                mShareAPI.getPlatformInfo(activity, platform, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> info) {
                        Logger.i("doAuth", "@@ getPlatformInfo.complete");
                        closeDialog();
                        Gson gson = new Gson();
                        String jsonData = gson.toJson(info);
                        AuthBean ab = new AuthBean();
                        ab.setJsonData(jsonData);
                        // listener is called without a null check, so callers must pass one.
                        listener.onComplete(ab);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
                        closeDialog();
                        PopupUtil.showToast(activity, "授权错误");
                        throwable.printStackTrace();
                        Logger.e("AuthUtil.onError", "授权错误 action=" + action + ", " + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int action) {
                        closeDialog();
                        PopupUtil.showToast(activity, "取消授权");
                        Logger.e("AuthUtil.onError", "取消授权 action=" + action);
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                closeDialog();
                PopupUtil.showToast(activity, "授权错误");
                throwable.printStackTrace();
                Logger.e("AuthUtil.onError", "授权错误 action=" + action + ", " + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                closeDialog();
                PopupUtil.showToast(activity, "取消授权");
                Logger.e("AuthUtil.onError", "取消授权 action=" + action);
            }
        });
    }

    public static void doDeleteAuth(Activity activity) {
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        // SINA authorization is always cleared; WEIXIN only when the app is installed and
        // supported, the same check doAuthByWeiXin makes. A null listener means no result is
        // reported back.
        mShareAPI.deleteOauth(activity, SHARE_MEDIA.SINA, null);
        boolean isInstall = mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN);
        boolean isSupport = mShareAPI.isSupport(activity, SHARE_MEDIA.WEIXIN);
        if (isInstall && isSupport) {
            mShareAPI.deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);
        }
    }

    public void closeDialog() {
        PopupUtil.dismissDialog(activity, dialog);
    }

    public interface DoAuthListener {
        void onComplete(AuthBean ab);
    }

}
