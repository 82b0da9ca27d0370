/*
 * Records an int read flag for one content item, identified by ColumnId and Id.
 */
package com.mivanix.maiche.bean;

public class DiscoveryContentReadStatusBean {
	private String ColumnId;
	private String Id;
	/**
	 * Defaults to 0 until set; the class gives no meaning to particular values.
	 */
	private int isReaded;
	public String getColumnId() {
		return ColumnId;
	}
	public void setColumnId(String columnId) {
		ColumnId = columnId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public int getIsReaded() {
		return isReaded;
	}
	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}
	
	
	
}
