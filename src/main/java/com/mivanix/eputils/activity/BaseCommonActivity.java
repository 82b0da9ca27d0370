/*
 * Base activity that registers itself as the top pull-message-box container, reports page visits
 * to InterAgent, and activates InterAgent once the phone-state permission question is settled.
 * onResume makes this the top container and stamps the enter time. It may also create a fresh
 * request ID, then sends an enter report. onPause clears the container if it still points here and
 * sends a leave report with both timestamps and the same request ID. Subclasses must implement
 * setPageInfo, which each report calls just before sending mPageBean. Results for request 9527
 * either resume or stop the requests waiting in HttpCache.
 */
package com.mivanix.eputils.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.PageBean;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.InterAgentUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.ioc.IocBaseActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.messagebox.PMBCManager;
import com.mivanix.eputils.messagebox.PullMessageBoxContainer;

import java.util.List;

import org.simple.eventbus.Subscriber;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 签名验证common基类activity
 */
@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = false)
public abstract class BaseCommonActivity extends IocBaseActivity implements PullMessageBoxContainer, EasyPermissions.PermissionCallbacks {

    /**页面统计实体*/
    protected PageBean mPageBean;
    /**上次页面追踪所使用的R_ID（请求ID）*/
    protected String mRequestId = "";
    /**本页面resume时间戳*/
    protected long mEnterTime;
    /**本页面pause时间戳*/
    protected long mLeaveTime;
    /**是否进行页面追踪*/
    protected boolean isPageTracking = true;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageBean = new PageBean();
        // Runs the permission check on creation as well as on each resume. On a device without a
        // cached IMEI, this first call may show the dialog and set the asked flag.
        requestInterAgentPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestInterAgentPermissions();
        Logger.i("BaseCommonActivity", "@@ onResume " + "is TopContainer -> put this=" + this
                + ", PMBCManager.topContainer=" + PMBCManager.getTopContainer());
        // Registered on every resume so the latest visible screen receives pull message boxes;
        // onPause and onDestroy clear it only if it still points here.
        PMBCManager.setTopContainer(this);

        mEnterTime = System.currentTimeMillis();

        if (isBuildRequestId()) {
            // A GUID with dashes removed and lowercased, e.g. "AB-12" becomes "ab12". It is
            // written to the shared GlobalHelper.REQUEST_ID and also kept in mRequestId, so this
            // visit's pause report uses the same ID even if another screen has since replaced the
            // global.
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId", "@@ @@ onResume mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID
                    + ", this=" + this);
        }
        // Enter report, with the leave time passed as 0. If isBuildRequestId returns false,
        // mRequestId keeps its previous value, which starts as the empty string.
        if (isPageTracking) {
            // Recreated in case a subclass set it to null, so setPageInfo always has a bean to
            // fill.
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, 0, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onResume 有效 mRequestId=" + mRequestId
                    + ", mEnterTime=" + mEnterTime + ", mLeaveTime=0, this=" + this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("BaseCommonActivity", "@@ onPause " + "is TopContainer -> rmv this=" + this
                + ", PMBCManager.topContainer=" + PMBCManager.getTopContainer());
        // Identity check, so a container already set by another screen's onResume is not removed.
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }

        if (isPageTracking) {
            mLeaveTime = System.currentTimeMillis();
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            // Leave report: same class name, enter time and request ID as the resume report, now
            // with the pause timestamp.
            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onPause mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID
                    + ", this=" + this);
            Logger.i("测试RequestId", "@@ @@ onPause 有效 mRequestId=" + mRequestId
                    + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + mLeaveTime + ", this=" + this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("BaseCommonActivity", "@@ onDestroy " + "is TopContainer -> clear this=" + this
                + ", PMBCManager.topContainer=" + PMBCManager.getTopContainer());
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }
    }

    /**
     * 页面追踪处理，设置页面统计信息
     */
    public abstract void setPageInfo();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9527 is handled: result 0 with a result intent passes the returned
        // "Res_SCode" to runAllByVerifi, and anything else stops the waiting requests.
        if (requestCode == 9527) {
            if (resultCode == 0 && data != null) {
                String sCode = data.getStringExtra("Res_SCode");
                HttpCache.runAllByVerifi(this, sCode);
            } else {
                HttpCache.stopAllByVerifi();
            }
        }
    }

    @Subscriber(tag = "finish")
    public void finishSelfBySubscribe(String arg) {
        // Event-bus handler for tag "finish". Only subclasses that also implement
        // SubscribeFinishEvent close, and the argument is ignored.
        if (this instanceof SubscribeFinishEvent) {
            finish();
        }
    }

    @Override
    public void showPullMessageBox(Context context, View pullMessageBoxView, int subType) {
        // subType 0 shows the pull box, passing isCoverStatusBar (true here); subType 1 shows the
        // rate guide; any other value shows nothing.
        if (subType == 0) {
            PMBCManager.showPullMessageBox(getWindow(), context, pullMessageBoxView, isCoverStatusBar(subType));

        } else if (subType == 1) {
            PMBCManager.showRateGuideView(getWindow(), context, pullMessageBoxView);
        }
    }

    @Override
    public boolean isPullable(int subType, Object args) {
        return true;
    }

    @Override
    public boolean isCoverStatusBar(int subType) {
        return true;
    }

    /**
     * 判断是否自己生成RequestId<br>
     * @return  是否自己生成RequestId
     */
    protected boolean isBuildRequestId() {
        // A subclass returning false leaves both mRequestId and GlobalHelper.REQUEST_ID untouched
        // on resume.
        return true;
    }

    public boolean isPageTracking() {
        return isPageTracking;
    }

    public void setPageTracking(boolean pageTracking) {
        isPageTracking = pageTracking;
    }

    // -------------------------------------Inter交互---------------------------------------------
    private static final int REQUESTCODE_READ_PHONE_STATE = 1500;
    /**本页面是否已请求过读取设备信息权限*/
    private boolean mInterPermissionRequested = false;

    private void requestInterAgentPermissions() {
        // With a cached IMEI, or below API 23, InterAgent is activated at once. Otherwise the
        // permission is requested once per instance. Later calls while it is still missing
        // activate InterAgent without it.
        if (TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())  && Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.READ_PHONE_STATE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                callInterAgent();
            } else if (!mInterPermissionRequested) {
                mInterPermissionRequested = true;
                EasyPermissions.requestPermissions(this, "应用需要使用读取设备信息权限，是否允许？", REQUESTCODE_READ_PHONE_STATE, perms);
            } else {
                callInterAgent();
            }
        } else {
            callInterAgent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 1500 is handled, and only when READ_PHONE_STATE is among the granted
        // permissions; the inner break stops after one activation.
        switch (requestCode) {
            case REQUESTCODE_READ_PHONE_STATE:
                for (String p : perms) {
                    if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                        callInterAgent();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial of READ_PHONE_STATE also activates InterAgent, for any request code, so
        // activation follows the dialog whichever answer is given.
        for (String p : perms) {
            if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                callInterAgent();
                break;
            }
        }
    }

    private void callInterAgent() {
        // Reached from onCreate and from every onResume, except the single call that shows the
        // dialog, so onActive can run many times per screen.
        InterAgentUtil.initInterInterface(this);
        InterAgent.onActive(this);
        Logger.i("BaseActivity", "@@ 有效 onActive this=" + this);
    }
}
