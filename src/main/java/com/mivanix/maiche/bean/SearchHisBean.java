/*
 * A serializable record of one search history entry: id, shown name and update time, each with one
 * setter and one getter.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class SearchHisBean implements Serializable{

	/**
	 * Explicit serial version. Keeping it unchanged lets earlier serialized entries still be read
	 * after compatible field changes.
	 */
	private static final long serialVersionUID = -5208646347406457668L;
	private String Id, ShowName, UpdateTime;

	public void setId(String _Id) {
		this.Id = _Id;
	}

	public void setShowName(String _ShowName) {
		this.ShowName = _ShowName;
	}

	public void setUpdateTime(String _UpdateTime) {
		this.UpdateTime = _UpdateTime;
	}

	public String getId() {
		return Id;
	}

	public String getShowName() {
		return ShowName;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}
}
