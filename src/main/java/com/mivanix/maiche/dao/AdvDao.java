/*
 * Maps AdvBean objects to and from rows of the ADV table in the DBConfig database by supplying the
 * table name and the two conversions BaseLocalDao declares as overridable hooks.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.db.DBConfig;

public class AdvDao extends BaseLocalDao<AdvBean> {
	public AdvDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(AdvBean adv) {
		// These six keys must match the names row2Bean reads back, or a value is written under one
		// column and looked for under another.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("Id", adv.getId());
		mContentValues.put("ImagePath", adv.getImagePath());
		mContentValues.put("ImageUrl", adv.getImageUrl());
		mContentValues.put("LastShowTime", adv.getLastShowTime());
		mContentValues.put("LinkUrl", adv.getLinkUrl());
		mContentValues.put("Repeat", adv.getRepeat());
		return mContentValues;
	}

	@Override
	public String getTableName() {
		return "ADV";
	}

	@Override
	protected AdvBean row2Bean(Cursor cur) {
		AdvBean adv = new AdvBean();
		// getColumnIndex gives -1 for a column the cursor lacks, so the query must return all six
		// columns.
		adv.setId(cur.getString(cur.getColumnIndex("Id")));
		adv.setImagePath(cur.getString(cur.getColumnIndex("ImagePath")));
		adv.setImageUrl(cur.getString(cur.getColumnIndex("ImageUrl")));
		adv.setLastShowTime(cur.getString(cur.getColumnIndex("LastShowTime")));
		adv.setLinkUrl(cur.getString(cur.getColumnIndex("LinkUrl")));
		adv.setRepeat(cur.getString(cur.getColumnIndex("Repeat")));

		return adv;
	}

}
