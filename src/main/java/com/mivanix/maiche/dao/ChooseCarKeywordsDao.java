/*
 * Maps keyword entries for car selection between ChooseCarKeywordsBean and the CHOOSE_CAR_KEYWORDS
 * table. The two conversions use the same six columns: Id, CityId, Show, Keywords, Spell and
 * HotIndex. Writing a bean and reading its row back therefore restores those six fields.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.ChooseCarKeywordsBean;
import com.mivanix.maiche.db.DBConfig;

public class ChooseCarKeywordsDao extends BaseLocalDao<ChooseCarKeywordsBean> {
    public ChooseCarKeywordsDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CHOOSE_CAR_KEYWORDS";
    }

    @Override
    protected ChooseCarKeywordsBean row2Bean(Cursor cur) {
        ChooseCarKeywordsBean bean = new ChooseCarKeywordsBean();

        bean.setCityId(cur.getString(cur.getColumnIndex("CityId")));
        // HotIndex is the only integer column and is read with getInt; the other five are text.
        bean.setHotIndex(cur.getInt(cur.getColumnIndex("HotIndex")));
        bean.setId(cur.getString(cur.getColumnIndex("Id")));
        bean.setKeywords(cur.getString(cur.getColumnIndex("Keywords")));
        bean.setShow(cur.getString(cur.getColumnIndex("Show")));
        bean.setSpell(cur.getString(cur.getColumnIndex("Spell")));

        return bean;
    }

    @Override
    protected ContentValues bean2Values(ChooseCarKeywordsBean o) {
        // Every field is put, so null text fields are written as NULL rather than omitted.
        ContentValues values = new ContentValues();

        values.put("Id", o.getId());
        values.put("CityId", o.getCityId());
        values.put("Show", o.getShow());
        values.put("Keywords", o.getKeywords());
        values.put("Spell", o.getSpell());
        values.put("HotIndex", o.getHotIndex());

        return values;
    }
}
