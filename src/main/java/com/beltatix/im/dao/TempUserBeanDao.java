/*
 * Converts user entries to and from rows of TABLE_TEMP_USER, one table shared by every user id.
 * Owner id, friend id and group are always written. The owner name, friend name and image are
 * written only when non-empty, and on reading a missing friend name or image becomes an empty
 * string.
 */
package com.beltatix.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.IMSDKUserBean;

public class TempUserBeanDao extends BaseLocalDao<IMSDKUserBean> {

    public TempUserBeanDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(IMSDKUserBean bean) {

        ContentValues values = new ContentValues();
        values.put("OwnerID", bean.getOwnerID());
        values.put("FriendId", bean.getId());
        values.put("IM_Group", bean.getGroup());
        // Leaving a key out of ContentValues means an update keeps the stored column and an insert
        // gets the column default ('' for FriendName and UserImg, none for OwnerName), so an empty
        // bean field can't blank a stored value in an update.
        if (bean.getOwnerName() != null && !bean.getOwnerName().equals("")) {
            values.put("OwnerName", bean.getOwnerName());
        }
        if (bean.getName() != null && !bean.getName().equals("")) {
            values.put("FriendName", bean.getName());
        }
        if (bean.getHeadPortrait() != null && !bean.getHeadPortrait().equals("")) {
            values.put("UserImg", bean.getHeadPortrait());
        }

        return values;
    }

    @Override
    public String getTableName(String userid) {
        return "TABLE_TEMP_USER";
    }

    @Override
    public String getTableName() {
        return "TABLE_TEMP_USER";
    }

    @Override
    protected IMSDKUserBean row2Bean(Cursor cursor) {

        IMSDKUserBean IMSDKUserBean = new IMSDKUserBean();
        // Null FriendName or UserImg become "", while OwnerName and the id columns stay null if
        // stored as null.
        IMSDKUserBean.setName(cursor.getString(cursor.getColumnIndex("FriendName")) == null ? "" : cursor.getString(cursor.getColumnIndex("FriendName")));
        IMSDKUserBean.setId(cursor.getString(cursor.getColumnIndex("FriendId")));
        IMSDKUserBean.setHeadPortrait(cursor.getString(cursor.getColumnIndex("UserImg")) == null ? "" : cursor.getString(cursor.getColumnIndex("UserImg")));
        IMSDKUserBean.setOwnerID(cursor.getString(cursor.getColumnIndex("OwnerID")));
        IMSDKUserBean.setOwnerName(cursor.getString(cursor.getColumnIndex("OwnerName")));
        IMSDKUserBean.setGroup(cursor.getString(cursor.getColumnIndex("IM_Group")));

        return IMSDKUserBean;
    }
}
