/*
 * Maps ApiRequestCollectionBean to and from rows of the ApiRequestCollection table for
 * BaseLocalDao. Its database settings come from ApiRequestCollectionManager, so the manager's init
 * must run before this class is constructed.
 */
package com.mivanix.eputils.collection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;

/**
 * 接口请求采集表数据访问类
 */
public class ApiRequestCollectionDao extends BaseLocalDao<ApiRequestCollectionBean> {

    public ApiRequestCollectionDao(Context context) {
        // getDbAdapterConfig returns whatever init stored, and returns null if init has not run.
        super(context, ApiRequestCollectionManager.getDbAdapterConfig());
    }

    @Override
    protected ContentValues bean2Values(ApiRequestCollectionBean o) {
        ContentValues values = new ContentValues();
        values.put("RequestUrl", o.getRequestUrl());
        values.put("UrlType", o.getUrlType());
        values.put("RequestTime", o.getRequestTime());
        values.put("RequestParams", o.getRequestParams());
        values.put("Duration", o.getDuration());
        values.put("CityName", o.getCityName());
        values.put("HttpStatus", o.getHttpStatus());
        values.put("UploadStatus", o.getUploadStatus());

        return values;
    }

    @Override
    public String getTableName() {
        return "ApiRequestCollection";
    }

    @Override
    protected ApiRequestCollectionBean row2Bean(Cursor cur) {
        ApiRequestCollectionBean ELBean = new ApiRequestCollectionBean();
        ELBean.setID(cur.getLong(cur.getColumnIndex("ID")));
        ELBean.setRequestUrl(cur.getString(cur.getColumnIndex("RequestUrl")));
        ELBean.setUrlType(cur.getInt(cur.getColumnIndex("UrlType")));
        ELBean.setRequestTime(cur.getString(cur.getColumnIndex("RequestTime")));
        ELBean.setRequestParams(cur.getString(cur.getColumnIndex("RequestParams")));
        ELBean.setDuration(cur.getLong(cur.getColumnIndex("Duration")));
        ELBean.setCityName(cur.getString(cur.getColumnIndex("CityName")));
        ELBean.setHttpStatus(cur.getInt(cur.getColumnIndex("HttpStatus")));
        ELBean.setUploadStatus(cur.getInt(cur.getColumnIndex("UploadStatus")));

        return ELBean;
    }

}
