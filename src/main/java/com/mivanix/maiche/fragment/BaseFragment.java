/*
 * Base fragment that adds itself to an activity container and removes itself, using a linked
 * "previous" fragment whose covered flag guards against stacking twice. The three show methods
 * return early when previous is already covered and otherwise mark it covered before adding this
 * fragment; every dismiss method clears that flag again. When the host is a BaseFragmentActivity,
 * show, showThisAndDimissOther and the dismiss methods also report adds and removes to it. The
 * activity is cached in mActivity from onAttach or show, so getContext and getMaiCheActivity still
 * return it after getActivity() becomes null.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.BaseFragmentActivity;
import com.mivanix.maiche.bean.OrderExtInfoBean;

import java.util.List;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment{
	/**
	 * Set to true when a fragment that names this one as previous is shown, and cleared when that
	 * fragment is dismissed; while true, no further fragment linked to this one can be shown.
	 */
	private boolean isCovered;
	protected BaseFragment previous;
	private FragmentActivity mActivity;
	private int containerViewId;
	protected boolean isVisible = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	protected void lazyLoad() {
	}

	public Context getContext() {

		// When mActivity is null, getMaiCheActivity returns getActivity(), so the result is either
		// the cached activity, the attached activity, or null.
		return mActivity != null ? mActivity : getMaiCheActivity() == null ? null : getMaiCheActivity();
	}

	public ProgressBar getTitleProgressBar() {
		return null;
	}

	public View findViewById(int id) {
		View container = getView();
		return container != null ? container.findViewById(id) : null;
	}

	public void show(FragmentActivity mactivity, int containerViewId) {
		if (previous != null) {
			// If two fragments with the same previous are shown in quick succession, the second
			// call stops here because the first already marked previous as covered.
			if (previous.isCovered()) {
				return;
			} else
				previous.setCovered(true);
		}
		Logger.i("fragmentName", this.getClass().getName());
		// With no activity available, the covered flag set above is rolled back so previous is not
		// left blocking later shows.
		if(mactivity == null){
			if(getMaiCheActivity()==null){
				if (previous != null) {
					previous.setCovered(false);
				}
				return;
			}
			mactivity = getMaiCheActivity();
		}
		mActivity = mactivity;
		this.containerViewId = containerViewId;
		FragmentManager fm = mactivity.getSupportFragmentManager();
		
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.animator.right_in, R.animator.left_out);

		ft.add(containerViewId, this);
		// commitAllowingStateLoss commits even after the activity has saved its state, in which
		// case the add may not survive a state restore.
		ft.commitAllowingStateLoss();
		if (mactivity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mactivity).addNewFragment(this);
		}
	}

	/**
	 * All other fragments are removed and this one optionally added in a single transaction; with
	 * isShow false this only removes the others and does not register this fragment.
	 */
	public void showThisAndDimissOther(FragmentActivity mactivity, List<BaseFragment> otherFragmentList, int containerViewId, boolean isShow) {
		if (previous != null) {
			if (previous.isCovered()) {
				return;
			} else
				previous.setCovered(true);
		}
		Logger.i("fragmentName", this.getClass().getName());
		if(mactivity == null){
			if(getMaiCheActivity()==null){
				if (previous != null) {
					previous.setCovered(false);
				}
				return;
			}
			mactivity = getMaiCheActivity();
		}

		mActivity = mactivity;
		this.containerViewId = containerViewId;
		FragmentManager fm = mactivity.getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		for(BaseFragment baseFragment : otherFragmentList){
			ft.remove(baseFragment);
			// mActivity was just set to mactivity, so this check is against the same activity used
			// for the transaction.
			if (mActivity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) mActivity).removeFragment(baseFragment);
			}
		}
		if(isShow){
			ft.add(containerViewId, this);
			if (mactivity instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) mactivity).addNewFragment(this);
			}
		}

		ft.commitAllowingStateLoss();


	}

	public void showWithoutAnimations(FragmentActivity mactivity, int containerViewId) {
		if (previous != null) {
			if (previous.isCovered()) {
				return;
			} else
				previous.setCovered(true);
		}
		if(mactivity == null){
			if(getMaiCheActivity()==null){
				if (previous != null) {
					previous.setCovered(false);
				}
				return;
			}
			mactivity = getMaiCheActivity();
		}
		Logger.i("fragmentName", this.getClass().getName());
		mActivity = mactivity;
		this.containerViewId = containerViewId;
		FragmentManager fm = mactivity.getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		// Unlike show, no custom animations are set and the fragment is not reported to
		// BaseFragmentActivity.
		ft.add(containerViewId, this);
		ft.commitAllowingStateLoss();
	}

	public void dimissWithoutAnimations() {
		if (previous != null && previous.isCovered()) {
			previous.setCovered(false);
		}

		// Must be called while this fragment is attached, because the result of
		// getFragmentManager() is used without a null check.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(this);
		ft.commitAllowingStateLoss();
		if (mActivity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mActivity).removeFragment(this);
		}
	}
	public void dimissWithNoneAnimations() {
		if (previous != null && previous.isCovered()) {
			previous.setCovered(false);
		}

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Sets explicit "none" animations, whereas dimissWithoutAnimations simply sets no custom
		// animations.
		ft.setCustomAnimations(R.animator.none,R.animator.none);
		ft.remove(this);
		ft.commitAllowingStateLoss();
		if (mActivity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mActivity).removeFragment(this);
		}
	}

	/**********
	 * 带入订单号
	 ****************/
	public void setOrder(String orderId) {
	}

	public void notifyOrderChange(String orderId, boolean isChange) {
	}
	
	public void setOrderExtInfo(OrderExtInfoBean extInfo) {
	}
	
	public BaseFragment getPrevious() {
		return previous;
	}

	public void setPrevious(BaseFragment previous) {
		this.previous = previous;
	}

	public void dimiss() {
		if (previous != null && previous.isCovered()) {
			previous.setCovered(false);
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// These enter and exit animations reverse the ones show uses (right_in, left_out).
		ft.setCustomAnimations(R.animator.left_in, R.animator.right_out);
		ft.remove(this);
		ft.commitAllowingStateLoss();
		if (mActivity instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mActivity).removeFragment(this);
		}
	}

	public boolean isCovered() {
		return isCovered;
	}

	public void setCovered(boolean isCovered) {
		this.isCovered = isCovered;
	}
	
	public void toShowFragment(BaseFragment fragment) {
		fragment.show(getMaiCheActivity(), R.id.mainframe);
	}
	
	public void toFragment(BaseFragment fragment, BaseFragment nowFragment) {
		// The link must be set before show runs, because show checks and sets nowFragment's
		// covered flag; this fragment is dismissed even when no activity is found and the target
		// is never shown.
		fragment.setPrevious(nowFragment);
		dimiss();
		if (getMaiCheActivity() != null) {
			fragment.show(getMaiCheActivity(), R.id.mainframe);
		}
	}

	public void onAttach(android.support.v4.app.FragmentActivity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	protected FragmentActivity getMaiCheActivity(){
		// Prefers the live attached activity and falls back to the cached one after detach.
		return getActivity() == null? mActivity : getActivity();
	}
	public int getContainerViewId() {
		return containerViewId;
	}
}
