/*
 * Abstract base for select-car modes: each subclass decides how brand and series data are loaded
 * locally or remotely, how a selection is handled, and whether the brand list and history header
 * appear. It holds the context and the callback fields that a subclass's HTTP handlers forward
 * events to. The shown subclasses store their callback argument in these fields before sending a
 * request, and the setters can replace them later, so whichever callback is set when a response
 * arrives is the one that receives it.
 */
package com.mivanix.maiche.selectcarlogic;

import android.content.Context;
import android.os.Bundle;

import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.fragment.SelectCarFragment;
import com.mivanix.maiche.listener.OnSelectCarResultCallBack;

import java.util.List;
import java.util.Map;

/**
 * Description : 选车逻辑抽象基类
 */
public abstract class LogicSelectCarBase {

    /**
     * 加载本地品牌数据
     *
     * @param datas inout 同步出参，返回本地数据
     * @return 索引A-Z
     */
    public abstract String[] loadLocalBrandData(Bundle extras, Map<String, List<MasterBean>> datas);

    /**
     * 加载远程品牌数据
     */
    public abstract void loadRemoteBrandData(Bundle extras, final LoadRemoteBrandDataCallBack callback);

    /**
     * 加载本地车款数据
     *
     * @param extras 外部传值
     * @return 本地车款map [品牌, 车款]
     */
    public abstract Map<String, List<CarSeriesBean>> loadLocalSeriesData(Bundle extras);

    /**
     * 加载远程车款数据
     *
     * @param extras   外部传值
     * @param callback 加载远程车款数据回调
     */
    public abstract void loadRemoveSeriesData(Bundle extras, final LoadRemoteSeriesDataCallBack callback);

    /**
     * 选中品牌
     */
    public abstract boolean onSelectBrandItem(MasterBean bean, final OnSelectCarResultCallBack callback);

    /**
     * 选中车款
     */
    public abstract boolean onSelectSeriesItem(CarSeriesBean bean, final OnSelectCarResultCallBack callback);


    /**
     * Context that subclasses pass to each RESTHttp request they create.
     */
    public Context mContext;

    public LogicSelectCarBase(Context context) {
        this.mContext = context;
    }

    /**
     * 头部历史列表显示
     *
     * @return true 显示 ，false 不显示
     */
    public abstract boolean showHeaderHisList();

    /**
     * 品牌列表显示
     *
     * @return true 显示 ，false 不显示
     */
    public abstract boolean showBrandList();


    public LoadRemoteBrandDataCallBack mLoadRemoteBrandDataCallBack;

    public void setLoadRemoteBrandDataCallBack(LoadRemoteBrandDataCallBack loadRemoteBrandDataCallBack) {
        this.mLoadRemoteBrandDataCallBack = loadRemoteBrandDataCallBack;
    }

    /**
     * The failure and result-error methods also carry an index array and a brand map, so a
     * subclass can deliver locally stored brands along with the error.
     */
    public interface LoadRemoteBrandDataCallBack {
        void onSuccess(String[] litter, Map<String, List<MasterBean>> remotedata);

        void onFailure(Exception error, String msg, String[] litter, Map<String, List<MasterBean>> remotedata);

        void onLoading(long count, long current, boolean isUploading);

        void onStart();

        void onStopped();

        void onResultError(int errorNo, String strMsg, String[] litter, Map<String, List<MasterBean>> remotedata);
    }


    public LoadRemoteSeriesDataCallBack mLoadRemoteSeriesDataCallBack;

    public void setLoadRemoteSeriesDataCallBack(LoadRemoteSeriesDataCallBack LoadRemoteSeriesDataCallBack) {
        this.mLoadRemoteSeriesDataCallBack = LoadRemoteSeriesDataCallBack;
    }

    /**
     * Mirrors the brand callback for series data; the failure and result-error methods carry a
     * series map, which the real-dealer mode passes as null.
     */
    public interface LoadRemoteSeriesDataCallBack {

        void onSuccess(Map<String, List<CarSeriesBean>> serialsdatas);

        void onFailure(Exception error, String msg, Map<String, List<CarSeriesBean>> serialsdatas);

        void onLoading(long count, long current, boolean isUploading);

        void onStart();

        void onStopped();

        void onResultError(int errorNo, String strMsg, Map<String, List<CarSeriesBean>> serialsdatas);
    }

    /**
     * Public and settable like the two loader callbacks, so any subclass can reach it.
     */
    public SelectCarFragment.SelectCarCallBack mSelectCarCallBackcallback;

    public void setSelectCarCallBackcallback(SelectCarFragment.SelectCarCallBack selectCarCallBackcallback) {
        this.mSelectCarCallBackcallback = selectCarCallBackcallback;
    }
}
