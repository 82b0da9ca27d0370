/*
 * Keeps search-history entries in the SEARCH_HISTORY table, converting SearchHisBean to and from
 * rows for BaseLocalDao. Each written entry gets an UpdateTime, filled in when the bean has none.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.SearchHisBean;
import com.mivanix.maiche.db.DBConfig;

public class SearchHisDao extends BaseLocalDao<SearchHisBean> {
    public SearchHisDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(SearchHisBean o) {
        ContentValues values = new ContentValues();
        values.put("Id", o.getId());
        values.put("ShowName", o.getShowName());
        // A null or empty UpdateTime is replaced with the current time in milliseconds, stored as
        // a long. A supplied value is stored as the bean's string, and row2Bean reads either one
        // back with getString.
        if (o.getUpdateTime() != null && !o.getUpdateTime().equals("")) {
            values.put("UpdateTime", o.getUpdateTime());
        } else {
            values.put("UpdateTime", System.currentTimeMillis());
        }

        return values;
    }

    @Override
    public String getTableName() {
        return "SEARCH_HISTORY";
    }

    @Override
    protected SearchHisBean row2Bean(Cursor cur) {
        SearchHisBean car = new SearchHisBean();
        car.setId(cur.getString(cur.getColumnIndex("Id")));
        car.setShowName(cur.getString(cur.getColumnIndex("ShowName")));
        car.setUpdateTime(cur.getString(cur.getColumnIndex("UpdateTime")));
        return car;
    }
}
