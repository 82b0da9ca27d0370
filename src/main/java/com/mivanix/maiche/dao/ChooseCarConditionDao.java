/*
 * Persists the choose-car condition data in CHOOSE_CAR_CONDITION as one text column plus its last
 * fetch time, converting to and from ChooseCarConditionBean for BaseLocalDao.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.ChooseCarConditionBean;
import com.mivanix.maiche.db.DBConfig;

public class ChooseCarConditionDao extends BaseLocalDao<ChooseCarConditionBean> {

    private Context mContext;

    public ChooseCarConditionDao(Context context) {
        super(context, DBConfig.getInstance());
        mContext = context;
    }

    @Override
    public String getTableName() {
        return "CHOOSE_CAR_CONDITION";
    }

    @Override
    protected ChooseCarConditionBean row2Bean(Cursor cur) {
        ChooseCarConditionBean bean = new ChooseCarConditionBean();
        // UPDATETIME maps to the bean's last-get time, and the condition data is kept as the raw
        // stored string.
        bean.setConditions(cur.getString(cur.getColumnIndex("CONDITION_JSON_DATA")));
        bean.setLastGetTime(cur.getString(cur.getColumnIndex("UPDATETIME")));
        return bean;
    }

    @Override
    protected ContentValues bean2Values(ChooseCarConditionBean data) {
        ContentValues value = new ContentValues();
        // A null bean yields an empty ContentValues instead of throwing, so there are no columns
        // to write.
        if (data != null) {
            value.put("CONDITION_JSON_DATA", data.getConditions());
            value.put("UPDATETIME",data.getLastGetTime());
        }
        return value;
    }
}
