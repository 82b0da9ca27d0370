/*
 * Bundles the discover page's data: an array of banner items, a shortcut-menu object and an H5
 * view object, each stored and returned by reference.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * Filename: DiscoverBean.java <br>
 * Description: 发现模块整体数据类 <br>
 */
public class DiscoverBean implements Serializable {

	/**
	 * With no explicit serialVersionUID, Java serialization computes one from the class's shape,
	 * so changing these fields changes that id.
	 */
	private DiscoverBannerItemBean[] ActivityList;

	private ShorcutMenuBean ShorcutMenu;

	private H5ViewBean H5View;

	public DiscoverBannerItemBean[] getActivityList() {
		return ActivityList;
	}

	public void setActivityList(DiscoverBannerItemBean[] ActivityList) {
		this.ActivityList = ActivityList;
	}

	public ShorcutMenuBean getShorcutMenu() {
		return ShorcutMenu;
	}

	public void setShorcutMenu(ShorcutMenuBean ShorcutMenu) {
		this.ShorcutMenu = ShorcutMenu;
	}

	public H5ViewBean getH5View() {
		return H5View;
	}

	public void setH5View(H5ViewBean H5View) {
		this.H5View = H5View;
	}

}
