/*
 * Keeps objects as byte blobs in a database table reached through CacheDao, each row keyed by a
 * parameter string and the stored object's class name. Reads through getCache or getCacheBean can
 * refresh the row's CREATETIME, newCache replaces the row for a key and then trims the table
 * oldest-first, and deleteCache removes a key's row. One CacheDao is created lazily and kept in a
 * static field for every call. Exceptions are swallowed: reads return null and writes or deletes
 * return false.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.maiche.bean.CacheBean;
import com.mivanix.maiche.dao.CacheDao;

import java.util.List;

/**
* 缓存操作工具类
 *
 */
public class CacheUtil {
	/**
	 * Once the row count exceeds this, newCache removes the count - 200 + 50 oldest rows; with 201
	 * rows it removes 51, leaving 150.
	 */
	public static final int MAX_CACHECOUNT=200;
	private static CacheDao mCacheDao;
	
	/**
	 * 获取对应方法参数和返回对象的缓存对象
	 *
	 * @param context application上下文
	 * @param param 参数
	 * @param tClass 缓存对实际类
	 * @return 缓存对象
	 */
	public static <T> T getCache(Context context, String[] param, Class<T> tClass) {
		String typeName = tClass.getName();
		// Passing true makes a hit rewrite CREATETIME, so rows that are read survive the
		// oldest-first trim in newCache.
		CacheBean cacheBean = getCacheBean(context, param, typeName, true);
		T obj = null;
		if (cacheBean != null) {
			// The cast is unchecked; matching on the class name means the row was stored from an
			// object whose getClass() had exactly this name.
			obj = (T)Tool.byteToObject(cacheBean.getCacheObj());
		}
		return obj;
	}
	
	public static CacheBean getCacheBean(Context context, String[] param, String typeName, boolean isUpdateModifyTime){
		CacheBean obj = null;
		
		try {
			String paramName = getCacheParam(param);
			CacheDao dao = getCacheDao(context);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM ");
			sql.append(dao.getTableName());
			sql.append(" WHERE PARAMNAME= ? ");
			sql.append(" AND OBJTYPE=?");
			String[] strOfName = new String[2];
			strOfName[0] = paramName;
			strOfName[1] = typeName;
			List<CacheBean> cacheList = dao.getList(sql.toString(), strOfName);
			// Only the first match is used; newCache deletes before adding, so it leaves at most
			// one row per key pair.
			if (cacheList != null && cacheList.size() > 0) {
				CacheBean temp = cacheList.get(0);
				if(isUpdateModifyTime){
					temp.setCreateTime(""+System.currentTimeMillis());
					StringBuffer whereBuff = new StringBuffer();
					whereBuff.append("_ID");
					whereBuff.append("=?");
					String[] idVals = new String[1];
					idVals[0] = temp.get_id();
					dao.modify(temp, whereBuff.toString(), idVals);
				}
				obj = temp;
			}
		} catch (Exception e) { // 读取缓存出错
			obj = null;
		}
		return obj;
	}
	
	/**
	 * 新增\更新对应方法参数和返回对象的缓存对象
	 *
	 * @param context application上下文
	 * @param param 参数
	 * @param cacheObj 缓存对象
	 * @return true 成功;false 失败
	 */
	public static boolean newCache(Context context, String[] param, Object cacheObj){
		boolean isOK = false;
		// A null object returns false without touching the database.
		if(cacheObj == null){							
		} else {
			try {
				String typeName = cacheObj.getClass().getName();
				String paramName = getCacheParam(param);
				CacheBean cacheBean = new CacheBean();
				cacheBean.setCreateTime(""+System.currentTimeMillis());
				cacheBean.setObjType(typeName);
				cacheBean.setParamName(paramName);
				cacheBean.setCacheObj(Tool.objectToByte(cacheObj));
				CacheDao dao = getCacheDao(context);
				
				// 删除已经缓存的数据
				dao.delete("OBJTYPE=? AND PARAMNAME=?", new String[]{cacheBean.getObjType(), cacheBean.getParamName()});
				
				// 缓存当前数据
				dao.add(cacheBean);
				
				StringBuffer strBuff = new StringBuffer(); 	
				strBuff.append("select count(0) from ");
				strBuff.append(dao.getTableName());				
				// If this count cannot be parsed the method returns false, even though the new row
				// has already been added.
				int count = Integer.parseInt(dao.getSignItem(strBuff.toString(), null));
				
				if(count > MAX_CACHECOUNT){
					int tempLimit = count - MAX_CACHECOUNT + 50;
					strBuff.delete(0, strBuff.length());
					strBuff.append("SELECT * FROM ");
					strBuff.append(dao.getTableName());
					strBuff.append(" ORDER BY ");
					strBuff.append("CREATETIME");
					strBuff.append(" ASC limit ");
					strBuff.append(tempLimit);
					List<CacheBean> cacheList = dao.getList(strBuff.toString(), null);
					strBuff.delete(0, strBuff.length());
					// Joins the ids with trailing commas, e.g. "3,7,9,", and the last comma is cut
					// before the IN list is built.
					for(CacheBean cacheBeanTemp:cacheList){
						strBuff.append(cacheBeanTemp.get_id());
						strBuff.append(",");
					}
					if(!TextUtils.isEmpty(strBuff.toString())){
						strBuff.deleteCharAt(strBuff.length()-1);
						String deleteIds = strBuff.toString();
						strBuff.delete(0, strBuff.length());
						strBuff.append("DELETE FROM ");
						strBuff.append(dao.getTableName());
						strBuff.append(" WHERE ");
						strBuff.append("_ID");
						strBuff.append(" IN (");
						strBuff.append(deleteIds);
						strBuff.append(")");
						dao.execSQL(strBuff.toString());
					} 
				}
				strBuff.delete(0, strBuff.length());
				isOK = true;
			} catch (Exception e) {
			}
		}
		return isOK;
	}
	
	/**
	 * 删除对应方法参数和返回对象的缓存对象
	 *
	 * @param context application上下文
	 * @param param 参数
	 * @param cacheObj 缓存对象
	 * @return true 成功;false 失败
	 */
	public static boolean deleteCache(Context context, String[] param, Object cacheObj){
		boolean isOK = false;
		if(cacheObj == null){	
		} else {
			
			try {	
				// Accepts a Class as well as an instance, so passing User.class removes rows that
				// were stored from a User.
				String typeName = cacheObj instanceof Class ? ((Class<?>) cacheObj).getName() : cacheObj.getClass().getName();
				String paramName = getCacheParam(param);
				CacheBean cacheBean = new CacheBean();
				cacheBean.setCreateTime(""+System.currentTimeMillis());
				cacheBean.setObjType(typeName);
				cacheBean.setParamName(paramName);
				cacheBean.setCacheObj(Tool.objectToByte(cacheObj));
				CacheDao dao = getCacheDao(context);
				
				// 删除已经缓存的数据
				String[] strOfName = new String[2];
				strOfName[0] = cacheBean.getObjType();
				strOfName[1] = cacheBean.getParamName();
				String where = "OBJTYPE=? AND PARAMNAME=?";
				dao.delete(where, strOfName);
				isOK = true;
			} catch (Exception e) {
			}
		}
		return isOK;
	}
	
	/**
	 * {"1","2","3"} becomes ",1,2,3"; null and an empty array both give "", so they share one key.
	 */
	private static String getCacheParam(String[] param){
		String paramName = "";
		if (param != null) {
			for (String temp : param) {
				paramName += "," + temp;
			}
		}
		return paramName;
	}
	
	
	/**
	 * Created from the first context passed in and reused for every later call.
	 */
	private static CacheDao getCacheDao(Context context){
		if(mCacheDao == null){
			mCacheDao = new CacheDao(context);
		}
		return mCacheDao;
	}
}
