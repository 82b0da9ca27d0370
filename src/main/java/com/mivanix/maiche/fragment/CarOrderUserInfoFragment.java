/*
 * Inflates the co_userinfo_frag layout with no further setup and reports page start and end to
 * MobclickAgent while the fragment is visible.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.maiche.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class CarOrderUserInfoFragment extends  BaseMaiCheFragment {

    public Context  mContext;

    public CarOrderUserInfoFragment() {

    }

    /**
     * Keeps the given context in mContext; the no-argument constructor leaves it null.
     */
    public CarOrderUserInfoFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_userinfo_frag, container, false);
        return view;
    }

    private View view;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(CarOrderUserInfoFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(CarOrderUserInfoFragment.class.getName());
    }

    /**
     * Adds nothing to the page info.
     */
    @Override
    public void setPageInfo() {
    }
}
