package com.mivanix.maiche.impl;

import android.content.Context;
import android.database.SQLException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.DiscoveryContentReadStatusBean;
import com.mivanix.maiche.dao.DiscoveryContentReadStatusDao;

import java.util.List;

/**
 * Keeps one read flag per (ColumnId, Id) pair of discovery content through a single shared DAO.
 */
public class DiscoveryContentReadStatusImpl {
    private static DiscoveryContentReadStatusImpl mInstance;
    private DiscoveryContentReadStatusDao mDao;
    private static final String LOG_TAG = "DiscoveryContentReadStaus";

    private DiscoveryContentReadStatusImpl(Context context){
        mDao=new DiscoveryContentReadStatusDao(context);
    }

    public static DiscoveryContentReadStatusImpl getInstance(Context ctx){
        if(mInstance==null){
            synchronized (DiscoveryContentReadStatusImpl.class) {
                if (mInstance == null) {
                    // The application context is preferred so the singleton does not hold an
                    // Activity. ctx is only used on the first call.
                    ctx = MaiCheApplication.mApp!=null? MaiCheApplication.mApp:ctx;
                    mInstance=new DiscoveryContentReadStatusImpl(ctx);
                }
            }
        }
        return mInstance;
    }

    public static void realse(){
        if(mInstance!=null){
            // The next getInstance call builds a new instance with a fresh DAO.
            mInstance=null;
        }
    }

    public boolean saveDiscoveryContentReadStatus(DiscoveryContentReadStatusBean dcrsb){
        boolean isSuccess=false;
        // ColumnId and Id together form the row key, so a bean missing either one is rejected with
        // false.
        if(dcrsb==null || TextUtils.isEmpty(dcrsb.getColumnId()) || TextUtils.isEmpty(dcrsb.getId())){
            return isSuccess;
        }
        mDao.beginTransaction();
        try {
            // The lookup begins its own transaction, which nests inside the one begun above.
            DiscoveryContentReadStatusBean tempBean= getDiscoveryContentReadStatusBean(dcrsb);
            if(tempBean==null){
                mDao.add(dcrsb);
            }else if(tempBean.getIsReaded() != dcrsb.getIsReaded()){
                mDao.modify(dcrsb, "ColumnId = ? AND Id = ?", new String[]{dcrsb.getColumnId(), dcrsb.getId()});
            }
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

    private DiscoveryContentReadStatusBean getDiscoveryContentReadStatusBean(DiscoveryContentReadStatusBean dcrsb){
        DiscoveryContentReadStatusBean resultBean=null;
        if(dcrsb==null || TextUtils.isEmpty(dcrsb.getColumnId()) || TextUtils.isEmpty(dcrsb.getId())){
            return resultBean;
        }
        mDao.beginTransaction();
        try {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append(" SELECT * FROM ");
            sbSql.append(mDao.getTableName());
            sbSql.append(" WHERE ColumnId = ? AND Id = ?");

            resultBean= mDao.get(sbSql.toString(), new String[]{dcrsb.getColumnId(), dcrsb.getId()});
            mDao.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.e(LOG_TAG, e.toString());
        } finally {
            mDao.endTransaction();
        }
        return resultBean;
    }

    public ArrayMap<String, Integer> getDiscoveryContentReadStatuses(){
        ArrayMap<String, Integer> mapList=new ArrayMap<>();
        try {
            StringBuilder sbSql = new StringBuilder();
            sbSql.append("SELECT * FROM ");
            sbSql.append(mDao.getTableName());
            List<DiscoveryContentReadStatusBean> tempList= mDao.getList(sbSql.toString(), null);
            if(tempList!=null && tempList.size()>0){
                for(DiscoveryContentReadStatusBean dcrsb:tempList){
                    // The key is ColumnId and Id joined by "_". For example, column "3" and id
                    // "105" give "3_105". A later duplicate key overwrites the earlier value.
                    mapList.put(dcrsb.getColumnId() + "_" + dcrsb.getId(), dcrsb.getIsReaded());
                }
            }
        }catch (Exception e) {
            Logger.e(LOG_TAG,  e.toString());
        }
        // Never null. On failure the map comes back empty or partly filled.
        return mapList;
    }

}
