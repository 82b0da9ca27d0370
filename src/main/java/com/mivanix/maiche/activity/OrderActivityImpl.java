/*
 * Declares four methods, each taking a fragment-name string, for a host activity to implement;
 * resetFragment also receives a BaseMaiCheFragment instance.
 */
package com.mivanix.maiche.activity;

import com.mivanix.maiche.fragment.BaseMaiCheFragment;

/**
 * order Activity里的fragment的切换的接口。
 */
public interface OrderActivityImpl {
    public void onSetFragmentUseLocalData(String fragmentName);
    public void onSetFragment(String fragmentName);


    public void onSetOrderId(String fragmentName);

    public void resetFragment(BaseMaiCheFragment fragment, String fragmentName);
}
