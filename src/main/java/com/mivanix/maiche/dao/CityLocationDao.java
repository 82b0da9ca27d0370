/*
 * Maps located-city records between CityBean and the citylocation table. Its columns cityID,
 * cityName_cn and cityName_en hold the bean's city ID, city name and E-name.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CityBean;
import com.mivanix.maiche.db.DBConfig;

public class CityLocationDao extends BaseLocalDao<CityBean> {

    private Context mContext;

    public CityLocationDao(Context context) {
        super(context, DBConfig.getInstance());
        mContext = context;
    }

    @Override
    public String getTableName() {
        return "citylocation";
    }

    @Override
    protected CityBean row2Bean(Cursor cur) {
        CityBean bean = new CityBean();
        bean.setCityId(cur.getString(cur.getColumnIndex("cityID")));
        bean.setCityName(cur.getString(cur.getColumnIndex("cityName_cn")));
        bean.setEName(cur.getString(cur.getColumnIndex("cityName_en")));
        return bean;
    }

    @Override
    protected ContentValues bean2Values(CityBean bean) {
        // As in CityDictDao, only non-null fields are put. A bean with just a city ID therefore
        // produces a single cityID entry, and an update with these values leaves both name columns
        // as they are.
        ContentValues value = new ContentValues();
        if (bean.getCityId() != null) {
            value.put("cityID", bean.getCityId());
        }
        if (bean.getCityName() != null) {
            value.put("cityName_cn", bean.getCityName());
        }
        if (bean.getEName() != null) {
            value.put("cityName_en", bean.getEName());
        }

        return value;
    }
}
