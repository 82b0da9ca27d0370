/*
 * Serializable holder for one article shown for a car: title, image, link and publish time, all as
 * strings.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class SkuArticleBean implements Serializable{

	private String ArticleTitle;
	/**
	 * The field and both accessors are spelled ActicleImg. Code that reads this property by name
	 * has to use that spelling.
	 */
	private String ActicleImg;
	private String ArticleLink;
	/**
	 * Kept as a string; no date format is enforced here.
	 */
	private String PublishTime;
	public String getArticleTitle() {
		return ArticleTitle;
	}
	public void setArticleTitle(String articleTitle) {
		ArticleTitle = articleTitle;
	}
	public String getActicleImg() {
		return ActicleImg;
	}
	public void setActicleImg(String acticleImg) {
		ActicleImg = acticleImg;
	}
	public String getArticleLink() {
		return ArticleLink;
	}
	public void setArticleLink(String articleLink) {
		ArticleLink = articleLink;
	}
	public String getPublishTime() {
		return PublishTime;
	}
	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}
	
	
	
	
}
