/*
 * Describes one small-tool entry on the discover page: image URL, title, link URL and a NeedLogin
 * value, each stored and returned unchanged.
 */
package com.mivanix.maiche.bean;

/**
 * Filename: DiscovesToolsItemBean.java <br>
 * Description: 发现_小工具项数据实体类 <br>
 */
public class DiscovesToolsItemBean {
	private String ImageUrl;
	private String Title;
	private String LinkUrl;
	/**
	 * NeedLogin is a string, not a boolean, so callers compare its text themselves; it is null
	 * when never set.
	 */
	private String NeedLogin;
	public void setImageUrl(String ImageUrl){
		this.ImageUrl = ImageUrl;
	}
	
	public void setTitle(String Title){
		this.Title = Title;
	}
	
	public void setLinkUrl(String LinkUrl){
		this.LinkUrl = LinkUrl;
	}
	
	public void setNeedLogin(String NeedLogin){
		this.NeedLogin = NeedLogin;
	}
	
	public String getImageUrl(){
		return this.ImageUrl;
	}
	
	public String getTitle(){
		return this.Title;
	}
	
	public String getLinkUrl(){
		return this.LinkUrl;
	}
	
	public String getNeedLogin(){
		return this.NeedLogin;
	}
}
