/*
 * Converts user profiles to and from rows of the fixed TABLE_USERS table, ignoring the user id
 * passed to getTableName. Each write stamps UpdateTime with the current millis, but reading
 * restores only id, name and image, so UpdateTime never reaches the bean.
 */
package com.beltatix.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.IMSDKUserBean;

public class UserBeanDao extends BaseLocalDao<IMSDKUserBean>{

    public UserBeanDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(IMSDKUserBean bean) {
        ContentValues values = new ContentValues();
        values.put("UserID",bean.getId());
        // Unlike TempUserBeanDao, a null name or image is written as-is, clearing the stored
        // value.
        values.put("UserName",bean.getName());
        values.put("UserImg",bean.getHeadPortrait());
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
    protected IMSDKUserBean row2Bean(Cursor cursor) {
        IMSDKUserBean bean = new IMSDKUserBean();
        bean.setName(cursor.getString(cursor.getColumnIndex("UserName")));
        bean.setId(cursor.getString(cursor.getColumnIndex("UserID")));
        bean.setHeadPortrait(cursor.getString(cursor.getColumnIndex("UserImg")));
        return bean;
    }
}
