/*
 * Converts CarSeriesBean objects to and from rows of the AdviserSerial table. Writing fills three
 * columns with defaults when the bean leaves them null, and reading copies every written column
 * back, plus BRANDNAME when the cursor provides one.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.db.DBConfig;

/**
 * 车会顾问车系
 * 
 *
 */
public class AdviserCarSeriesDao extends BaseLocalDao<CarSeriesBean> {

	public AdviserCarSeriesDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(CarSeriesBean bean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("SERIALID", bean.getSerialID());
		contentValues.put("BRANDID", bean.getBrandID());
		contentValues.put("SERIALNAME", bean.getSerialName());
		contentValues.put("SERIALPHOTO", bean.getSerialPhoto());
		contentValues.put("SERIALSPELL", bean.getSerialSpell());
		contentValues.put("ALLSPELL", bean.getAllSpell());
		contentValues.put("CREATETIME", bean.getCreateTime());
		contentValues.put("UPDATETIME", bean.getUpdateTime());
		contentValues.put("CITYID", bean.getCityID());
		contentValues.put("SERIALSHOWNAME", bean.getSerialShowName());
		contentValues.put("MINREFERPRICE", bean.getMinReferPrice());
		contentValues.put("MAXREFERPRICE", bean.getMaxReferPrice());
		// Null source type, link and finance flag are stored as 2, an empty string and 0, so after
		// a round trip a bean that had null reads back those values instead of null.
		contentValues.put("CARSOURCETYPE",
				bean.getCarSourceType() == null ? "2" : bean.getCarSourceType());
		contentValues.put("LINKURL",
				bean.getLinkUrl() == null ? "" : bean.getLinkUrl());
		contentValues
				.put("HAVEFINANCE", bean.getHaveFinance() == null ? "0" : bean
						.getHaveFinance());
		return contentValues;
	}

	@Override
	public String getTableName() {
		// The returned name has a space on each side, which SQL ignores when the name is placed
		// into statement text.
		return " AdviserSerial ";
	}

	@Override
	protected CarSeriesBean row2Bean(Cursor cur) {
		CarSeriesBean carSeries = new CarSeriesBean();
		carSeries.setAllSpell(cur.getString(cur.getColumnIndex("ALLSPELL")));
		carSeries.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
		carSeries.setCityID(cur.getString(cur.getColumnIndex("CITYID")));
		carSeries.setCreateTime(cur.getString(cur.getColumnIndex("CREATETIME")));
		carSeries.setSerialID(cur.getString(cur.getColumnIndex("SERIALID")));
		carSeries.setSerialName(cur.getString(cur.getColumnIndex("SERIALNAME")));
		carSeries.setSerialPhoto(cur.getString(cur
				.getColumnIndex("SERIALPHOTO")));
		carSeries.setSerialSpell(cur
				.getString(cur.getColumnIndex("SERIALSPELL")));
		carSeries.setUpdateTime(cur.getString(cur.getColumnIndex("UPDATETIME")));
		carSeries.setSerialShowName(cur.getString(cur
				.getColumnIndex("SERIALSHOWNAME")));
		// BRANDNAME is not among the columns bean2Values writes, so it is read only when the
		// cursor has it; otherwise brand name keeps the new bean's default.
		if (cur.getColumnIndex("BRANDNAME") != -1) {
			carSeries
					.setBrandName(cur.getString(cur.getColumnIndex("BRANDNAME")));
		}
		carSeries.setMinReferPrice(cur.getString(cur
				.getColumnIndex("MINREFERPRICE")));
		carSeries.setMaxReferPrice(cur.getString(cur
				.getColumnIndex("MAXREFERPRICE")));
		// Reads back the value written with the default applied, so this is 2 rather than null for
		// rows stored from a bean without a source type.
		carSeries.setCarSourceType(cur.getString(cur
				.getColumnIndex("CARSOURCETYPE")));
		carSeries.setLinkUrl(cur.getString(cur.getColumnIndex("LINKURL")));
		carSeries
				.setHaveFinance(cur.getString(cur.getColumnIndex("HAVEFINANCE")));
		return carSeries;
	}
}
