/*
 * Serializable id and display name pair for one video category on the car detail page.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 车辆详情页视频分类
 * 
 * 
 */
public class SkuVideoCategorysBean implements Serializable{

	private String CategoryId;
	private String ShowName;
	public String getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}
	public String getShowName() {
		return ShowName;
	}
	public void setShowName(String showName) {
		ShowName = showName;
	}
	
	
}
