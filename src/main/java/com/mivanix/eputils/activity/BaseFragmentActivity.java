/*
 * Fragment-hosting base activity that keeps its own stack of BaseFragment objects. It adds page
 * tracking, top-container registration, handling of request 9527's result and InterAgent
 * permission handling. The last element of fragments is the top: back presses dismiss it while
 * more than defaultChildViewCount remain, and resetFragment shows one fragment while dismissing
 * all the others. onResume and onPause send the enter and leave page reports, each after calling
 * the subclass's setPageInfo. onDestroy empties the stack, then clears InputMethodManager fields
 * that still hold views of this activity.
 */
package com.mivanix.eputils.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.PageBean;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.InterAgentUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.ioc.IocBaseV4FragmentActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.messagebox.PMBCManager;
import com.mivanix.eputils.messagebox.PullMessageBoxContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 签名验证common基类activity
 */
@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = false)
public abstract class BaseFragmentActivity extends IocBaseV4FragmentActivity implements PullMessageBoxContainer, EasyPermissions.PermissionCallbacks {

    /**fragm 可被添加到该列表中*/
    protected List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    /**自定义状态栏背景*/
    public Drawable customStatusBarDrawable = BaseActivity.GlobalStatusBarDrawable;
    /**是否使用自定义状态栏*/
    public boolean customUseSystemBarTint = BaseActivity.GlobalUseSystemBarTint;
    /**fragments中需保留的fragment个数，超出时返回键才会退出fragm。默认为1个*/
    protected int defaultChildViewCount = 1;
    /**状态栏View*/
    protected View statusBarView;
    /**孙子View*/
    protected View child;
    /**孙子View的TopMargin*/
    protected int childTopMargin;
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

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageBean = new PageBean();
        // The first permission check may show the dialog; from then on, resumes activate
        // InterAgent directly while the permission is still missing.
        requestInterAgentPermissions();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void setStatusBarVisibility(boolean isVisible) {
    }

    // -------------------------------------Fragment管理-----------------------------------------

    /**
     * 添加一个fragment到容器fragments中
     * @param fragment
     */
    public void addNewFragment(BaseFragment fragment) {
        // Duplicates are not checked. A fragment added twice appears twice in the stack and counts
        // twice toward defaultChildViewCount.
        fragments.add(fragment);
    }

    /**
     * 从fragments中移出一个fragment
     * @param fragment
     */
    public void removeFragment(BaseFragment fragment) {
        // List.remove drops only the first entry that equals the argument.
        if (fragments.contains(fragment))
            fragments.remove(fragment);
    }

    /**
     * 将fragments中最上层的一个fragm清空
     * @return true：有可清空的   false：没有可以出的fragm
     */
    protected boolean removeTopFragment() {
        // Dismisses the top only while the stack is larger than defaultChildViewCount. With 3
        // entries and the default 1, the entry at index 2 is dismissed and true is returned; with
        // 1 entry nothing happens and false is returned. The entry is not removed from fragments
        // here.
        if (fragments.size() > defaultChildViewCount) {
            BaseFragment fm = fragments.get(fragments.size() - 1);
            fm.dimiss();
            return true;
        } else
            return false;
    }

    /**
     * 获取最上层的一个fragment
     * @return  fragm   最上层fragm
     */
    protected BaseFragment getTopFragment() {
        // Returns null on an empty stack, which resetFragment uses to spot the first fragment.
        return fragments.size() > 0 ? fragments.get(fragments.size() - 1) : null;
    }

    /**
     * 重新显示，并关闭以前的fragm。<br>
     * 如果当前没有fragm，直接显示newFragment并加入容器<br>
     * 如果最上层是同样的fragment，将刷新其参数并关闭其他的fragm<br>
     * 如果不一样的，显示newFragment并关闭其他的fragm。<br>
     * @param newFragment
     * @param orderId
     * @param containerViewId
     * @return
     */
    protected BaseFragment resetFragment(BaseFragment newFragment, String orderId, int containerViewId) {
        /**最上层fragm*/
        BaseFragment topFragment = getTopFragment();
        // Empty stack: the new fragment is shown without animation and pushed with its order ID.
        if (topFragment == null) {
            /**总没有时候直接加进去*/
            newFragment.showWithoutAnimations(this, containerViewId);
            newFragment.setOrder(orderId);
            fragments.add(newFragment);
        } else if (topFragment.getClass().getName().equals(newFragment.getClass().getName())) {
            /**两次都是同样的fragment时，沿用最上层的fragment，只刷新参数*/
            topFragment.setOrder(orderId);
            // Same class, compared by class name: the existing top instance keeps running with the
            // new order ID, and every other entry is dismissed, with isNew false.
            clearFragmentIfNotThis(topFragment, false, containerViewId);
            // Callers must use the returned fragment, because in this case it is the old top
            // rather than the argument.
            newFragment = topFragment;
        } else {
            newFragment.setOrder(orderId);
            // Different class: the new fragment is passed with isNew true, and every stacked
            // entry, the old top included, goes into the dismiss list. This branch does not push
            // it onto fragments.
            clearFragmentIfNotThis(newFragment, true, containerViewId);
        }
        return newFragment;
    }
    /**
     * 显示指定的fragment，并关闭fragments中其余的fragm
     * @param fragment  指定的某一个fragment
     * @param isNew
     * @param containerViewId
     */
    private void clearFragmentIfNotThis(BaseFragment fragment, boolean isNew, int containerViewId) {
        /**需要清空的fragm列表*/
        List<BaseFragment> dimissList = new ArrayList<BaseFragment>();
        // Walks from top to bottom comparing by identity, so the dismiss list is ordered top first
        // and leaves out only this exact instance.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != fragment) {
                dimissList.add(fragments.get(i));
            }
        }
        // showThisAndDimissOther gets the list before it is emptied on the next line.
        fragment.showThisAndDimissOther(this, dimissList, containerViewId, isNew);
        dimissList.clear();
    }


    // -------------------------------------Activity--------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();

        // Same permission path as onCreate; after the first request it activates InterAgent even
        // without the permission.
        requestInterAgentPermissions();
        Logger.i("BaseFragmentActivity", "@@ onResume " + "is TopContainer -> put this=" + this
                + ", PMBCManager.topContainer=" + PMBCManager.getTopContainer());
        // Registered on every resume; onPause and onDestroy clear it only while it still points
        // here.
        PMBCManager.setTopContainer(this);

        mEnterTime = System.currentTimeMillis();

        if (isBuildRequestId()) {
            // A GUID with dashes removed and lowercased is stored in the shared global and in
            // mRequestId, so this visit's pause report reuses it even if another screen replaces
            // the global.
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid().replace("-", "").toLowerCase();
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId", "@@ @@ onResume mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID
                    + ", this=" + this);
        }

        if (isPageTracking) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            // Enter report with leave time 0; without a new ID, mRequestId keeps its previous
            // value.
            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, 0, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onResume 有效 mRequestId=" + mRequestId
                    + ", mEnterTime=" + mEnterTime + ", mLeaveTime=0, this=" + this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("BaseFragmentActivity", "@@ onPause " + "is TopContainer -> rmv this=" + this
                + ", PMBCManager.topContainer=" + PMBCManager.getTopContainer());
        // Identity check, so a container set by another screen's onResume survives this pause.
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }

        if (isPageTracking) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            // Taken only when tracking is on; with tracking off, mLeaveTime keeps its last value.
            mLeaveTime = System.currentTimeMillis();
            setPageInfo();
            // Leave report, paired with the resume report by class name, enter time and request
            // ID.
            InterAgent.onPage(this, this.getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onPause 有效 mRequestId=" + mRequestId
                    + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + mLeaveTime + ", this=" + this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops a fragment when more than defaultChildViewCount are stacked. Only when
        // none can be popped does the activity handle back itself.
        if (removeTopFragment()) {
            Logger.i("BaseFragmentActivity", "@@ 退出了一个fragm，所以现在return");
            return;
        } else {
            Logger.i("BaseFragmentActivity", "@@ 没有可退出的了，所以onBack");
            try {
                // If the framework's back handling throws, the activity is finished instead.
                super.onBackPressed();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 清空该activity，由最上一个慢慢向下清。如果fragm是最上层，则使用动画清空
     */
    public void clearFragment() {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Going from the end of the list toward index 0, the top entry is dismissed with
            // animation and every lower one without.
            if (i == fragments.size() - 1)
                fragments.get(i).dimiss();
            else
                fragments.get(i).dimissWithoutAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        // The stack is emptied before super.onDestroy runs.
        fragments.clear();
        super.onDestroy();
        /**防止InputMethodManager持有当前Activity导致泄漏*/
        fixInputMethodManagerLeak(this);
        Logger.i("BaseFragmentActivity", "@@ onDestroy " + "is TopContainer -> clear this=" + this
                + ", PMBCManager.topContainer=" + PMBCManager.getTopContainer());
        if (PMBCManager.getTopContainer() == this) {
            PMBCManager.clearTopContainer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9527 is handled: result 0 with a result intent passes "Res_SCode" to
        // runAllByVerifi, and any other result stops the waiting requests.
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
        if (this instanceof SubscribeFinishEvent) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public static void fixInputMethodManagerLeak(Context destContext) {
        // Null context or no InputMethodManager service: there is nothing to clear.
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Field names read by reflection on the manager's runtime class. A name that does not
        // exist throws; the error is printed and the loop moves on to the next name.
        String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                // Only View values are inspected. A view whose context is the target is unlinked
                // by setting the field to null, and the first view owned by another context ends
                // the whole scan, leaving later fields as they are.
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免引起另一层界面出现异常
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** 页面埋点，设置页面统计信息 */
    public abstract void setPageInfo();


    @Override
    public void showPullMessageBox(Context context, View pullMessageBoxView, int subType) {
        if (subType == 0) {
            // subType 0 shows the pull box with isCoverStatusBar, which is false here; subType 1
            // shows the rate guide; other values show nothing.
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
        // Overridable per subclass; its value reaches PMBCManager.showPullMessageBox only for
        // subType 0.
        return false;
    }


    /**
     * 判断是否自己生成RequestId<br>
     *
     * @return 是否自己生成RequestId
     */
    protected boolean isBuildRequestId() {
        // A subclass returning false keeps mRequestId and GlobalHelper.REQUEST_ID unchanged on
        // resume.
        return true;
    }

    public boolean isPageTracking() {
        return isPageTracking;
    }

    public void setPageTracking(boolean pageTracking) {
        isPageTracking = pageTracking;
    }

    // ----------------------------------Inter交互---------------------------------------------
    private static final int REQUESTCODE_READ_PHONE_STATE = 1500;
    /**本页面是否已申请过读取设备信息权限*/
    private boolean mPhoneStatePermissionAsked = false;

    private void requestInterAgentPermissions() {
        // With a cached IMEI, or below API 23, InterAgent is activated at once. Otherwise the
        // permission is requested once per instance, and later calls activate InterAgent even
        // while it is still missing.
        if (TextUtils.isEmpty(DeviceUtil.getCachePhoneImei())  && Build.VERSION.SDK_INT >= 23) {
            String[] perms = {Manifest.permission.READ_PHONE_STATE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                callInterAgent();
            } else if (!mPhoneStatePermissionAsked) {
                mPhoneStatePermissionAsked = true;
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
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 1500 with READ_PHONE_STATE among the granted permissions activates
        // InterAgent, once.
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
        // A denial of READ_PHONE_STATE, for any request code, also activates InterAgent.
        for (String p : perms) {
            if (TextUtils.equals(Manifest.permission.READ_PHONE_STATE, p)) {
                callInterAgent();
                break;
            }
        }
    }

    private void callInterAgent() {
        // Can run on every resume, so onActive may be called many times for one screen.
        InterAgentUtil.initInterInterface(this);
        InterAgent.onActive(this);
        Logger.i("BaseActivity", "@@ 有效 onActive this=" + this);
    }
}
