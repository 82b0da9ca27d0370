/*
 * Stores the city dictionary in the CITYDICT table through CityDictDao and answers lookups from
 * it. These cover cities of a province, a city by id, provinces and cities flagged for violation
 * queries or lottery, and a default city for each of those two features. Queries that list
 * provinces or lottery cities fill the unused columns with empty strings, so every row maps onto
 * the same CityDictBean columns.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.dao.CityDictDao;

import java.util.ArrayList;
import java.util.List;

public class CityDictImpl {

    private static CityDictImpl mInstance;

    private CityDictDao cityDictDao;

    private CityDictImpl(Context mActivity) {
        cityDictDao = new CityDictDao(mActivity);
    }

    public static CityDictImpl getInstance(Context mActivity) {
        if (mInstance == null) {
            synchronized (CityDictImpl.class) {
                if (mInstance == null) {
                    mInstance = new CityDictImpl(MaiCheApplication.mApp != null ?
                            MaiCheApplication.mApp : mActivity);
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存城市字典信息
     *
     * @param citys
     * @return
     */
    public boolean saveCityDict(List<CityDictBean> citys) {
        // Replaces the whole dictionary by deleting all rows and adding the new list in one
        // transaction. An exception, including one from a null list, rolls back to the previous
        // rows and returns false.
        cityDictDao.beginTransaction();
        try {
            cityDictDao.delete(null, null);
            for (int i = 0; i < citys.size(); i++) {
                cityDictDao.add(citys.get(i));
            }
            cityDictDao.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.e("saveCityDict", e.toString());
        } finally {
            cityDictDao.endTransaction();
        }
        return false;
    }

    /**
     * 获取城市字典数据
     */
    public List<CityDictBean> getCityDict() {
        List<CityDictBean> list = new ArrayList<CityDictBean>();
        String sql = "SELECT * FROM CITYDICT order by PENAME,CITYENAME ASC ";
        list = cityDictDao.getList(sql, null);
        return list;
    }

    public List<CityDictBean> getCityDictByPId(String pId) {
        String sql = "SELECT * FROM CITYDICT where PID = ? order by CITYENAME ASC ";
        return cityDictDao.getList(sql, new String[]{pId});
    }

    public CityDictBean getCityDictByCityId(String cityId) {
        String sql = "SELECT * FROM CITYDICT where CITYID = ? order by CITYENAME ASC ";
        return cityDictDao.get(sql, new String[]{cityId});
    }

    public List<CityDictBean> getCityBySupportQueryViolation(String supportQueryViolationProvince) {
        String sql = "SELECT * FROM CITYDICT where SUPPORTQUERYVIOLATION =1 and PNAME = ? order by CITYENAME ASC ";
        return cityDictDao.getList(sql, new String[]{supportQueryViolationProvince});
    }

    public List<CityDictBean> getCityBySupportLottery() {
        // With the other columns blanked, DISTINCT over the id, name and flag leaves one row per
        // city.
        String sql = "SELECT DISTINCT CITYID ,CITYNAME,'' as CITYENAME,'' as PNAME,'' as PID,'' as PENAME,SUPPORTLOTTERY,'' as SUPPORTQUERYVIOLATION,'' as QUERYVIOLATIONPARAMS FROM CITYDICT WHERE SUPPORTLOTTERY ='1' ORDER BY PENAME";

        return cityDictDao.getList(sql, null);
    }

    public List<CityDictBean> getProvinceBySupportQueryViolation() {
        // With all city columns blanked, DISTINCT leaves one row per province.
        String sql =
                "SELECT DISTINCT  PID ,PNAME,PENAME,'' AS CITYID,'' AS CITYNAME,'' AS CITYENAME ,'' AS SUPPORTQUERYVIOLATION ,'' AS SUPPORTLOTTERY,'' AS QUERYVIOLATIONPARAMS FROM CITYDICT WHERE SUPPORTQUERYVIOLATION ='1' ORDER BY PENAME";
        return cityDictDao.getList(sql, null);
    }


    public List<CityDictBean> getProvinceList() {
        String sql =
                "SELECT DISTINCT  PID ,PNAME,PENAME,'' AS CITYID,'' AS CITYNAME,'' AS CITYENAME ,'' AS SUPPORTQUERYVIOLATION ,'' AS SUPPORTLOTTERY,'' AS QUERYVIOLATIONPARAMS FROM CITYDICT ORDER BY PENAME";
        return cityDictDao.getList(sql, null);
    }


    public CityDictBean getDefaultQueryViolation(String cityId) {
        // The first branch gives the requested city TORDER -1 if it supports violation queries,
        // and the second gives every supporting city its CITYID as TORDER. LIMIT 1 therefore picks
        // the requested city when it qualifies and otherwise the supporting city with the smallest
        // TORDER. For example, if city 201 is requested but not flagged while 110 and 120 are
        // flagged, 110 is returned.
        String sql =
                "SELECT * FROM (  SELECT *,-1 AS TORDER FROM CITYDICT WHERE CITYID = ? AND (SUPPORTQUERYVIOLATION is not null and  SUPPORTQUERYVIOLATION =1 )  union all  SELECT *,CITYID AS TORDER FROM CITYDICT WHERE(SUPPORTQUERYVIOLATION is not null and  SUPPORTQUERYVIOLATION =1 ) ORDER BY CITYID  ) ORDER BY TORDER LIMIT 1";
        return cityDictDao.get(sql, new String[]{cityId});
    }

    public CityDictBean getDefaultLottery(String cityId) {
        // Uses the same selection as getDefaultQueryViolation, with the SUPPORTLOTTERY flag.
        String sql =
                "SELECT * FROM (  SELECT *,-1 AS TORDER FROM CITYDICT WHERE CITYID = ? AND (SUPPORTLOTTERY is not null and  SUPPORTLOTTERY =1 )  union all  SELECT *,CITYID AS TORDER  FROM CITYDICT WHERE(SUPPORTLOTTERY is not null and  SUPPORTLOTTERY =1 ) ORDER BY CITYID  )  ORDER BY TORDER LIMIT 1";
        return cityDictDao.get(sql, new String[]{cityId});
    }
}
