/*
 * Caches the located-city list in the citylocation table through CityLocationDao: saveCitys
 * replaces the whole table and getCityList reads it back in full.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.dao.CityLocationDao;

import java.util.List;

/**
 * 城市信息的缓存
 */
public class CityLocationImpl {


    private static CityLocationImpl m_Instance;

    private CityLocationDao cityLocationDao;

    private Context context;

    /**
     * The application context is preferred, and the argument is used only on the first call.
     */
    public static CityLocationImpl getInstance(Context mActivity) {
        if (m_Instance == null) {
            synchronized (CityLocationImpl.class) {
                if (m_Instance == null) {
                    m_Instance = new CityLocationImpl(MaiCheApplication.mApp != null ?
                            MaiCheApplication.mApp : mActivity);
                }
            }
        }
        return m_Instance;
    }

    private CityLocationImpl(Context mActivity) {
        this.context = mActivity;
        cityLocationDao = new CityLocationDao(mActivity);
    }


    /**
     * 保存城市信息
     *
     * @param citys
     */
    public void saveCitys(CityBean[] citys) {
        cityLocationDao.beginTransaction();
        try {
            // "1=1" matches every row, so the table is cleared before the new cities are added;
            // both steps share one transaction.
            cityLocationDao.delete("1=1", null);
            for (CityBean cityBean : citys) {
                cityLocationDao.add(cityBean);
            }
            cityLocationDao.setTransactionSuccessful();
        } catch (Exception ep) {
            ep.printStackTrace();
        } finally {
            cityLocationDao.endTransaction();
        }

    }

    /**
     * 获取城市信息数据
     */
    public List<CityBean> getCityList() {
        String sql = "select * from citylocation  ";
        return cityLocationDao.getList(sql, null);
    }

}
