/*
 * Maps ConfigBean objects to rows of table CONFIG for the shared BaseLocalDao operations:
 * bean2Values fills columns PNAME, PVALUE and UTIME, and row2Bean reads the same columns back.
 */
package com.mivanix.eputils.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.db.DBAdapterConfig;

/**
 * 
 * @description 参数配置处理类
 * 
 */
public class ConfigDao extends BaseLocalDao<ConfigBean> {

	public ConfigDao(Context context, DBAdapterConfig dbconfig) {
		super(context, dbconfig);
	}

	@Override
	protected ContentValues bean2Values(ConfigBean o) {
		ContentValues values = new ContentValues();
		values.put("PNAME", o.getpName());
		values.put("PVALUE", o.getpValue());
		values.put("UTIME", o.getuTime());
		return values;
	}

	@Override
	protected ConfigBean row2Bean(Cursor cur) {
		ConfigBean bean = new ConfigBean();
		// Columns are looked up by name, so queries passed to get or getList should select PNAME,
		// PVALUE and UTIME.
		bean.setpName(cur.getString(cur.getColumnIndex("PNAME")));
		bean.setpValue(cur.getString(cur
				.getColumnIndex("PVALUE")));
		bean.setuTime(cur.getString(cur.getColumnIndex("UTIME")));
		return bean;
	}

	@Override
	public String getTableName() {
		return "CONFIG";
	}

}
