/*
 * Turns rows of a car-selection history query into CarSeriesBean objects for the BaseLocalDao
 * base. Only serial ID, image path, update time and show name are kept.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.db.DBConfig;

public class CarSelectHisListDao extends BaseLocalDao<CarSeriesBean> {
    public CarSelectHisListDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return null;
    }

    /**
     * The ImagePath column fills the bean's serial photo field, so history rows share the bean
     * type used by CarSeriesDao. Bean fields not read here stay unset.
     */
    @Override
    protected CarSeriesBean row2Bean(Cursor cur) {
        CarSeriesBean car = new CarSeriesBean();
        car.setSerialID(cur.getString(cur.getColumnIndex("SerialID")));
        car.setSerialPhoto(cur.getString(cur.getColumnIndex("ImagePath")));
        car.setUpdateTime(cur.getString(cur.getColumnIndex("UpdateTime")));
        car.setSerialShowName(cur.getString(cur.getColumnIndex("SerialShowName")));
        return car;
    }


    @Override
    protected ContentValues bean2Values(CarSeriesBean o) {
        return null;
    }
}
