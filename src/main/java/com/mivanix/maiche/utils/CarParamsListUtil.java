/*
 * Fetches car parameter data for a city and a set of car ids, combining a local database cache in
 * CarParamsImpl with a POST request. getNoNataCacheIds purges expired rows and reports which car
 * ids lack cached data, taken either from a given array or from CarCompareImpl's compare list.
 * loadCarParamsData sends the request and returns the cached beans at once; when the response
 * arrives, MyRestCallBack builds a bean for each returned car with its values parsed into a 2-D
 * array, saves them for the city, purges expired data again and passes the new list to the
 * CarParamsDataCallBack. globalType tags every saved bean and is passed to both missing-id
 * lookups.
 */
package com.mivanix.maiche.utils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.CarCompareCarItemBean;
import com.mivanix.maiche.bean.CarParamsBean;
import com.mivanix.maiche.impl.CarCompareImpl;
import com.mivanix.maiche.impl.CarParamsImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车款参数数据帮助类
 */

public class CarParamsListUtil {

    public static final int GlobalType_Y = 0;   //全局车款
    public static final int GlobalType_N = 1;   //非全局车款
    /**
     * One timestamp with milliseconds is formatted per response and stamped on every bean from it.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Replaced by each loadCarParamsList call, so it holds the callback of the latest request.
     */
    private MyRestCallBack loadCarParamsListCallBack = null;// 加载CarParamsList数据回调
    private CarCompareImpl carCompareImpl;
    private CarParamsImpl carParamsImpl;
    private int globalType;  // 0表示全局车款，1表示非全局车款

    /**
     * Defaults to GlobalType_Y.
     */
    public CarParamsListUtil() {
        this(GlobalType_Y);
    }

    public CarParamsListUtil(int globalType) {
        this.globalType = globalType;
        carCompareImpl = CarCompareImpl.getInstance(MaiCheApplication.mApp);
        carParamsImpl = CarParamsImpl.getInstance(MaiCheApplication.mApp);
    }

    /**
     * 获取需要查询接口的carId列表
     *
     * @param carIds //carIds为参数比较对比页面传递过来的参数或者选中车的参数
     * @return
     */
    public List<String> getNoNataCacheIds(String cityId, String[] carIds) {
        // Expired rows are purged first so they count as missing in the lookup.
        carParamsImpl.deleteExpiredData();
        List<String> noList = carParamsImpl.findNoExist(cityId, carIds, globalType);

        return noList;
    }


    /**
     * 获取需要查询的carId列表
     *
     * @return //carIds为参数比较对比页面传递过来的参数或者选中车的参数
     */
    public List<String> getNoNataCacheIds(String cityId) {
        carParamsImpl.deleteExpiredData();
        List<CarCompareCarItemBean> list = carCompareImpl.findNoExist(cityId, globalType);

        // An empty list, never null, is returned when nothing is missing; otherwise the car type
        // IDs come in the order CarCompareImpl returns them.
        List<String> noList = new ArrayList<>();

        if (list == null || list.size() == 0) {
            return noList;
        }
        for (int i = 0; i < list.size(); i++) {
            CarCompareCarItemBean carCompareCarItemBean = list.get(i);
            noList.add(carCompareCarItemBean.getCarTypeID());
        }

        return noList;
    }

    /**
     * 载入车款参数
     */
    public List<CarParamsBean> loadCarParamsData(String ctiyId, List<String> carIds, CarParamsDataCallBack callBack) {
        // The returned list reflects the database at this moment; fresher data reaches the caller
        // only through callBack.onLoadCarParamsData after the response is saved.
        loadCarParamsList(ctiyId, carIds, callBack);
        //先返回本地缓存的数据
        return loadCacheData(ctiyId, carIds);
    }

    /**
     * 请求CarParamsList数据
     *
     * @param cityId 城市Id
     */
    private void loadCarParamsList(String cityId, List<String> carIdlist, CarParamsDataCallBack callBack) {
        loadCarParamsListCallBack = new MyRestCallBack(cityId, carIdlist, callBack);
        RESTHttp<JSONObject> mRESTHttp = new RESTHttp<JSONObject>(MaiCheApplication.mApp, loadCarParamsListCallBack);
        StringBuilder carIds = new StringBuilder();
        // Joins ids with commas, e.g. ["101","102"] gives "101,102"; an empty list gives an empty
        // string.
        for (int i = 0; i < carIdlist.size(); i++) {
            carIds.append(carIdlist.get(i));
            if (i != carIdlist.size() - 1) {
                carIds.append(",");
            }
        }

        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        params.put("CarIds", carIds.toString());
        params.put("ClientVer", Tool.getVersionCode());
        mRESTHttp.doSend(URLs.CarParamsListByPost_URL, params, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * 车款参数
     */
    public List<CarParamsBean> loadCacheData(String ctiyId, List<String> carIdlist) {
        // getCarParamsListById must return a list rather than null, since size() is called on it
        // directly.
        CarParamsImpl carParamImpl = CarParamsImpl.getInstance(MaiCheApplication.mApp);
        List<CarParamsBean> carParamsBeans = carParamImpl.getCarParamsListById(ctiyId, carIdlist);
        for (int i = 0; i < carParamsBeans.size(); i++) {
            CarParamsBean carParamsBean = carParamsBeans.get(i);
            try {

                // ParamValues is a JSON array of arrays, e.g. [["a","b"],["c"]] becomes
                // {{"a","b"},{"c"}}; on a parse error the bean is still returned, only without
                // this array.
                JSONArray getParamValueJSONArray = new JSONArray(carParamsBean.getParamValues());
                String[][] getParamValueArry = new String[getParamValueJSONArray.length()][];
                for (int j = 0; j < getParamValueJSONArray.length(); j++) {
                    JSONArray jsonArray = getParamValueJSONArray.getJSONArray(j);
                    getParamValueArry[j] = new String[jsonArray.length()];

                    for (int k = 0; k < jsonArray.length(); k++) {
                        getParamValueArry[j][k] = jsonArray.getString(k);
                    }
                }
                carParamsBean.setParamValuesArray(getParamValueArry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return carParamsBeans;
    }

    /**
     * Carries the city, requested ids and caller callback of one request; as an inner class it
     * also reads globalType and carParamsImpl of the enclosing instance.
     */
    private class MyRestCallBack extends RESTCallBack<JSONObject> {

        private String cityId;
        private List<String> carIdList;
        private CarParamsDataCallBack callBack;

        public MyRestCallBack(String cityId, List<String> carIdList, CarParamsDataCallBack callBack) {
            this.cityId = cityId;
            this.carIdList = carIdList;
            this.callBack = callBack;
        }

        /**
         * 成功之后执行的方法
         */
        @Override
        public void onSuccess(JSONObject responseInfo) {

            //分组标识存入缓存
            JSONArray groupsJSAy = responseInfo.optJSONArray("Groups");
            // The response's Groups array is kept as a string under CarParams_Groups and committed
            // before the cars are processed.
            PreferenceTool.put("CarParams_Groups", groupsJSAy.toString());
            PreferenceTool.commit();
            List<CarParamsBean> carParamsList = new ArrayList<>();
            JSONArray carParamsJSONArray = responseInfo.optJSONArray("CarParams");
            // Each index is filled by the loop below, so this array and carParamsList hold the
            // same beans in response order.
            CarParamsBean[] carParamsBean = new CarParamsBean[carParamsJSONArray.length()];
            //获取当前时间作为时间缓存标识
            String time = SDF.format(new Date());
            for (int i = 0; i < carParamsJSONArray.length(); i++) {
                JSONObject jsonObject = carParamsJSONArray.optJSONObject(i);
                carParamsBean[i] = new CarParamsBean();
                carParamsBean[i].setCityId(cityId);
                carParamsBean[i].setCarId(jsonObject.optString("CarId"));
                carParamsBean[i].setCarName(jsonObject.optString("CarName"));
                carParamsBean[i].setCarReferPrice(jsonObject.optString("CarReferPrice"));
                carParamsBean[i].setYearType(jsonObject.optString("YearType"));
                carParamsBean[i].setSerialId(jsonObject.optString("SerialId"));
                carParamsBean[i].setSerialShowName(jsonObject.optString("SerialShowName"));
                carParamsBean[i].setSerialPhoto(jsonObject.optString("SerialPhoto"));
                // optString returns "" for a missing ParamValues, which fails JSONArray parsing
                // below; that bean is still saved and passed on, only without the parsed array.
                carParamsBean[i].setParamValues(jsonObject.optString("ParamValues"));
                //创建时间
                carParamsBean[i].setCreateTime(time);
                carParamsBean[i].setGlobalType(globalType);
                try {

                    JSONArray getParamValueJSONArray = new JSONArray(carParamsBean[i].getParamValues());
                    Logger.i("CarParamsListUtil", "@@ carParamsBean[i].getParamValues()=" + carParamsBean[i].getParamValues());
                    String[][] getParamValueArry = new String[getParamValueJSONArray.length()][];
                    for (int j = 0; j < getParamValueJSONArray.length(); j++) {
                        JSONArray jsonArray = getParamValueJSONArray.getJSONArray(j);
                        getParamValueArry[j] = new String[jsonArray.length()];

                        for (int k = 0; k < jsonArray.length(); k++) {
                            getParamValueArry[j][k] = jsonArray.getString(k);
                        }
                    }
                    carParamsBean[i].setParamValuesArray(getParamValueArry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                carParamsList.add(carParamsBean[i]);
            }

            //将数据缓存到本地数据库
            CarParamsImpl.getInstance(MaiCheApplication.mApp).updateCarParams(carParamsBean, cityId);

            // 删除过期数据
            carParamsImpl.deleteExpiredData();

            //重新进行界面刷新
            callBack.onLoadCarParamsData(carIdList, carParamsList);
        }

        /**
         * 失败执行的方法
         */
        @Override
        public void onFailure(Exception error, String msg) {
            // Failure and result-error paths only log and toast; callBack is not called, so the
            // caller keeps showing the cached data.
            Logger.e("CarParamsListUtil.loadCarParamsListCallBack.onFailure", msg);
            PopupUtil.showToast(MaiCheApplication.mApp, MaiCheApplication.mApp.getResources().getString(R.string.network_error));
        }

        /**
         * 错误执行的方法
         */
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("CarParamsListUtil.loadCarParamsListCallBack.onResultError", errorMsg);
            PopupUtil.showToast(MaiCheApplication.mApp, errorMsg);
        }

        @Override
        public void onStopped() {
            // Only defers to RESTCallBack.
            super.onStopped();
        }

    }

    /**
     * Implemented by callers of loadCarParamsData; receives the requested id list and the freshly
     * parsed beans once a response has been saved.
     */
    public interface CarParamsDataCallBack {
        void onLoadCarParamsData(List<String> carIdList, List<CarParamsBean> carParamsList);
    }
}
