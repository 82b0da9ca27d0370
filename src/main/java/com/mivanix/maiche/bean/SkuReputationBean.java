/*
 * Serializable summary of a car's word-of-mouth ratings: overall score, minimum and maximum fuel
 * consumption, strong and weak points, per-category scores and a link. Every accessor stores or
 * returns its value unchanged, with arrays passed by reference.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class SkuReputationBean implements Serializable{

	private String Score;
	
	/**
	 * Both fuel consumption bounds are text, and nothing here compares the minimum with the
	 * maximum.
	 */
	private String MaxOilConsumption;
	
	private String MinOilConsumption;
	
	/**
	 * String arrays are stored by reference and are null until set; the same holds for WeakPoint.
	 */
	private String[] StrongPoint;
	
	private String[] WeakPoint;
	
	/**
	 * Each element is a SkuWordOfMouthCategoryBean carrying that category's own id, name and
	 * scores.
	 */
	private SkuWordOfMouthCategoryBean[] Categories;
	
	private String LinkUrl;

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		Score = score;
	}

	public String getMaxOilConsumption() {
		return MaxOilConsumption;
	}

	public void setMaxOilConsumption(String maxOilConsumption) {
		MaxOilConsumption = maxOilConsumption;
	}

	public String getMinOilConsumption() {
		return MinOilConsumption;
	}

	public void setMinOilConsumption(String minOilConsumption) {
		MinOilConsumption = minOilConsumption;
	}

	public String[] getStrongPoint() {
		return StrongPoint;
	}

	public void setStrongPoint(String[] strongPoint) {
		StrongPoint = strongPoint;
	}

	public String[] getWeakPoint() {
		return WeakPoint;
	}

	public void setWeakPoint(String[] weakPoint) {
		WeakPoint = weakPoint;
	}

	public SkuWordOfMouthCategoryBean[] getCategories() {
		return Categories;
	}

	public void setCategories(SkuWordOfMouthCategoryBean[] categories) {
		Categories = categories;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	
}
