package com.beltatix.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.UserBean;

/**
 * User profiles are stored in one shared TABLE_USERS table.
 */
public class UserBeanDao extends BaseLocalDao<UserBean>{

    public UserBeanDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(UserBean bean) {
        ContentValues values = new ContentValues();
        values.put("UserID",bean.getId());
        values.put("UserName",bean.getName());
        values.put("UserImg",bean.getHeadPortrait());
        // This stamps the time of conversion, so every write refreshes UpdateTime.
        values.put("UpdateTime",System.currentTimeMillis());

        return values;
    }

    @Override
    public String getTableName(String userid) {
        return "TABLE_USERS";
    }

    @Override
    public String getTableName() {
        return "TABLE_USERS";
    }

    @Override
    protected UserBean row2Bean(Cursor cursor) {
        UserBean bean = new UserBean();
        bean.setName(cursor.getString(cursor.getColumnIndex("UserName")));
        bean.setId(cursor.getString(cursor.getColumnIndex("UserID")));
        bean.setHeadPortrait(cursor.getString(cursor.getColumnIndex("UserImg")));
        return bean;
    }
}
