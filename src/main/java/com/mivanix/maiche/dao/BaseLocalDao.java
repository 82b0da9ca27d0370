/*
 * Gives table-backed DAOs shared insert, update, upsert, delete and query helpers over the app's
 * DBAdapter. A subclass supplies the table name and the two mappings between its bean and a
 * database row, and each helper calls those and passes SQL fragments and bind arguments on to the
 * adapter. Transaction calls are forwarded as they are, so callers pair begin with end themselves.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.maiche.db.DBAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 
 * @description 本地存储处理父类
 * 
 * @param <T>	泛型为存储对应的BEAN类
 */
public abstract class BaseLocalDao<T> {
	public Context context = null;
	protected DBAdapter db;

	public BaseLocalDao(Context context) {
		this.context = context;
		this.db = DBAdapter.getDbAdapter(context);
	}

	protected abstract ContentValues bean2Values(T o);

	protected abstract T row2Bean(Cursor cur);

	public abstract String getTableName();

	/**
	 * A null bean returns false without touching the database. Otherwise true is returned whatever
	 * the insert outcome, since the insert result is not read.
	 */
	public boolean add(T o) {
		if (o == null) {
			return false;
		}
		ContentValues values = bean2Values(o);
		db.insert(getTableName(), null, values);
		return true;
	}

	public boolean modify(T o, String where, String[] bind) {
		boolean isSuccess = false;
		if (o != null) {
			ContentValues values = bean2Values(o);
			if (db.update(getTableName(), values, where, bind) > 0) {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Upserts by counting the rows that match where. For example, where "PNAME=?" with bind {"a"}
	 * updates when one row is found and inserts when none is. Values are turned into strings and
	 * null columns are dropped, so an update leaves those columns as they were and an insert
	 * leaves them to the table default. where is appended after a WHERE keyword, so it must be a
	 * non-empty condition.
	 */
	public boolean insertOrModify(T o, String where, String[] bind) {
		boolean isSuccess = false;
		if (o != null) {
			ContentValues values = bean2Values(o);
			ContentValues rValues = new ContentValues();
			Iterator<Entry<String, Object>> iterator = values.valueSet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> item = iterator.next();
				String pName = item.getKey();
				Object value = item.getValue();
				if (value != null) {
					rValues.put(pName, value.toString());
				}
			}
			Cursor cur = db.rawQuery("SELECT COUNT(0) FROM " + getTableName()
					+ " where " + where, bind);
			cur.moveToFirst();
			int count = cur.getInt(0);
			cur.close();
			if (count > 0) {
				db.update(getTableName(), rValues, where, bind);
			} else {
				db.insert(getTableName(), null, rValues);
			}
			isSuccess = true;
		}
		return isSuccess;
	}

	public void execSQL(String sql, String[] bind) {
		db.execSQL(sql, bind);
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public boolean delete(String where, String[] bind) {
		if (db.delete(getTableName(), where, bind) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns column 0 of the first row as a string. It returns null when the query fails or
	 * yields no row, because the resulting exception is caught.
	 */
	public String getSignItem(String sql, String[] bind) {
		String result = null;
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, bind);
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
	 * Maps only the first row. No row, or a failing query, gives null.
	 */
	public T get(String sql, String[] bind) {
		Cursor cur = null;
		T result = null;
		try {
			cur = db.rawQuery(sql, bind);
			if (cur.moveToNext()) {
				result = row2Bean(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * No rows gives an empty list, while a failing query gives null, so callers must handle both.
	 */
	public List<T> getList(String sql, String[] bind) {
		Cursor cur = null;
		List<T> list = new ArrayList<T>();
		try {
			cur = db.rawQuery(sql, bind);
			while (cur.moveToNext()) {
				list.add(row2Bean(cur));
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public void beginTransaction() {
		this.db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		this.db.setTransactionSuccessful();
	}

	public void endTransaction() {
		this.db.endTransaction();
	}

	/**
	 * 特殊字符转换
	 * @param str
	 * @return
	 */
	protected String replaceDangerSignl(String str) {
		// Backslashes are doubled first so that the escapes added by the next two replacements are
		// not doubled again. Single quotes become two quotes, so it's becomes it''s.
		str = str.replace("\\", "\\\\");
		str = str.replace("\"", "\\\"");
		str = str.replace("'", "''");
		return str;
	}
}
