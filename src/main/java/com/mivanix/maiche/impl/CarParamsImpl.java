/*
 * Caches car parameter rows in the CARPARAMCOMPARE table through CarParamDao, keyed by car id,
 * city id and GlobalType. Writers upsert or replace rows inside one transaction per call. Readers
 * either fetch rows for a set of car ids in the caller's order or report which ids have no row.
 * deleteExpiredData prunes rows by age and by count for each GlobalType.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

import com.mivanix.eputils.Logger;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.dao.CarParamDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarParamsImpl {
    private static CarParamsImpl m_Instance;
    private CarParamDao dao;

    /**
     * The application context is preferred, and the argument is used only on the first call.
     */
    public static CarParamsImpl getInstance(Context mActivity) {
        if (m_Instance == null) {
            synchronized (CarParamsImpl.class) {
                if (m_Instance == null) {
                    m_Instance = new CarParamsImpl(MaiCheApplication.mApp != null ?
                            MaiCheApplication.mApp : mActivity);
                }
            }
        }
        return m_Instance;
    }

    private CarParamsImpl(Context mActivity) {
        dao = new CarParamDao(mActivity);
    }

    /**
     * 批量保存车型参数
     *
     * @param carParamsList
     * @return
     */
    public boolean addCarParams(CarParamsBean[] carParamsList) {
        boolean result = true;
        // An empty array, or one whose first element is null, returns false without opening a
        // transaction; later null elements are skipped.
        if (carParamsList != null && carParamsList.length != 0 && carParamsList[0] != null) {
            dao.beginTransaction();
            try {
                for (CarParamsBean car : carParamsList) {
                    if (car != null) {
                        dao.insertOrModify(car, "carId = ? and cityId = ? and GlobalType = ?",
                                new String[]{car.getCarId(), car.getCityId(), car.getGlobalType() + ""});
                    }
                }
                dao.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                dao.endTransaction();
            }
        } else {
            result = false;
        }
        return result;
    }

    public List<CarParamsBean> getCarParamsListById(String cityId, List<String> carIdList) {
        // One ? is added per id, so ids [a, b] give "CARID in (?,?)" with paramArr [cityId, a, b].
        StringBuilder sql = new StringBuilder("SELECT * FROM " + dao.getTableName() + " WHERE CITYID = ? AND CARID in (");
        String[] paramArr = new String[carIdList.size() + 1];
        paramArr[0] = cityId;
        for (int i = 0; i < carIdList.size(); i++) {
            paramArr[i + 1] = carIdList.get(i);
            sql.append("?");
            if (i != carIdList.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(");");
        List<CarParamsBean> list = dao.getList(sql.toString(), paramArr);

        //保证顺序一致
        if (list != null && list.size() > 1) {
            List<CarParamsBean> temList = new ArrayList<>();
            for (int i = 0; i < carIdList.size(); i++) {
                String carId = carIdList.get(i);
                for (int j = 0; j < list.size(); j++) {
                    CarParamsBean bean = list.get(j);
                    if (carId.equals(bean.getCarId())) {
                        temList.add(bean);
                        break;
                    }
                }
            }
            list = temList;
        }
        return list;
    }

    /**
     * Each car's row for cityId and its GlobalType is deleted and then re-added inside one
     * transaction. On any exception the finally block rolls all of it back, and false is returned.
     */
    public boolean updateCarParams(CarParamsBean[] carParamsList, String cityId) {
        boolean result = true;
        if (carParamsList != null && carParamsList.length != 0 && carParamsList[0] != null) {
            dao.beginTransaction();
            try {
                for (CarParamsBean car : carParamsList) {
                    if (car != null) {
                        //先删除再添加
                        dao.delete("cityId =? and carId=? and GlobalType = ?",
                                new String[]{cityId, car.getCarId(), car.getGlobalType() + ""});
                        dao.add(car);
                    }
                }
                dao.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
                return result;
            } finally {
                dao.endTransaction();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 找出参数表中无缓存的车ID列表
     *
     * @param cityId
     * @param carIdArr
     * @param globalType
     * @return
     */
    public List<String> findNoExist(String cityId, String[] carIdArr, int globalType) {
        StringBuilder sql = new StringBuilder("select * from CARPARAMCOMPARE ");
        // The IN list starts with a constant so it is never empty: with no ids it reads "in (
        // -100)", and each id adds ",?".
        sql.append("where CityId=? and GlobalType = ? and CarId in ( -100");
        String[] paramArr = new String[carIdArr.length + 2];
        paramArr[0] = cityId;
        paramArr[1] = globalType + "";
        for (int i = 0; i < carIdArr.length; i++) {
            sql.append(",?");
            paramArr[i + 2] = carIdArr[i];
        }
        sql.append(")");
        List<CarParamsBean> list = dao.getList(sql.toString(), paramArr);

        // Each requested id with no returned row is collected in input order; for ids [11, 12]
        // with a row only for 11, the result is [12].
        List<String> noList = new ArrayList<>();
        for (int i = 0; i < carIdArr.length; i++) {
            boolean has = false;
            for (int j = 0; j < list.size(); j++) {
                if (carIdArr[i].equals(list.get(j).getCarId())) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                noList.add(carIdArr[i]);
            }
        }
        return noList;
    }

    /**
     * 清除过期及超量的对比参数：
     * 1. 超过7天的数据
     * 2. 超出保留数量的数据
     */
    public void deleteExpiredData() {
        printTableData("清数据1", 0);
        printTableData("清数据1 非全局", 1);
        try {
            dao.beginTransaction();
            //只保留最近7天内的车型参数
            String cTs = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000 + "";
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String cTsFormat = ft.format(new Date(Long.valueOf(cTs)));

            dao.delete("CreateTime < ?", new String[]{cTsFormat});
            printTableData("清数据2", 0);

            //GlobalType=0 只保留最近100个车型的数据
            int globalType = 0;
            // For GlobalType 0, the subquery takes the CARIDs of the 100 newest rows, ordered by
            // CreateTime with ROWID breaking ties, and deletes every other GlobalType 0 row. A car
            // keeps all its rows if any one of them is among those 100.
            String sqlStr = "delete from CARPARAMCOMPARE where CARID not in (select CARID from CARPARAMCOMPARE where GlobalType=" +
                    globalType + " order by CreateTime desc, ROWID desc limit 100) and GlobalType=" + globalType;
            dao.execSQL(sqlStr);
            //GlobalType=1 只保留最近50个车系的数据
            globalType = 1;
            // GlobalType 1 is pruned the same way by SERIALID, keeping only the serials found
            // among the 50 newest (SERIALID, CreateTime) groups.
            sqlStr = "delete from CARPARAMCOMPARE where SERIALID not in (select distinct SERIALID from CARPARAMCOMPARE where GlobalType=" +
                    globalType + " group by SERIALID, CreateTime order by CreateTime desc limit 50) and GlobalType=" + globalType;
            dao.execSQL(sqlStr);
            Logger.i("CarParamsImpl", "@@ 清除超量非全局数据 sql=" + sqlStr);

            printTableData("清数据3", 0);
            printTableData("清数据3 非全局", 1);

            dao.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.endTransaction();
        }
    }

    public void printTableData(String head, int globalType) {
    }

    public void clearTableData() {
        // Empties the whole table, both global and non-global rows, without a transaction.
        String sqlStr = "DELETE FROM " + dao.getTableName();
        dao.execSQL(sqlStr);
    }
}
