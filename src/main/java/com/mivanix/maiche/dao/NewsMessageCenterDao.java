/*
 * Converts NEWS_MESSAGE_CENTER rows to and from NewsMessageCenterBean. bean2Values writes nine
 * fields keyed by column name, and row2Bean reads those nine back as strings from the current
 * cursor row, plus an optional noReadNumInGroup count. BaseLocalDao receives the context and
 * DBConfig.getInstance() and drives both methods.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.db.DBConfig;

public class NewsMessageCenterDao extends BaseLocalDao<NewsMessageCenterBean>{

    public NewsMessageCenterDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    /**
     * noReadNumInGroup is not put here, so this mapping never stores it; only the nine keys below
     * reach the table.
     */
    @Override
    protected ContentValues bean2Values(NewsMessageCenterBean newsMessageCenterBean) {
        ContentValues values = new ContentValues();
        values.put("MsgId", newsMessageCenterBean.getMsgId());
        values.put("TypeId", newsMessageCenterBean.getTypeId());
        values.put("UserId", newsMessageCenterBean.getUserId());
        values.put("Title", newsMessageCenterBean.getTitle());
        values.put("Body", newsMessageCenterBean.getBody());
        values.put("Image", newsMessageCenterBean.getImage());
        values.put("Link", newsMessageCenterBean.getLink());
        values.put("Createtime", newsMessageCenterBean.getCreatetime());
        values.put("isReaded", newsMessageCenterBean.getIsReaded());
        return values;
    }

    @Override
    public String getTableName() {
        return "NEWS_MESSAGE_CENTER";
    }

    @Override
    protected NewsMessageCenterBean row2Bean(Cursor cur) {
        NewsMessageCenterBean bean = new NewsMessageCenterBean();
        bean.setMsgId(cur.getString(cur.getColumnIndex("MsgId")));
        bean.setTypeId(cur.getString(cur.getColumnIndex("TypeId")));
        bean.setUserId(cur.getString(cur.getColumnIndex("UserId")));
        bean.setTitle(cur.getString(cur.getColumnIndex("Title")));
        bean.setBody(cur.getString(cur.getColumnIndex("Body")));
        bean.setImage(cur.getString(cur.getColumnIndex("Image")));
        bean.setLink(cur.getString(cur.getColumnIndex("Link")));
        bean.setCreatetime(cur.getString(cur.getColumnIndex("Createtime")));
        bean.setIsReaded(cur.getString(cur.getColumnIndex("isReaded")));
        // getColumnIndex returns -1 when the cursor has no such column, for example a projection
        // of only the nine stored columns; the count is then skipped and the bean keeps its own
        // default value.
        int noReadColumnIndex = cur.getColumnIndex("noReadNumInGroup");
        if (noReadColumnIndex >= 0) {
            bean.setNoReadNumInGroup(cur.getInt(cur.getColumnIndex("noReadNumInGroup")));
        }
        return bean;
    }
}
