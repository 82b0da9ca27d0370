/*
 * Holds one discover item as it is stored: its ids (Id, DocId, ColumnId), type and style, sort
 * key, raw content JSON, publish date, read count and read flag. Every field except the read flag
 * is a String, and each field has a getter and a setter.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Content item of a discover column, stored in table Discovery. ContentObj is the item's JSON
 * text; Count is the read count as text; isReaded is 1 once read.
 */
public class DiscoveryContentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String Id;
    private String DocId;
    private String ColumnId;
    private String Type;
    private String StyleType;
    /**
     * Held as text, so sorting on it directly orders "10" before "9"; parse it to a number to sort
     * numerically.
     */
    private String SortId;
    /**
     * Raw JSON text, so callers parse it on each use to get the item's fields.
     */
    private String ContentObj;
    private String PublishDate;
    /**
     * A count of "1200" must be parsed before any arithmetic on it.
     */
    private String Count;
    /**
     * An int that defaults to 0 when unset, so a new bean reads as unread until setIsReaded(1) is
     * called.
     */
    private int isReaded;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDocId() {
        return DocId;
    }

    public void setDocId(String docId) {
        DocId = docId;
    }

    public String getColumnId() {
        return ColumnId;
    }

    public void setColumnId(String columnId) {
        ColumnId = columnId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getStyleType() {
        return StyleType;
    }

    public void setStyleType(String styleType) {
        StyleType = styleType;
    }

    public String getSortId() {
        return SortId;
    }

    public void setSortId(String sortId) {
        SortId = sortId;
    }

    public String getContentObj() {
        return ContentObj;
    }

    public void setContentObj(String contentObj) {
        ContentObj = contentObj;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }
}
