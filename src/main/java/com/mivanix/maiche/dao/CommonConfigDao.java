/*
 * Stores key-value configuration entries in the CommonConfig table, each tagged with an owner ID
 * and an owner type. The owner type travels as an int: bean2Values stores
 * CommonConfigType.getType(), and row2Bean turns the stored int back with CommonConfigType.get.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CommonConfigBean;
import com.mivanix.maiche.bean.CommonConfigType;
import com.mivanix.maiche.db.DBConfig;

public class CommonConfigDao extends BaseLocalDao<CommonConfigBean> {
    public CommonConfigDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    public String getTableName() {
        return "CommonConfig";
    }

    @Override
    protected CommonConfigBean row2Bean(Cursor cur) {
        CommonConfigBean bean = new CommonConfigBean();
        // The id column is read back here, but bean2Values never puts it, so the bean's id does
        // not reach written rows through this class.
        bean.setId(cur.getLong(cur.getColumnIndex("id")));
        bean.setOwnerId(cur.getString(cur.getColumnIndex("ownerId")));
        bean.setOwnerType(CommonConfigType.get(cur.getInt(cur.getColumnIndex("ownerType"))));
        bean.setConfigKey(cur.getString(cur.getColumnIndex("configKey")));
        bean.setConfigValue(cur.getString(cur.getColumnIndex("configValue")));
        return bean;
    }

    @Override
    protected ContentValues bean2Values(CommonConfigBean o) {
        ContentValues values = new ContentValues();
        values.put("ownerId", o.getOwnerId());
        // getOwnerType() must be non-null, since getType() is called on its result.
        values.put("ownerType", o.getOwnerType().getType());
        values.put("configKey", o.getConfigKey());
        values.put("configValue", o.getConfigValue());
        return values;
    }
}
