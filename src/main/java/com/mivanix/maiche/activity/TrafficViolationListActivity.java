/*
 * Lists the individual violations of one car, identified by the TrafficViolationBean that arrives
 * in the launching Intent under "trafficViolationDatas". init wires the views, shows the plate
 * number and title, attaches the adapter and requests the violation list by city id and plate
 * number. The callback either fills a reused list or switches to the no-data layout. Tapping the
 * plate row opens the edit screen with the same bean. An event on the edit tag either reloads with
 * the new bean or closes the screen when its plate number is empty.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.TrafficViolationListAdapter;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.bean.TrafficViolationItemBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class TrafficViolationListActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    private RelativeLayout plateNumLayout;
    private ListView violationListView;
    private TextView plateNumTv;
    private RelativeLayout noDataLayout;
    private TextView trafficviolationTitle;
    /**
     * Sole source of the request parameters; it is replaced by onLoadViolationData when an edit
     * event arrives.
     */
    private TrafficViolationBean bean;

    private TrafficViolationListAdapter listAdapter;
    private List<TrafficViolationItemBean> lists;
    private View dataLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trafficviolation_list);
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        // Initialize return key
        ImageView btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        plateNumTv = (TextView) findViewById(R.id.usecar_traffic_violation_platenumber);
        // Get parameters
        bean = (TrafficViolationBean) getIntent().getSerializableExtra("trafficViolationDatas");
        // The bean is used right away without a null check, so this screen must be started with
        // the "trafficViolationDatas" extra.
        plateNumTv.setText(bean.getPlateNumber());
        plateNumLayout = (RelativeLayout) findViewById(R.id.usecar_traffic_violation_platenumber_layout);
        plateNumLayout.setOnClickListener(this);
        trafficviolationTitle = (TextView) findViewById(R.id.trafficViolation_list_title);
        // An empty serial name falls back to a fixed title string; onLoadViolationData applies the
        // same rule.
        if (TextUtils.isEmpty(bean.getSerialShowName())){
            trafficviolationTitle.setText(getResources().getString(R.string.usecar_traffic_violation_title));
        }else{
            trafficviolationTitle.setText(bean.getSerialShowName());
        }
        dataLine = findViewById(R.id.usecar_traffic_violation_line);

        noDataLayout = (RelativeLayout) findViewById(R.id.no_usecar_traffic_violation_layout);
        violationListView = (ListView) findViewById(R.id.usecar_traffic_violation_listview);
        if (listAdapter == null) {
            listAdapter = new TrafficViolationListAdapter(this);
            violationListView.setAdapter(listAdapter);
        }
        loadTrafficViolationList();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.usecar_traffic_violation_platenumber_layout:
                Intent intentChoose = new Intent(v.getContext(), TrafficViolationEditActivity.class);
                intentChoose.putExtra("trafficViolationDatas", bean);
                v.getContext().startActivity(intentChoose);
                break;
            default:
                break;
        }

    }
    @Override
    public void setPageInfo() {
    }
    private void loadTrafficViolationList() {
        // The response body is mapped straight into an array of item beans, so onSuccess receives
        // a TrafficViolationItemBean[].
        RESTHttp<TrafficViolationItemBean[]> http = new RESTHttp<>(this, loadTrafficViolationListCallBack, TrafficViolationItemBean[].class);
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("CityId", bean.getCityId());
        param.put("PlateNumber", bean.getPlateNumber());
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.TRAFFICVIOLATION_URL, param, RESTHttp.HttpMethod.GET, true);
    }

    private RESTCallBack<TrafficViolationItemBean[]> loadTrafficViolationListCallBack = new RESTCallBack<TrafficViolationItemBean[]>() {
        @Override
        public void onSuccess(TrafficViolationItemBean[] responseInfo) {
            // A null array and a zero-length array are both treated as having no violations.
            if (responseInfo != null && responseInfo.length != 0) {
                dataLine.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                violationListView.setVisibility(View.VISIBLE);
                if (lists == null) {
                    lists = new ArrayList<>();
                }
                // Clearing and refilling one list keeps a single instance handed to the adapter
                // across reloads.
                lists.clear();
                Collections.addAll(lists, responseInfo);
                listAdapter.setData(lists);
                listAdapter.notifyDataSetChanged();

            } else {
                // INVISIBLE rather than GONE keeps the line and list taking their layout space
                // while the no-data view is shown.
                dataLine.setVisibility(View.INVISIBLE);
                noDataLayout.setVisibility(View.VISIBLE);
                violationListView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadTrafficViolationListCallBack", msg);
            PopupUtil.showToast(TrafficViolationListActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(TrafficViolationListActivity.this, errorMsg);
        }
    };

    @Subscriber(tag = "TrafficViolationEdit_EventTag")
    public void onLoadViolationData(TrafficViolationBean bean){
        // The bean is replaced before the check, so it becomes the current one even on the branch
        // that finishes.
        this.bean = bean;
        if(!TextUtils.isEmpty(bean.getPlateNumber())){
            plateNumTv.setText(bean.getPlateNumber());
            loadTrafficViolationList();
            if (!TextUtils.isEmpty(bean.getSerialShowName())){
                trafficviolationTitle.setText(bean.getSerialShowName());
            }else{
                trafficviolationTitle.setText(getResources().getString(R.string.usecar_traffic_violation_title));
            }
        }else{
            // A bean with no plate number closes this screen.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
