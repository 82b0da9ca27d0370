/*
 * Converts BrandBean objects to and from rows of the AdviserBrand table; its columns and both
 * conversions are the same as BrandDao's with only the table name changed, so a column change in
 * one needs the same change in the other to keep both tables readable into the same bean.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.db.DBConfig;

public class AdviserBrandDao extends BaseLocalDao<BrandBean> {
	public AdviserBrandDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(BrandBean brand) {
		// All ten keys are upper case and must match the names row2Bean reads; CITYID comes from
		// getCITYID.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("BRANDID", brand.getBrandID());
		mContentValues.put("MASTERBRANDID", brand.getMasterBrandID());
		mContentValues.put("BRANDNAME", brand.getBrandName());
		mContentValues.put("BRANDENAME", brand.getBrandEName());
		mContentValues.put("BRANDLOGO", brand.getBrandLogo());
		mContentValues.put("SPELL", brand.getSpell());
		mContentValues.put("UPDATETIME", brand.getUpdateTime());
		mContentValues.put("ALLSPELL", brand.getAllSpell());
		mContentValues.put("CITYID", brand.getCITYID());
		mContentValues.put("COUNTRYID", brand.getCountryID());

		return mContentValues;
	}

	@Override
	public String getTableName() {
		return "AdviserBrand";
	}

	@Override
	protected BrandBean row2Bean(Cursor cur) {

		BrandBean brand = new BrandBean();

		brand.setAllSpell(cur.getString(cur.getColumnIndex("ALLSPELL")));
		brand.setBrandEName(cur.getString(cur.getColumnIndex("BRANDENAME")));
		brand.setBrandID(cur.getString(cur.getColumnIndex("BRANDID")));
		brand.setBrandLogo(cur.getString(cur.getColumnIndex("BRANDLOGO")));
		brand.setBrandName(cur.getString(cur.getColumnIndex("BRANDNAME")));
		brand.setCITYID(cur.getString(cur.getColumnIndex("CITYID")));
		brand.setMasterBrandID(cur.getString(cur.getColumnIndex("MASTERBRANDID")));
		brand.setSpell(cur.getString(cur.getColumnIndex("SPELL")));
		brand.setUpdateTime(cur.getString(cur.getColumnIndex("UPDATETIME")));
		brand.setCountryID(cur.getString(cur.getColumnIndex("COUNTRYID")));
		return brand;
	}

}
