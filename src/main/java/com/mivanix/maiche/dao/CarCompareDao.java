/*
 * Maps car-compare list entries between CarCompareCarItemBean and rows of the CAR_COMPARE_LIST
 * table in the database set up by DBConfig.getInstance(). The class gives BaseLocalDao the table
 * name and two inverse conversions over the same nine text columns. A bean written through
 * bean2Values therefore comes back field for field through row2Bean.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.db.DBConfig;

public class CarCompareDao extends BaseLocalDao<CarCompareCarItemBean> {
    public CarCompareDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CAR_COMPARE_LIST";
    }

    /**
     * Reads each field by column name, so the column order of the query does not matter. All nine
     * columns must still be present in the cursor, since getColumnIndex gives -1 for a missing
     * one.
     */
    @Override
    protected CarCompareCarItemBean row2Bean(Cursor cur) {
        CarCompareCarItemBean bean = new CarCompareCarItemBean();

        bean.setSerialID(cur.getString(cur.getColumnIndex("SerialID")));
        bean.setSerialName(cur.getString(cur.getColumnIndex("SerialName")));
        bean.setCarTypeID(cur.getString(cur.getColumnIndex("CarTypeID")));
        bean.setCarTypeName(cur.getString(cur.getColumnIndex("CarTypeName")));
        bean.setYearType(cur.getString(cur.getColumnIndex("YearType")));
        bean.setIsSelect(cur.getString(cur.getColumnIndex("IsSelect")));
        bean.setImagePath(cur.getString(cur.getColumnIndex("ImagePath")));
        bean.setUpdateTime(cur.getString(cur.getColumnIndex("UpdateTime")));
        bean.setSerialShowName(cur.getString(cur.getColumnIndex("SerialShowName")));

        return bean;
    }


    /**
     * Every field is put even when null, so a null field is written as SQL NULL rather than being
     * left out of the values.
     */
    @Override
    protected ContentValues bean2Values(CarCompareCarItemBean o) {
        ContentValues values = new ContentValues();

        values.put("SerialID", o.getSerialID());
        values.put("SerialName", o.getSerialName());
        values.put("CarTypeID", o.getCarTypeID());
        values.put("CarTypeName", o.getCarTypeName());
        values.put("YearType", o.getYearType());
        values.put("IsSelect", o.getIsSelect());
        values.put("ImagePath", o.getImagePath());
        values.put("UpdateTime", o.getUpdateTime());
        values.put("SerialShowName", o.getSerialShowName());

        return values;
    }
}
