/*
 * Maps master brand entries between MasterBean and the MasterBrand table: logo, MBrand name,
 * E-name and ID, city ID, hot index and search code.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.db.DBConfig;

public class MasterBrandDao extends BaseLocalDao<MasterBean> {
    public MasterBrandDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "MasterBrand";
    }

    /**
     * HotIndex is read with getInt and the other six columns as text; all seven must be in the
     * cursor.
     */
    @Override
    protected MasterBean row2Bean(Cursor cur) {
        MasterBean bean = new MasterBean();

        bean.setLogo(cur.getString(cur.getColumnIndex("Logo")));
        bean.setMBrandEname(cur.getString(cur.getColumnIndex("MBrandEName")));
        bean.setMBrandId(cur.getString(cur.getColumnIndex("MBrandID")));
        bean.setMBrandName(cur.getString(cur.getColumnIndex("MBrandName")));
        bean.setCityID(cur.getString(cur.getColumnIndex("CityID")));
        bean.setHotIndex(cur.getInt(cur.getColumnIndex("HotIndex")));
        bean.setSearchCode(cur.getString(cur.getColumnIndex("SearchCode")));

        return bean;
    }

    @Override
    protected ContentValues bean2Values(MasterBean o) {
        // The keys MBrandEname and MBrandId differ only in letter case from MBrandEName and
        // MBrandID read in row2Bean. SQLite column names are case-insensitive, so both spellings
        // name the same columns.
        ContentValues contentValues = new ContentValues();

        contentValues.put("Logo", o.getLogo());
        contentValues.put("MBrandEname", o.getMBrandEname());
        contentValues.put("MBrandId", o.getMBrandId());
        contentValues.put("MBrandName", o.getMBrandName());
        contentValues.put("CityID", o.getCityID());
        contentValues.put("HotIndex", o.getHotIndex());
        contentValues.put("SearchCode",o.getSearchCode());

        return contentValues;
    }
}
