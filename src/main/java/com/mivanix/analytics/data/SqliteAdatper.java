/*
 * Keeps an Android analytics cache in one SQLite database handle that is opened when the adapter
 * is built and reused by every method. It stores a device row with a sync timestamp, exception
 * rows, and three upload-record tables for active sessions, events and page views. All SQL goes
 * through the execSQL and rawQuery wrappers, which log a failure through ExtLog and rethrow it.
 * Most higher-level methods catch and log instead, so they hand back empty or null results rather
 * than throwing. Upload rows move through an UploadStatus column: saved as 0, fetched while 0,
 * flagged 1 (or 2 for pages with no leave time) after upload, then cut down by a saveUploaded
 * method to the newest flagged row. Each step selects on the status the previous step wrote, so
 * they only work in that order.
 */
package com.mivanix.analytics.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mivanix.analytics.bean.InfoActiveUploadRecordBean;
import com.mivanix.analytics.bean.InfoEventUploadRecordBean;
import com.mivanix.analytics.bean.InfoPageUploadRecordBean;
import com.mivanix.analytics.bean.UploadRecordBean;
import com.mivanix.analytics.info.InfoActive;
import com.mivanix.analytics.info.InfoApplication;
import com.mivanix.analytics.info.InfoDevice;
import com.mivanix.analytics.info.InfoException;
import com.mivanix.analytics.util.ExtLog;
import com.mivanix.analytics.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SqliteAdatper {

    /**
     * The single handle shared by every method, including the transaction in updateLocalCache;
     * after close() nothing in this class reopens it.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    /**
     * Used only to open the database; nothing reads it after the constructor.
     */
    private InterDbHelper mDatabaseHelper = null;

    public SqliteAdatper(Context context) {
        mDatabaseHelper = new InterDbHelper(context);
        // The database is opened once, here, so creating the adapter does the open work and any
        // failure surfaces from the constructor.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * The write wrappers are synchronized on this adapter, so writes made through it run one at a
     * time; the exception is logged and rethrown unchanged so the caller still decides what to do.
     */
    public synchronized void execSQL(String sql) throws Exception {
        try {
            getDatabase().execSQL(sql);
        } catch (Exception e) {
            ExtLog.writeToLog(e);
            throw e;
        }
    }

    /**
     * Each element of bindArgs fills the next ? placeholder in order; a null element binds SQL
     * NULL.
     */
    public synchronized void execSQL(String sql, Object[] bindArgs) throws Exception {
        try {
            getDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            ExtLog.writeToLog(e);
            throw e;
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails without throwing,
     * so a -1 result still needs checking.
     */
    public synchronized long insert(String table, String nullColumnHack, ContentValues values) throws Exception {
        try {
            return getDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            ExtLog.writeToLog(e);
            throw e;
        }
    }

    /**
     * Returns the number of rows the update changed; 0 means the where clause matched nothing.
     */
    public synchronized long update(String table, ContentValues values, String whereClause, String[] whereArgs) throws Exception {
        try {
            return getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            ExtLog.writeToLog(e);
            throw e;
        }
    }

    /**
     * Reads are not synchronized, so they can run while another thread writes through the
     * synchronized wrappers; the caller owns the returned cursor and must close it, as every
     * caller here does in a finally block.
     */
    public Cursor rawQuery(String sql, String[] selectArgs) throws Exception {
        try {
            return getDatabase().rawQuery(sql, selectArgs);
        } catch (Exception e) {
            ExtLog.writeToLog(e);
            throw e;
        }
    }

    public Cursor rawQuery(String sql) throws Exception {
        try {
            return getDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            ExtLog.writeToLog(e);
            throw e;
        }
    }

    /**
     * Closes the shared handle; any later call on this adapter works on a closed database.
     */
    public void close() {
        getDatabase().close();
    }

    public SQLiteDatabase getDatabase() {
        return mSQLiteDatabase;
    }

    /**
     * New devices start with a fixed initial SyncTimeStamp literal so getSyncTimeStamp returns a
     * non-empty value from then on; values pass through String.valueOf, so a null object field is
     * stored as the text null.
     */
    public void regDeviceInfo(InfoDevice infoDevice) {
        String strSql = "Insert Into InfoDevice (DeviceId,UserID,OsVersion,SyncTimeStamp) values ";
        strSql += "(?,?,?,'1999-1-1 00:00:00')";
        Object[] data = {String.valueOf(infoDevice.DeviceId), String.valueOf(InfoApplication.getSingleInstance().UserId),
                String.valueOf(infoDevice.Os_Version)};
        try {
            // Any insert failure is swallowed, so the caller cannot tell whether the device row
            // exists.
            execSQL(strSql, data);
        } catch (Exception e) {
            // registration failures are ignored
        }
    }

    /**
     * Returns the first SyncTimeStamp row; with no query order, which row comes first is up to
     * SQLite if there are several.
     */
    public String getSyncTimeStamp(InfoDevice info) {
        String SyncTimeStamp = "";
        Cursor cs = null;
        try {
            String queryString = "select SyncTimeStamp from InfoDevice ";
            cs = rawQuery(queryString);
            if (cs != null && cs.getCount() > 0 && cs.moveToNext()) {
                SyncTimeStamp = cs.getString(0);
            }
            // An empty result means no device row yet, so one is registered; this call still
            // returns the empty string, and only the next call sees the initial timestamp.
            if (SyncTimeStamp.equals("")) {
                regDeviceInfo(info);
            }
        } catch (Exception ex) {
            // On failure the value read so far is returned; the finally block still closes the
            // cursor.
            return SyncTimeStamp;
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return SyncTimeStamp;
    }

    /**
     * A null exception is skipped; each call makes a fresh GUID, so identical exceptions each get
     * their own row.
     */
    public void saveInfoException(InfoException info) {
        if (info != null) {
            String strSql = "Insert Into InfoException (Guid,ExMsg,InsertTime) values (?,?,?)";
            try {
                Object data[] = {Util.getGUID(), info.ExceptionMsg, info.ExceptionDateTime};
                execSQL(strSql, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 删除Info_Event中小于本次同步时间戳的数据 @param SyncTimeStamp
     */
    private void delInfoEvent(String SyncTimeStamp) throws Exception {
        String strSql = "Delete From InfoEvent ";
        // An empty timestamp deletes every row in the table instead of only the older ones.
        if (!SyncTimeStamp.equals("")) {
            strSql += " where InsertTime < ?";
            execSQL(strSql, new String[]{SyncTimeStamp});
        } else {
            execSQL(strSql);
        }
    }

    /*
     * 删除Info_Page中小于本次同步时间戳的数据 @param SyncTimeStamp
     */
    private void delInfoPage(String SyncTimeStamp) throws Exception {
        String strSql = "Delete From InfoPage ";
        // The same empty-timestamp rule applies: an empty argument clears all of InfoPage.
        if (!SyncTimeStamp.equals("")) {
            strSql += " where InsertTime < ?";
            execSQL(strSql, new String[]{SyncTimeStamp});
        } else {
            execSQL(strSql);
        }
    }

    /*
     * 删除Info_Exception中小于本次同步时间戳的数据 @param SyncTimeStamp
     */
    private void delInfoException(String SyncTimeStamp) throws Exception {
        String strSql = "Delete From InfoException ";
        // The same empty-timestamp rule applies: an empty argument clears all of InfoException.
        if (!SyncTimeStamp.equals("")) {
            strSql += " where InsertTime < ?";
            execSQL(strSql, new String[]{SyncTimeStamp});
        } else {
            execSQL(strSql);
        }
    }

    private void updateSyncTimeStamp(String SyncTimeStamp) throws Exception {
        // An empty timestamp leaves the stored value unchanged.
        if (!SyncTimeStamp.equals("")) {
            String strSql = "update InfoDevice set SyncTimeStamp = ?";
            execSQL(strSql, new String[]{SyncTimeStamp});
        }
    }

    /**
     * The timestamp update and the two deletes run in one transaction, so either all three take
     * effect or none do.
     */
    public void updateLocalCache(String SyncTimeStamp) {
        try {
            this.getDatabase().beginTransaction();
            // 成功同步后本地缓存清理
            this.updateSyncTimeStamp(SyncTimeStamp);
            // With an empty SyncTimeStamp, the two deletes below clear both tables entirely even
            // though no timestamp is written.
            this.delInfoPage(SyncTimeStamp);
            this.delInfoException(SyncTimeStamp);
            this.getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            // Leaving without setTransactionSuccessful makes endTransaction in the finally block
            // roll back every step; the finally block runs even after this return.
            return;
        } finally {
            this.getDatabase().endTransaction();
        }
    }

    /**
     * The row is always saved as pending (status 0) and stamped with the current time; a null
     * argument writes nothing.
     */
    public void saveWaitForUploadInfoActive(InfoActive infoActive) {
        if (infoActive != null) {
            String strSql = "Insert Into InfoActiveUploadRecord (DeviceId, SId, ActiveTime, InfoData, UploadStatus, InsertTime) values (?,?,?,?,?,?)";
            try {
                Object[] objs = {
                        infoActive.strDeviceId,
                        infoActive.strSId,
                        infoActive.strActiveTime,
                        infoActive.toJsonString(),
                        "0",
                        Util.getCurrentDateTime()
                };
                execSQL(strSql, objs);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString(), e);
                ExtLog.writeToLog(e);
            }
        }
    }

    /**
     * Turns one pending active record into the single uploaded marker and purges older rows.
     * Example: pending rows at 10:00, 10:05 and 10:10 with insertTime 10:05 pick the 10:05 row,
     * delete the 10:00 and 10:05 rows, then store the 10:05 row again with status 1, leaving 10:10
     * pending.
     */
    public void saveUploadedInfoActive(String insertTime) {
        String strSql = "SELECT DeviceId, SId, ActiveTime, InfoData, UploadStatus, InsertTime FROM InfoActiveUploadRecord WHERE UploadStatus = 0 ";
        String[] selectArgs = null;
        // With an empty insertTime there is no upper bound, so the newest pending row is chosen
        // and the time-based delete below is skipped.
        if (!TextUtils.isEmpty(insertTime)) {
            strSql += " and InsertTime <= ? ";
            selectArgs = new String[]{insertTime};
        }

        strSql += " ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        InfoActiveUploadRecordBean infoActiveUploadRecord = null;

        try {
            // The row is read before anything is deleted, because the delete below removes the row
            // being promoted.
            cursor = rawQuery(strSql, selectArgs);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        infoActiveUploadRecord = new InfoActiveUploadRecordBean();
                        infoActiveUploadRecord.setDeviceId(cursor.getString(0));
                        infoActiveUploadRecord.setSId(cursor.getString(1));
                        infoActiveUploadRecord.setActiveTime(cursor.getLong(2));
                        infoActiveUploadRecord.setInfoData(cursor.getString(3));
                        infoActiveUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoActiveUploadRecord.setInsertTime(cursor.getString(5));
                    }
                }
            }

            // Every row at or before insertTime goes, whatever its status, including the row just
            // read.
            if (!TextUtils.isEmpty(insertTime)) {
                strSql = "DELETE FROM InfoActiveUploadRecord WHERE InsertTime <= ?";
                execSQL(strSql, new String[]{insertTime});
            }

            if (infoActiveUploadRecord != null) {
                infoActiveUploadRecord.setUploadStatus(1);
                // Clearing all earlier status-1 rows first leaves the reinserted row as the only
                // uploaded marker.
                strSql = "DELETE FROM InfoActiveUploadRecord WHERE UploadStatus = 1";
                execSQL(strSql);

                strSql = "Insert Into InfoActiveUploadRecord (DeviceId, SId, ActiveTime, InfoData, UploadStatus, InsertTime) VALUES (?,?,?,?,?,?)";

                // ActiveTime was read as a long and is written back through String.valueOf;
                // UploadStatus is now 1 from the setter above.
                Object[] data = {
                        infoActiveUploadRecord.getDeviceId(),
                        infoActiveUploadRecord.getSId(),
                        String.valueOf(infoActiveUploadRecord.getActiveTime()),
                        infoActiveUploadRecord.getInfoData(),
                        String.valueOf(infoActiveUploadRecord.getUploadStatus()),
                        infoActiveUploadRecord.getInsertTime()
                };
                // If no pending row matched, nothing is inserted, but the delete at or before
                // insertTime has already run.
                execSQL(strSql, data);
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns every pending active record, newest first; on any error the rows read before the
     * failure are returned, possibly an empty list, never null.
     */
    public List<InfoActiveUploadRecordBean> getWaitForUploadInfoActives() {
        String strSql = "SELECT DeviceId, SId, ActiveTime, InfoData, UploadStatus, InsertTime FROM InfoActiveUploadRecord WHERE UploadStatus = 0 order by InsertTime desc;";

        Cursor cursor = null;

        List<InfoActiveUploadRecordBean> infoActiveUploadRecords = new ArrayList<>();

        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        InfoActiveUploadRecordBean infoActiveUploadRecord = new InfoActiveUploadRecordBean();
                        infoActiveUploadRecord.setDeviceId(cursor.getString(0));
                        infoActiveUploadRecord.setSId(cursor.getString(1));
                        infoActiveUploadRecord.setActiveTime(cursor.getLong(2));
                        infoActiveUploadRecord.setInfoData(cursor.getString(3));
                        infoActiveUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoActiveUploadRecord.setInsertTime(cursor.getString(5));

                        infoActiveUploadRecords.add(infoActiveUploadRecord);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return infoActiveUploadRecords;
    }

    /**
     * Returns the newest record flagged as uploaded, or null when none exists or the query fails.
     */
    public InfoActiveUploadRecordBean getLatestUploadedInfoActive() {
        String strSql = "SELECT DeviceId, SId, ActiveTime, InfoData, UploadStatus, InsertTime FROM InfoActiveUploadRecord WHERE UploadStatus = 1 ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        InfoActiveUploadRecordBean infoActiveUploadRecord = null;

        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        infoActiveUploadRecord = new InfoActiveUploadRecordBean();
                        infoActiveUploadRecord.setDeviceId(cursor.getString(0));
                        infoActiveUploadRecord.setSId(cursor.getString(1));
                        infoActiveUploadRecord.setActiveTime(cursor.getLong(2));
                        infoActiveUploadRecord.setInfoData(cursor.getString(3));
                        infoActiveUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoActiveUploadRecord.setInsertTime(cursor.getString(5));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return infoActiveUploadRecord;
    }

    /**
     * The status is forced to 0 whatever the bean holds, while InsertTime comes from the bean, so
     * a future InsertTime delays the row in getWaitForUploadInfoEvents.
     */
    public void saveWaitForUploadInfoEvent(InfoEventUploadRecordBean infoEventUploadRecord) {
        if (infoEventUploadRecord != null) {
            String strSql = "Insert Into InfoEventUploadRecord (DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime) values (?,?,?,?,?,?)";
            try {
                Object[] data = {
                        infoEventUploadRecord.getDeviceId(),
                        infoEventUploadRecord.getSId(),
                        infoEventUploadRecord.getInfoData(),
                        infoEventUploadRecord.getRequestId(),
                        "0",
                        infoEventUploadRecord.getInsertTime()
                };
                execSQL(strSql, data);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString(), e);
                ExtLog.writeToLog(e);
            }
        }
    }

    public List<UploadRecordBean> getWaitForUploadInfoEvents() {
        // Only rows with InsertTime up to the current time are returned, oldest first, so rows
        // stamped later stay queued.
        String strSql = "SELECT DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime FROM InfoEventUploadRecord WHERE UploadStatus = 0 AND InsertTime <= ? ORDER BY InsertTime";

        Cursor cursor = null;
        List<UploadRecordBean> records = new ArrayList<>();

        try {
            cursor = rawQuery(strSql, new String[]{Util.getCurrentDateTime()});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        InfoEventUploadRecordBean infoEventUploadRecord = new InfoEventUploadRecordBean();
                        infoEventUploadRecord.setDeviceId(cursor.getString(0));
                        infoEventUploadRecord.setSId(cursor.getString(1));
                        infoEventUploadRecord.setInfoData(cursor.getString(2));
                        infoEventUploadRecord.setRequestId(cursor.getString(3));
                        infoEventUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoEventUploadRecord.setInsertTime(cursor.getString(5));

                        records.add(infoEventUploadRecord);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return records;
    }

    /**
     * Returns the newest uploaded event or null; rows still at status 0 are never returned here.
     */
    public InfoEventUploadRecordBean getLatestUploadedInfoEvent() {
        String strSql = "SELECT DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime FROM InfoEventUploadRecord WHERE UploadStatus = 1 ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        InfoEventUploadRecordBean infoEventUploadRecord = null;

        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        infoEventUploadRecord = new InfoEventUploadRecordBean();
                        infoEventUploadRecord.setDeviceId(cursor.getString(0));
                        infoEventUploadRecord.setSId(cursor.getString(1));
                        infoEventUploadRecord.setInfoData(cursor.getString(2));
                        infoEventUploadRecord.setRequestId(cursor.getString(3));
                        infoEventUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoEventUploadRecord.setInsertTime(cursor.getString(5));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return infoEventUploadRecord;
    }

    /**
     * Each record is matched on all six columns plus status 0 and flipped to 1, so only rows that
     * are still pending and unchanged since they were read get marked.
     */
    public void updateUploadInfoEventStatus(List<? extends UploadRecordBean> records) {
        if (records != null && records.size() > 0) {
            try {
                String strSql = "UPDATE InfoEventUploadRecord SET UploadStatus = 1 WHERE DeviceId = ? AND SId = ? AND InfoData = ? AND RequestId = ? AND UploadStatus = ? AND InsertTime = ?";
                for (UploadRecordBean record : records) {
                    // A record that is not an InfoEventUploadRecordBean throws ClassCastException,
                    // which the catch below handles by ending the loop; records already updated
                    // stay at status 1.
                    InfoEventUploadRecordBean infoEventUploadRecord = (InfoEventUploadRecordBean) record;
                    // A null field binds SQL NULL, and = NULL matches no row, so such a record
                    // stays at status 0.
                    Object[] data = {
                            infoEventUploadRecord.getDeviceId(),
                            infoEventUploadRecord.getSId(),
                            infoEventUploadRecord.getInfoData(),
                            infoEventUploadRecord.getRequestId(),
                            "0",
                            infoEventUploadRecord.getInsertTime()
                    };
                    execSQL(strSql, data);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString(), e);
                ExtLog.writeToLog(e);
            }
        }
    }

    /**
     * Reduces the uploaded event rows to the newest one by reading it, deleting every status-1
     * row, then reinserting it; the read must come first or the row would be lost.
     */
    public void saveUploadedInfoEvent() {
        String strSql = "SELECT DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime FROM InfoEventUploadRecord WHERE UploadStatus = 1 ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        InfoEventUploadRecordBean infoEventUpload = null;

        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        infoEventUpload = new InfoEventUploadRecordBean();
                        infoEventUpload.setDeviceId(cursor.getString(0));
                        infoEventUpload.setSId(cursor.getString(1));
                        infoEventUpload.setInfoData(cursor.getString(2));
                        infoEventUpload.setRequestId(cursor.getString(3));
                        infoEventUpload.setUploadStatus(cursor.getInt(4));
                        infoEventUpload.setInsertTime(cursor.getString(5));
                    }
                }
            }

            // With no uploaded row nothing is deleted, so pending rows are never touched here.
            if (infoEventUpload != null) {
                strSql = "DELETE FROM InfoEventUploadRecord WHERE UploadStatus = 1";
                execSQL(strSql);

                strSql = "INSERT INTO InfoEventUploadRecord(DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime) VALUES (?,?,?,?,?,?)";
                Object[] data = {
                        infoEventUpload.getDeviceId(),
                        infoEventUpload.getSId(),
                        infoEventUpload.getInfoData(),
                        infoEventUpload.getRequestId(),
                        String.valueOf(infoEventUpload.getUploadStatus()),
                        infoEventUpload.getInsertTime()
                };
                execSQL(strSql, data);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Saves a page record: when the old record still has a matching row, that row is rewritten in
     * place; otherwise a new row is inserted.
     */
    public void saveWaitForUploadInfoPage(InfoPageUploadRecordBean oldInfoPageWaitForUpload, InfoPageUploadRecordBean waitForUploadInfoPage) {
        try {
            if (waitForUploadInfoPage != null) {
                String strSql;

                boolean isHasUploadInfoPage = false;
                // Without an old record the check is skipped and the new page is always inserted.
                if (oldInfoPageWaitForUpload != null) {
                    isHasUploadInfoPage = isHasUploadInfoPage(oldInfoPageWaitForUpload);
                    Util.printDebugLog("Analytics", "有效------> isHasUploadInfoPage = " + isHasUploadInfoPage);
                }

                if (isHasUploadInfoPage) {

                    // The match uses the old LeaveTime and RequestId but not the status, so a row
                    // already flagged 2 after uploading with no leave time is set back to 0 with
                    // the new LeaveTime and is queued again.
                    strSql = "UPDATE InfoPageUploadRecord SET InfoData = ?, UploadStatus = 0, LeaveTime = ?, InsertTime = ?  WHERE LeaveTime = ? AND RequestId = ?";

                    Object[] data = {
                            waitForUploadInfoPage.getInfoData(),
                            String.valueOf(waitForUploadInfoPage.getLeaveTime()),
                            waitForUploadInfoPage.getInsertTime(),
                            String.valueOf(oldInfoPageWaitForUpload.getLeaveTime()),
                            oldInfoPageWaitForUpload.getRequestId()
                    };
                    execSQL(strSql, data);
                    Util.printDebugLog("Analytics", "有效------> 更新LeaveTime为0的数据成功==" + oldInfoPageWaitForUpload.getLeaveTime());

                } else {

                    // A new row starts at status 0 and stores EnterTime and LeaveTime as strings
                    // of the bean's long values.
                    strSql = "INSERT INTO InfoPageUploadRecord(DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime, EnterTime, LeaveTime) VALUES (?,?,?,?,?,?,?,?)";

                    Object[] data = {
                            waitForUploadInfoPage.getDeviceId(),
                            waitForUploadInfoPage.getSId(),
                            waitForUploadInfoPage.getInfoData(),
                            waitForUploadInfoPage.getRequestId(),
                            "0",
                            waitForUploadInfoPage.getInsertTime(),
                            String.valueOf(waitForUploadInfoPage.getEnterTime()),
                            String.valueOf(waitForUploadInfoPage.getLeaveTime())
                    };
                    execSQL(strSql, data);
                    Util.printDebugLog("Analytics", "有效------> 添加LeaveTime为0的数据成功==" + waitForUploadInfoPage.getLeaveTime());
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);
        }
    }

    /**
     * True when at least one row has the same LeaveTime and RequestId, whatever its status.
     */
    public boolean isHasUploadInfoPage(InfoPageUploadRecordBean oldInfoPageWaitForUpload) {
        String strSql;
        strSql = "SELECT DeviceId, SId, InfoData,RequestId, UploadStatus, InsertTime, EnterTime, LeaveTime FROM InfoPageUploadRecord WHERE LeaveTime = ? AND RequestId = ?";
        Cursor cursor = null;
        try {
            cursor = rawQuery(strSql, new String[]{
                    String.valueOf(oldInfoPageWaitForUpload.getLeaveTime()),
                    oldInfoPageWaitForUpload.getRequestId()
            });
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public List<UploadRecordBean> getWaitForUploadInfoPages() {
        // Pending pages up to the current time, oldest first; EnterTime and LeaveTime are read
        // back as longs.
        String strSql = "SELECT DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime, EnterTime, LeaveTime FROM InfoPageUploadRecord WHERE UploadStatus = 0 AND InsertTime <= ? ORDER BY InsertTime ";

        Cursor cursor = null;
        List<UploadRecordBean> records = new ArrayList<>();

        try {
            cursor = rawQuery(strSql, new String[]{Util.getCurrentDateTime()});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        InfoPageUploadRecordBean infoPageUploadRecord = new InfoPageUploadRecordBean();
                        infoPageUploadRecord.setDeviceId(cursor.getString(0));
                        infoPageUploadRecord.setSId(cursor.getString(1));
                        infoPageUploadRecord.setInfoData(cursor.getString(2));
                        infoPageUploadRecord.setRequestId(cursor.getString(3));
                        infoPageUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoPageUploadRecord.setInsertTime(cursor.getString(5));
                        infoPageUploadRecord.setEnterTime(cursor.getLong(6));
                        infoPageUploadRecord.setLeaveTime(cursor.getLong(7));

                        records.add(infoPageUploadRecord);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return records;
    }

    /**
     * Only status 1 counts here; pages flagged 2 are not returned.
     */
    public InfoPageUploadRecordBean getLatestUploadedInfoPage() {
        String strSql = "SELECT DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime, EnterTime, LeaveTime FROM InfoPageUploadRecord WHERE UploadStatus = 1 ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        InfoPageUploadRecordBean infoPageUploadRecord = null;

        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        infoPageUploadRecord = new InfoPageUploadRecordBean();
                        infoPageUploadRecord.setDeviceId(cursor.getString(0));
                        infoPageUploadRecord.setSId(cursor.getString(1));
                        infoPageUploadRecord.setInfoData(cursor.getString(2));
                        infoPageUploadRecord.setRequestId(cursor.getString(3));
                        infoPageUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoPageUploadRecord.setInsertTime(cursor.getString(5));
                        infoPageUploadRecord.setEnterTime(cursor.getLong(6));
                        infoPageUploadRecord.setLeaveTime(cursor.getLong(7));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return infoPageUploadRecord;
    }

    public void updateUploadInfoPageStatus(List<UploadRecordBean> records) {
        if (records != null && records.size() > 0) {
            try {
                // Only pending rows with the same RequestId and LeaveTime are changed, so a row
                // re-queued with a new LeaveTime is not matched by a stale record.
                String strSql = "UPDATE InfoPageUploadRecord SET UploadStatus = ? WHERE UploadStatus = 0 AND RequestId = ? AND LeaveTime=?";
                for (UploadRecordBean record : records) {
                    // A record of another subtype throws ClassCastException; the catch below ends
                    // the loop, and earlier updates stay.
                    InfoPageUploadRecordBean infoPageUploadRecord = (InfoPageUploadRecordBean) record;
                    Object[] data = {
                            // pages without a leave time yet are marked 2, finished pages 1
                            infoPageUploadRecord.getLeaveTime() == 0L ? "2" : "1",
                            infoPageUploadRecord.getRequestId(),
                            String.valueOf(infoPageUploadRecord.getLeaveTime())
                    };
                    execSQL(strSql, data);
                }
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.toString(), e);
                ExtLog.writeToLog(e);
            }
        }
    }

    /**
     * Keeps one uploaded page marker: the newest row with status 1 or 2 is read, the flagged rows
     * are trimmed, and that row is inserted again with its own status.
     */
    public void saveUploadedInfoPage() {
        String strSql = "SELECT DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime, EnterTime, LeaveTime FROM InfoPageUploadRecord WHERE ( UploadStatus = 1 OR  UploadStatus=2 ) ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        InfoPageUploadRecordBean infoPageUploadRecord = null;

        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        infoPageUploadRecord = new InfoPageUploadRecordBean();
                        infoPageUploadRecord.setDeviceId(cursor.getString(0));
                        infoPageUploadRecord.setSId(cursor.getString(1));
                        infoPageUploadRecord.setInfoData(cursor.getString(2));
                        infoPageUploadRecord.setRequestId(cursor.getString(3));
                        infoPageUploadRecord.setUploadStatus(cursor.getInt(4));
                        infoPageUploadRecord.setInsertTime(cursor.getString(5));
                        infoPageUploadRecord.setEnterTime(cursor.getLong(6));
                        infoPageUploadRecord.setLeaveTime(cursor.getLong(7));
                    }
                }
            }

            if (infoPageUploadRecord != null) {
                // Status-1 rows all go, but status-2 rows survive until their EnterTime is over 30
                // minutes (1,800,000 ms) before now. Example: at now = 10,000,000 ms the cutoff is
                // 8,200,000, so EnterTime 9,000,000 stays and 8,000,000 is deleted. Rows kept this
                // way can still be matched and re-queued by saveWaitForUploadInfoPage.
                strSql = "DELETE FROM InfoPageUploadRecord WHERE UploadStatus = 1 OR (UploadStatus = 2 AND EnterTime < ?)";
                // The cutoff uses System.currentTimeMillis, so it only lines up with EnterTime
                // values stored in epoch milliseconds.
                execSQL(strSql, new String[]{String.valueOf(System.currentTimeMillis() - 30 * 60 * 1000)});

                // Removes every row with this RequestId, at any status, including pending ones, so
                // the insert below leaves exactly one row for it.
                strSql = "DELETE FROM InfoPageUploadRecord WHERE  RequestId=?";
                execSQL(strSql, new String[]{String.valueOf(infoPageUploadRecord.getRequestId())});

                strSql = "INSERT INTO InfoPageUploadRecord(DeviceId, SId, InfoData, RequestId, UploadStatus, InsertTime, EnterTime, LeaveTime) VALUES (?,?,?,?,?,?,?,?)";

                Object[] data = {
                        infoPageUploadRecord.getDeviceId(),
                        infoPageUploadRecord.getSId(),
                        infoPageUploadRecord.getInfoData(),
                        infoPageUploadRecord.getRequestId(),
                        String.valueOf(infoPageUploadRecord.getUploadStatus()),
                        infoPageUploadRecord.getInsertTime(),
                        String.valueOf(infoPageUploadRecord.getEnterTime()),
                        String.valueOf(infoPageUploadRecord.getLeaveTime())
                };
                execSQL(strSql, data);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns the SId of the most recently inserted active record whatever its upload status, or
     * null when the table is empty or the query fails.
     */
    public String getNewestSId() {
        String strSql = "SELECT DeviceId, SId, ActiveTime, InfoData, UploadStatus, InsertTime FROM InfoActiveUploadRecord ORDER BY InsertTime DESC LIMIT 1";

        Cursor cursor = null;
        String SId = null;
        try {
            cursor = rawQuery(strSql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Column 1 is SId in the select list; the other columns are read by the
                        // query but not used.
                        SId = cursor.getString(1);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), e.toString(), e);
            ExtLog.writeToLog(e);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return SId;
    }

}
