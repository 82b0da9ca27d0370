/*
 * Serializable description of one video in a car's video list: category id, title, play count,
 * publish date, duration, video id and several URLs, all strings with pass-through accessors.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 车辆详情视频列表
 * 
 * 
 */
public class SkuVideoItemBean implements Serializable{

	/**
	 * SkuVideoCategorysBean has a field with the same name, so an item's category can be compared
	 * with a category entry by string equality.
	 */
	private String CategoryId;
	private String Title;
	/**
	 * Play count and duration are text; no unit or format is fixed here.
	 */
	private String PlayTimes;
	private String PublishDate;
	private String PlayDuration;
	/**
	 * Play, cover, link and source URLs are separate fields. None of the setters checks or
	 * normalizes them, and none falls back to another.
	 */
	private String PlayUrl;
	private String VideoId;
	private String CoverImgUrl;
	private String LinkUrl;
	private String SourceUrl;
	
	public String getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(String categoryId) {
		CategoryId = categoryId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPlayTimes() {
		return PlayTimes;
	}
	public void setPlayTimes(String playTimes) {
		PlayTimes = playTimes;
	}
	public String getPublishDate() {
		return PublishDate;
	}
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}
	public String getPlayDuration() {
		return PlayDuration;
	}
	public void setPlayDuration(String playDuration) {
		PlayDuration = playDuration;
	}
	public String getPlayUrl() {
		return PlayUrl;
	}
	public void setPlayUrl(String playUrl) {
		PlayUrl = playUrl;
	}
	public String getVideoId() {
		return VideoId;
	}
	public void setVideoId(String videoId) {
		VideoId = videoId;
	}
	public String getCoverImgUrl() {
		return CoverImgUrl;
	}
	public void setCoverImgUrl(String coverImgUrl) {
		CoverImgUrl = coverImgUrl;
	}
	public String getLinkUrl() {
		return LinkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}
	public String getSourceUrl() {
		return SourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		SourceUrl = sourceUrl;
	}
	


	
	
	
}
