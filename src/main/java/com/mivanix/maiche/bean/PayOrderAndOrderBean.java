/*
 * Holds one order's fields together with its payment record's fields in a single flat object, so
 * one instance carries both the order state and the pay state. Every value, including times,
 * counts and amounts, is kept as a String, and no accessor parses, checks or converts anything.
 * Each setter stores its argument as given, null included, and each getter returns the stored
 * reference. There is no shared state and no required call order, and every field is null until it
 * is set.
 */
package com.mivanix.maiche.bean;

//订单状态与订单支付状态的信息
public class PayOrderAndOrderBean {

	/**
	 * Order fields use the Order_ prefix and payment fields the PayOrder_ prefix. The accessor
	 * names repeat the field names, so under JavaBeans naming this property reads as order_Id, and
	 * renaming a field or an accessor changes the property name that any name-based mapping sees.
	 */
	private String Order_Id;
	private String Order_CarId;
	private String Order_ColorName;
	/**
	 * Status is free text here, not the QuotationStatue enum, so no set of allowed values is
	 * enforced.
	 */
	private String Order_Status;
	private String Order_SellTime;
	/**
	 * Sell type and the license flag are text as well, so any check on them must compare strings,
	 * since the bean holds no boolean or enum.
	 */
	private String Order_SellType;
	private String Order_HaveLicense;
	private String Order_CreateTime;
	private String Order_UserId;
	/**
	 * Both dealer numbers look like counts but are Strings, so arithmetic needs a parse by the
	 * caller, and that parse fails on null or non-numeric text.
	 */
	private String Order_SelDealerNum;
	private String Order_QuotationDealerNum;
	/**
	 * The deadline and time fields from here on keep raw text in whatever format they arrive in,
	 * and no ordering between them is checked.
	 */
	private String Order_PayLastTime;
	private String Order_SendQuotationTime;
	private String Order_CloseQuotationTime;
	private String Order_CloseSelectTime;
	private String Order_SelectQuotationId;
	private String Order_PayBackLastTime;
	private String Order_IsShow;
	private String Order_OrderTimeOut;
	/**
	 * The payment amounts are Strings, so this bean neither computes nor enforces any relation
	 * between them, such as a total equal to money plus coupons.
	 */
	private String PayOrder_MoneyAmount;
	private String PayOrder_PayTime;
	private String PayOrder_CouponsAmount;
	private String PayOrder_TotalAmount;
	/**
	 * Pay status and pay type are plain text with no mapping to constants in this class.
	 */
	private String PayOrder_PayStatus;
	private String PayOrder_PayType;
	private String PayOrder_TimeOutDate;

	public String getOrder_Id() {
		return Order_Id;
	}

	public void setOrder_Id(String order_Id) {
		Order_Id = order_Id;
	}

	public String getOrder_CarId() {
		return Order_CarId;
	}

	public void setOrder_CarId(String order_CarId) {
		Order_CarId = order_CarId;
	}

	public String getOrder_ColorName() {
		return Order_ColorName;
	}

	public void setOrder_ColorName(String order_ColorName) {
		Order_ColorName = order_ColorName;
	}

	public String getOrder_Status() {
		return Order_Status;
	}

	public void setOrder_Status(String order_Status) {
		Order_Status = order_Status;
	}

	public String getOrder_SellTime() {
		return Order_SellTime;
	}

	public void setOrder_SellTime(String order_SellTime) {
		Order_SellTime = order_SellTime;
	}

	public String getOrder_SellType() {
		return Order_SellType;
	}

	public void setOrder_SellType(String order_SellType) {
		Order_SellType = order_SellType;
	}

	public String getOrder_HaveLicense() {
		return Order_HaveLicense;
	}

	public void setOrder_HaveLicense(String order_HaveLicense) {
		Order_HaveLicense = order_HaveLicense;
	}

	public String getOrder_CreateTime() {
		return Order_CreateTime;
	}

	public void setOrder_CreateTime(String order_CreateTime) {
		Order_CreateTime = order_CreateTime;
	}

	public String getOrder_UserId() {
		return Order_UserId;
	}

	public void setOrder_UserId(String order_UserId) {
		Order_UserId = order_UserId;
	}

	public String getOrder_SelDealerNum() {
		return Order_SelDealerNum;
	}

	public void setOrder_SelDealerNum(String order_SelDealerNum) {
		Order_SelDealerNum = order_SelDealerNum;
	}

	public String getOrder_QuotationDealerNum() {
		return Order_QuotationDealerNum;
	}

	public void setOrder_QuotationDealerNum(String order_QuotationDealerNum) {
		Order_QuotationDealerNum = order_QuotationDealerNum;
	}

	public String getOrder_PayLastTime() {
		return Order_PayLastTime;
	}

	public void setOrder_PayLastTime(String order_PayLastTime) {
		Order_PayLastTime = order_PayLastTime;
	}

	public String getOrder_SendQuotationTime() {
		return Order_SendQuotationTime;
	}

	public void setOrder_SendQuotationTime(String order_SendQuotationTime) {
		Order_SendQuotationTime = order_SendQuotationTime;
	}

	public String getOrder_CloseQuotationTime() {
		return Order_CloseQuotationTime;
	}

	public void setOrder_CloseQuotationTime(String order_CloseQuotationTime) {
		Order_CloseQuotationTime = order_CloseQuotationTime;
	}

	public String getOrder_CloseSelectTime() {
		return Order_CloseSelectTime;
	}

	public void setOrder_CloseSelectTime(String order_CloseSelectTime) {
		Order_CloseSelectTime = order_CloseSelectTime;
	}

	public String getOrder_SelectQuotationId() {
		return Order_SelectQuotationId;
	}

	public void setOrder_SelectQuotationId(String order_SelectQuotationId) {
		Order_SelectQuotationId = order_SelectQuotationId;
	}

	public String getOrder_PayBackLastTime() {
		return Order_PayBackLastTime;
	}

	public void setOrder_PayBackLastTime(String order_PayBackLastTime) {
		Order_PayBackLastTime = order_PayBackLastTime;
	}

	public String getOrder_IsShow() {
		return Order_IsShow;
	}

	public void setOrder_IsShow(String order_IsShow) {
		Order_IsShow = order_IsShow;
	}

	public String getOrder_OrderTimeOut() {
		return Order_OrderTimeOut;
	}

	public void setOrder_OrderTimeOut(String order_OrderTimeOut) {
		Order_OrderTimeOut = order_OrderTimeOut;
	}

	public String getPayOrder_MoneyAmount() {
		return PayOrder_MoneyAmount;
	}

	public void setPayOrder_MoneyAmount(String payOrder_MoneyAmount) {
		PayOrder_MoneyAmount = payOrder_MoneyAmount;
	}

	public String getPayOrder_PayTime() {
		return PayOrder_PayTime;
	}

	public void setPayOrder_PayTime(String payOrder_PayTime) {
		PayOrder_PayTime = payOrder_PayTime;
	}

	public String getPayOrder_CouponsAmount() {
		return PayOrder_CouponsAmount;
	}

	public void setPayOrder_CouponsAmount(String payOrder_CouponsAmount) {
		PayOrder_CouponsAmount = payOrder_CouponsAmount;
	}

	public String getPayOrder_TotalAmount() {
		return PayOrder_TotalAmount;
	}

	public void setPayOrder_TotalAmount(String payOrder_TotalAmount) {
		PayOrder_TotalAmount = payOrder_TotalAmount;
	}

	public String getPayOrder_PayStatus() {
		return PayOrder_PayStatus;
	}

	public void setPayOrder_PayStatus(String payOrder_PayStatus) {
		PayOrder_PayStatus = payOrder_PayStatus;
	}

	public String getPayOrder_PayType() {
		return PayOrder_PayType;
	}

	public void setPayOrder_PayType(String payOrder_PayType) {
		PayOrder_PayType = payOrder_PayType;
	}

	public String getPayOrder_TimeOutDate() {
		return PayOrder_TimeOutDate;
	}

	public void setPayOrder_TimeOutDate(String payOrder_TimeOutDate) {
		PayOrder_TimeOutDate = payOrder_TimeOutDate;
	}

}
