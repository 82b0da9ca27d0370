/*
 * Stores car parameter comparison records in the CARPARAMCOMPARE table and rebuilds CarParamsBean
 * objects from its rows. Both conversions cover the same eleven columns: ten are text, and
 * GlobalType is an integer read with getInt. Most column names are upper case, but CreateTime and
 * GlobalType are mixed case. The keys in row2Bean and bean2Values are spelled identically, so the
 * two conversions stay inverse.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.db.DBConfig;

public class CarParamDao extends BaseLocalDao<CarParamsBean> {

    public CarParamDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CARPARAMCOMPARE";
    }

    /**
     * ParamValues comes back as the single stored string, with no parsing done here. Every named
     * column must be in the cursor's result.
     */
    @Override
    protected CarParamsBean row2Bean(Cursor cur) {
        CarParamsBean bean = new CarParamsBean();

        bean.setCityId(cur.getString(cur.getColumnIndex("CITYID")));
        bean.setCarId(cur.getString(cur.getColumnIndex("CARID")));
        bean.setYearType(cur.getString(cur.getColumnIndex("YEARTYPE")));
        bean.setSerialShowName(cur.getString(cur.getColumnIndex("SERIALSHOWNAME")));
        bean.setCarName(cur.getString(cur.getColumnIndex("CARNAME")));
        bean.setCarReferPrice(cur.getString(cur.getColumnIndex("CARREFERPRICE")));
        bean.setSerialPhoto(cur.getString(cur.getColumnIndex("SERIALPHOTO")));
        bean.setSerialId(cur.getString(cur.getColumnIndex("SERIALID")));
        bean.setParamValues(cur.getString(cur.getColumnIndex("PARAMVALUES")));
        bean.setCreateTime(cur.getString(cur.getColumnIndex("CreateTime")));
        bean.setGlobalType(cur.getInt(cur.getColumnIndex("GlobalType")));

        return bean;
    }

    /**
     * Null string fields are written as NULL, and GlobalType is put from the bean's value
     * alongside them.
     */
    @Override
    protected ContentValues bean2Values(CarParamsBean o) {
        ContentValues values = new ContentValues();

        values.put("CITYID", o.getCityId());
        values.put("CARID", o.getCarId());
        values.put("YEARTYPE", o.getYearType());
        values.put("SERIALSHOWNAME", o.getSerialShowName());
        values.put("CARNAME", o.getCarName());
        values.put("CARREFERPRICE", o.getCarReferPrice());
        values.put("SERIALPHOTO", o.getSerialPhoto());
        values.put("SERIALID", o.getSerialId());
        values.put("PARAMVALUES", o.getParamValues());
        values.put("CreateTime", o.getCreateTime());
        values.put("GlobalType", o.getGlobalType());

        return values;
    }
}
