/*
 * Gathers the option lists of an inquiry request: exterior and interior colours, dealers, purchase
 * times and one replacement-loan record, plus an IsShowDefault string. The setters and getters
 * only store and hand back the references they are given.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 询价需求信息
 * 
 */
public class DemandBean implements Serializable {

	/**
	 * Serializing an instance also serializes every non-null nested bean, and each of those must
	 * itself be Serializable for that to succeed.
	 */
	private static final long serialVersionUID = -4552765107847339268L;

	/**
	 * Each array is kept by reference, so a caller that changes an element changes this bean as
	 * well; arrays stay null until set.
	 */
	private CarColorsBean[] CarColorList;
	private InnerColorBean[] InteriorColorList;
	private DealerBean[] DealerList;
	private ReplacementLoanBean ReplacementLoan;
	private BuyTimeBean[] BuyTimes;
	private String IsShowDefault;

	public CarColorsBean[] getCarColorList() {
		return CarColorList;
	}

	public void setCarColorList(CarColorsBean[] carColorList) {
		CarColorList = carColorList;
	}

	public InnerColorBean[] getInteriorColorList() {
		return InteriorColorList;
	}

	public void setInteriorColorList(InnerColorBean[] interiorColorList) {
		InteriorColorList = interiorColorList;
	}

	public DealerBean[] getDealerList() {
		return DealerList;
	}

	public void setDealerList(DealerBean[] dealerList) {
		DealerList = dealerList;
	}

	public ReplacementLoanBean getReplacementLoan() {
		return ReplacementLoan;
	}

	public void setReplacementLoan(ReplacementLoanBean replacementLoan) {
		ReplacementLoan = replacementLoan;
	}

	public BuyTimeBean[] getBuyTimes() {
		return BuyTimes;
	}

	public void setBuyTimes(BuyTimeBean[] buyTimes) {
		BuyTimes = buyTimes;
	}

	public String getIsShowDefault() {
		return IsShowDefault;
	}

	public void setIsShowDefault(String isShowDefault) {
		IsShowDefault = isShowDefault;
	}

}
