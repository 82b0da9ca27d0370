/*
 * Stores MasterBean objects in the AdviserMasterBrand table: seven fields go out as columns on
 * write and come back from the cursor on read, with HotIndex the only one read as an int.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.db.DBConfig;

public class AllocationAdviserMasterBrandDao extends BaseLocalDao<MasterBean> {

    public AllocationAdviserMasterBrandDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(MasterBean bean) {
        // Logo, English name, id and name come first, then city, hot index and search code; order
        // in the ContentValues has no effect, since columns are matched by name.
        ContentValues contentValues = new ContentValues();
        contentValues.put("Logo", bean.getLogo());
        contentValues.put("MBrandEname", bean.getMBrandEname());
        contentValues.put("MBrandId", bean.getMBrandId());
        contentValues.put("MBrandName", bean.getMBrandName());

        contentValues.put("CityID", bean.getCityID());
        contentValues.put("HotIndex", bean.getHotIndex());
        contentValues.put("SearchCode", bean.getSearchCode());

        return contentValues;
    }

    @Override
    public String getTableName() {
        return "AdviserMasterBrand";
    }

    @Override
    protected MasterBean row2Bean(Cursor cur) {
        MasterBean bean = new MasterBean();
        bean.setLogo(cur.getString(cur.getColumnIndex("Logo")));
        bean.setMBrandEname(cur.getString(cur.getColumnIndex("MBrandEName")));
        bean.setMBrandId(cur.getString(cur.getColumnIndex("MBrandID")));
        bean.setMBrandName(cur.getString(cur.getColumnIndex("MBrandName")));

        bean.setCityID(cur.getString(cur.getColumnIndex("CityID")));
        // Read with getInt, so the column is expected to hold a whole number rather than text.
        bean.setHotIndex(cur.getInt(cur.getColumnIndex("HotIndex")));
        bean.setSearchCode(cur.getString(cur.getColumnIndex("SearchCode")));

        return bean;
    }

}
