/*
 * Keeps one shared store of discovery content rows, built over a DiscoveryDao and reached through
 * getInstance. Callers save single items or lists, prune or empty the table, and read pages within
 * a column. Pages come newest first by Id, and the caller passes back the last Id it saw to get
 * the next page. Writes return a boolean, and reads return null or an empty list instead of
 * throwing.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.DiscoveryContentBean;
import com.mivanix.maiche.dao.DiscoveryDao;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryImpl {
    private static DiscoveryImpl mInstance;
    private DiscoveryDao mDao;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final String LOG_TAG = "DiscoveryImpl";

    private DiscoveryImpl(Context context) {
        mDao = new DiscoveryDao(context);
    }

    /**
     * When MaiCheApplication.mApp is set, the instance is built on it instead of the caller's
     * context. That way the shared DAO does not hold on to a short-lived caller context. The
     * second null check inside the lock stops two threads from each building an instance.
     */
    public static DiscoveryImpl getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (DiscoveryImpl.class) {
                if (mInstance == null) {
                    ctx = MaiCheApplication.mApp != null ? MaiCheApplication.mApp : ctx;
                    mInstance = new DiscoveryImpl(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * After this, the next getInstance call builds a fresh instance with a new DiscoveryDao.
     */
    public static void release() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Each item gets its own transaction, and only SQLException is caught here. Any other
     * exception still passes through endTransaction in finally, then propagates to the caller.
     */
    public boolean saveDiscoveryContent(DiscoveryContentBean dcb) {
        boolean isSuccess = false;
        if (dcb == null) {
            return isSuccess;
        }
        mDao.beginTransaction();
        try {
            mDao.add(dcb);
            // 设置事务标志为成功，当结束事务时就会提交事务
            mDao.setTransactionSuccessful();
            isSuccess = true;
        } catch (SQLException e) {
            Logger.e(LOG_TAG, e.toString());
        } finally {
            // 事务结束
            mDao.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Items are saved one transaction each and saving stops at the first failure. Items saved
     * before that failure stay saved. A null or empty list returns false, and the catch also turns
     * exceptions that saveDiscoveryContent does not handle into false.
     */
    public boolean saveAllDiscoveryContent(List<DiscoveryContentBean> list) {
        boolean isSuccess = false;
        if (list != null && list.size() > 0) {
            // 开始保存
            try {
                for (DiscoveryContentBean dcb : list) {
                    isSuccess = saveDiscoveryContent(dcb);
                    if (!isSuccess) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.toString());
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Keeps only the 20 highest Ids whose ColumnId is '1'. Rows of every other ColumnId fall
     * outside the subquery and are deleted too. Nothing is caught here, so a failing execSQL
     * propagates and the method never returns false.
     */
    public boolean clearExpiredDiscoveryContent() {
        boolean isSuccess = true;
        String tableName = mDao.getTableName();

        String sqlStr =
                "DELETE FROM " + tableName + " WHERE Id NOT IN (SELECT ID FROM " + mDao.getTableName() + " WHERE ColumnId = '1' ORDER BY Id DESC LIMIT 20)";
        mDao.execSQL(sqlStr);

        return isSuccess;
    }

    public boolean clearDiscoveryContent() {
        boolean isSuccess = true;
        try {
            String tableName = mDao.getTableName();

            String sqlStr = "DELETE FROM " + tableName;
            mDao.execSQL(sqlStr);
        } catch (Exception ex) {
            isSuccess = false;
            ex.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Pages by key, not offset. For example, lastId "50" with pageSize 10 returns up to ten rows
     * with Id 49 or below, highest first. An empty lastId returns the newest page. An empty
     * columnId returns null, while a query failure leaves the empty list made below.
     */
    public List<DiscoveryContentBean> getDiscoveryContentByColumnId(String columnId, String lastId, int pageSize) {
        List<DiscoveryContentBean> list = null;
        if (TextUtils.isEmpty(columnId)) {
            return list;
        }

        list = new ArrayList<>();
        try {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("SELECT * FROM ");
            sbSql.append(mDao.getTableName());
            sbSql.append(" WHERE");
            sbSql.append(" ColumnId = ?");
            // The placeholder and its argument are added under the same test, so the SQL and the
            // argument array always agree in count.
            if (!TextUtils.isEmpty(lastId)) {
                sbSql.append(" AND");
                sbSql.append(" Id < ?");
            }
            sbSql.append(" ORDER BY Id DESC");
            // pageSize is a primitive int, so it is appended as a number rather than bound as an
            // argument.
            sbSql.append(" LIMIT ");
            sbSql.append(pageSize);

            if (!TextUtils.isEmpty(lastId)) {
                list = mDao.getList(sbSql.toString(), new String[]{columnId, lastId});
            } else {
                list = mDao.getList(sbSql.toString(), new String[]{columnId});
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.toString());
        }

        return list;
    }
}
