/*
 * Holds one page of discover content: the page size, a MinSortId string, an int array named
 * coordinate and the list of content items to show.
 */
package com.mivanix.maiche.bean;

import java.util.List;

/**
 * Filename: DiscoverPageBean.java <br>
 * Description: 网络请求发现数据结果实体类 <br>
 */
public class DiscoverPageBean {
	/**
	 * An int, so it reads 0 until setPageSize is called, while the other fields read null.
	 */
	private int pageSize;
	private String MinSortId;
	/**
	 * The array is stored and returned by reference, so changes made through getCoordinate alter
	 * this bean.
	 */
	private int[] coordinate;
	private List<DiscoveryContentBean> showContentList;
	public List<DiscoveryContentBean> getShowContentList() {
		return showContentList;
	}
	public void setShowContentList(List<DiscoveryContentBean> showContentList) {
		this.showContentList = showContentList;
	}
	public int[] getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(int[] coordinate) {
		this.coordinate = coordinate;
	}
	
	public String getMinSortId() {
		return MinSortId;
	}
	public void setMinSortId(String minSortId) {
		MinSortId = minSortId;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
