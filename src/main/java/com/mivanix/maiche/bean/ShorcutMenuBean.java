/*
 * Holds one shortcut entry group for the discovery page: a type id, a template name and an array
 * of DiscovesToolsItemBean items.
 */
package com.mivanix.maiche.bean;

/**
 * 发现---快捷入口实体对象
 * 
 * 
 */
public class ShorcutMenuBean {
	private String TypeId;
	private String TemplateName;
	/**
	 * The array is stored and returned by reference, and is null until set.
	 */
	private DiscovesToolsItemBean[] Data;

	public String getTypeId() {
		return TypeId;
	}

	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	public String getTemplateName() {
		return TemplateName;
	}

	public void setTemplateName(String templateName) {
		TemplateName = templateName;
	}

	public DiscovesToolsItemBean[] getData() {
		return Data;
	}

	public void setData(DiscovesToolsItemBean[] data) {
		Data = data;
	}

}
