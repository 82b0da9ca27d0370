package com.beltatix.im.sdk.bean;

import java.io.Serializable;

/**
 * One entry of a session list. It pairs the latest message, held as an IMSDKSessionBaseBean, with
 * the contact's id, name, image, group and unread count. String fields start as "" rather than
 * null.
 */
public class IMSDKAdvisorSessionsBean implements Serializable {
	private IMSDKSessionBaseBean data;
	private String userImg="";
	private int noReadNum = 0;
	private String friendId = "";
	private String friendName="";
	private String group="";
	public IMSDKAdvisorSessionsBean() {
		;
	}

	public IMSDKSessionBaseBean getData() {
		return data;
	}

	public void setData(IMSDKSessionBaseBean m_data) {
		data = m_data;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String Userlmg) {
		userImg = Userlmg;
	}

	/**
	 * Reads noReadNum, the same field that setNoReadNum writes, despite the differing names.
	 */
	public int getUnReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(int NoReadNum) {
		noReadNum = NoReadNum;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String Friendid) {
		friendId = Friendid;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String Friendname) {
		friendName = Friendname;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String Group) {
		group = Group;
	}
}
