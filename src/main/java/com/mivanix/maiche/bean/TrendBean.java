/*
 * Carries one point of a price trend chart: a date, two float prices and three int draw tags, each
 * written and read through a plain accessor with no checks or derived values.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 报价趋势图数据点
 *
 */
public class TrendBean implements Serializable {
	private static final long serialVersionUID = 347252501412708609L;
	/**
	 * Prices are float, so large or fractional amounts are held only to about seven significant
	 * digits.
	 */
	private float marketPrice;
	private float huimaichePrice;
	private Date date;
	private int manufacturerPriceDrawTag;
	private int marketPriceDrawTag;
	private int huimaichePriceDrawTag;


	/**
	 * Returns the stored Date object itself, so changing it through the caller also changes this
	 * point.
	 */
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public float getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}
	public float getHuimaichePrice() {
		return huimaichePrice;
	}
	public void setHuimaichePrice(float huimaichePrice) {
		this.huimaichePrice = huimaichePrice;
	}
	public int getManufacturerPriceDrawTag() {
		return manufacturerPriceDrawTag;
	}
	public void setManufacturerPriceDrawTag(int manufacturerPriceDrawTag) {
		this.manufacturerPriceDrawTag = manufacturerPriceDrawTag;
	}
	public int getMarketPriceDrawTag() {
		return marketPriceDrawTag;
	}

	public void setMarketPriceDrawTag(int marketPriceDrawTag) {
		this.marketPriceDrawTag = marketPriceDrawTag;
	}
	public int getHuimaichePriceDrawTag() {
		return huimaichePriceDrawTag;
	}
	public void setHuimaichePriceDrawTag(int huimaichePriceDrawTag) {
		this.huimaichePriceDrawTag = huimaichePriceDrawTag;
	}
	
	
	
}
