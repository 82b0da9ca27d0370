package com.mivanix.maiche.listener;

/**
 * 监听 fragment 生命周期
 */
public interface OnFragmentListener {

    /**
     * fragment 的 onActivityCreated 方法
     */
    public void onActivityCreated();
}
