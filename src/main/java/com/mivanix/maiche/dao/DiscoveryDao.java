/*
 * Caches discovery content items in the Discovery table and rebuilds DiscoveryContentBean objects
 * from its rows. The same nine columns are read and written, with isReaded the only integer.
 * ContentObj holds the item content as one stored string, which this class neither parses nor
 * checks.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.DiscoveryContentBean;
import com.mivanix.maiche.db.DBConfig;

public class DiscoveryDao extends BaseLocalDao<DiscoveryContentBean> {
    public DiscoveryDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "Discovery";
    }

    @Override
    protected DiscoveryContentBean row2Bean(Cursor cur) {
        DiscoveryContentBean bean = new DiscoveryContentBean();

        bean.setColumnId(cur.getString(cur.getColumnIndex("ColumnId")));
        bean.setId(cur.getString(cur.getColumnIndex("Id")));
        bean.setType(cur.getString(cur.getColumnIndex("Type")));
        bean.setContentObj(cur.getString(cur.getColumnIndex("ContentObj")));
        bean.setPublishDate(cur.getString(cur.getColumnIndex("PublishDate")));
        // isReaded is stored on the content row as well as in DiscoveryReadStatus, and this class
        // reads and writes only its own copy.
        bean.setIsReaded(cur.getInt(cur.getColumnIndex("isReaded")));
        bean.setSortId(cur.getString(cur.getColumnIndex("SortId")));
        bean.setDocId(cur.getString(cur.getColumnIndex("DocId")));
        bean.setStyleType(cur.getString(cur.getColumnIndex("StyleType")));
        return bean;
    }

    @Override
    protected ContentValues bean2Values(DiscoveryContentBean o) {
        // Every field is put, including null ones, so a null bean field is written as NULL.
        ContentValues values = new ContentValues();

        values.put("ColumnId", o.getColumnId());
        values.put("Id", o.getId());
        values.put("Type", o.getType());
        values.put("ContentObj", o.getContentObj());
        values.put("PublishDate", o.getPublishDate());
        values.put("isReaded", o.getIsReaded());
        values.put("SortId", o.getSortId());
        values.put("DocId", o.getDocId());
        values.put("StyleType", o.getStyleType());

        return values;
    }
}
