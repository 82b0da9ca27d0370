/*
 * Serializable pair of a category name and its text content; it is the element type of
 * SkuWordOfMouthDetailBean's Contents array.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class SkuWordOfMouthCategoryContentBean implements Serializable{

	private String CategoryName ;
	private String Content; 
	
	
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	
	
}
