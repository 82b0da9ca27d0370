/*
 * Singleton wrapping AdviserDao that keeps adviser records keyed by user id. saveAdviserInfo
 * stamps the user id onto the bean, then in one transaction updates the user's existing row or
 * adds a new one, using getAdviserInfoByUserId as the existence check. release drops the singleton
 * so the next getInstance builds a new DAO.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.database.SQLException;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.StringUtil;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.AdviserBean;
import com.mivanix.maiche.dao.AdviserDao;

public class AdviserImpl {
	private final String LOG_TAG = "AdviserImpl";
	private AdviserDao adviserDao;
	
	private static AdviserImpl instance;
	
	private AdviserImpl(Context context) {
		this.adviserDao = new AdviserDao(context);
	}
	
	/**
	 * The first caller's context is used, with the application context preferred; later context
	 * arguments are ignored.
	 */
	public static AdviserImpl getInstance(Context context) {
		if (instance == null) {
			synchronized(AdviserImpl.class) {
				if (instance == null) {
					instance = new AdviserImpl(MaiCheApplication.mApp != null ? MaiCheApplication.mApp : context);
				}
			}
		}
		
		return instance;
	}
	
	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * Returns false for a null or empty user id, a null bean or an SQLException; other exceptions
	 * are not caught here.
	 */
	public boolean saveAdviserInfo(String strUserId, AdviserBean bean) {
		boolean bReturn = true;
		
		if (!StringUtil.strIsNull(strUserId) && bean != null) {
			bean.setUserId(strUserId);
			this.adviserDao.beginTransaction();
			try {
				AdviserBean tempBean = getAdviserInfoByUserId(strUserId);
				if (tempBean != null) {
					// The row is matched on the stored AdviserId, not the new bean's, so a
					// different adviser for the same user overwrites the old row.
					this.adviserDao.modify(bean, "AdviserId = ? AND UserId = ?", new String[] { tempBean.getAdviserId(), strUserId });
				}
				else {
					this.adviserDao.add(bean);
				}
				this.adviserDao.setTransactionSuccessful();
			}
			catch (SQLException e) {
				bReturn = false;
				Logger.e(LOG_TAG, e.toString());
				e.printStackTrace();
			}
			finally {
				this.adviserDao.endTransaction();
			}
		}
		else {
			bReturn = false;
		}
		
		return bReturn;
	}
	
	/**
	 * Returns null for a null or empty id, and otherwise whatever the DAO returns for that UserId.
	 */
	public AdviserBean getAdviserInfoByUserId(String strUserId) {
		AdviserBean bean = null;
		if (!StringUtil.strIsNull(strUserId)) {
			String strTableName = this.adviserDao.getTableName();
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT * FROM ");
			sqlBuilder.append(strTableName);
			sqlBuilder.append(" WHERE ");
			sqlBuilder.append(" UserId =");
			sqlBuilder.append(" ?");
			
			bean = this.adviserDao.get(sqlBuilder.toString(), new String[] { strUserId });
		}
		return bean;
	}
}
