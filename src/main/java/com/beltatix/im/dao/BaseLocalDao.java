/*
 * Generic access layer over the local SQLite database. Subclasses supply the table names, the
 * bean-to-ContentValues conversion (bean2Values) and the cursor-row-to-bean conversion (row2Bean).
 * Every read and write here goes through those hooks against the single DBAdapter obtained in the
 * constructor. Most operations come in pairs: one resolves a user id through getTableName(userId),
 * and the other uses getTableName(). It also checks for and creates per-user tables named SESSION_
 * followed by the user id, with dashes turned into underscores.
 */
package com.beltatix.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.beltatix.im.db.DBAdapter;
import com.beltatix.im.db.DBAdapterConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseLocalDao<T> {
	protected DBAdapter db;
	public Context context = null;

	public BaseLocalDao(Context context, DBAdapterConfig config) {
		this.context = context;
		this.db = DBAdapter.getDbAdapter(context, config);
	}

	public abstract String getTableName(String userId);

	public abstract String getTableName();

	/**
	 * 获取实体对应的值
	 * 
	 * @param bean
	 * @return
	 */
	protected abstract ContentValues bean2Values(T bean);

	/**
	 * 将游标当前行转换为实体对象
	 * 
	 * @param cur
	 * @return
	 */
	protected abstract T row2Bean(Cursor cur);

	/**
	 * 根据id 往指定用户数据库插入数据
	 * 
	 * @param bean
	 * @param userid
	 * @return
	 */
	public boolean add(T bean, String userid) {
		// Returns false only for a null bean; for any other bean the result is true, whatever the
		// insert returned.
		if (bean == null)
			return false;
		ContentValues contentValues = bean2Values(bean);
		db.insert(getTableName(userid), null, contentValues);

		return true;
	}

	/**
	 * 默认往公共数据库插入数据
	 * 
	 * @param bean
	 * @return
	 */
	public boolean add(T bean) {
		if (bean == null)
			return false;
		ContentValues contentValues = bean2Values(bean);
		db.insert(getTableName(), null, contentValues);

		return true;
	}

	/**
	 * 检查某用户是否已经产生session表
	 * 
	 * @param userId
	 * @return
	 */
	public boolean userTableIsExist(String userId) {
		Cursor cursor = null;
		boolean phoneExist = false;
		try {
			// The exact table name is bound as a parameter, so it needs no quoting here.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";

			// Uses the same naming as createUserTable: user id "ab-cd" is looked up as
			// SESSION_ab_cd.
			cursor = db.rawQuery(sql, new String[] { "SESSION_" + userId.replace("-", "_") });

			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				cursor.close();
				if (count > 0)
					phoneExist = true;
			}
		} catch (Exception e) {
			// Any failure, such as a null userId, leaves phoneExist false, so an error reads as
			// "no table".
			try {
				cursor.close();
			} catch (Exception ee) {
			}
		}
		return phoneExist;
	}
	
	/**
	 * 创建用户session表
	 */
	public void createUserTable(String userId) {

		try {
			// The name is quoted because it is put straight into the SQL text.
			String tableName = quoteIdentifier("SESSION_" + userId.replace("-", "_"));
			// This is a plain CREATE TABLE, so calling it when the table already exists throws,
			// and the error is only printed; check userTableIsExist first. MsgID is the primary
			// key, so two rows cannot share a message id.
			String sql = "CREATE  TABLE [table]  ( MsgType VARCHAR(50), MsgID VARCHAR(60) not null primary key, SendStatus INTEGER DEFAULT 0, IsReceived INTEGER DEFAULT 0, UserID TEXT, UserName TEXT, IM_To TEXT, IM_From TEXT, IM_FromName TEXT, IM_Group TEXT, Data TEXT, MsgTime INTEGER, IsDelete INTEGER DEFAULT 0, Info TEXT DEFAULT '', IsRead INTEGER DEFAULT 0, CreateTime INTEGER  )"
					.replace("[table]", tableName);
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 指定userId，若数据不存在则插入一条数据
	 * 
	 * @param bean
	 * @param userid
	 * @param where
	 * @param args
	 * @return
	 */
	public long addIfNoExist(T bean, String userid, String where, String[] args) {
		// Returns 0 when a matching row already exists; otherwise returns the adapter's insert
		// result.
		if (rowIsExist(userid, where, args)) {
			return 0;
		} else {
			ContentValues contentValues = bean2Values(bean);
			return db.insert(getTableName(userid), null, contentValues);
		}
	}

	/**
	 * 根据id 往指定用户数据库中 修改数据
	 * 
	 * @param bean
	 * @param userid
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public boolean modify(T bean, String userid, String where, String[] whereArgs) {
		if (bean != null) {
			ContentValues values = bean2Values(bean);
			// Returns true only when the update changed at least one row; a where clause that
			// matches nothing gives false.
			if (db.update(getTableName(userid), values, where, whereArgs) > 0)
				return true;
		}
		return false;
	}

	/**
	 * 默认往公共数据库中 修改数据
	 * 
	 * @param bean
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public boolean modify(T bean, String where, String[] whereArgs) {
		if (bean != null) {
			ContentValues values = bean2Values(bean);
			if (db.update(getTableName(), values, where, whereArgs) > 0)
				return true;
		}
		return false;
	}

	/**
	 * 根据id 往指定用户数据库中 修改或插入数据
	 * 
	 * @param bean
	 * @param userid
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public boolean insertOrModify(T bean, String userid, String where,
			String[] whereArgs) {
		if (bean != null) {
			ContentValues values = bean2Values(bean);
			ContentValues rValues = new ContentValues();
			// Copies only non-null values, each as its toString() text. For example,
			// {MsgTime=123L, Info=null} becomes {MsgTime="123"}. Null fields therefore leave
			// existing columns unchanged on update and fall back to the column defaults on insert.
			for (Map.Entry<String, Object> item : values.valueSet()) {
				String pName = item.getKey();
				Object value = item.getValue();

				if (value != null)
					rValues.put(pName, value.toString());
			}
			// where is appended to the SQL text exactly as given, and its ? placeholders are
			// filled from whereArgs. The same clause then selects the rows to update; a count of
			// zero inserts one new row instead.
			Cursor cur = db.rawQuery(
					"SELECT COUNT(0) FROM " + getTableName(userid)
							+ " where " + where, whereArgs);
			cur.moveToFirst();
			int count = cur.getInt(0);
			cur.close();

			if (count > 0) {
				db.update(getTableName(userid), rValues, where, whereArgs);
			} else {
				db.insert(getTableName(userid), null, rValues);
			}
		} else {
			return false;
		}
		return true;
	}

	public boolean insertOrModify(T bean, String where, String[] whereArgs) {
		if (bean != null) {
			ContentValues values = bean2Values(bean);
			ContentValues rValues = new ContentValues();
			for (Map.Entry<String, Object> item : values.valueSet()) {
				String pName = item.getKey();
				Object value = item.getValue();

				if (value != null)
					rValues.put(pName, value.toString());
			}
			Cursor cur = db.rawQuery(
					"SELECT COUNT(0) FROM " + getTableName() + " where "
							+ where, whereArgs);
			cur.moveToFirst();
			int count = cur.getInt(0);
			cur.close();

			if (count > 0) {
				db.update(getTableName(), rValues, where, whereArgs);
			} else {
				db.insert(getTableName(), null, rValues);
				Log.i("", "");
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 往默认表中插入数据
	 * 
	 * @param bean
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public long insert(T bean, String where, String[] whereArgs) {
		if (bean != null) {

			ContentValues values = bean2Values(bean);
			ContentValues rValues = new ContentValues();
			for (Map.Entry<String, Object> item : values.valueSet()) {
				String pName = item.getKey();
				Object value = item.getValue();

				if (value != null)
					rValues.put(pName, value.toString());
			}

			// A null bean returns -1 without touching the database.
			return db.insert(getTableName(), null, rValues);
		}
		return -1;
	}

	/**
	 * 指定数据库中是否存在该数据
	 * 
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public boolean rowIsExist(String where, String[] whereArgs) {
		Cursor cur = db.rawQuery("SELECT COUNT(0) FROM " + getTableName()
				+ " where " + where, whereArgs);
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();

		return count > 0;
	}

	public boolean rowIsExist(String id, String where, String[] whereArgs) {
		// Goes through getTableName(id), which in a subclass may also store that id;
		// LastSessionsDao does this.
		Cursor cur = db.rawQuery("SELECT COUNT(0) FROM " + getTableName(id)
				+ " where " + where, whereArgs);
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();

		return count > 0;
	}

	public int getRowNum(String TabName, String where, String[] whereArgs) {
		// Uses TabName exactly as given, with no quoting.
		Cursor cur = db.rawQuery("SELECT COUNT(0) FROM " + TabName + " where "
				+ where, whereArgs);
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();

		return count;
	}

	/**
	 * 执行指定的sql
	 * 
	 * @param sql
	 * @param bindArgs
	 */
	public void execSQL(String sql, String[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	/**
	 * 删除指定用户下的数据
	 * 
	 * @param userid
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public boolean delete(String userid, String where, String[] whereArgs) {
		return db.delete(getTableName(userid), where, whereArgs) > 0;
	}

	public boolean delete(String where, String[] whereArgs) {
		return db.delete(getTableName(), where, whereArgs) > 0;
	}

	/**
	 * 获取单一字段值的内容（取第一行第一列）
	 * 
	 * @param sql
	 * @param bindArgs
	 * @return
	 */
	public String getSignItem(String sql, String[] bindArgs) {
		String result = null;
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, bindArgs);
			// With no rows, moveToFirst fails and getString(0) then throws; the catch leaves
			// result null. Null is also returned for a NULL cell or any other error.
			cur.moveToFirst();

			result = cur.getString(0);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return result;
	}

	/**
	 * 获取实体对象，不会多行，否则取第一行的数据
	 * 
	 * @param sql
	 * @param bindArgs
	 * @return
	 */
	public T get(String sql, String[] bindArgs) {
		Cursor cur = null;
		T result = null;
		try {
			cur = db.rawQuery(sql, bindArgs);
			// Only the first row is converted and any further rows are ignored. No rows, or an
			// exception from the query or from row2Bean, gives null.
			if (cur.moveToNext())
				result = row2Bean(cur);
			else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null)
				try {
					cur.close();
				} catch (Exception e) {
				}
		}

		return result;
	}

	/**
	 * 执行查询sql，返回实体列表，出错时返回null
	 * 
	 * @param sql
	 * @param bindArgs
	 * @return
	 */
	public List<T> getList(String sql, String[] bindArgs) {
		List<T> result = new ArrayList<T>();

		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, bindArgs);

			// An empty result gives an empty list. An exception in the query or in row2Bean
			// discards the rows collected so far and returns null.
			while (cur.moveToNext()) {
				result.add(row2Bean(cur));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cur != null)
				try {
					cur.close();
				} catch (Exception e) {
				}
		}

		return result;
	}

	/**
	 * transaction
	 */
	public void beginTransaction() {
		// These three methods pass straight through to the adapter; callers use them in the order
		// beginTransaction, then setTransactionSuccessful after the work, then endTransaction.
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();

	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Backslashes are escaped first so that the backslashes added for quotes are not doubled
	 * again. For example, it's becomes it''s.
	 */
	protected String replaceDangerSignl(String str) {
		// Another trace: a"b becomes a\"b, and a\ becomes a\\.
		return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "''");
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any embedded double quote; for example, a"b
		// becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

}
