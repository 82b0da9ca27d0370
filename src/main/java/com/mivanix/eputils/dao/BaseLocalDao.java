package com.mivanix.eputils.dao;

import android.content.Context;

import com.mivanix.eputils.db.DBAdapterConfig;

/**
 * Same DAO base as com.mivanix.eputils.db.dao.BaseLocalDao, under the package some DAOs import.
 */
public abstract class BaseLocalDao<T> extends com.mivanix.eputils.db.dao.BaseLocalDao<T> {

	public BaseLocalDao(Context context, DBAdapterConfig dbconfig) {
		super(context, dbconfig);
	}
}
