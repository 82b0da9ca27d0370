/*
 * Shows the user's cars with their violation totals, first from a cached response and then from a
 * fresh GET that also refreshes that cache. Both paths pass the same JSON text to resolveData,
 * which rebuilds violationList, sorts it and calls setDateToUI to either bind the list or show the
 * no-data layout. The activity registers with the event bus in onCreate and unregisters in
 * onDestroy; while registered, each event on either subscribed tag re-runs the remote load, so
 * changes made on other screens refresh this list. Tapping a row opens the per-car violation list
 * with that row's bean.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.LoadingDialog;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class TrafficViolationCarListActivity extends BaseMaiCheFragmentActivity {

    private ListView lv_teaffic_violation_car;

    private RelativeLayout layout_traffic_violation_car_nodata;

    @ViewComponent(clickEventSource = true, id = R.id.layout_traffic_violation_car_add)
    private RelativeLayout layout_traffic_violation_car_add;

    @ViewComponent(clickEventSource = true, id = R.id.img_trafficViolation_list_add)
    private ImageView img_trafficViolation_list_add;

    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btn_cancel;

    /**
     * Created on the first non-empty result and reused afterwards; later results go through
     * setDatas and notifyDataSetChanged instead of a new adapter.
     */
    private CommonAdapter<TrafficViolationBean> trafficViolationCarAdapter;

    /**
     * Allocated once, then cleared and refilled in place by resolveData, so the adapter and this
     * field keep pointing at the same list.
     */
    private List<TrafficViolationBean> violationList;
    /**
     * Read by the load callback's onStart to decide whether to show the loading dialog; onCreate
     * sets it to true.
     */
    private boolean isShowdialog;
    /**
     * Built lazily on the first onStart that shows it, then reused for later requests and
     * dismissed in every result callback except onLoading and onStopped.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_violation_car_list);
        // Registering here lets the two subscriber methods at the bottom receive events until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        isShowdialog = true;
        // Cached data is bound first so the list can appear before the network answers; the remote
        // result then replaces it through the same parser.
        loadLocalData();
        loadRemoteData();
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel :
                finish();
                break;
            case R.id.layout_traffic_violation_car_add :
            case R.id.img_trafficViolation_list_add :
                // Logs the add-click statistic before opening the add screen; both the empty-state
                // button and the header icon share this branch.
                StatisticalCollection.onEvent(this,"UseCar-Violation-click-Add",null, CalnenixDC.WTEventType.Click,"TrafficViolationAddActivity");
                Intent intent = new Intent();
                intent.setClass(TrafficViolationCarListActivity.this, TrafficViolationAddActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载本地缓存数据
     */
    private void loadLocalData() {
        // Cache key is the request URL plus the stored city id; it must be built the same way as
        // the key written in onSuccess, or cached data will not be found.
        String[] key = { URLs.GetUseCarInfo_URL, PreferenceTool.get("CITY_ID") };
        String responseInfo = CacheUtil.getCache(MaiCheApplication.mApp, key,String.class);
        // When nothing is cached, resolveData does nothing at all, so the views keep their layout
        // defaults until the remote response arrives.
        resolveData(responseInfo);
    }

    /**
     * 解析数据
     *
     * @param responseInfo 违章车辆数据
     */
    private void resolveData(String responseInfo) {
        // Null or empty input skips parsing and leaves both the list and the UI as they were.
        if (!TextUtils.isEmpty(responseInfo)) {
            JSONObject responseInfoJson = null;
            try {
                // A parse failure is only printed; the null check below then ends the method
                // quietly.
                responseInfoJson = new JSONObject(responseInfo);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (responseInfoJson != null){
                JSONArray trafficViolation = null;
                try {
                    // Without a "TrafficViolation" array the previous list and UI are kept
                    // unchanged.
                    trafficViolation = responseInfoJson.getJSONArray("TrafficViolation");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (trafficViolation != null) {
                    if(violationList==null){
                        violationList=new ArrayList<TrafficViolationBean>();
                    }
                    // Clearing before refilling makes a remote result replace the cached entries
                    // rather than append to them.
                    violationList.clear();

                    for (int i = 0; i < trafficViolation.length(); i++) {
                        JSONObject json=null;
                        try {
                            json = trafficViolation.getJSONObject(i);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (json == null){
                            return;
                        }
                        // optString with a "" default means a missing field becomes an empty
                        // string, never null, which the comparator below relies on.
                        String TrafficViolationId=json.optString("TrafficViolationId","");
                        String CityId=json.optString("CityId","");
                        String PlateNumber=json.optString("PlateNumber","");
                        String SerialId=json.optString("SerialId","");
                        String SerialPhoto=json.optString("SerialPhoto","");
                        String SerialShowName=json.optString("SerialShowName","");
                        String TotalDemeritPoints=json.optString("TotalDemeritPoints","");
                        String TotalFineAmount=json.optString("TotalFineAmount","");
                        String UntreatedViolationCount=json.optString("UntreatedViolationCount","");
                        JSONObject Parameters=null;
                        try {
                            // Entries without a "Parameters" object are left out of the list,
                            // because the bean is only built inside the check that follows.
                            Parameters=json.getJSONObject("Parameters");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (Parameters != null){
                            TrafficViolationBean b=new TrafficViolationBean();
                            b.setTrafficViolationId(TrafficViolationId);
                            b.setCityId(CityId);
                            b.setPlateNumber(PlateNumber);
                            b.setSerialId(SerialId);
                            b.setSerialPhoto(SerialPhoto);
                            b.setSerialShowName(SerialShowName);
                            b.setTotalDemeritPoints(TotalDemeritPoints);
                            b.setTotalFineAmount(TotalFineAmount);
                            b.setUntreatedViolationCount(UntreatedViolationCount);
                            b.setParameters(Parameters);
                            violationList.add(b);
                        }
                    }
                    // Sorts by TrafficViolationId descending as plain strings, character by
                    // character: with ids "9" and "10", compare returns "10".compareTo("9") < 0
                    // for ("9","10"), so "9" is listed before "10".
                    Collections.sort(violationList,new Comparator<TrafficViolationBean>() {
                        // 按TrafficViolationId倒序排列
                        @Override
                        public int compare(TrafficViolationBean bean1, TrafficViolationBean bean2) {
                            String trafficViolationId1= bean1.getTrafficViolationId();
                            String trafficViolationId2=bean2.getTrafficViolationId();
                            return trafficViolationId2.compareTo(trafficViolationId1);
                        }
                    });

                    // Runs even when every entry was dropped, so an empty list switches the screen
                    // to the no-data layout.
                    setDateToUI();
                }

            }
        }
    }

    /**
     * 请求后台数据,并保存到本地缓存
     */
    private void loadRemoteData() {
        // Each call builds a fresh request object but shares one callback, so repeated loads
        // triggered by events all end in the same handler.
        RESTHttp<JSONObject> http = new RESTHttp<>(TrafficViolationCarListActivity.this, loadRemoteDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Falls back to an empty city id when none has been stored.
        params.put("CityId", PreferenceTool.get("CITY_ID", ""));
        params.put("TypeId", "2");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetUseCarInfo_URL, params, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * Handles every remote load, both the first one and those triggered by bus events, so dialog
     * and cache handling are identical for each.
     */
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // The dialog is dismissed before the null check so it closes even when the body is
            // null.
            PopupUtil.dismissDialog(TrafficViolationCarListActivity.this, loadingDialog);
            if (responseInfo != null) {
                try {
                    // 放入缓存
                    String[] key = { URLs.GetUseCarInfo_URL, PreferenceTool.get("CITY_ID")  };
                    // Stores the raw response text under the same key loadLocalData reads, then
                    // parses that same text, so cache and screen always hold the same data.
                    CacheUtil.newCache(MaiCheApplication.mApp, key,responseInfo.toString());
                    // 解析数据
                    resolveData(responseInfo.toString());
                } catch (Exception e) {
                    // Any failure while caching or parsing is printed and swallowed; the screen
                    // keeps whatever it showed before.
                    e.printStackTrace();

                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.dismissDialog(TrafficViolationCarListActivity.this, loadingDialog);
            Logger.e("loadRemoteDataCallBack", msg);
            // Shows the library's failure message as-is.
            PopupUtil.showToast(TrafficViolationCarListActivity.this, msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStart() {
            // Creates the dialog once and reuses it for later requests.
            if (isShowdialog) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.getLoadingDialog(TrafficViolationCarListActivity.this, true, null);
                }
                PopupUtil.showDialog(TrafficViolationCarListActivity.this, loadingDialog);
            }
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.dismissDialog(TrafficViolationCarListActivity.this, loadingDialog);
            PopupUtil.showToast(TrafficViolationCarListActivity.this, errorMsg);
        }
    };

    private void setDateToUI() {
        if (violationList.size()>0) {
            if (trafficViolationCarAdapter == null) {
                // The adapter is given violationList itself, and convert checks its size to find
                // the last row, so the list must stay the same object the adapter is showing.
                trafficViolationCarAdapter = new CommonAdapter<TrafficViolationBean>(TrafficViolationCarListActivity.this, violationList, R.layout.item_traffic_violation_car_list) {
                    @Override
                    public void convert(CommonViewHolder holder, final TrafficViolationBean trafficViolationBean, int position) {

                        holder.setImageURI(R.id.img_traffic_violation_car, trafficViolationBean.getSerialPhoto());
                        // 未处理条数
                        holder.setText(R.id.usecar_traffic_violation_count, "[ " + trafficViolationBean.getUntreatedViolationCount() + "条 ]");
                        // 车牌号数处理
                        holder.setText(R.id.usecar_traffic_violation_plate_num, trafficViolationBean.getPlateNumber());
                        // 扣分情况
                        holder.setText(R.id.usecar_traffic_violation_points, "共扣" + trafficViolationBean.getTotalDemeritPoints() + "分");
                        // 处理罚款
                        holder.setText(R.id.usecar_traffic_violation_fineamount, "罚款" + trafficViolationBean.getTotalFineAmount() + "元");
                        // 最后一项隐藏分割线
                        if (position == violationList.size() - 1) {
                            // For a list of 3 cars only position 2 hides the divider; positions 0
                            // and 1 show it.
                            holder.setVisible(R.id.margin_view, false);
                        } else {
                            // Both branches set visibility, so the result never depends on a
                            // divider state left over from an earlier bind.
                            holder.setVisible(R.id.margin_view, true);
                        }
                        holder.setOnClickListener(R.id.layout_traffic_violation_car_item, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                StatisticalCollection.onEvent(TrafficViolationCarListActivity.this,"UseCar-Violation-click-Find",null,CalnenixDC.WTEventType.Click,"TrafficViolationCarListActivity");
                                Intent intent = new Intent(TrafficViolationCarListActivity.this, TrafficViolationListActivity.class);
                                // TrafficViolationListActivity reads this extra with
                                // getSerializableExtra under the same key, so the key and the bean
                                // type must stay in sync between the two screens.
                                intent.putExtra("trafficViolationDatas", trafficViolationBean);
                                startActivity(intent);
                            }
                        });
                    }
                };
                lv_teaffic_violation_car.setAdapter(trafficViolationCarAdapter);
            } else {
                trafficViolationCarAdapter.setDatas(violationList);
                trafficViolationCarAdapter.notifyDataSetChanged();
            }
            // With data, the add icon and the list are shown and the empty layout is hidden; the
            // else branch does the reverse.
            img_trafficViolation_list_add.setVisibility(View.VISIBLE);
            layout_traffic_violation_car_nodata.setVisibility(View.GONE);
            lv_teaffic_violation_car.setVisibility(View.VISIBLE);
        } else {
            img_trafficViolation_list_add.setVisibility(View.GONE);
            layout_traffic_violation_car_nodata.setVisibility(View.VISIBLE);
            lv_teaffic_violation_car.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a DELETE identified only by plate number; the outcome is handled by
     * deleteTrafficViolationCallBack.
     */
    public void deleteTrafficViolationCar(TrafficViolationBean trafficViolationBean) {
        RESTHttp<JSONObject> http = new RESTHttp<>(TrafficViolationCarListActivity.this, deleteTrafficViolationCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("PlateNumber", trafficViolationBean.getPlateNumber());
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.TRAFFICVIOLATION_URL, param, RESTHttp.HttpMethod.DELETE, true);
    }
    private RESTCallBack<JSONObject> deleteTrafficViolationCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // Both posts reach this activity's own subscribers, each of which calls
            // loadRemoteData, so one successful delete starts two reloads.
            EventBus.getDefault().post(2,"loadUseCarSectionData_EventTag");
            // TrafficViolationListActivity also subscribes to this tag and finishes when the
            // posted bean's plate number is empty.
            EventBus.getDefault().post(new TrafficViolationBean(),"TrafficViolationEdit_EventTag");
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("deleteTrafficViolationCallBack", msg);
            // Shows a generic network error string instead of the library message, which is only
            // logged.
            PopupUtil.showToast(TrafficViolationCarListActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(TrafficViolationCarListActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {

        }
    };

    /**
     * 查询违章情况后更新扣分及罚款信息
     */
    @Subscriber(tag = "TrafficViolationEdit_EventTag")
    public void onTrafficViolationDataChange(TrafficViolationBean updateBean) {
        // The posted bean is ignored; any event on this tag triggers a full reload with the
        // loading dialog.
        loadRemoteData();
    }
    /**
     * 添加违章车辆后更新列表数据
     */
    @Subscriber(tag = "loadUseCarSectionData_EventTag")
    public void onTrafficViolationDataAddChange(int add) {
        // The int payload is ignored; the list is simply reloaded from the server.
        loadRemoteData();
    }
}
