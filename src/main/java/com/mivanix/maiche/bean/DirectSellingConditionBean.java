/*
 * Represents one selectable filter option with an id, image URL, name and selected flag, all
 * stored and returned unchanged by the accessors.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class DirectSellingConditionBean implements Serializable{
	private static final long serialVersionUID = 4633715189473787521L;

	private String Id;

	private String ImageUrl;

	private String Name;

	/**
	 * Starts false; because the getter is getIsSelected, the bean property is named "isSelected".
	 */
	private boolean IsSelected = false;

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getId() {
		return this.Id;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}

	public String getImageUrl() {
		return this.ImageUrl;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getName() {
		return this.Name;
	}

	public void setIsSelected(boolean IsSelected) {
		this.IsSelected = IsSelected;
	}

	public boolean getIsSelected() {
		return this.IsSelected;
	}

}
