/*
 * Maps order extension entries between OrderExtInfoBean and the ORDER_EXTINFO table: bean2Values
 * stores content, key and order id under EXTCONTENT, EXTKEY and ORDERID, and row2Bean reads the
 * same three columns back as strings. It builds on the BaseLocalDao from com.mivanix.eputils.dao,
 * given the context and DBConfig.getInstance().
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.dao.BaseLocalDao;
import com.mivanix.maiche.bean.OrderExtInfoBean;
import com.mivanix.maiche.db.DBConfig;

public class OrderExInfoDao extends BaseLocalDao<OrderExtInfoBean> {

    public OrderExInfoDao(Context context) {
        super(context, DBConfig.getInstance());
    }

    @Override
    protected ContentValues bean2Values(OrderExtInfoBean orderExInfoBean) {
        ContentValues values = new ContentValues();
        values.put("EXTCONTENT", orderExInfoBean.getExtContent());
        values.put("EXTKEY", orderExInfoBean.getExtKey());
        values.put("ORDERID", orderExInfoBean.getOrderId());

        return values;
    }

    /**
     * The returned name carries a leading and a trailing space as part of the string, and callers
     * receive it unchanged.
     */
    @Override
    public String getTableName() {
        return " ORDER_EXTINFO ";
    }

    @Override
    protected OrderExtInfoBean row2Bean(Cursor cur) {
        OrderExtInfoBean bean = new OrderExtInfoBean();
        bean.setExtContent(cur.getString(cur.getColumnIndex("EXTCONTENT")));
        bean.setExtKey(cur.getString(cur.getColumnIndex("EXTKEY")));
        bean.setOrderId(cur.getString(cur.getColumnIndex("ORDERID")));
        return bean;
    }
}
