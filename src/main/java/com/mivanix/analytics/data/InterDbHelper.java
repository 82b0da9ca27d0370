/*
 * Creates and migrates the SQLite database that stores the analytics tables. onCreate builds every
 * table directly at its current schema, so a fresh install never runs the UPDATE list. onUpgrade
 * replays UPDATE entries, one index per version step. The version passed to SQLiteOpenHelper comes
 * from the length of UPDATE, so appending a statement there raises the schema version by one.
 */
package com.mivanix.analytics.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class InterDbHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG = InterDbHelper.class.getName();

	private static final String DbName = "InterDatabase";// 数据库的名称
	/**
	 * The constructor does not pass this value; it passes DB_VERSION, which is UPDATE.length + 1,
	 * or 14 for the 13 entries below.
	 */
	private static final int DbVersion = 8;

	/**
	 * 报活上传表
	 */
	private static final String CREATE_INFO_ACTIVE_UPLOAD_RECORD = "CREATE TABLE InfoActiveUploadRecord (DeviceId varchar(50), SId varchar(50), ActiveTime NUMERIC(20,0), InfoData TEXT, UploadStatus INTEGER default 0, InsertTime varchar(20) NULL);";

	private static final String CREATE_INFO_EVENT_UPLOAD_RECORD = "CREATE TABLE InfoEventUploadRecord (DeviceId varchar(50), SId varchar(50), InfoData TEXT, RequestId TEXT, UploadStatus INTEGER default 0, InsertTime varchar(20) NULL);";

	private static final String CREATE_INFO_PAGE_UPLOAD_RECORD = "CREATE TABLE InfoPageUploadRecord (DeviceId varchar(50), SId varchar(50), InfoData TEXT, RequestId TEXT, UploadStatus INTEGER default 0, InsertTime varchar(20) NULL, EnterTime varchar(20), LeaveTime varchar(20));";

	/**
	 * 缓存表添加字段
	 */
	private static final String UPDATE_INFO_EVENT_UPLOAD_RECORD_ADD_REQUEST_ID = "ALTER TABLE InfoEventUploadRecord ADD RequestId TEXT DEFAULT '' ;";
	private static final String UPDATE_INFO_PAGE_UPLOAD_RECORD_ADD_REQUEST_ID = "ALTER TABLE InfoPageUploadRecord ADD RequestId TEXT DEFAULT '' ;";
	private static final String UPDATE_INFO_PAGE_UPLOAD_RECORD_ADD_ENTER_TIME = "ALTER TABLE InfoPageUploadRecord ADD EnterTime varchar(20) DEFAULT '';";
	private static final String UPDATE_INFO_PAGE_UPLOAD_RECORD_ADD_LEAVE_TIME = "ALTER TABLE InfoPageUploadRecord ADD LeaveTime varchar(20) DEFAULT '';";

	/**
	 * Entry i moves a database from version i + 1 to i + 2. The blank entries at indices 0 to 6
	 * are version steps with no statement.
	 */
	private static String[] UPDATE = {

			// 0
			"",
			// 1
			"",
			// 2
			"",
			// 3
			"",
			// 4
			"",
			// 5
			"",
			// 6
			"",
			// 7
			CREATE_INFO_EVENT_UPLOAD_RECORD,
			// 8
			CREATE_INFO_PAGE_UPLOAD_RECORD,
			// 9
			UPDATE_INFO_EVENT_UPLOAD_RECORD_ADD_REQUEST_ID,
			// 10
			UPDATE_INFO_PAGE_UPLOAD_RECORD_ADD_REQUEST_ID,
			// 11
			UPDATE_INFO_PAGE_UPLOAD_RECORD_ADD_ENTER_TIME,
			// 12
			UPDATE_INFO_PAGE_UPLOAD_RECORD_ADD_LEAVE_TIME };

	/**
	 * 数据库版本由升级语句的数量决定
	 */
	private static final int DB_VERSION = InterDbHelper.UPDATE.length + 1;

	public InterDbHelper(Context context) {
		super(context, DbName, null, DB_VERSION);
	}

	/**
	 * The page and event tables are created with RequestId, and the page table with EnterTime and
	 * LeaveTime, already present, matching what the ALTER steps add on upgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 设备信息
		db.execSQL("CREATE TABLE InfoDevice(DeviceId varchar(50) PRIMARY KEY,UserID varchar(50) NULL,OsVersion varchar(10) NULL,Channel varchar(20) NULL, SyncTimeStamp datetime NULL )");
		// 应用程序信息
		db.execSQL("CREATE TABLE InfoApplication(SessioinID varchar(50) PRIMARY KEY,EnterAppTime varchar(50) NULL,ExitAppTime varchar(30) NULL,StayTime varchar(30) NULL )");
		// 页面信息
		db.execSQL("CREATE TABLE InfoPage(Guid varchar(50) PRIMARY KEY,SessioinID varchar(50) NULL,PageName varchar(50) NULL,EnterPageTime varchar(30) NULL,ExitPageTime varchar(30) NULL, StayTime varchar(10) NULL, OpenTimes int NULL, InsertTime datetime NULL )");
		// 异常信息
		db.execSQL("CREATE TABLE InfoException(Guid varchar(50) PRIMARY KEY,ExMsg TEXT NULL,InsertTime datetime NULL )");

		// 报活上传记录
		db.execSQL(CREATE_INFO_ACTIVE_UPLOAD_RECORD);

		// 事件上传记录
		db.execSQL(CREATE_INFO_EVENT_UPLOAD_RECORD);

		// 页面上传记录
		db.execSQL(CREATE_INFO_PAGE_UPLOAD_RECORD);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: upgrading from version 10 to 14 runs i = 9 to 12, the four ALTER TABLE steps.
		// Upgrading from version 8 also runs the two CREATE TABLE entries at indices 7 and 8.
		for (int i = oldVersion - 1; i < newVersion - 1; i++) {
			try {
				String sql = UPDATE[i];
				// Skips null or blank entries, so placeholder versions only advance the counter.
				if (sql != null && !sql.trim().equals("")) {
					db.execSQL(sql);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG + "onUpgrade", e.toString());
				e.printStackTrace();
			}
		}

	}

}
