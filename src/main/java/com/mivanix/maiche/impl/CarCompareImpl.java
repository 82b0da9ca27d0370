/*
 * Keeps the car comparison list in the CAR_COMPARE_LIST table through CarCompareDao and enforces
 * two limits: up to SELECTABLE_CAR_COUNT rows ticked (IsSelect "1") and up to ADDABLE_CAR_COUNT
 * rows stored. Adding a car first counts the ticked and stored rows and then writes the row, so
 * both the tick state and the cap depend on the table at that moment. Deletions also clear rows in
 * CARPARAMCOMPARE, the parameter cache handled by CarParamsImpl. findNoExist joins the two tables
 * to find listed cars with no cached parameters.
 */
package com.mivanix.maiche.impl;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.dao.CarCompareDao;

import java.util.List;

public class CarCompareImpl {

	private CarCompareDao dao;
	private static CarCompareImpl mInstance;
    private int SELECTABLE_CAR_COUNT = 10; // 当前可勾选车的数量
	private int ADDABLE_CAR_COUNT = 50; // 清单中最多存储的车的数量

	private CarCompareImpl(Context mActivity) {
		dao = new CarCompareDao(mActivity);
	}

	/**
	 * The application context is used when it is set, so the shared instance does not hold the
	 * caller's context; the argument matters only on the first call.
	 */
	public static CarCompareImpl getInstance(Context mActivity) {
		if (mInstance == null) {
			synchronized (CarCompareImpl.class) {
				if (mInstance == null) {
					mInstance = new CarCompareImpl(MaiCheApplication.mApp != null ?
							MaiCheApplication.mApp : mActivity);
				}
			}
		}
		return mInstance;
	}

	/**
	 * desc:获取对比清单列表 status:0 - 不勾选,1 - 勾选
	 *
	 * @return
	 */
	public List<CarCompareCarItemBean> getCarCompareList() {
		String sql = "SELECT * FROM CAR_COMPARE_LIST ORDER BY Id DESC";
		return dao.getList(sql, null);
	}

	/**
	 * 获取清单中车的数量
	 *
	 * @return
	 */
	public int getCarCompareListCount() {
		String sql = "SELECT * FROM CAR_COMPARE_LIST";
		return dao.getCount(sql, null);
	}

	/**
	 * 获取已勾选的车的数量
	 *
	 * @return
	 */
	public int getCarIsSelectCount() {
		String sql = "SELECT * FROM CAR_COMPARE_LIST WHERE IsSelect = ? ORDER BY Id DESC";
		return dao.getCount(sql, new String[]{"1"});
	}

	/**
	 * The number of ticked cars other than the one with this CarTypeID.
	 */
	private int getOtherCarIsSelectCount(String carTypeId) {
		String sql = "SELECT * FROM CAR_COMPARE_LIST WHERE IsSelect = ? AND CarTypeID <> ?";
		return dao.getCount(sql, new String[]{"1", carTypeId});
	}

	/**
	 * desc : 获取已勾选车items
	 *
	 * @return
	 */
	public List<CarCompareCarItemBean> getIsSelectCarItemList() {
		String sql = "SELECT * FROM CAR_COMPARE_LIST WHERE IsSelect = ? ORDER BY Id DESC";
		return dao.getList(sql, new String[]{"1"});
	}

	/**
	 * desc : 获取未勾选车items
	 *
	 * @return
	 */
	public List<CarCompareCarItemBean> getIsNotSelectCarItemList() {
		String sql = "SELECT * FROM CAR_COMPARE_LIST WHERE IsSelect = ? ORDER BY Id DESC";
		return dao.getList(sql, new String[]{"0"});
	}

	/**
	 * desc : 添加对比项 status: 0 - 不勾选,1 -勾选
	 *
	 * @param carCompareCarItemBean
	 * @return
	 */
	public boolean addCarToCarCompareList(CarCompareCarItemBean carCompareCarItemBean) {
		boolean bRet = false;
		if (carCompareCarItemBean != null) {
			// The timestamp is set before the id check, so a bean with an empty CarTypeID is still
			// changed even though nothing is written and false is returned.
			carCompareCarItemBean.setUpdateTime(String.valueOf(System.currentTimeMillis()));

			if (!TextUtils.isEmpty(carCompareCarItemBean.getCarTypeID())) {
				if (getCarCompareCarItem(carCompareCarItemBean.getCarTypeID()) != null) {
                    // An existing row may already be one of the ticked cars, so only the other
                    // ticked cars count toward the limit. With 10 ticked, a re-added car stays
                    // ticked only if it was one of them, and a new car is not ticked.
                    if (getOtherCarIsSelectCount(carCompareCarItemBean.getCarTypeID()) < SELECTABLE_CAR_COUNT) {
                        carCompareCarItemBean.setIsSelect("1");
                    } else {
                        carCompareCarItemBean.setIsSelect("0");
                    }
					bRet = dao.modify(carCompareCarItemBean, "CarTypeID =?",
							new String[]{carCompareCarItemBean.getCarTypeID()});
				} else {
                    // A new car is ticked only while fewer than SELECTABLE_CAR_COUNT rows are
                    // ticked; with 10 already ticked it is stored with IsSelect "0".
                    if (getCarIsSelectCount() < SELECTABLE_CAR_COUNT) {
                        carCompareCarItemBean.setIsSelect("1");
                    } else {
                        carCompareCarItemBean.setIsSelect("0");
                    }
                    // The size cap applies only to new cars: with 50 rows stored the insert is
                    // skipped and false is returned, while the existing-row branch above updates
                    // without this check.
                    if (getCarCompareListCount() < ADDABLE_CAR_COUNT) {
						bRet = dao.insertOrModify(carCompareCarItemBean, "CarTypeID =?",
								new String[]{carCompareCarItemBean.getCarTypeID()});
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * 批量新增对比清单数据
	 *
	 * @param list
	 * @return
	 */
	public boolean addCarToCarsCompareList(List<CarCompareCarItemBean> list) {
		boolean bRet = false;
		dao.beginTransaction();
		try {
			for (CarCompareCarItemBean carCompareCarItemBean : list) {
                // Counts are re-read for each item inside the same transaction, so earlier items
                // count too: with 8 ticked rows and three new items, the first two are ticked and
                // the third is not.
                if (getCarIsSelectCount() < SELECTABLE_CAR_COUNT) {
                    carCompareCarItemBean.setIsSelect("1");
                } else {
                    carCompareCarItemBean.setIsSelect("0");
                }
				// Items past the cap are skipped without failing the batch, so true can be
				// returned even when some items were not stored.
				if (getCarCompareListCount() < ADDABLE_CAR_COUNT) {
					// 写入失败时不提交事务
					if (!dao.insertOrModify(carCompareCarItemBean, "CarTypeID =?",
							new String[]{carCompareCarItemBean.getCarTypeID()})) {
						// Because setTransactionSuccessful is never reached, the finally block
						// rolls back the items written earlier in this call as well.
						return bRet;
					}
				}
			}
			dao.setTransactionSuccessful();
			bRet = true;
		} catch (Exception e) {
			Logger.e("saveOrderExtInfoList", e.toString());
		} finally {
			dao.endTransaction();
		}
		return bRet;
	}

	/**
	 * desc : 删除 某个专门的车对比项
	 *
	 * @param CarTypeID
	 * @return
	 */
	public boolean deleteCarCompareItem(String CarTypeID) {
		boolean bRet = false;
		try {
			dao.beginTransaction();
			//单个删除对比清单，需要同时删除CARPARAMCOMPARE中对应的数据
            CarParamsImpl.getInstance(MaiCheApplication.mApp).printTableData("清单条1", 0);
			// bRet reflects only this delete; if the CARPARAMCOMPARE delete below throws, bRet
			// becomes false and both deletes are rolled back.
			bRet = dao.delete("CarTypeID = ?", new String[]{CarTypeID});
			//删除该车型的非全局对比参数
			String sqlStr = "delete from CARPARAMCOMPARE where CARID = "+ DatabaseUtils.sqlEscapeString(CarTypeID) + " and GlobalType=0";
			dao.execSQL(sqlStr);
            CarParamsImpl.getInstance(MaiCheApplication.mApp).printTableData("清单条2 CarTypeID="+ CarTypeID, 0);
			dao.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("deleteCarCompareItem", e.toString());
			bRet = false;
		} finally {
			dao.endTransaction();
		}
		return bRet;
	}

	/**
	 * desc : 删除所有对比项及对比参数
	 *
	 * @return
	 */
	public boolean deleteCarCompareAllData() {
		// Both tables are emptied in one transaction, so an exception leaves both as they were;
		// the finally block still runs after return true.
		try {
			dao.beginTransaction();
			//清单列表清空
			String sqlStr = "delete from CAR_COMPARE_LIST";
			dao.execSQL(sqlStr);
			//用于清单的所有对比参数清空
			String sqlStr2 = "delete from CARPARAMCOMPARE";
			dao.execSQL(sqlStr2);
			dao.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("deleteCarCompareAllData", e.toString());
		} finally {
			dao.endTransaction();
		}
		return false;
	}

	public CarCompareCarItemBean getCarCompareCarItem(String CarTypeID) {
		String sql = "SELECT * FROM " + dao.getTableName() + " where CarTypeID = ? ";
		CarCompareCarItemBean carCompareCarItemBean = dao.get(sql,
				new String[]{CarTypeID});
		return carCompareCarItemBean;
	}

	/**
	 * Writes the given status directly, without the SELECTABLE_CAR_COUNT check; an empty id or an
	 * unlisted id changes nothing.
	 */
	public void updateCarItemIsSelectStatus(String CarTypeID, String status) {
		if (!TextUtils.isEmpty(CarTypeID)) {
			CarCompareCarItemBean carCompareCarItemBean = getCarCompareCarItem(CarTypeID);
			if (carCompareCarItemBean != null) {
				carCompareCarItemBean.setIsSelect(status);
				dao.modify(carCompareCarItemBean, "CarTypeID =?",
						new String[]{CarTypeID});
			}
		}
	}

	/**
	 * 找出对比清单中在参数表里无缓存的车
	 * @param cityId
	 * @param globalType
	 * @return
	 */
	public List<CarCompareCarItemBean> findNoExist(String cityId, int globalType){
		// The filters sit in the ON clause, so every list row is kept and tb.CarId is null exactly
		// for cars with no row for this city and GlobalType. For example, a listed car cached only
		// for another city is returned.
		String sql = "select * from CAR_COMPARE_LIST as ta left join CARPARAMCOMPARE as tb on ( ta.CarTypeID=tb.CarId and tb.CityId=? and tb.GlobalType = ? ) where tb.CarId is null ";
		return dao.getList(sql, new String[]{cityId, globalType+""} );
	}
}
