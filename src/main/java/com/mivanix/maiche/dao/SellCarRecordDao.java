/*
 * Persists sell-car record entries in the SELLCARRECORD table. It maps SellCarRecordBean's ID,
 * order ID, record time and record text to columns and back for BaseLocalDao.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.SellCarRecordBean;
import com.mivanix.maiche.db.DBConfig;

public class SellCarRecordDao extends BaseLocalDao<SellCarRecordBean> {

    public SellCarRecordDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(SellCarRecordBean o) {
        // The four keys are the column names row2Bean reads back, so a renamed key must be renamed
        // in both methods.
        ContentValues values = new ContentValues();
        values.put("ID", o.getID());
        values.put("ORDERID", o.getOrderID());
        values.put("RECORDTIME", o.getRecordTime());
        values.put("RECORD", o.getRecord());
        return values;
    }

    @Override
    public String getTableName() {
        return "SELLCARRECORD";
    }

    @Override
    protected SellCarRecordBean row2Bean(Cursor cur) {
        SellCarRecordBean bean = new SellCarRecordBean();

        // Each field is read by column name with getString. A column absent from the cursor gives
        // index -1, and the read then fails.
        bean.setID(cur.getString(cur.getColumnIndex("ID")));
        bean.setOrderID(cur.getString(cur.getColumnIndex("ORDERID")));
        bean.setRecordTime(cur.getString(cur.getColumnIndex("RECORDTIME")));
        bean.setRecord(cur.getString(cur.getColumnIndex("RECORD")));

        return bean;
    }
}
