/*
 * Reuses the add form for an existing record. After the parent sets up the default city, onCreate
 * fills in the plate, parses the stored parameter JSON and sets the city again with those values.
 * Saving adds the record id and sends PUT, and onSaved writes the new city, plate and parameters
 * into the record before posting it under the edit tag.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.bean.TrafficViolationBean;
import com.mivanix.maiche.impl.CityDictImpl;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.util.LinkedHashMap;

/**
 * 修改违章查询车辆（extra "trafficViolationDatas"）：界面同添加页，保存后发出修改事件，
 * 违章列表按新车牌重新查询
 */
public class TrafficViolationEditActivity extends TrafficViolationAddActivity {

    private TrafficViolationBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's default city is applied first. It is replaced below only when the record
        // has a city id.
        super.onCreate(savedInstanceState);
        bean = (TrafficViolationBean) getIntent().getSerializableExtra("trafficViolationDatas");
        if (bean != null) {
            plateNumberEt.setText(bean.getPlateNumber());
            JSONObject values = null;
            try {
                if (!TextUtils.isEmpty(bean.getParametersStr())) {
                    values = new JSONObject(bean.getParametersStr());
                }
            } catch (Exception e) {
                // Unparseable stored parameters leave values null, so the fields start empty.
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(bean.getCityId())) {
                setCity(CityDictImpl.getInstance(this).getCityDictByCityId(bean.getCityId()), values);
            }
        }
    }

    @Override
    protected void addSaveParams(LinkedHashMap<String, String> params) {
        // Without a record, no id is sent.
        if (bean != null) {
            params.put("TrafficViolationId", bean.getTrafficViolationId());
        }
    }

    @Override
    protected RESTHttp.HttpMethod getSaveMethod() {
        return RESTHttp.HttpMethod.PUT;
    }

    @Override
    protected void onSaved(String cityId, String plateNumber, JSONObject parameters) {
        // The record that was passed in is updated in place; a new one is created only if none was
        // passed.
        TrafficViolationBean updated = bean == null ? new TrafficViolationBean() : bean;
        updated.setCityId(cityId);
        updated.setPlateNumber(plateNumber);
        updated.setParameters(parameters);
        EventBus.getDefault().post(2, "loadUseCarSectionData_EventTag");
        EventBus.getDefault().post(updated, "TrafficViolationEdit_EventTag");
    }
}
