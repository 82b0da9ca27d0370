/*
 * AppCompat base activity that keeps a stack of BaseFragment objects for back navigation, tints
 * the status bar with SystemBarTintManager and, like BaseActivity, reports page visits to
 * InterAgent, holds the PMBCManager top container while resumed and resumes or stops
 * verification-blocked HTTP requests. The last entry in fragments counts as the top: back presses
 * dismiss it while more than defaultChildViewCount entries exist and otherwise fall through to the
 * activity. resetFragment either reuses a top fragment of the same class or shows the new one,
 * dismissing the rest. onResume makes a new request ID and sends an enter event, onPause the
 * matching leave event, with subclasses filling mPageBean in setPageInfo.
 */
package com.mivanix.eputils.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.PageBean;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.InterAgentUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.ioc.IocBaseV7AppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.messagebox.PMBCManager;
import com.mivanix.eputils.messagebox.PullMessageBoxContainer;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

import pub.devrel.easypermissions.EasyPermissions;

@ViewContainer(useIoc = false, useInitingDialog = false, useDelayModel = false)
public abstract class BaseAppCompatActivity extends IocBaseV7AppCompatActivity
        implements PullMessageBoxContainer, EasyPermissions.PermissionCallbacks {

    /**
     * Kept in insertion order; the last element is the top read by getTopFragment and
     * removeTopFragment.
     */
    protected List<BaseFragment> fragments = new ArrayList<>();//fragm的集合

    /**
     * Number of bottom entries that back presses never dismiss; with 1, the first fragment stays
     * and back then reaches the activity.
     */
    protected int defaultChildViewCount = 1;//初始状态下布局里多少个view(除了顶部的fragm)

    public Drawable customStatusBarDrawable = BaseActivity.GlobalStatusBarDrawable;
    public boolean customUseSystemBarTint = BaseActivity.GlobalUseSystemBarTint;

    /**
     * Created in onCreate; setStatusBarColor uses it unchecked, so it must not be called before
     * onCreate.
     */
    private SystemBarTintManager tintManager;

    /**
     * Request code handed to EasyPermissions and matched again in onPermissionsGranted.
     */
    private static final int REQUESTCODE_READ_PHONE_STATE = 0b10111011100;

    /**
     * Set once the READ_PHONE_STATE dialog has been shown, so it appears at most once per
     * instance.
     */
    private boolean interAgentPermsRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 19 and up the status bar is made translucent so the tint manager's view shows
        // through it; the tint is enabled for the status bar only, not the navigation bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(false);

        mPageBean = new PageBean();

        // onResume calls this too, so a fresh start runs the permission and activation path twice;
        // the flag keeps the dialog to one showing.
        requestInterAgentPermissions();
    }

    protected View child;
    protected View statusBarView;
    protected int childTopMargin;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this bit changes: on ORs it into the current flags, off ANDs with its complement,
        // so the other window flags stay as they were until setAttributes applies the result.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void setStatusBarColor(int color) {
        tintManager.setTintColor(color);
    }

    public void setStatusBarDrawable(Drawable drawable) {
        if (tintManager != null)
            tintManager.setTintDrawable(drawable);
    }

    public void setStatusBarAlpha(float f) {
        if (tintManager != null)
            tintManager.setStatusBarAlpha(f);
    }

    public void addNewFragment(BaseFragment baseFragment) {
        this.fragments.add(baseFragment);
    }

    public void removeFragment(BaseFragment baseFragment) {
        // Removes the first entry equal to the argument, if any; a missing fragment leaves the
        // list unchanged.
        if (this.fragments.contains(baseFragment)) {
            this.fragments.remove(baseFragment);
        }
    }

    /**
     * @return true 表示已关闭顶部的fragm，activity 不需要退出
     */
    protected boolean removeTopFragment() {
        // Example: with 3 entries and the default count 1, the entry at index 2 is dismissed and
        // true is returned; with 1 entry, false lets onBackPressed fall through. This method does
        // not itself take the entry out of the list.
        if (this.fragments.size() > defaultChildViewCount) {
            BaseFragment fragment = this.fragments.get(this.fragments.size() - 1);
            fragment.dimiss();

            return true;
        } else {
            return false;
        }
    }

    protected BaseFragment getTopFragment() {
        // Null when the stack is empty, which resetFragment treats as the first-show case.
        return this.fragments.size() > 0 ? this.fragments.get(this.fragments.size() - 1) : null;
    }

    /**
     * 重新加载 fragm
     *
     * @param baseFragment newd的fragm
     * @param orderId      OrderId
     * @return 放回插入view的fragm
     */
    protected BaseFragment resetFragment(BaseFragment baseFragment, String orderId, int containerViewId) {
        // Empty stack: show the new fragment without animations and append it. Same class as the
        // top, compared by class name: give the top the new order ID, dismiss all others without
        // force and return the top instead of the argument. Different class: give the new fragment
        // the order ID and show it with force while all others are dismissed. Only the empty case
        // appends to fragments.
        BaseFragment topFragment = getTopFragment();
        if (topFragment == null) {
            baseFragment.showWithoutAnimations(this, containerViewId);
            baseFragment.setOrder(orderId);
            fragments.add(baseFragment);
        } else {
            if (topFragment.getClass().getName().equals(baseFragment.getClass().getName())) {//同类型的 不加载
                topFragment.setOrder(orderId);
                clearFragmentIfNotThis(topFragment, false, containerViewId);
                baseFragment = topFragment;
            } else {//全新
                baseFragment.setOrder(orderId);
                clearFragmentIfNotThis(baseFragment, true, containerViewId);
            }
        }

        return baseFragment;
    }

    private void clearFragmentIfNotThis(BaseFragment baseFragment, boolean force, int containerViewId) {
        // Walks from the top down, so the dismiss list is ordered top first, e.g. [A, B, C]
        // keeping C gives [B, A]; entries are compared by identity.
        int max = fragments.size() - 1;
        List<BaseFragment> dimissList = new ArrayList<>();
        for (int i = max; i >= 0; i--) {
            if (fragments.get(i) != baseFragment) {
                dimissList.add(fragments.get(i));
            }
        }

        baseFragment.showThisAndDimissOther(this, dimissList, containerViewId, force);//此处不clear fragments
        // Only the temporary list is emptied; fragments keeps all its entries.
        dimissList.clear();
    }

    /**
     * Replaced with a new ID on each onResume while isBuildRequestId returns true, and sent with
     * both page reports of a visit.
     */
    protected String mRequestId = "";//这里的request是针对多次http请求建立
    protected boolean isPageTracking = true;

    /**
     * Set on each onResume; onPause sends it again with mLeaveTime so the two reports pair up.
     */
    protected long mEnterTime;
    protected long mLeaveTime;
    protected PageBean mPageBean;

    @Override
    protected void onResume() {
        super.onResume();
        requestInterAgentPermissions();

        Logger.i(BaseAppCompatActivity.class.getSimpleName(),"@@ onResume is TopContainer -> put this="+this+", PMBCManager.topContainer="+PMBCManager.getTopContainer());
        // Registered on every resume; onPause and onDestroy clear it only while this instance is
        // still the registered one.
        PMBCManager.setTopContainer(this);

        mEnterTime = System.currentTimeMillis();

        if (isBuildRequestId()) {
            // Dashes removed and lowercased, e.g. "AB-CD" becomes "abcd"; stored globally so other
            // code uses the same ID as this page.
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();//一次请求一次更新 通过借口改为构建，但全局一致
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId","@@ @@ onResume mRequestId="+mRequestId+", GlobalHelper.REQUEST_ID="+GlobalHelper.REQUEST_ID+", this="+this);
        }

        if (isPageTracking) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();

            // A leave time of 0 marks the enter event; onPause sends the real leave time.
            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, 0L, mRequestId, mPageBean);
            Logger.i("测试RequestId","@@ @@ onResume 有效 mRequestId="+mRequestId+", mEnterTime="+mEnterTime+", mLeaveTime=0, this="+this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.i(BaseAppCompatActivity.class.getSimpleName(),"@@ onPause is TopContainer -> rmv this="+this+", PMBCManager.topContainer="+PMBCManager.getTopContainer());
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }

        if (isPageTracking){
            mLeaveTime = System.currentTimeMillis();
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();

            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);
            Logger.i("测试RequestId","@@ @@ onPause 有效 mRequestId="+mRequestId+", mEnterTime="+mEnterTime+", mLeaveTime="+mLeaveTime+", this="+this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){
            // The menu key is consumed so default menu handling never runs; all other keys go to
            // super.
            case KeyEvent.KEYCODE_MENU:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(BaseAppCompatActivity.class.getSimpleName(),"@@ onDestroy is TopContainer -> clear this="+this+", PMBCManager.topContainer="+PMBCManager.getTopContainer());
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }
    }

    @Override
    public void onBackPressed() {
        // A dismissed top fragment ends the back press here; otherwise the default back handling
        // runs, and if it throws any exception finish() closes the activity instead.
        if (removeTopFragment()) {
            Logger.d("BaseAppCompatActivity", "@@ 退出了一个fragm，所以现在return");
        } else {
            Logger.d("BaseAppCompatActivity", "@@ 没有可退出的了，所以onBack");
            try {
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //验证页面返回后，继续或停止等待验证的请求
        if (requestCode == 9527) {
            // A result code of 0 with a result intent resumes the requests waiting for verification,
            // passing Res_SCode. Otherwise they are stopped.
            if (resultCode == 0x0000 && data != null) {
                String sCode = data.getStringExtra("Res_SCode");
                HttpCache.runAllByVerifi(BaseAppCompatActivity.this, sCode);
            } else {
                HttpCache.stopAllByVerifi();
            }
        }
    }

    @Subscriber(tag = "finish")
    public void finishSelfBySubscribe(String arg) {
        // Runs for event-bus events tagged "finish"; the argument is ignored and only subclasses
        // implementing SubscribeFinishEvent close.
        if (this instanceof SubscribeFinishEvent) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showPullMessageBox(Context context, View view, int type) {
        // Type 0 shows the pull message box with isCoverStatusBar deciding status-bar coverage,
        // type 1 the rate guide; other types do nothing.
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
        // Returning false keeps the previous mRequestId and leaves GlobalHelper.REQUEST_ID
        // unchanged on resume.
        return true;
    }

    public boolean isPageTracking() {
        return isPageTracking;
    }

    public void setPageTracking(boolean pageTracking) {
        isPageTracking = pageTracking;
    }

    /**
     * Called before each page report to fill mPageBean, from onResume and onPause.
     */
    public abstract void setPageInfo();

    /**
     * 申请 InterAgent 所需的的权限
     */
    private void requestInterAgentPermissions() {
        // A cached IMEI, or an API level below 23 where the permission comes with installation,
        // starts InterAgent at once.
        if (TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perms = {Manifest.permission.READ_PHONE_STATE};
                if (EasyPermissions.hasPermissions(this, perms)) {
                    callInterAgent();
                } else {
                    // Do not have permissions, request them now (once per activity)
                    if (!interAgentPermsRequested) {
                        interAgentPermsRequested = true;
                        // First request in this instance; callInterAgent is left to
                        // onPermissionsGranted or onPermissionsDenied.
                        EasyPermissions.requestPermissions(this, "应用需要使用读取设备信息权限，是否允许？", REQUESTCODE_READ_PHONE_STATE, perms);
                    } else {
                        // Already asked once, so InterAgent starts without the permission instead
                        // of prompting again.
                        callInterAgent();
                    }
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
        // A denial starts InterAgent too, for any request code, so activation happens whether or
        // not the permission was given.
        for (String p : perms) {
            if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                callInterAgent();
                return;
            }
        }
    }

    private void callInterAgent() {
        // Sets up the InterAgent interface before registering the active user; reached on every
        // non-dialog branch, so it repeats on each resume.
        InterAgentUtil.initInterInterface(this);
        InterAgent.onActive(this);//登记激活用户
        Logger.i(BaseActivity.class.getSimpleName(), "@@ 有效 onActive this="+this);
    }
}
