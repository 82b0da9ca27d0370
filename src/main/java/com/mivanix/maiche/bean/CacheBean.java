/*
 * Holds one cache row: an object's serialized bytes, its type name, the request parameters it was
 * fetched with, a creation time as text, and a row id.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Row of table CARCACHE: a serialized object cached under its type and request parameters.
 */
public class CacheBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;
    /**
     * The getter and setter pass the array itself rather than a copy, so changing the array after
     * either call also changes this bean.
     */
    private byte[] cacheObj;
    /**
     * Stored as text, so working out a cache entry's age requires the caller to parse it.
     */
    private String createTime;
    private String objType;
    private String paramName;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public byte[] getCacheObj() {
        return cacheObj;
    }

    public void setCacheObj(byte[] cacheObj) {
        this.cacheObj = cacheObj;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }
}
