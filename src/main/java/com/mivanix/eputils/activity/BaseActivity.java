/*
 * Base Activity that can draw its own status bar background, reports page visits to InterAgent
 * analytics, acts as the pull-message-box container while in front, and resumes or stops pending
 * HTTP requests after verification. With customUseSystemBarTint on, onCreate lets content extend
 * under the status bar and setContentView inserts a spacer of status-bar height in front of the
 * layout, pushing the layout down by that height. Each onResume takes over the PMBCManager top
 * container, makes a new request ID and sends an enter event, and onPause sends the matching leave
 * event. Subclasses fill mPageBean in setPageInfo before each report.
 */
package com.mivanix.eputils.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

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

@ViewContainer(useIoc = false, useInitingDialog = false, useDelayModel = false)
public abstract class BaseActivity extends IocBaseActivity
        implements PullMessageBoxContainer, EasyPermissions.PermissionCallbacks {

    /**
     * Copied from the static default when the instance is built, so GlobalStatusBarDrawable must
     * be set before the activity is created to affect it; setContentView uses it as the spacer's
     * background.
     */
    public Drawable customStatusBarDrawable = GlobalStatusBarDrawable;
    /**
     * Per-instance switch read separately by onCreate, setContentView and setStatusBarVisibility,
     * so each of those calls uses the value it has at that moment.
     */
    public boolean customUseSystemBarTint = GlobalUseSystemBarTint;
    public static boolean GlobalUseSystemBarTint = false;//是否全局状态栏为自定义，因为上面的每个对象都可以单独控制这个状态改变（一般来说不用这个，而是重写对应的activity在super.oncreate下方）
    public static Drawable GlobalStatusBarDrawable;//自定义的状态栏背景

    /**
     * Request code handed to EasyPermissions and matched again in onPermissionsGranted.
     */
    private static final int REQUESTCODE_READ_PHONE_STATE = 0b10111011100;
    /**
     * Keeps the READ_PHONE_STATE dialog to one showing per activity instance; later resumes go
     * straight to callInterAgent even without the permission.
     */
    private boolean mPhoneStatePermissionRequested = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //是否需要自定义状态栏
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= 19) {
            // On API 21 and up the translucent flag is dropped, the layout goes full screen and
            // the status bar background is drawn transparent by the app; on API 19 and 20 the
            // translucent flag is used instead. Either way content starts at the top of the
            // screen, which the spacer added in setContentView makes up for.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }


        // Created here and again lazily in onResume and onPause, so setPageInfo never sees it
        // null.
        mPageBean = new PageBean();
    }

    /**
     * Set only by setContentView on the custom tint path: child is the inflated layout,
     * statusBarView the spacer and childTopMargin the status bar height in pixels; otherwise they
     * stay null and 0.
     */
    private View child;
    private View statusBarView;
    private int childTopMargin;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= 19) {
            childTopMargin = 0;
            // Looks up the platform dimension named status_bar_height; if it is not found the
            // margin stays 0 and the spacer has no height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                childTopMargin = getResources().getDimensionPixelSize(resourceId);
            }
            statusBarView = new View(this);
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this), childTopMargin));
            statusBarView.setBackground(customStatusBarDrawable);
            View root = getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            FrameLayout frameLayout = (FrameLayout) root;
            // Inserting at index 0 puts the spacer before the layout that super.setContentView
            // just added, which moves that layout to index 1; that is why getChildAt(1) picks it.
            frameLayout.addView(statusBarView, 0);
            child = frameLayout.getChildAt(1);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Offsets the layout by exactly the spacer height, e.g. a 72 px status bar gives a 72
            // px top margin, so the two do not overlap.
            lp.topMargin = childTopMargin;
            child.setLayoutParams(lp);
        }
    }

    /**
     * 请一定在custom的情况下使用
     */
    protected void setStatusBarVisibility(boolean isVisible) {
        // Precondition: setContentView must already have run with the custom tint on, because
        // statusBarView and child are only set there. Hiding uses GONE plus a zero margin so the
        // layout moves up into the freed space; showing restores the saved childTopMargin.
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= 19) {
            if (isVisible) {
                statusBarView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                lp.topMargin = childTopMargin;
                child.setLayoutParams(lp);
            } else {
                statusBarView.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                lp.topMargin = 0;
                child.setLayoutParams(lp);
            }
        }
    }

    /**
     * Starts empty and is replaced on each onResume while isBuildRequestId returns true; both page
     * reports of a visit carry it.
     */
    protected String mRequestId = "";
    protected boolean isPageTracking = true;

    /**
     * mEnterTime is set on every onResume, mLeaveTime on onPause when tracking, so one visit is
     * reported as (enter, 0) and then (enter, leave).
     */
    protected long mEnterTime, mLeaveTime;
    protected PageBean mPageBean;

    @Override
    protected void onResume() {
        super.onResume();
        requestInterAgentPermissions();

        Logger.i("BaseActivity","@@ onResume is TopContainer -> put this="+this+", PMBCManager.topContainer="+PMBCManager.getTopContainer());
        // Registered on every resume; onPause and onDestroy clear it only while this instance is
        // still the registered one, so another container that took over stays registered.
        PMBCManager.setTopContainer(this);

        mEnterTime = System.currentTimeMillis();

        if (isBuildRequestId()) {
            // A new GUID with dashes removed and lowercased, e.g. "AB-CD" becomes "abcd"; it goes
            // into the global slot so other code uses the same ID as this page.
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();//一次请求一次更新 通过借口改为构建，但全局一致
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId","@@ @@ onResume mRequestId="+mRequestId+", GlobalHelper.REQUEST_ID="+GlobalHelper.REQUEST_ID+", this="+this);
        }

        if (isPageTracking) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();

            // A leave time of 0 marks the enter event; onPause later sends the same enter time and
            // request ID with the real leave time.
            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, 0L, mRequestId, mPageBean);
            Logger.i("测试RequestId","@@ @@ onResume 有效 mRequestId="+mRequestId+", mEnterTime="+mEnterTime+", mLeaveTime=0, this="+this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.i("BaseActivity","@@ onPause is TopContainer -> rmv this="+this+", PMBCManager.topContainer="+PMBCManager.getTopContainer());
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }

        if (isPageTracking) {
            mLeaveTime = System.currentTimeMillis();

            if (mPageBean == null) {
                mPageBean = new PageBean();
            }

            setPageInfo();

            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);
            Logger.i("测试RequestId","@@ @@ onPause mRequestId="+mRequestId+", GlobalHelper.REQUEST_ID="+GlobalHelper.REQUEST_ID+", this="+this);
            Logger.i("测试RequestId","@@ @@ onPause 有效 mRequestId="+mRequestId+", mEnterTime="+mEnterTime+", mLeaveTime="+mLeaveTime+", this="+this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("BaseActivity","@@ onDestroy is TopContainer -> clear this="+this+", PMBCManager.topContainer="+PMBCManager.getTopContainer());
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //验证页面返回后，继续或停止等待验证的请求
        if (requestCode == 9527) {
            // A result code of 0 with returned data resumes the requests waiting for verification,
            // passing the returned Res_SCode. Anything else stops them all.
            if (resultCode == 0x0000 && data != null) {
                String sCode = data.getStringExtra("Res_SCode");
                HttpCache.runAllByVerifi(BaseActivity.this, sCode);
            } else {
                HttpCache.stopAllByVerifi();
            }
        }
    }

    /**
     * Runs when the event bus delivers an event tagged "finish"; the string argument is ignored
     * and only subclasses that implement SubscribeFinishEvent close themselves.
     */
    @Subscriber(tag = "finish")
    public void finishSelfBySubscribe(String arg) {
        if (this instanceof SubscribeFinishEvent) {
            finish();
        }
    }

    @Override
    public void showPullMessageBox(Context context, View view, int type) {
        // Type 0 shows the pull message box, asking isCoverStatusBar whether it may cover the
        // status bar; type 1 shows the rate guide; any other type does nothing.
        if (type == 0) {
            PMBCManager.showPullMessageBox(getWindow(), context, view, isCoverStatusBar(type));
        } else if (type == 1) {
            PMBCManager.showRateGuideView(getWindow(), context, view);
        }
    }

    @Override
    public boolean isPullable(int type, Object args) {
        // Accepts every type and argument; subclasses override it to refuse some.
        return true;
    }

    @Override
    public boolean isCoverStatusBar(int type) {
        // Value handed to PMBCManager for type 0 boxes; subclasses override it per type.
        return false;
    }

    /**
     * 构建RequestId
     */
    protected boolean isBuildRequestId() {
        // Returning false in a subclass keeps the previous mRequestId and leaves
        // GlobalHelper.REQUEST_ID unchanged on resume.
        return true;
    }

    public boolean isPageTracking() {
        return isPageTracking;
    }

    public void setPageTracking(boolean pageTracking) {
        isPageTracking = pageTracking;
    }

    /**
     * 申请 InterAgent 所需的的权限
     */
    private void  requestInterAgentPermissions() {
        // With a cached IMEI no permission is needed and InterAgent starts at once; below API 23
        // the permission comes with installation, so it starts at once there too.
        if (TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.READ_PHONE_STATE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    callInterAgent();
                } else if (!mPhoneStatePermissionRequested) {
                    // First time without the permission: show the request and leave callInterAgent
                    // to onPermissionsGranted or onPermissionsDenied.
                    mPhoneStatePermissionRequested = true;
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(this, "应用需要使用读取设备信息权限，是否允许？", REQUESTCODE_READ_PHONE_STATE, perms);
                } else {
                    // Already asked once in this instance, so InterAgent starts without the
                    // permission instead of prompting again.
                    callInterAgent();
                }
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
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only this class's request code is handled; READ_PHONE_STATE among the granted
        // permissions starts InterAgent.
        switch (requestCode) {
            case REQUESTCODE_READ_PHONE_STATE:
                for (String p : perms) {
                    if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                        callInterAgent();
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial starts InterAgent too, for any request code, so activation is registered
        // whether or not the permission was given.
        for (String p : perms) {
            if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                callInterAgent();
                return;
            }
        }
    }

    private void callInterAgent() {
        // Sets up the InterAgent interface before registering the active user; every branch of
        // requestInterAgentPermissions except the first dialog reaches here, so it repeats on each
        // resume.
        InterAgentUtil.initInterInterface(this);
        InterAgent.onActive(this);//登记激活用户
        Logger.i(BaseActivity.class.getSimpleName(), "@@ 有效 onActive this="+this);
    }

    /**
     * Called before each page report to fill mPageBean, from onResume and onPause on the main
     * thread.
     */
    public abstract void setPageInfo();
}
