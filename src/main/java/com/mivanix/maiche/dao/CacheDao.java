/*
 * Keeps cached objects in the CARCACHE table as a byte blob with its creation time, object type
 * and parameter name, plus a _ID key that is written only when the bean has one.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CacheBean;
import com.mivanix.maiche.db.DBConfig;

/**
 * 缓存管理类
 * 
 * 
 */
public class CacheDao extends BaseLocalDao<CacheBean> {
	public CacheDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(CacheBean mCacheBean) {

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("CACHEOBJ", mCacheBean.getCacheObj());
		mContentValues.put("CREATETIME", mCacheBean.getCreateTime());
		mContentValues.put("OBJTYPE", mCacheBean.getObjType());
		mContentValues.put("PARAMNAME", mCacheBean.getParamName());
		// An empty or null id leaves _ID out of the values, so nothing is written to that column
		// from this bean and an update built from them leaves the stored id as it was.
		if (!TextUtils.isEmpty(mCacheBean.get_id())) {
			mContentValues.put("_ID", mCacheBean.get_id());
		}
		return mContentValues;
	}

	@Override
	public String getTableName() {
		return "CARCACHE";
	}

	@Override
	protected CacheBean row2Bean(Cursor cur) {

		CacheBean mCacheBean = new CacheBean();

		// CACHEOBJ is read with getBlob, matching the bytes stored in bean2Values.
		mCacheBean.setCacheObj(cur.getBlob(cur.getColumnIndex("CACHEOBJ")));
		mCacheBean.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
		mCacheBean.setObjType(cur.getString(cur.getColumnIndex("OBJTYPE")));
		mCacheBean.setParamName(cur.getString(cur.getColumnIndex("PARAMNAME")));
		mCacheBean.set_id(cur.getString(cur.getColumnIndex("_ID")));
		return mCacheBean;
	}
}
