/*
 * Process-wide store for request records, built on ApiRequestCollectionDao. Writes run inside a
 * DAO transaction. Queries select rows by upload status, ordered by RequestTime. The collection
 * manager uses it to save finished requests, pick batches to upload, record their status and
 * delete acknowledged rows.
 */
package com.mivanix.eputils.collection;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.List;

public class ApiRequestCollectionImpl {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ApiRequestCollectionDao dao;
    private static ApiRequestCollectionImpl m_Instance;

    /**
     * The first call creates the single instance, and the context passed then backs the DAO for
     * every later caller; contexts passed afterwards are ignored.
     */
    public static ApiRequestCollectionImpl getInstance(Context context) {
        if (m_Instance == null) {
            m_Instance = new ApiRequestCollectionImpl(context);
        }
        return m_Instance;
    }

    private ApiRequestCollectionImpl(Context context) {
        dao = new ApiRequestCollectionDao(context);
    }

    /**
     * Returns false when the insert throws; the finally block then ends the transaction without it
     * being marked successful.
     */
    public boolean add(ApiRequestCollectionBean ELBean) {
        dao.beginTransaction();
        try {
            dao.add(ELBean);
            dao.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            dao.endTransaction();
        }
        return true;
    }

    /**
     * Sets the new status on each bean in place, then writes the bean back; list must be non-null.
     * If a modify throws, false is returned and the transaction ends unmarked, but beans already
     * changed in memory keep the new status.
     */
    public boolean updateUploadStatus(List<ApiRequestCollectionBean> list, int uploadStatus) {

        dao.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                ApiRequestCollectionBean bean = list.get(i);
                bean.setUploadStatus(uploadStatus);
                dao.modify(bean, null, null);
            }
            dao.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            dao.endTransaction();
        }
        return true;
    }

    /**
     * Removes every row with UploadStatus 1. A failure is only printed, and the transaction ends
     * unmarked.
     */
    public void clearUploaded() {
        try {
            dao.beginTransaction();
            String whereClause = "UploadStatus=?";
            String[] args = { "1" };
            dao.delete(whereClause, args);
            dao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.endTransaction();
        }
    }

    /**
     * Returns up to 10 of the oldest rows never queued (status 0); checkUpload builds its batch
     * from these.
     */
    public List<ApiRequestCollectionBean> getNoStartUploadList() {
        String sql = "select * from " + dao.getTableName() + " where UploadStatus=0 order by RequestTime limit 10";
        return dao.getList(sql, null);
    }

    /**
     * Returns up to 15 of the oldest rows not yet acknowledged, including rows left at -1, which
     * lets uploadAll send them again.
     */
    public List<ApiRequestCollectionBean> getUnUploadSuccessfulList() {
        String sql = "select * from " + dao.getTableName() + " where UploadStatus!=1 order by RequestTime  limit 15";
        return dao.getList(sql, null);
    }

    public List<ApiRequestCollectionBean> getList() {
        String sql = "select * from " + dao.getTableName() + " order by RequestTime";
        return dao.getList(sql, null);
    }
}
