/*
 * Converts car series records between CarSeriesBean and the Serial table for BaseLocalDao.
 * row2Bean reads seventeen columns, plus BRANDNAME when the result has it. bean2Values writes the
 * same seventeen and never puts BRANDNAME. Three write fields get fallback values when null, so
 * those columns hold text instead of NULL.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.db.DBConfig;

public class CarSeriesDao extends BaseLocalDao<CarSeriesBean> {

    public CarSeriesDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return " Serial ";
    }

    @Override
    protected CarSeriesBean row2Bean(Cursor cur) {
        CarSeriesBean car = new CarSeriesBean();

        car.setAllSpell(cur.getString(cur.getColumnIndex("ALLSPELL")));
        car.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
        car.setCityID(cur.getString(cur.getColumnIndex("CITYID")));
        car.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
        car.setSerialID(cur.getString(cur.getColumnIndex("SERIALID")));
        car.setSerialName(cur.getString(cur.getColumnIndex("SERIALNAME")));
        car.setSerialPhoto(cur.getString(cur.getColumnIndex("SERIALPHOTO")));
        car.setSerialSpell(cur.getString(cur.getColumnIndex("SERIALSPELL")));
        car.setUpdateTime(cur.getString(cur.getColumnIndex("UPDATETIME")));

        car.setSerialShowName(cur.getString(cur.getColumnIndex("SERIALSHOWNAME")));
        // BRANDNAME is optional: getColumnIndex returns -1 when the query result lacks it, and the
        // brand name is then left unset instead of reading a missing column. No other column here
        // has this check, so all the others must be present.
        if(cur.getColumnIndex("BRANDNAME") != -1) {
            car.setBrandName(cur.getString(cur.getColumnIndex("BRANDNAME")));
        }

        car.setMinReferPrice(cur.getString(cur.getColumnIndex("MINREFERPRICE")));
        car.setMaxReferPrice(cur.getString(cur.getColumnIndex("MAXREFERPRICE")));
        car.setCarSourceType(cur.getString(cur.getColumnIndex("CARSOURCETYPE")));
        car.setLinkUrl(cur.getString(cur.getColumnIndex("LINKURL")));
        car.setHaveFinance(cur.getString(cur.getColumnIndex("HAVEFINANCE")));
        car.setAvgsavemoney(cur.getString(cur.getColumnIndex("AVGSAVEMONEY")));
        car.setBuyersCount(cur.getString(cur.getColumnIndex("BUYERSCOUNT")));

        return car;
    }


    @Override
    protected ContentValues bean2Values(CarSeriesBean o) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("SERIALID",o.getSerialID());
        contentValues.put("BRANDID",o.getBrandID());
        contentValues.put("SERIALNAME",o.getSerialName());
        contentValues.put("SERIALPHOTO",o.getSerialPhoto());
        contentValues.put("SERIALSPELL",o.getSerialSpell());
        contentValues.put("ALLSPELL",o.getAllSpell());
        contentValues.put("CREATETIME",o.getCreateTime());
        contentValues.put("UPDATETIME",o.getUpdateTime());
        contentValues.put("CITYID",o.getCityID());

        contentValues.put("SERIALSHOWNAME", o.getSerialShowName());
        contentValues.put("MINREFERPRICE", o.getMinReferPrice());
        contentValues.put("MAXREFERPRICE", o.getMaxReferPrice());
        // A null source type is stored as "2", a null link URL as an empty string and a null
        // finance flag as "0". For example, a bean with only SERIALID set is written with
        // CARSOURCETYPE "2", LINKURL "" and HAVEFINANCE "0", while its other null fields go in as
        // NULL.
        contentValues.put("CARSOURCETYPE", o.getCarSourceType() == null ? "2" : o.getCarSourceType());
        contentValues.put("LINKURL", o.getLinkUrl() == null ? "" : o.getLinkUrl());
        contentValues.put("HAVEFINANCE", o.getHaveFinance() == null ? "0" : o.getHaveFinance());
        contentValues.put("AVGSAVEMONEY", o.getAvgsavemoney());
        contentValues.put("BUYERSCOUNT", o.getBuyersCount());

        return contentValues;
    }
}
