/*
 * Describes one dealer that sent a quotation: name, deal statistics, consultant contact, score, a
 * CommonListBean array, a remark and an effective time. All scalar values are Strings stored and
 * returned as given. The array is stored and returned by reference, so a caller that changes its
 * elements changes the bean.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * any field change makes older serialized forms unreadable.
 */
public class QuotationDealerBean implements Serializable{
	
	private String DealerFullName;
	private String ReportCount;// 成交车辆数量
	private String ReportPercent;// 成交百分比
	private String ReportDuration;// 成交时长
	private String ConsultantName;// 顾问名称
	private String ConsultantPhone;// 顾问电话
	private String ReputationScore;// 经销商评分

	public String getDealerFullName() {
		return DealerFullName;
	}

	public void setDealerFullName(String dealerFullName) {
		DealerFullName = dealerFullName;
	}

	public String getReportCount() {
		return ReportCount;
	}

	public void setReportCount(String reportCount) {
		ReportCount = reportCount;
	}

	public String getReportPercent() {
		return ReportPercent;
	}

	public void setReportPercent(String reportPercent) {
		ReportPercent = reportPercent;
	}

	public String getReportDuration() {
		return ReportDuration;
	}

	public void setReportDuration(String reportDuration) {
		ReportDuration = reportDuration;
	}

	public String getConsultantName() {
		return ConsultantName;
	}

	public void setConsultantName(String consultantName) {
		ConsultantName = consultantName;
	}

	public String getConsultantPhone() {
		return ConsultantPhone;
	}

	public void setConsultantPhone(String consultantPhone) {
		ConsultantPhone = consultantPhone;
	}

	public String getReputationScore() {
		return ReputationScore;
	}

	public void setReputationScore(String reputationScore) {
		ReputationScore = reputationScore;
	}

	public CommonListBean[] getCommonList() {
		return CommonList;
	}

	public void setCommonList(CommonListBean[] commonList) {
		CommonList = commonList;
	}

	public String getExplain() {
		return Explain;
	}

	public void setExplain(String explain) {
		Explain = explain;
	}

	public String getEffectiveTime() {
		return EffectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		EffectiveTime = effectiveTime;
	}

	/**
	 * For serialization to succeed, CommonListBean must itself be Serializable, because this array
	 * is a non-transient field.
	 */
	private CommonListBean[] CommonList;
	private String Explain;// 备注
	private String EffectiveTime;// 生效时间
}
