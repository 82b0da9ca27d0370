/*
 * Plain holder for the left banner in a discovery page template: images, titles, car level, series
 * name and link. All are strings, and the getters and setters store and return them unchanged.
 */
package com.mivanix.maiche.bean;

/**
 * 发现模块---左边的Banner元素
 * 
 * 
 */
public class Template6LeftBannerBean {
	/**
	 * ImageUrl and TopImageUrl are independent fields; neither getter falls back to the other when
	 * one is null.
	 */
	private String ImageUrl;
	private String CarLevel;
	/**
	 * Secondary title, kept separately from Title. Both stay null until set.
	 */
	private String SecTitle;
	private String SerialShowName;
	private String LinkUrl;
	private String Title;
	private String TopImageUrl;

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getCarLevel() {
		return CarLevel;
	}

	public void setCarLevel(String carLevel) {
		CarLevel = carLevel;
	}

	public String getSecTitle() {
		return SecTitle;
	}

	public void setSecTitle(String secTitle) {
		SecTitle = secTitle;
	}

	public String getSerialShowName() {
		return SerialShowName;
	}

	public void setSerialShowName(String serialShowName) {
		SerialShowName = serialShowName;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTopImageUrl() {
		return TopImageUrl;
	}

	public void setTopImageUrl(String topImageUrl) {
		TopImageUrl = topImageUrl;
	}

}
