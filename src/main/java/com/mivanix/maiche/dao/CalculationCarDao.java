/*
 * Saves CalculationCarBean entries in the CALCULATOR_CAR_LIST table. Eleven bean fields are
 * written and read by name, while CreateTime is filled from the clock at conversion time and never
 * read back into the bean.
 */
package com.mivanix.maiche.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mivanix.eputils.db.dao.BaseLocalDao;
import com.mivanix.maiche.bean.CalculationCarBean;
import com.mivanix.maiche.db.DBConfig;

/**
 * 报价计算器车型DAO
 * 
 * 
 */
public class CalculationCarDao extends BaseLocalDao<CalculationCarBean> {
	public CalculationCarDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(CalculationCarBean car) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("SerialID", car.getSerialID());
		mContentValues.put("CarID", car.getCarID());
		mContentValues.put("CarName", car.getCarName());
		mContentValues.put("CarExhaust", car.getCarExhaust());
		mContentValues.put("CarReferPrice", car.getCarReferPrice());
		mContentValues.put("CarGearbox", car.getCarGearbox());
		mContentValues.put("IsImported", car.getIsImported());
		mContentValues.put("SeatCount", car.getSeatCount());
		mContentValues.put("PV", car.getPV());
		mContentValues.put("ImagePath", car.getImagePath());
		mContentValues.put("SerialShowName", car.getSerialShowName());
		// Uses the current time in milliseconds as decimal text, ignoring any value in the bean,
		// so every conversion of the same car gives a newer CreateTime; texts of equal length
		// still sort in time order.
		mContentValues.put("CreateTime",
				String.valueOf(System.currentTimeMillis()));
		return mContentValues;
	}

	@Override
	public String getTableName() {
		return "CALCULATOR_CAR_LIST";
	}

	@Override
	protected CalculationCarBean row2Bean(Cursor cur) {
		// Builds a bean from the eleven columns written above; CreateTime stays in the row only,
		// and each column must be in the cursor since getColumnIndex returns -1 otherwise.
		CalculationCarBean car = new CalculationCarBean();

		car.setSerialID(cur.getString(cur.getColumnIndex("SerialID")));
		car.setCarID(cur.getString(cur.getColumnIndex("CarID")));
		car.setCarName(cur.getString(cur.getColumnIndex("CarName")));
		car.setCarExhaust(cur.getString(cur.getColumnIndex("CarExhaust")));
		car.setCarReferPrice(cur.getString(cur.getColumnIndex("CarReferPrice")));
		car.setCarGearbox(cur.getString(cur.getColumnIndex("CarGearbox")));
		car.setIsImported(cur.getString(cur.getColumnIndex("IsImported")));
		car.setSeatCount(cur.getString(cur.getColumnIndex("SeatCount")));
		car.setPV(cur.getString(cur.getColumnIndex("PV")));
		car.setImagePath(cur.getString(cur.getColumnIndex("ImagePath")));
		car.setSerialShowName(cur.getString(cur.getColumnIndex("SerialShowName")));

		return car;
	}

}
