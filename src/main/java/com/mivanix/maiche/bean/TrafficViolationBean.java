/*
 * Serializable summary of one car's traffic violations: plate, series, totals for demerit points
 * and fines, untreated count, city and remarks. Parameters is a transient JSONObject, so Java
 * serialization drops it, while setParameters also copies its text into ParametersStr, which is
 * serialized. After deserialization getParameters returns null. The text is still available from
 * getParametersStr, and nothing here rebuilds the JSONObject from it.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TrafficViolationBean implements Serializable{


	/**
	 * Serialized text of Parameters. setParametersStr writes it directly without touching
	 * Parameters, so the two can hold different data.
	 */
	private String ParametersStr;
	
	private String TrafficViolationId;       //违章Id
	private String PlateNumber;              //车牌号
	private String SerialPhoto;              //车系图片
	private String SerialShowName;            //车系名称
	/**
	 * Totals are kept as text exactly as given; this class does not sum them from individual
	 * violations.
	 */
	private String TotalDemeritPoints;     //累计扣分
	private String TotalFineAmount;        //累计罚款
	private String UntreatedViolationCount; //未处理违章数量
	private String SerialId;        //车系ID
	
	private String CityId;         //城市ID
	private String Remarks;    //备注
	
	
	private transient JSONObject Parameters;           //不参与序列化，其字符串形式保存在ParametersStr
	
	public String getParametersStr() {
		return ParametersStr;
	}

	public void setParametersStr(String parametersStr) {
		this.ParametersStr = parametersStr;
	}

	public String getTrafficViolationId() {
		return TrafficViolationId;
	}

	public void setTrafficViolationId(String trafficViolationId) {
		TrafficViolationId = trafficViolationId;
	}

	public String getPlateNumber() {
		return PlateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		PlateNumber = plateNumber;
	}

	public String getSerialPhoto() {
		return SerialPhoto;
	}

	public void setSerialPhoto(String serialPhoto) {
		SerialPhoto = serialPhoto;
	}

	public String getSerialShowName() {
		return SerialShowName;
	}

	public void setSerialShowName(String serialShowName) {
		SerialShowName = serialShowName;
	}

	public String getTotalDemeritPoints() {
		return TotalDemeritPoints;
	}

	public void setTotalDemeritPoints(String totalDemeritPoints) {
		TotalDemeritPoints = totalDemeritPoints;
	}

	public String getTotalFineAmount() {
		return TotalFineAmount;
	}

	public void setTotalFineAmount(String totalFineAmount) {
		TotalFineAmount = totalFineAmount;
	}

	public String getUntreatedViolationCount() {
		return UntreatedViolationCount;
	}

	public void setUntreatedViolationCount(String untreatedViolationCount) {
		UntreatedViolationCount = untreatedViolationCount;
	}

	public String getSerialId() {
		return SerialId;
	}

	public void setSerialId(String serialId) {
		SerialId = serialId;
	}

	/**
	 * Returns null after deserialization, or when only setParametersStr was ever called.
	 */
	public JSONObject getParameters() {
		return Parameters;
	}

	public void setParameters(JSONObject parameters) {
		Parameters = parameters;
		// Uses parameters.toString(), so passing null throws NullPointerException. By then
		// Parameters has already been set to null, while ParametersStr keeps its old text.
		ParametersStr = parameters.toString();
	}

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	
	
	
	
}
