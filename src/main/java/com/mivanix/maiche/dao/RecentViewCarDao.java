/*
 * Stores recently viewed car series in the RECENT_VIEW_LIST table, converting CarSeriesBean to
 * column values and back for BaseLocalDao. Several bean properties are stored under column names
 * that differ from their own, so bean2Values and row2Bean must use exactly the same mapping.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.db.DBConfig;

public class RecentViewCarDao extends BaseLocalDao<CarSeriesBean> {
    public RecentViewCarDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(CarSeriesBean o) {
        ContentValues values = new ContentValues();
        values.put("SerialID", o.getSerialID());
        values.put("SerialShowName", o.getSerialShowName());
        // Column names differ from bean properties here. MaxReferPrice goes to MaxPrice,
        // MinReferPrice to MinPrice, and SerialPhoto, two lines down, to ImagePath. row2Bean
        // reverses exactly this mapping.
        values.put("MaxPrice", o.getMaxReferPrice());
        values.put("MinPrice", o.getMinReferPrice());
        values.put("ImagePath", o.getSerialPhoto());
        values.put("LinkUrl", o.getLinkUrl());
        values.put("CarSourceType", o.getCarSourceType());
        values.put("UpdateTime", o.getUpdateTime());
        return values;
    }

    @Override
    public String getTableName() {
        return "RECENT_VIEW_LIST";
    }

    @Override
    protected CarSeriesBean row2Bean(Cursor cur) {
        // Every column, including the two prices and UpdateTime, is read back as a string through
        // its column name, so a missing column gives index -1 and the read fails.
        CarSeriesBean bean = new CarSeriesBean();
        bean.setSerialID(cur.getString(cur.getColumnIndex("SerialID")));
        bean.setSerialShowName(cur.getString(cur.getColumnIndex("SerialShowName")));
        bean.setMaxReferPrice(cur.getString(cur.getColumnIndex("MaxPrice")));
        bean.setMinReferPrice(cur.getString(cur.getColumnIndex("MinPrice")));
        bean.setSerialPhoto(cur.getString(cur.getColumnIndex("ImagePath")));
        bean.setLinkUrl(cur.getString(cur.getColumnIndex("LinkUrl")));
        bean.setCarSourceType(cur.getString(cur.getColumnIndex("CarSourceType")));
        bean.setUpdateTime(cur.getString(cur.getColumnIndex("UpdateTime")));
        return bean;
    }
}
