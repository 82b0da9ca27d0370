/*
 * Wraps one page of car results, the MallCarData list, together with the total page count as text.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

public class DirectSellingResultBeanInfo implements Serializable{
	private static final long serialVersionUID = 4633715189473787520L;
	
	private List<DirectSellingResultBean> MallCarData;
	
	private String TotalPageCount;
	
	public void setMallCarData(List<DirectSellingResultBean> MallCarData){
		this.MallCarData = MallCarData;
	}
	
	public List<DirectSellingResultBean> getMallCarData(){
		return this.MallCarData;
	}
	
	public void setTotalPageCount(String TotalPageCount){
		this.TotalPageCount = TotalPageCount;
	}
	
	public String getTotalPageCount(){
		// Falls back to "0" when the count was never set or was set to null, so the result is
		// never null; whether it is numeric depends on what was set.
		return TotalPageCount == null ? "0" : TotalPageCount;
	}
}
