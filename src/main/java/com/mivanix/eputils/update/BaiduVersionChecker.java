/*
 * Checks for an app update through the Baidu auto-update SDK and drives the prompts around it.
 * doCheckVersion registers the SDK's UI update action, then runs the CP check. The CP check's
 * callback installs an already downloaded package, tells the user the app is current, or offers
 * the newer version. Accepting the offer calls BaiduUpdate, which downloads with a progress dialog
 * and installs when the download completes. The up-to-date and offer paths post 0 under
 * "CheckVersion_EventTag" so subscribers learn that the check ended.
 */
package com.mivanix.eputils.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.R;
import com.mivanix.eputils.ResourceUtil;
import com.mivanix.eputils.VersionUtil;

import org.simple.eventbus.EventBus;

/**
 * Desc: 百度版本更新
 */

public class BaiduVersionChecker implements VersionCheckable {

    /**
     * isManual only decides whether the up-to-date alert appears; the offer dialog for a newer
     * version is shown in both modes.
     */
    @Override
    public void doCheckVersion(final Activity activity, final boolean isManual) {
        // Hands UI handling to the SDK; its completion callback is empty, so the decisions below
        // come only from the CP check.
        BDAutoUpdateSDK.uiUpdateAction(activity, new UICheckUpdateCallback() {

            @Override
            public void onCheckComplete() {//检查完成，开发者可以不用处理
            }
        });
        // A ready install path wins over any version comparison; only without one are the server
        // and local version codes compared.
        BDAutoUpdateSDK.cpUpdateCheck(activity, new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
                /**
                 * 如果install信息不为空，则说明存在已经下载好的安装包，异步下载状态为已经完成
                 * 此时可以进行安装操作
                 */
                if (appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())) {
                    // Installing directly skips the dialogs, the new-version flag and the event
                    // post.
                    BDAutoUpdateSDK.cpUpdateInstall(activity, appUpdateInfoForInstall.getInstallPath());
                } else {
                    // A null update info is handled like being up to date, in the else branch
                    // below.
                    if (appUpdateInfo != null) {
                        if (!TextUtils.isEmpty(String.valueOf(appUpdateInfo.getAppVersionCode())) && !TextUtils.isEmpty(AppUtils.getVersionCode(activity))) {
                            int updateVersion = appUpdateInfo.getAppVersionCode();
                            // The local code comes back as a string and is parsed for an int
                            // comparison. For example, server 12 against local "11" opens the
                            // offer dialog, while local "12" takes the up-to-date path.
                            int currentVersion = Integer.valueOf(AppUtils.getVersionCode(activity));
                            if (updateVersion == currentVersion) {
                                if (isManual)
                                    PopupUtil.createAlertDialog(activity,
                                            ResourceUtil.getString(activity, R.string.getVersion_title),
                                            ResourceUtil.getString(activity, R.string.isNewVersion), "好");
                                // 更新提示语
                                VersionUtil.currentIsNewVersion(activity, true);
                                // Posted whether or not the alert was shown, so automatic checks
                                // still notify listeners.
                                EventBus.getDefault().post(0, "CheckVersion_EventTag");
                            }
                            // A server code lower than the local one matches neither branch, so
                            // nothing is shown or posted.
                            if (updateVersion > currentVersion) {
                                // The cancel button clears the new-version flag, and the confirm
                                // button starts the download through BaiduUpdate.
                                PopupUtil.createConfirmDialog(activity,
                                        activity.getResources().getString(R.string.getVersion_title),
                                        "已有新版本v" + appUpdateInfo.getAppVersionName(),
                                        ResourceUtil.getString(activity, R.string.getVersion_cancelbtn),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                VersionUtil.currentIsNewVersion(activity, false);
                                            }// 用户选择不更新
                                        },
                                        ResourceUtil.getString(activity, R.string.getVersion_confirmbtn),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                BaiduUpdate(activity, appUpdateInfo);
                                            }// 用户点击更新
                                        });
                                // Posted as soon as the dialog opens, before the user picks either
                                // button.
                                EventBus.getDefault().post(0, "CheckVersion_EventTag");
                            }
                        }
                    } else {
                        // Same handling as an equal version code: the alert appears only for
                        // manual checks, and the flag and event are always set.
                        if (isManual)
                            PopupUtil.createAlertDialog(activity,
                                    ResourceUtil.getString(activity, R.string.getVersion_title),
                                    ResourceUtil.getString(activity, R.string.isNewVersion), "好");
                        // 更新提示语
                        VersionUtil.currentIsNewVersion(activity, true);
                        EventBus.getDefault().post(0, "CheckVersion_EventTag");
                    }
                }
            }
        });
    }

    /**
     * Downloads the given update through the SDK and mirrors its progress into a dialog from
     * VersionUtil. On completion the dialog is closed, the APK is installed and the flag is set to
     * current. On failure an alert is shown and the flag is left unchanged.
     */
    public static void BaiduUpdate(final Activity activity, AppUpdateInfo appUpdateInfo) {
        final ProgressDialog progressDialog = VersionUtil.getProgress(activity);
        BDAutoUpdateSDK.cpUpdateDownload(activity, appUpdateInfo, new CPUpdateDownloadCallback() {
            @Override
            public void onDownloadComplete(String apkPath) {
                PopupUtil.dismissDialog(activity, progressDialog);
                BDAutoUpdateSDK.cpUpdateInstall(activity, apkPath);
                VersionUtil.currentIsNewVersion(activity, true);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPercent(int percent, long rcvLen, long fileSize) {
                // The SDK reports an absolute percent, but the dialog only takes an increment, so
                // the difference is added. For example, at 30 with a report of 45, 15 is added.
                int increment = percent - progressDialog.getProgress();
                progressDialog.incrementProgressBy(increment);
            }

            @Override
            public void onFail(Throwable error, String content) {
                // The progress dialog is closed before the failure alert so the two are not shown
                // together.
                PopupUtil.dismissDialog(activity, progressDialog);
                PopupUtil.createAlertDialog(activity, "", "下载文件失败！", "好");

            }

            @Override
            public void onStop() {

            }
        });
    }
}
