/*
 * Records the read status of discovery content in the DiscoveryReadStatus table, identified by
 * column ID and item ID, with isReaded as an integer. Both conversions use the same three columns,
 * and DiscoveryDao's row mapping uses the same three names.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.DiscoveryContentReadStatusBean;
import com.mivanix.maiche.db.DBConfig;

public class DiscoveryContentReadStatusDao extends BaseLocalDao<DiscoveryContentReadStatusBean> {
    public DiscoveryContentReadStatusDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "DiscoveryReadStatus";
    }

    @Override
    protected DiscoveryContentReadStatusBean row2Bean(Cursor cur) {
        DiscoveryContentReadStatusBean bean = new DiscoveryContentReadStatusBean();

        bean.setColumnId(cur.getString(cur.getColumnIndex("ColumnId")));
        bean.setId(cur.getString(cur.getColumnIndex("Id")));
        // isReaded is read with getInt and the other two as text; all three columns must be in the
        // cursor.
        bean.setIsReaded(cur.getInt(cur.getColumnIndex("isReaded")));

        return bean;
    }

    @Override
    protected ContentValues bean2Values(DiscoveryContentReadStatusBean o) {
        ContentValues values = new ContentValues();

        values.put("ColumnId", o.getColumnId());
        values.put("Id", o.getId());
        values.put("isReaded", o.getIsReaded());

        return values;
    }
}
