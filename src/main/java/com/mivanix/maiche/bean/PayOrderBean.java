/*
 * Carries only payment-record fields: amounts, pay time, status, type and a timeout date, each a
 * String that its setter stores and its getter returns unchanged. The fields and accessors use the
 * ayOrder_ prefix as written, so their property names differ from the PayOrder_ names in the
 * combined order-and-payment bean, and no values are shared or copied between the two types.
 */
package com.mivanix.maiche.bean;

//订单信息
public class PayOrderBean {

	/**
	 * The setters need this. because each parameter has the same name as its field.
	 */
	private String ayOrder_MoneyAmount;
	private String ayOrder_PayTime;
	private String ayOrder_CouponsAmount;
	private String ayOrder_TotalAmount;
	private String ayOrder_PayStatus;
	private String ayOrder_PayType;
	private String ayOrder_TimeOutDate;

	public String getAyOrder_MoneyAmount() {
		return ayOrder_MoneyAmount;
	}

	public void setAyOrder_MoneyAmount(String ayOrder_MoneyAmount) {
		this.ayOrder_MoneyAmount = ayOrder_MoneyAmount;
	}

	public String getAyOrder_PayTime() {
		return ayOrder_PayTime;
	}

	public void setAyOrder_PayTime(String ayOrder_PayTime) {
		this.ayOrder_PayTime = ayOrder_PayTime;
	}

	public String getAyOrder_CouponsAmount() {
		return ayOrder_CouponsAmount;
	}

	public void setAyOrder_CouponsAmount(String ayOrder_CouponsAmount) {
		this.ayOrder_CouponsAmount = ayOrder_CouponsAmount;
	}

	public String getAyOrder_TotalAmount() {
		return ayOrder_TotalAmount;
	}

	public void setAyOrder_TotalAmount(String ayOrder_TotalAmount) {
		this.ayOrder_TotalAmount = ayOrder_TotalAmount;
	}

	public String getAyOrder_PayStatus() {
		return ayOrder_PayStatus;
	}

	public void setAyOrder_PayStatus(String ayOrder_PayStatus) {
		this.ayOrder_PayStatus = ayOrder_PayStatus;
	}

	public String getAyOrder_PayType() {
		return ayOrder_PayType;
	}

	public void setAyOrder_PayType(String ayOrder_PayType) {
		this.ayOrder_PayType = ayOrder_PayType;
	}

	public String getAyOrder_TimeOutDate() {
		return ayOrder_TimeOutDate;
	}

	public void setAyOrder_TimeOutDate(String ayOrder_TimeOutDate) {
		this.ayOrder_TimeOutDate = ayOrder_TimeOutDate;
	}

}
