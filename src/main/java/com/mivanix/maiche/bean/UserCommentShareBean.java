/*
 * Holds the share content attached to a user comment: text, a link and picture strings.
 */
package com.mivanix.maiche.bean;

/**
 * 用户评论内容bean
 * 
 * 
 */
public class UserCommentShareBean
{
	private String Content;
	private String LinkUrl;
	private String[] Pictures;

	public String getContent()
	{
		return Content;
	}

	public void setContent(String content)
	{
		this.Content = content;
	}

	public String getLinkUrl()
	{
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl)
	{
		this.LinkUrl = linkUrl;
	}

	/**
	 * Returns the array itself, not a copy, and null if never set.
	 */
	public String[] getPictures()
	{
		return Pictures;
	}

	public void setPictures(String[] pictures)
	{
		this.Pictures = pictures;
	}

}
