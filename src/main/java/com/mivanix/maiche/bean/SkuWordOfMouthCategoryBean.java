/*
 * Serializable rating entry for one category: category id and name plus three scores, Score,
 * DrawScore and AveScore.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 车辆详情口碑 类目
 * 
 *
 */
public class SkuWordOfMouthCategoryBean implements Serializable{

	private String CategoryId;
	/**
	 * All three scores are strings, so comparing them or drawing them on screen needs parsing by
	 * the caller first.
	 */
	private String Score;
	private String DrawScore;
	private String AveScore;
	private String CategoryName;
	public String getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getDrawScore() {
		return DrawScore;
	}
	public void setDrawScore(String drawScore) {
		DrawScore = drawScore;
	}
	public String getAveScore() {
		return AveScore;
	}
	public void setAveScore(String aveScore) {
		AveScore = aveScore;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	
	
}
