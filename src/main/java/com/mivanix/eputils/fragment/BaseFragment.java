/*
 * A base for support-library fragments that are stacked in an activity container and that report
 * page visits with a request id shared across fragments. The show methods add the fragment over a
 * `previous` one. They mark that one covered and call its onStackDown. The dismiss and hide
 * methods uncover it and call its onStackPop. The lifecycle callbacks and the two stack callbacks
 * refresh the static GlobalHelper.REQUEST_ID and report enter and leave times through
 * InterAgent.onPage. That report goes out only when the fragment is tracking and, in onResume,
 * onPause and onActivityResult, only when it is neither in stack mode nor covered.
 */
package com.mivanix.eputils.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.PageBean;
import com.mivanix.eputils.GlobalHelper;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.R;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.BaseFragmentActivity;
import com.mivanix.eputils.ioc.IocBaseV4Fragment;
import com.mivanix.eputils.ioc.annotation.ViewContainer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 最基础的Fragment
 */
@ViewContainer(useIoc = false, useInitingDialog = false, useDelayModel = false)
public abstract class BaseFragment extends IocBaseV4Fragment {

    /**
     * Set false in onResume and true in onPause, so it tells whether the fragment is currently
     * paused.
     */
    protected boolean isPaused = false;
    /***************************
     * 平台数据采集字段
     *********************/
    protected PageBean mPageBean;
    /**
     * Enter time is reset by onResume, onActivityResult and onStackPop, and leave time by onPause
     * and onStackDown; each InterAgent.onPage report sends the pair, with 0 as the leave time on
     * entry reports.
     */
    protected long mEnterTime;
    protected long mLeaveTime;
    /**
     * Request id of this page, compared with the static GlobalHelper.REQUEST_ID to detect that
     * another page has taken over the shared id.
     */
    protected String mRequestId = "";
    /**
     * When false, onActivityCreated, onResume and onActivityResult leave the request id alone;
     * onStackDown clears it and onStackPop sets it again.
     */
    protected boolean isBuildRequestId = true;
    /**
     * Kept so getContext, getMaiCheActivity and the dismiss methods still have an activity when
     * getActivity() returns null.
     */
    private FragmentActivity mActivity;
    protected boolean isVisible;  //Fragment的可视状态
    protected boolean isStackModel = false; //是否用Stack模式
    /**
     * True while another fragment shown over this one (with this as its `previous`) is on screen;
     * it suppresses reports in onResume and onPause and blocks showing a second fragment over this
     * one.
     */
    private boolean isCovered; //是否被其他Fragment覆盖了
    private int containerViewId;
    /**
     * The fragment under this one in the stack; it is covered when this is shown and uncovered and
     * popped when this is dismissed or hidden.
     */
    protected BaseFragment previous;
    /**
     * Turns off every InterAgent.onPage report from this fragment when false.
     */
    protected boolean isPageTracking = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onRefresh() {

    }

    /**
     * Mirrors the hint into isVisible and calls the matching hook, so subclasses override
     * onVisible or onInvisible instead of this method.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 不可见
     */
    protected void onInvisible() {

    }

    /**
     * 可见
     */
    protected void onVisible() {

    }

    /**
     * 懒加载
     */
    protected void lazyLoad() {

    }

    @Override
    public Context getContext() {
        // Prefers the stored activity; when it is null this falls back to getMaiCheActivity, which
        // then yields getActivity(), and the result is null only if both are null.
        return mActivity != null ? mActivity : null == getMaiCheActivity() ? null : getMaiCheActivity();
    }

    public ProgressBar getTitleProgressBar() {
        return null;
    }

    /**
     * Returns null before the view is created or after it is destroyed, instead of throwing.
     */
    public View findViewById(int id) {
        View containerView = this.getView();
        if (containerView != null) {
            return containerView.findViewById(id);
        }
        return null;
    }

    /**
     * Adds this fragment to the container with a right-in/left-out animation. A null context falls
     * back to getMaiCheActivity, and the method does nothing if neither is available.
     */
    public void show(FragmentActivity context, int containerViewId) {
        if (context == null && getMaiCheActivity() == null) {
            return;
        }
        // Example: A is on screen and B.setPrevious(A). B.show sees A uncovered, marks it covered
        // and calls A.onStackDown to report A's leave time. A later C with previous A returns here
        // without being shown, because A is already covered.
        if (previous != null) {
            if (previous.isCovered()) {
                return;
            }
            else {
                previous.setCovered(true);
                previous.onStackDown();
            }
        }
        Logger.i("fragmentName", getClass().getName());
        if (context == null) {
            if (getMaiCheActivity() == null) {
                return;
            }
            context = getMaiCheActivity();
        }
        // Stores the activity and container so later dismiss calls and getContainerViewId use the
        // same ones.
        mActivity = context;
        this.containerViewId = containerViewId;
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        ft.add(containerViewId, BaseFragment.this);
        // Activity.isDestroyed() exists only from API 17, so older devices skip this check and
        // always commit.
        if (Build.VERSION.SDK_INT >= 17 && context.isDestroyed()) {
            // if activity is destroyed , can't commit
            return;
        }
        else {
            ft.commitAllowingStateLoss();
            // Registers this fragment with the host activity only after the commit. A destroyed
            // activity therefore never records it.
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).addNewFragment(BaseFragment.this);
            }
            else if (context instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) context).addNewFragment(BaseFragment.this);
            }
        }
    }

    /**
     * Swaps fragments in one transaction: every fragment in the list is removed and unregistered
     * from the activity. This one is added and registered only when isShow is true. The list is
     * iterated directly, so it must not be null. An empty list only adds this fragment.
     */
    public void showThisAndDimissOther(FragmentActivity context, List<BaseFragment> subHashMap, int containerViewId,
            boolean isShow) {
        if (context == null && getMaiCheActivity() == null) {
            return;
        }
        if (previous != null) {
            if (previous.isCovered()) {
                return;
            }
            else {
                previous.setCovered(true);
                previous.onStackDown();
            }
        }
        Logger.i("fragmentName", getClass().getName());
        if (context == null) {
            if (getMaiCheActivity() == null) {
                return;
            }
            context = getMaiCheActivity();
        }
        mActivity = context;
        this.containerViewId = containerViewId;
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The removals share the transaction with the add, so they take effect together on commit.
        for (BaseFragment subfragment : subHashMap) {
            ft.remove(subfragment);
            // Activity移除顶层Fragment属性
            if (mActivity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mActivity).removeFragment(subfragment);
            }
            else if (mActivity instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) mActivity).removeFragment(subfragment);
            }
        }
        // With isShow false the call only removes the listed fragments. This fragment's container
        // id is still recorded and its previous is still covered.
        if (isShow) {
            ft.add(containerViewId, BaseFragment.this);
            //添加顶层fragMent属性
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).addNewFragment(BaseFragment.this);
            }
            else if (context instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) context).addNewFragment(BaseFragment.this);
            }
        }
        if (Build.VERSION.SDK_INT >= 17 && context.isDestroyed()) {
            // if activity is destroyed , can't commit
            return;
        }
        else {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same flow as show but without custom animations and without registering the fragment with
     * the activity. Exceptions from the setup steps are printed rather than thrown.
     */
    public void showWithoutAnimations(FragmentActivity context, int containerViewId) {
        FragmentTransaction ft = null;
        try {
            if (context == null && getMaiCheActivity() == null) {
                return;
            }
            if (previous != null) {
                if (previous.isCovered()) {
                    return;
                }
                else {
                    previous.setCovered(true);
                    previous.onStackDown();
                }
            }
            if (context == null) {
                if (getMaiCheActivity() == null) {
                    return;
                }
                context = getMaiCheActivity();
            }
            Logger.i("fragmentName", getClass().getName());
            mActivity = context;
            this.containerViewId = containerViewId;
            FragmentManager fm = context.getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.add(containerViewId, BaseFragment.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 17 && context.isDestroyed()) {
            // if activity is destroyed , can't commit
            return;
        }
        else {
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Makes an already added, hidden fragment visible again and reports the previous fragment's
     * leave through onStackDown. Unlike show, it does not mark previous covered.
     */
    public void showWithoutAnimations() {
        if (previous != null) {
            previous.onStackDown();
        }
        Logger.i("showWithoutAnimations(ft.show)", getClass().getName());
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.show(BaseFragment.this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides rather than removes this fragment, so it stays in the FragmentManager. Previous is
     * uncovered before onStackPop, so it can be covered again by a later show.
     */
    public void hideWithoutAnimations() {
        Logger.i("hideWithoutAnimations(ft.hide)", getClass().getName());
        if (previous != null && previous.isCovered()) {
            previous.setCovered(false);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(BaseFragment.this);
        ft.commitAllowingStateLoss();
        if (previous != null) {
            previous.onStackPop();
        }
    }

    /**
     * Removes this fragment without animation, unregisters it from the activity and pops previous.
     * It mirrors dimiss in every other step.
     */
    public void dimissWithoutAnimations() {
        if (previous != null && previous.isCovered()) {
            previous.setCovered(false);
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(BaseFragment.this);
        ft.commitAllowingStateLoss();
        // Activity移除顶层Fragment属性
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).removeFragment(BaseFragment.this);
        }
        else if (mActivity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) mActivity).removeFragment(BaseFragment.this);
        }
        if (previous != null) {
            previous.onStackPop();
        }
    }

    public void setOrder(String orderId) {

    }

    public BaseFragment getPrevious() {
        return previous;
    }

    public void setPrevious(BaseFragment previous) {
        this.previous = previous;
    }

    /**
     * Reverses show: previous is uncovered, this fragment is removed with the left-in/right-out
     * animation and unregistered, then previous.onStackPop starts a new visit for it.
     */
    public void dimiss() {
        if (previous != null && previous.isCovered()) {
            previous.setCovered(false);
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        ft.remove(BaseFragment.this);
        ft.commitAllowingStateLoss();
        // Activity移除顶层Fragment属性
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).removeFragment(BaseFragment.this);
        }
        else if (mActivity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) mActivity).removeFragment(BaseFragment.this);
        }
        if (previous != null) {
            previous.onStackPop();
        }
    }

    public boolean isCovered() {
        return isCovered;
    }

    public void setCovered(boolean covered) {
        isCovered = covered;
    }

    /**
     * Shows the given fragment in this fragment's activity. Its previous link is left as it is.
     */
    public void toShowFragment(BaseFragment fragment, int mainframeId) {
        fragment.show(getMaiCheActivity(), mainframeId);
    }

    /**
     * 用Stack管理fragment
     */
    public void toFragment(BaseFragment goFragment, BaseFragment nowFragment, int mainframeId) {
        // Links goFragment to nowFragment before this one is dismissed, so dimiss pops this
        // fragment's own previous, and goFragment's show then covers nowFragment.
        goFragment.setPrevious(nowFragment);
        this.dimiss();
        if (getMaiCheActivity() != null) {
            goFragment.show(getMaiCheActivity(), mainframeId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageBean = new PageBean();
        // Each new page gets a fresh id with dashes removed and lower-cased, and publishes it as
        // the shared GlobalHelper.REQUEST_ID.
        if (isBuildRequestId()) {
            mRequestId = StringUtil.getNewGuid();
            mRequestId = mRequestId.replace("-", "").toLowerCase();
            GlobalHelper.REQUEST_ID = mRequestId;
            Logger.i("测试RequestId", "@@ @@ onActivityCreated mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this);
        }
    }

    /**
     * Not a lifecycle override: the framework calls onAttach(Activity), so this overload runs only
     * when code calls it directly.
     */
    public void onAttach(FragmentActivity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public abstract void setPageInfo();

    /**
     * Falls back to the stored activity once getActivity() returns null, for example after detach.
     */
    protected FragmentActivity getMaiCheActivity() {
        return getActivity() == null ? mActivity : getActivity();
    }

    public int getContainerViewId() {
        return containerViewId;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child FragmentManager field by reflection
            // after detach. If the field is absent or inaccessible, the exception is only printed.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        Logger.i("测试RequestId", "@@ @@ onResume mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this
                +", isStackModel="+isStackModel);
        mEnterTime = System.currentTimeMillis();
        // If another page replaced the shared id while this one was away, a new id is made and
        // shared, so this visit is not reported under the old one.
        if (isBuildRequestId() && !TextUtils.equals(GlobalHelper.REQUEST_ID, mRequestId)) {
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid();
            GlobalHelper.REQUEST_ID = GlobalHelper.REQUEST_ID.replace("-", "").toLowerCase();
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId", "@@ @@ onResume mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this);
        }
        // Stack-mode or covered fragments skip this report; their visits are reported by
        // onStackPop and onStackDown instead.
        if (!isStackModel && isPageTracking && !isCovered) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            InterAgent.onPage(getContext(), getClass().getName(), mEnterTime, 0, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onResume 有效 mRequestId=" + mRequestId + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + 0+", this="+this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        Logger.i("测试RequestId", "@@ @@ onPause mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this
        +", isStackModel="+isStackModel);
        // Reports the closing half of the visit opened in onResume, with the same request id and
        // enter time and the current leave time.
        if (!isStackModel && isPageTracking && !isCovered) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            mLeaveTime = System.currentTimeMillis();
            InterAgent.onPage(getContext(), getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onPause 有效 mRequestId=" + mRequestId + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + mLeaveTime+", this="+this+", isStackModel="+isStackModel);
        }

    }

    /**
     * Treated like a resume: a new enter time, a refreshed shared id if it changed, and an entry
     * report with leave time 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("测试RequestId", "@@ @@ onActivityResult mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this
        +", isStackModel="+isStackModel);
        mEnterTime = System.currentTimeMillis();
        if (isBuildRequestId() && !TextUtils.equals(GlobalHelper.REQUEST_ID, mRequestId)) {
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid();
            GlobalHelper.REQUEST_ID = GlobalHelper.REQUEST_ID.replace("-", "").toLowerCase();
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId", "@@ @@ onActivityResult mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this);
        }
        if (!isStackModel && isPageTracking && !isCovered) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            InterAgent.onPage(getContext(), getClass().getName(), mEnterTime, 0, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onActivityResult 有效 mRequestId=" + mRequestId + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + 0+", this="+this);
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    protected boolean isBuildRequestId() {
        return isBuildRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }
    /**
     * 对应{@link #onStackDown()} 方法回调
     */
    public void onStackPop() {
        // Called when the fragment above is dismissed or hidden. It starts a new visit and allows
        // request ids to be built again.
        mEnterTime = System.currentTimeMillis();
        isBuildRequestId = true;
        // Unlike onResume this ignores isBuildRequestId (just set true) and replaces the id only
        // when the shared one has changed meanwhile.
        if (!TextUtils.equals(GlobalHelper.REQUEST_ID, mRequestId)) {
            GlobalHelper.REQUEST_ID = StringUtil.getNewGuid();
            GlobalHelper.REQUEST_ID = GlobalHelper.REQUEST_ID.replace("-", "").toLowerCase();
            mRequestId = GlobalHelper.REQUEST_ID;
            Logger.i("测试RequestId", "@@ @@ onStackPop mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this);
        }
        Logger.i("测试RequestId", "@@ @@ onStackPop mRequestId=" + mRequestId + ", GlobalHelper.REQUEST_ID=" + GlobalHelper.REQUEST_ID+", this="+this
                +", isStackModel="+isStackModel);
        // Not gated by isStackModel or isCovered, because previous has just been uncovered by the
        // caller.
        if (isPageTracking) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            InterAgent.onPage(getContext(), getClass().getName(), mEnterTime, 0, mRequestId, mPageBean);
            Logger.i("测试RequestId", "@@ @@ onStackPop 有效 mRequestId=" + mRequestId + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + 0+", this="+this);
        }
    }

    /**
     * 对应{@link #onStackPop()} 方法回调
     */
    public void onStackDown() {
        // Called when another fragment is shown over this one. It closes the current visit with a
        // leave time.
        if (isPageTracking) {
            if (mPageBean == null) {
                mPageBean = new PageBean();
            }
            setPageInfo();
            mLeaveTime = System.currentTimeMillis();
            InterAgent.onPage(getContext(), getClass().getName(), mEnterTime, mLeaveTime, mRequestId, mPageBean);
            // Stops onResume and onActivityResult from regenerating the id while covered, until
            // onStackPop sets it again. This happens only when tracking is on.
            isBuildRequestId = false;
            Logger.i("测试RequestId", "@@ @@ onStackDown 有效 mRequestId=" + mRequestId + ", mEnterTime=" + mEnterTime + ", mLeaveTime=" + mLeaveTime+", this="+this+", isStackModel="+isStackModel);
        }
    }

    public boolean isStackModel() {
        return isStackModel;
    }

    /**
     * In stack mode onResume and onPause send no reports, and only onStackPop and onStackDown
     * report visits.
     */
    public void setStackModel(boolean stackModel) {
        isStackModel = stackModel;
    }

    public boolean isPageTracking() {
        return isPageTracking;
    }

    public void setPageTracking(boolean pageTracking) {
        isPageTracking = pageTracking;
    }

}
