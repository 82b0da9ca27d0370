/*
 * Keeps one process-wide SQLite connection, opened through an inner SQLiteOpenHelper that takes
 * its name, creation statements and upgrade statements from static fields set by getDbAdapter. The
 * first getDbAdapter call builds the helper and opens the database, which runs the creation or
 * upgrade statements, and later calls return the same instance. Each data method reopens the
 * connection if it has been closed. resetDbAdapter drops the instance so that a new one can be
 * built.
 */
package com.mivanix.eputils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class DBAdapter {

	public static final String PATH_HOUSEPHOTO = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static DBAdapter dbAdapter = null;

	private final Context _context;

	private static String dbName;
	private static String[] updateSql;
	private static String[] createSql;
	private static final int DATABASE_VERSION = 9;
	public static final String KEY_ROWID = "_id";
	private static final String CURRENT_TIME = "(datetime(strftime('%s','now') + 28800,'unixepoch'))";
	private static final String DEFAULT_TIME = "(datetime(strftime('%s','2010-01-01 00:00:00') + 28800,'unixepoch'))";

	private byte[] lock = new byte[0];

	private SQLiteDatabase _db;

	private DBHelper dbHelper;

	private DBAdapter(Context ctx) {
		_context = ctx;
		this.dbHelper = new DBHelper(_context);
		_db = dbHelper.getWritableDatabase();
	}

	/**
	 * The config is stored before the instance check, but the helper's name and version are fixed
	 * only when the instance is first built. A different database name passed later is therefore
	 * ignored until resetDbAdapter has cleared the instance.
	 */
	public synchronized static DBAdapter getDbAdapter(Context ctx,
			DBAdapterConfig config) {

		dbName = config.getDataBaseName();
		updateSql = config.getUpateSql();
		createSql = config.getCreateSql();

		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(ctx);
		}
		return dbAdapter;
	}

	public synchronized static DBAdapter getDbAdapter(Context ctx,
			String dataBaseName, String[] updateSql, String[] createSql) {
		dbName = dataBaseName;
		DBAdapter.updateSql = updateSql;
		DBAdapter.createSql = createSql;
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter(ctx);
		}
		return dbAdapter;
	}

	/**
	 * Closes the connection and clears the instance, so the next getDbAdapter call builds a new
	 * helper from the config it is given.
	 */
	public static void resetDbAdapter() {
		if (dbAdapter != null) {
			dbAdapter.close(false);
			dbAdapter = null;
		}
	}

	/**
	 * Like the other data methods below, this first reopens through the helper when close has
	 * closed the connection, so the shared instance keeps working after close.
	 */
	public void execSQL(String sql) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.delete(table, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.rawQuery(sql, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	/**
	 * Keeps the instance, so the next data call reopens the connection.
	 */
	public void close(boolean isClose) {
		if (_db.isOpen()) {
			_db.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		return _db;
	}

	public void beginTransaction() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.setTransactionSuccessful();
	}

	public void endTransaction() {
		if (!_db.isOpen()) {
			_db = dbHelper.getWritableDatabase();
		}
		_db.endTransaction();
	}

	/**
	 * Builds a column-adding statement for the upgrade list; for example, add("USER", "AGE",
	 * "INTEGER") gives "alter table USER add AGE INTEGER".
	 */
	public static String add(String tableName, String columnName,
			String columnType) {
		StringBuffer sql = new StringBuffer();
		sql.append("alter table ");
		sql.append(tableName);
		sql.append(" add ");
		sql.append(columnName);
		sql.append(" ");
		sql.append(columnType);
		return sql.toString();
	}

	public static String drop(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}

	/**
	 * updateSql must be non-null when the adapter is built, since its length sets the version
	 * passed to the helper.
	 */
	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			// 数据库版本号 = 升级语句数 + 1
			super(context, dbName, null, updateSql.length + 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("house", "create db , ver is " + db.getVersion());

			// A null creation list leaves the new database empty. A failing statement is logged
			// and skipped, so the remaining ones still run.
			if (createSql == null) {
				createSql = new String[] {};
			}
			int sql_numbers = createSql.length;
			for (int i = 0; i < sql_numbers; i++) {
				try {
					db.execSQL(createSql[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Cursor cursor = null;
			Log.i(DBAdapter.class.getSimpleName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// Entry i upgrades version i+1 to i+2. For example, with three statements the version
			// is 4, and a version-2 database runs entries 1 and 2. New statements must only be
			// appended, and a failing one is logged while the later ones still run.
			for (int i = oldVersion - 1; i < newVersion - 1; i++) {
				try {
					// 涉及会话表的升级语句要对每个 SESSION_ 表分别执行
					if (updateSql[i].contains("SESSION_")) {
						String sql = "select name from Sqlite_master  where type ='table' and name LIKE 'SESSION_%'";
						cursor = db.rawQuery(sql, null);
						while (cursor.moveToNext()) {
							try {
								// The placeholder SESSION_[userid] is replaced by each table name
								// found, and a failure on one table does not stop the others.
								db.execSQL(updateSql[i].replace(
										"SESSION_[userid]",
										cursor.getString(cursor
												.getColumnIndex("name"))));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						cursor.close();
					} else {
						db.execSQL(updateSql[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
