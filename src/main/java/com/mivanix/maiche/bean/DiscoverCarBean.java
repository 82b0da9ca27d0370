/*
 * Pairs the list of discover channel tabs with the list of banner items, both stored and returned
 * as the same List references and null until set.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

public class DiscoverCarBean implements Serializable {
	private List<DiscoverTabBean> Columns;// 频道
	private List<DiscoverBannerItemBean> ActivityList;// 横幅Activity数据

	public List<DiscoverTabBean> getColumns() {
		return Columns;
	}

	public void setColumns(List<DiscoverTabBean> columns) {
		Columns = columns;
	}

	public List<DiscoverBannerItemBean> getActivityList() {
		return ActivityList;
	}

	public void setActivityList(List<DiscoverBannerItemBean> activityList) {
		ActivityList = activityList;
	}
}
