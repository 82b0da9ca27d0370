/*
 * Maps push-notification history records between PushHistoryBean and rows of the PUSH_HISTORY
 * table for BaseLocalDao. bean2Values writes six fields under column keys, and row2Bean reads the
 * same keys back into a new bean.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.PushHistoryBean;
import com.mivanix.maiche.db.DBConfig;

public class PushHistoryDao extends BaseLocalDao<PushHistoryBean> {

    public PushHistoryDao(Context context) {
        // Every DAO here hands the base class the same DBConfig.getInstance() singleton, so they
        // all share one database configuration object.
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(PushHistoryBean o) {
        ContentValues values = new ContentValues();
        values.put("taskId", o.getTaskId());
        values.put("message", o.getMessage());
        values.put("receiveTime", o.getReceiveTime());
        values.put("extras", o.getExtras());
        values.put("pushChannel", o.getPushChannel());
        values.put("mid", o.getMid());
        return values;
    }

    @Override
    public String getTableName() {
        return "PUSH_HISTORY";
    }

    /**
     * Column names read here must match the keys written in bean2Values. getColumnIndex yields -1
     * for a column absent from the cursor, and the getString call on that index then fails.
     */
    @Override
    protected PushHistoryBean row2Bean(Cursor cur) {
        PushHistoryBean bean = new PushHistoryBean();
        bean.setTaskId(cur.getString(cur.getColumnIndex("taskId")));
        bean.setMessage(cur.getString(cur.getColumnIndex("message")));
        bean.setReceiveTime(cur.getString(cur.getColumnIndex("receiveTime")));
        bean.setExtras(cur.getString(cur.getColumnIndex("extras")));
        bean.setPushChannel(cur.getString(cur.getColumnIndex("pushChannel")));
        bean.setMid(cur.getString(cur.getColumnIndex("mid")));
        return bean;
    }
}
