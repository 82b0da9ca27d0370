/*
 * Persists BrandBean objects in the brand table, writing ten columns on save and reading the same
 * ten back into a new bean, with no defaults filled in for null values.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.BrandBean;
import com.mivanix.maiche.db.DBConfig;

public class BrandDao extends BaseLocalDao<BrandBean> {
	public BrandDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(BrandBean brand) {
		// Column keys here and in row2Bean must agree; AdviserBrandDao uses this same list, so the
		// brand and AdviserBrand tables need matching columns for both to work.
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
		return "brand";
	}

	@Override
	protected BrandBean row2Bean(Cursor cur) {

		// Each field is set by column name, so setters may run in any order; the cursor must
		// include all ten columns or getColumnIndex returns -1.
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
