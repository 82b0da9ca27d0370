package com.mivanix.eputils.bean;

/**
 * One row of table CONFIG: parameter name, value and update time.
 */
public class ConfigBean {

	private String pName;
	private String pValue;
	private String uTime;

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getpValue() {
		return pValue;
	}

	public void setpValue(String pValue) {
		this.pValue = pValue;
	}

	public String getuTime() {
		return uTime;
	}

	public void setuTime(String uTime) {
		this.uTime = uTime;
	}
}
