/*
 * Groups a refund's amount, account and coupon amount as strings, together with an array of
 * RefundProcessBen entries.
 */
package com.mivanix.maiche.bean;

public class RefundBean {
	
	private String RefundAmount;
	private String RefundAccount;
	private String RefundCouponAmount;
	/**
	 * The array reference is stored and returned as is, without copying, and stays null until
	 * setProcess is called.
	 */
	private RefundProcessBen[] Process;
	public String getRefundAmount() {
		return RefundAmount;
	}
	public void setRefundAmount(String refundAmount) {
		RefundAmount = refundAmount;
	}
	public String getRefundAccount() {
		return RefundAccount;
	}
	public void setRefundAccount(String refundAccount) {
		RefundAccount = refundAccount;
	}
	public String getRefundCouponAmount() {
		return RefundCouponAmount;
	}
	public void setRefundCouponAmount(String refundCouponAmount) {
		RefundCouponAmount = refundCouponAmount;
	}
	public RefundProcessBen[] getProcess() {
		return Process;
	}
	public void setProcess(RefundProcessBen[] process) {
		Process = process;
	}

	
		
}
