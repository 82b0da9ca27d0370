/*
 * Stores received push messages stamped with the local receive time and reads them back per mid,
 * purging entries older than 30 days on every read. Instances come from a lazily built singleton
 * holding one DAO.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.PushHistoryBean;
import com.mivanix.maiche.dao.PushHistoryDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 推送历史记录操作类
 */
public class PushHistoryImpl {

    private static PushHistoryImpl m_Instance;
    /**
     * SimpleDateFormat is not thread-safe, so formatTime serialises each use of this shared
     * instance. Its fixed-width layout, largest unit first, makes string order match time order,
     * which the receiveTime comparison in deleteExpiredData depends on.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String formatTime(Date date) {
        synchronized (SDF) {
            return SDF.format(date);
        }
    }

    private PushHistoryDao dao;

    public static PushHistoryImpl getInstance(Context context) {
        if (m_Instance == null) {
            synchronized (PushHistoryImpl.class) {
                if (m_Instance == null) {
                    m_Instance = new PushHistoryImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);

                }
            }
        }

        return m_Instance;
    }

    private PushHistoryImpl(Context context) {
        dao = new PushHistoryDao(context);
    }

    /**
     * 新增
     */
    public boolean add(String mid, String taskId, String message, String extras, String pushChannel) {
        PushHistoryBean entity = new PushHistoryBean();
        entity.setTaskId(taskId);
        entity.setMessage(message);
        entity.setExtras(extras);
        entity.setPushChannel(pushChannel);
        entity.setReceiveTime(formatTime(new Date()));
        entity.setMid(mid);

        return add(entity);
    }

    /**
     * 新增
     */
    public boolean add(PushHistoryBean entity) {
        // Any exception from the insert is printed and returns false, and the finally block ends
        // the transaction without the success mark.
        dao.beginTransaction();
        try {
            dao.add(entity);
            dao.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            dao.endTransaction();
        }
    }

    public void deleteExpiredData() {
        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus 30 days to the second, so only rows received before that moment
        // are deleted.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        Date date = calendar.getTime();
        try {
            dao.beginTransaction();
            String expired = formatTime(date);
            dao.delete("receiveTime < ?", new String[]{expired});

            dao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.endTransaction();
        }
    }

    /***
     * 获取推送历史记录
     *
     * @param mid
     * @return
     */
    public List<PushHistoryBean> getList(String mid) {
        // Every read first runs the 30-day purge, so the list never includes expired entries.
        deleteExpiredData(); //获取数据时，顺便清理下过期信息

        // A null or empty mid matches nothing because of the extra conditions on mid.
        String sql = "select * from " + dao.getTableName() + " where mid = ? and mid is not null and mid != ''";
        String[] param = {mid};

        return dao.getList(sql, param);
    }

}
