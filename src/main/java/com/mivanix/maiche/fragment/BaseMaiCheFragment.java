/*
 * Common base for the app's fragments. It adds an optional listener that is told when the host
 * activity is created, and a shortcut that shows another fragment in the mainframe container. It
 * also has a back-press hook that subclasses may override, and a helper that sizes a status-bar
 * placeholder view.
 */
package com.mivanix.maiche.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.listener.OnFragmentListener;

/**
 * Subclasses can declare their own ViewContainer settings, as CarCompareListEditFragment does with
 * useIoc = true.
 */
@ViewContainer(useDelayModel = false, useIoc = false, useInitingDialog = false)
public abstract class BaseMaiCheFragment extends BaseFragment {
    private OnFragmentListener onFragmentListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is called only after the base class has finished its own setup, and the
        // call is skipped when no listener was set.
        if (onFragmentListener != null)
            onFragmentListener.onActivityCreated();

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void toShowFragment(BaseFragment fragment) {
        this.toShowFragment(fragment, R.id.mainframe);
    }

    public OnFragmentListener getOnFragmentListener() {
        return onFragmentListener;
    }

    public void setOnFragmentListener(
            OnFragmentListener onFragmentListener) {
        this.onFragmentListener = onFragmentListener;
    }

    /**
     * 默认不拦截
     *
     * @return
     */
    public boolean interceptBackPressedEvent() {
        return false;
    }

    /**
     * 设置沉浸
     * @param mContext
     * @param layout_statusBar
     */
    public void setStatusBar(Context mContext,View layout_statusBar){
        // From API 19 (KITKAT) on, the placeholder is made visible at full width and exactly the
        // status-bar height reported by DeviceUtil. On older versions it is hidden.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            layout_statusBar.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams layoutParams = layout_statusBar.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = DeviceUtil.getStatusBarHeight(mContext);
            layout_statusBar.setLayoutParams(layoutParams);
        }
        else
            layout_statusBar.setVisibility(View.GONE);
    }

}
