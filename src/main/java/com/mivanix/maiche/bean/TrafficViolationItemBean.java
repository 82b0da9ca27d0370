/*
 * Holds one traffic violation record as six String fields behind plain getters and setters;
 * nothing is parsed or checked, so points, fine amount and date keep exactly the text that was
 * set, and unset fields stay null.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

public class TrafficViolationItemBean implements Serializable
{
	/**
	 * Serialization depends on this fixed id; changing it makes data serialized earlier fail to
	 * load.
	 */
	private static final long serialVersionUID = -8442257832066415551L;
	private String Points;
	private String FineAmount;
	private String Contents;
	private String ViolationDate;
	// 处理状态
	private String Status;
	// 是否需要办理承诺书
	private String Action;

	public String getPoints()
	{
		return Points;
	}

	public void setPoints(String points)
	{
		this.Points = points;
	}

	public String getFineAmount()
	{
		return FineAmount;
	}

	public void setFineAmount(String fineAmount)
	{
		this.FineAmount = fineAmount;
	}

	public String getContents()
	{
		return Contents;
	}

	public void setContents(String contents)
	{
		this.Contents = contents;
	}

	public String getViolationDate()
	{
		return ViolationDate;
	}

	public void setViolationDate(String violationDate)
	{
		this.ViolationDate = violationDate;
	}

	public String getStatus()
	{
		return Status;
	}

	public void setStatus(String status)
	{
		this.Status = status;
	}

	public String getAction()
	{
		return Action;
	}

	public void setAction(String action)
	{
		this.Action = action;
	}

}
