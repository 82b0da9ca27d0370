/*
 * Generic base for one table's data access: a subclass names its table and converts between its
 * bean type and rows with bean2Values and row2Bean, and every helper here runs its SQL through the
 * shared DBAdapter that the constructor fetches. Writes go through add, modify, insertOrModify and
 * delete. Reads take raw SQL and map rows back to beans. A caller that groups writes calls
 * beginTransaction, then setTransactionSuccessful, then endTransaction.
 */
package com.beltatix.im.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltatix.im.db.DBAdapter;
import com.beltatix.im.db.DBAdapterConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 凡 主键就一个且唯一的 则update(T,“id=？”,String[] whereArgs)
 * 其他即用insertOrModi
 */
public abstract class BaseLocalDao<T> {
	/**
	 * Adapter obtained from DBAdapter.getDbAdapter for the given context and config; every query
	 * and write in this class goes through it.
	 */
	protected DBAdapter db;
	public Context context = null;

	/**
	 * 获取表名
	 * 
	 * @return
	 */
	public abstract String getTableName();

	public BaseLocalDao(Context context,DBAdapterConfig dbconfig) {
		this.context = context;
		this.db = DBAdapter.getDbAdapter(context,dbconfig);
	}

	/**
	 * 添加对象
	 * 
	 * @param t
	 * @return
	 */
	public boolean add(T t) {
		// A null bean is rejected with false; otherwise true is returned whatever the insert
		// itself reports.
		if (t == null) {
			return false;
		}
		ContentValues values = bean2Values(t);
		db.insert(getTableName(), null, values);
		return true;
	}

	/**
	 * 修改对象
	 * 
	 * @param t
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean modify(T t, String whereClause, String[] whereArgs) {
		boolean result = false;
		if (t != null) {
			ContentValues values = bean2Values(t);
			int uresult = db.update(getTableName(), values, whereClause,
					whereArgs);
			// True only when at least one row matched the where clause; zero matches gives false,
			// not an insert.
			if (uresult > 0)
				result = true;
		}
		return result;
	}
	
	/**
	 * Upsert. The bean's values are copied with each non-null value turned into a string and null
	 * values dropped, so an update leaves those columns unchanged. Example: {id=5, name=null}
	 * becomes {id="5"}. Then the rows matching whereClause are counted to choose update (count >=
	 * 1) or insert (count 0).
	 */
	public boolean insertOrModify(T t, String whereClause, String[] whereArgs) {
		boolean result = false;
		if (t != null) {
			ContentValues oValues = bean2Values(t);
			ContentValues rValues = new ContentValues();
			Set<Map.Entry<String,Object>> entries=oValues.valueSet();
			for(Iterator<Map.Entry<String,Object>>it=entries.iterator();it.hasNext();) {
				Map.Entry<String,Object>entry=it.next();
				String pName=entry.getKey();
				Object value=entry.getValue();
				if(value!=null) {
					rValues.put(pName, value.toString());
				}
			}
			// whereClause is appended after " where " and must be a valid condition, with its ?
			// placeholders bound from whereArgs.
			Cursor cur=db.rawQuery("SELECT COUNT(0) FROM "+getTableName() + " where " + whereClause, whereArgs);
			cur.moveToFirst();
			int count=cur.getInt(0);
			cur.close();
			if (count>0) {
				db.update(getTableName(), rValues, whereClause, whereArgs);
			}else{
				db.insert(getTableName(), null, rValues);
			}
			// True whenever the bean is non-null; the outcome of update or insert is not checked.
			result = true;
		}
		return result;
	}
	
	public void execSQL(String sql, String[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}
	
	public void execSQL(String sql) {
		db.execSQL(sql);	
	}

	/**
	 * 删除对象
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean delete(String whereClause, String[] whereArgs) {
		int uresult = db.delete(getTableName(), whereClause, whereArgs);
		// True when at least one row was deleted.
		if (uresult > 0)
			return true;
		return false;
	}

	/**
	 * Returns the first column of the first row as a string. An empty result makes getString
	 * throw, which is caught, so the caller gets null.
	 */
	public String getSignItem(String sql, String[] selectionArgs) {
		String r = null;
		Cursor cursor =null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			r = cursor.getString(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally
		{
			if(cursor!=null)
			cursor.close();
		}
		return r;
	}

	/**
	 * 获取对象
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public T get(String sql, String[] selectionArgs) {
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, selectionArgs);
			// Only the first row is mapped; the method returns inside the loop, and finally still
			// closes the cursor. No rows or any exception gives null.
			while (cur.moveToNext()) {
				return row2Bean(cur);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if(cur!=null){
				try{
					cur.close();
				}catch(Exception e){
					// cursor未使用之情况
				}
			}
		}
		return null;
	}

	/**
	 * 获取对象列表
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public List<T> getList(String sql, String[] selectionArgs) {
		Cursor cur = null;
		List<T> list = new ArrayList<T>();
		try {
			cur = db.rawQuery(sql, selectionArgs);
			while (cur.moveToNext()) {
				list.add(row2Bean(cur));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// On failure the caller gets null, not an empty list; a query with no rows gives an
			// empty list.
			list = null;
		}finally{
			if(cur!=null){
				try{
					cur.close();
				}catch(Exception e){
					// cursor未使用之情况
				}
			}
		}
		return list;
	}

	/**
	 * 获取对象数量
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public int getCount(String sql, String[] selectionArgs) {
		int count = 0;
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, selectionArgs);
			// Counts the rows the query returns, not the value of a COUNT(...) column, so the SQL
			// should select the rows themselves.
			count = cur.getCount();
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if(cur!=null){
				try{
					cur.close();
				}catch(Exception e){
					// cursor未使用之情况
				}
			}
		}
		return count;
	}

	/**
	 * 开启事务
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	/**
	 * 提交事务
	 */
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	/**
	 * 结束事务
	 */
	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Maps a bean to column values; used by add, modify and insertOrModify.
	 */
	protected abstract ContentValues bean2Values(T t);

	/**
	 * Builds a bean from the cursor's current row; get and getList advance the cursor, so this
	 * should only read columns.
	 */
	protected abstract T row2Bean(Cursor cur);
	
	protected String replaceDangerSignl(String source){
		// Backslashes are doubled first so the ones added for quotes are not doubled again. For
		// example, a'b becomes a''b. source must not be null.
		return  source.replace("\\", "\\\\").replace("\"", "\\\"").replace("\'", "\'\'");
	}
}
