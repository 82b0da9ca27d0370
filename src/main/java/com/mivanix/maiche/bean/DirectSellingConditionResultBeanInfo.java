/*
 * Groups filter options into three lists, by car price, car level and brand, each holding
 * DirectSellingConditionBean entries. The lists are stored and returned by reference, so adding or
 * removing an entry through a getter changes this object. Each list is null until it is set.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

public class DirectSellingConditionResultBeanInfo implements Serializable{
	private static final long serialVersionUID = 4633715189473787521L;

	private List<DirectSellingConditionBean> CarPrice;

	private List<DirectSellingConditionBean> CarLevel;

	private List<DirectSellingConditionBean> Brand;

	public void setCarPrice(List<DirectSellingConditionBean> CarPrice) {
		this.CarPrice = CarPrice;
	}

	public List<DirectSellingConditionBean> getCarPrice() {
		return this.CarPrice;
	}

	public void setCarLevel(List<DirectSellingConditionBean> CarLevel) {
		this.CarLevel = CarLevel;
	}

	public List<DirectSellingConditionBean> getCarLevel() {
		return this.CarLevel;
	}

	public void setBrand(List<DirectSellingConditionBean> Brand) {
		this.Brand = Brand;
	}

	public List<DirectSellingConditionBean> getBrand() {
		return this.Brand;
	}

}
