/*
 * Stores AdviserBean objects in the AdviserInfo table, turning each bean into seven String columns
 * on write and rebuilding it from the same seven columns on read.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.dao.BaseLocalDao;
import com.mivanix.maiche.bean.AdviserBean;
import com.mivanix.maiche.db.DBConfig;

/**
 * Extends the BaseLocalDao from com.mivanix.eputils.dao, a different package from the one the
 * other DAOs here import it from.
 */
public class AdviserDao extends BaseLocalDao<AdviserBean> {

    public AdviserDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(AdviserBean bean) {
        // Key names must match the ones row2Bean reads, since each column is found by name.
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("AdviserId", bean.getAdviserId());
        mContentValues.put("AdviserName", bean.getAdviserName());
        mContentValues.put("Mobile", bean.getMobile());
        mContentValues.put("WeiXinCode", bean.getWeiXinCode());
        mContentValues.put("Photo", bean.getPhoto());
        mContentValues.put("Url", bean.getUrl());
        mContentValues.put("UserId", bean.getUserId());

        return mContentValues;
    }

    @Override
    public String getTableName() {
        return "AdviserInfo";
    }

    @Override
    protected AdviserBean row2Bean(Cursor cur) {
        // getColumnIndex returns -1 for any column the query left out, so all seven must be
        // selected.
        AdviserBean bean = new AdviserBean();
        bean.setAdviserId(cur.getString(cur.getColumnIndex("AdviserId")));
        bean.setAdviserName(cur.getString(cur.getColumnIndex("AdviserName")));
        bean.setMobile(cur.getString(cur.getColumnIndex("Mobile")));
        bean.setWeiXinCode(cur.getString(cur.getColumnIndex("WeiXinCode")));
        bean.setPhoto(cur.getString(cur.getColumnIndex("Photo")));
        bean.setUrl(cur.getString(cur.getColumnIndex("Url")));
        bean.setUserId(cur.getString(cur.getColumnIndex("UserId")));
        return bean;
    }

}
