/*
 * Records recently viewed car series, stamping each with the current time and reading back the 30
 * latest, through a lazily built singleton wrapping one DAO.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.dao.RecentViewCarDao;

import java.util.List;

public class RecentViewCarImpl {

    private static RecentViewCarImpl mInstance;

    private RecentViewCarDao dao;

    private RecentViewCarImpl(Context context) {
        dao = new RecentViewCarDao(context);
    }

    public static RecentViewCarImpl getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RecentViewCarImpl.class) {
                if (mInstance == null) {
                    mInstance = new RecentViewCarImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
                }
            }
        }
        return mInstance;
    }

    public List<CarSeriesBean> getRecentViewCarList() {
        // Newest UpdateTime first, at most 30 rows, with no per-user filter.
        String sql = "SELECT * FROM RECENT_VIEW_LIST ORDER BY UpdateTime DESC LIMIT 30";
        return dao.getList(sql, null);
    }

    public boolean addRecentViewCarList(CarSeriesBean carSeriesBean) {
        boolean result = false;
        if (carSeriesBean != null) {
            long time = System.currentTimeMillis();
            // The bean is stamped with the current epoch milliseconds even when it is then not
            // saved for lack of a SerialID.
            carSeriesBean.setUpdateTime(String.valueOf(time));
            if (!TextUtils.isEmpty(carSeriesBean.getSerialID())) {
                // SerialID is the match condition, so a series viewed again is written against its
                // existing row; an empty SerialID returns false.
                result = dao.insertOrModify(carSeriesBean, "SerialID =?", new String[]{carSeriesBean.getSerialID()});
            }
        }
        return result;
    }
}
