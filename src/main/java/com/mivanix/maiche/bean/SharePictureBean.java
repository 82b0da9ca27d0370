/*
 * Serializable pair of image strings, a small and a big one, for one picture, with plain getters
 * and setters.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class SharePictureBean implements Serializable{
	private String SmallImg;
	private String BigImg;
	public String getSmallImg() {
		return SmallImg;
	}
	public void setSmallImg(String smallImg) {
		SmallImg = smallImg;
	}
	public String getBigImg() {
		return BigImg;
	}
	public void setBigImg(String bigImg) {
		BigImg = bigImg;
	}
	
	

}
