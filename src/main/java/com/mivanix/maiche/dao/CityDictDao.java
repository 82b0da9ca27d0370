/*
 * Keeps the city dictionary in the CITYDICT table, converting rows to CityDictBean and back for
 * BaseLocalDao. Reading fills nine text fields: city ID, name and E-name, the P-prefixed ID, name
 * and E-name, and three support and parameter values. Writing includes only the fields that are
 * set, so a partial bean touches only its own columns.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.db.DBConfig;

public class CityDictDao extends BaseLocalDao<CityDictBean> {

    private Context mContext;

    public CityDictDao(Context context) {
        super(context, DBConfig.getInstance());
        mContext = context;
    }

    @Override
    public String getTableName() {
        return "CITYDICT";
    }

    /**
     * All nine columns must be present in the cursor's result, because each is looked up by name.
     */
    @Override
    protected CityDictBean row2Bean(Cursor cur) {
        CityDictBean bean = new CityDictBean();
        bean.setCityEName(cur.getString(cur.getColumnIndex("CITYENAME")));
        bean.setCityId(cur.getString(cur.getColumnIndex("CITYID")));
        bean.setCityName(cur.getString(cur.getColumnIndex("CITYNAME")));
        bean.setPEName(cur.getString(cur.getColumnIndex("PENAME")));
        bean.setPId(cur.getString(cur.getColumnIndex("PID")));
        bean.setPName(cur.getString(cur.getColumnIndex("PNAME")));
        bean.setSupportLottery(cur.getString(cur.getColumnIndex("SUPPORTLOTTERY")));
        bean.setSupportQueryViolation(cur.getString(cur.getColumnIndex("SUPPORTQUERYVIOLATION")));
        bean.setQueryViolationParams(cur.getString(cur.getColumnIndex("QUERYVIOLATIONPARAMS")));
        return bean;
    }

    @Override
    protected ContentValues bean2Values(CityDictBean bean) {
        // Each field is put only when it is non-null. In a SQLiteDatabase update, omitted columns
        // keep their stored values; in an insert, they take their column defaults. For example, a
        // bean with only cityId and cityName set yields two entries, CITYID and CITYNAME.
        ContentValues value = new ContentValues();
        if (bean.getCityEName() != null) {
            value.put("CITYENAME", bean.getCityEName());
        }
        if (bean.getCityId() != null) {
            value.put("CITYID", bean.getCityId());
        }
        if (bean.getCityName() != null) {
            value.put("CITYNAME", bean.getCityName());
        }
        if (bean.getPEName() != null) {
            value.put("PENAME", bean.getPEName());
        }
        if (bean.getPId() != null) {
            value.put("PID", bean.getPId());
        }
        if (bean.getPName() != null) {
            value.put("PNAME", bean.getPName());
        }
        if (bean.getSupportLottery() != null) {
            value.put("SUPPORTLOTTERY", bean.getSupportLottery());
        }
        if (bean.getSupportQueryViolation() != null) {
            value.put("SUPPORTQUERYVIOLATION", bean.getSupportQueryViolation());
        }
        if (bean.getQueryViolationParams() != null) {
            value.put("QUERYVIOLATIONPARAMS", bean.getQueryViolationParams());
        }
        return value;
    }
}
