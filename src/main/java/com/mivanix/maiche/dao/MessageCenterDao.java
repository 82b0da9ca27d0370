/*
 * Converts message-center records between MessageCenterBean objects and rows of the MESSAGECENTER
 * table. bean2Values copies the bean's fifteen fields into ContentValues keyed by column name, and
 * row2Bean reads the same fifteen names from a cursor row into a fresh bean, handling every value
 * as a string. Querying, writing and connection handling stay in BaseLocalDao, which is given the
 * context and DBConfig.getInstance() and runs these two overrides.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.MessageCenterBean;
import com.mivanix.maiche.db.DBConfig;

public class MessageCenterDao extends BaseLocalDao<MessageCenterBean>{
    /**
     * The Context goes straight to the base class together with DBConfig.getInstance(), so this
     * DAO works on whatever database that configuration describes.
     */
    public MessageCenterDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    /**
     * Each key here must equal a column name read back in row2Bean; renaming one side alone leaves
     * that field unstored or breaks its lookup. A null getter result is put as a null entry rather
     * than being skipped.
     */
    @Override
    protected ContentValues bean2Values(MessageCenterBean MessageCenterBean) {
        ContentValues values = new ContentValues();
        values.put("MessageId", MessageCenterBean.getMessageId());
        values.put("OrderNum", MessageCenterBean.getOrderNum());
        values.put("MessageTypeId", MessageCenterBean.getMessageTypeId());
        values.put("MessageTitle", MessageCenterBean.getMessageTitle());
        values.put("MessageSummary", MessageCenterBean.getMessageSummary());
        values.put("ShowLocationString", MessageCenterBean.getShowLocationString());
        values.put("ImageUrl", MessageCenterBean.getImageUrl());
        values.put("BeginTime", MessageCenterBean.getBeginTime());
        values.put("EndTime", MessageCenterBean.getEndTime());
        values.put("CanDelete", MessageCenterBean.getCanDelete());
        values.put("UpdateTime", MessageCenterBean.getUpdateTime());
        values.put("Url", MessageCenterBean.getUrl());
        values.put("localImagePath", MessageCenterBean.getLocalImagePath());
        values.put("isReaded", MessageCenterBean.getIsReaded());
        values.put("isDeleted", MessageCenterBean.getIsDeleted());
        return values;
    }

    @Override
    public String getTableName() {
        return "MESSAGECENTER";
    }

    /**
     * Reads only the cursor's current row and does not move it; every lookup assumes the column is
     * present, since getColumnIndex yields -1 for a name the cursor lacks.
     */
    @Override
    protected MessageCenterBean row2Bean(Cursor cur) {
        MessageCenterBean bean = new MessageCenterBean();
        bean.setMessageId(cur.getString(cur.getColumnIndex("MessageId")));
        bean.setOrderNum(cur.getString(cur.getColumnIndex("OrderNum")));
        bean.setMessageTypeId(cur.getString(cur.getColumnIndex("MessageTypeId")));
        bean.setMessageTitle(cur.getString(cur.getColumnIndex("MessageTitle")));
        bean.setMessageSummary(cur.getString(cur.getColumnIndex("MessageSummary")));
        bean.setShowLocationString(cur.getString(cur.getColumnIndex("ShowLocationString")));
        bean.setImageUrl(cur.getString(cur.getColumnIndex("ImageUrl")));
        bean.setBeginTime(cur.getString(cur.getColumnIndex("BeginTime")));
        bean.setEndTime(cur.getString(cur.getColumnIndex("EndTime")));
        bean.setCanDelete(cur.getString(cur.getColumnIndex("CanDelete")));
        bean.setUpdateTime(cur.getString(cur.getColumnIndex("UpdateTime")));
        bean.setUrl(cur.getString(cur.getColumnIndex("Url")));
        bean.setLocalImagePath(cur.getString(cur.getColumnIndex("localImagePath")));
        bean.setIsReaded(cur.getString(cur.getColumnIndex("isReaded")));
        bean.setIsDeleted(cur.getString(cur.getColumnIndex("isDeleted")));
        return bean;
    }
}
