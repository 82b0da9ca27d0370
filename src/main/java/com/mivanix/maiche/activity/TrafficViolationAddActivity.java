/*
 * Builds a form whose parameter fields depend on the chosen city. setCity rebuilds the EditTexts
 * from the city's parameter spec through parseParams and keeps the names and inputs in two
 * index-aligned lists. save checks the city, the plate and every field, packs the field values
 * into a JSON object, and sends them with the plate and city id to the violation endpoint. The
 * request method, the extra parameters and the success action come from the hooks getSaveMethod,
 * addSaveParams and onSaved, which the edit page overrides to turn the same form into an update.
 */
package com.mivanix.maiche.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CityDictBean;
import com.mivanix.maiche.impl.CityDictImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 添加违章查询车辆：查询城市、车牌号以及该城市要求的查询参数（城市字典QueryViolationParams）。
 * 保存成功后通知用车页和车辆列表刷新。
 */
public class TrafficViolationAddActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    protected TextView cityTv;
    protected EditText plateNumberEt;
    protected LinearLayout paramsLayout;
    /**
     * Null until a city is set, or when no default is found; save refuses to send while it is
     * null.
     */
    protected CityDictBean city;
    /** 当前城市要求的参数名与对应输入框 */
    private final List<String> paramNames = new ArrayList<String>();
    /**
     * paramEdits at index i holds the input for paramNames at index i. setCity clears and refills
     * both lists together.
     */
    private final List<EditText> paramEdits = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_violation_edit);
        cityTv = (TextView) findViewById(R.id.traffic_violation_edit_city);
        plateNumberEt = (EditText) findViewById(R.id.traffic_violation_edit_platenumber);
        paramsLayout = (LinearLayout) findViewById(R.id.traffic_violation_edit_params);
        cityTv.setOnClickListener(this);
        findViewById(R.id.traffic_violation_edit_back).setOnClickListener(this);
        findViewById(R.id.traffic_violation_edit_save).setOnClickListener(this);
        // The stored city id picks a default city. If none is returned, setCity(null) leaves the
        // city blank with no parameter fields.
        setCity(CityDictImpl.getInstance(this).getDefaultQueryViolation(PreferenceTool.get("CITY_ID")), null);
    }

    @Override
    public void onClick(View v) {
        // Taps that Tool.isFastDoubleClick flags are dropped before any button is handled.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.traffic_violation_edit_back) {
            finish();
        } else if (id == R.id.traffic_violation_edit_city) {
            chooseCity();
        } else if (id == R.id.traffic_violation_edit_save) {
            save();
        }
    }

    /**
     * 选择支持违章查询的城市
     */
    private void chooseCity() {
        final List<CityDictBean> cities = new ArrayList<CityDictBean>();
        for (CityDictBean bean : CityDictImpl.getInstance(this).getCityDict()) {
            // Only cities flagged "1" are offered. The names array keeps the same order, so the
            // index which points straight into cities.
            if ("1".equals(bean.getSupportQueryViolation())) {
                cities.add(bean);
            }
        }
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getCityName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCity(cities.get(which), null);
            }
        }).show();
    }

    /**
     * 显示城市并按其查询参数生成输入框，values为已有的参数值（可为null）
     */
    protected void setCity(CityDictBean bean, JSONObject values) {
        city = bean;
        cityTv.setText(bean == null ? "" : bean.getCityName());
        // Old fields are removed before the null check, so setting no city also clears them.
        paramsLayout.removeAllViews();
        paramNames.clear();
        paramEdits.clear();
        if (bean == null || TextUtils.isEmpty(bean.getQueryViolationParams())) {
            return;
        }
        List<String[]> params = parseParams(bean.getQueryViolationParams().trim());
        for (String[] param : params) {
            EditText et = new EditText(this);
            et.setHint(param[1]);
            if (values != null) {
                // optString returns an empty string for a missing key, so a field with no saved
                // value starts empty.
                et.setText(values.optString(param[0]));
            }
            paramsLayout.addView(et);
            paramNames.add(param[0]);
            paramEdits.add(et);
        }
    }

    /**
     * 查询参数：JSON对象（参数名:说明）、JSON数组（参数名）或逗号分隔的参数名；返回{参数名, 说明}
     */
    private static List<String[]> parseParams(String text) {
        List<String[]> params = new ArrayList<String[]>();
        try {
            // Example: {"engine":"Last 6 digits"} yields {engine, Last 6 digits}. An empty
            // description falls back to the name.
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                JSONArray names = json.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    String hint = json.optString(name);
                    params.add(new String[]{name, TextUtils.isEmpty(hint) ? name : hint});
                }
            } else if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    params.add(new String[]{array.getString(i), array.getString(i)});
                }
            } else {
                // Example: "a, b,,c" gives a, b and c. Blank pieces are skipped and each name is
                // also used as its hint.
                for (String name : text.split(",")) {
                    if (!TextUtils.isEmpty(name.trim())) {
                        params.add(new String[]{name.trim(), name.trim()});
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON stops parsing but keeps the entries added before the error, so the
            // caller gets a partial or empty list.
            e.printStackTrace();
        }
        return params;
    }

    private void save() {
        // Trimmed and upper-cased, so " ab123 " is sent as "AB123".
        final String plateNumber = plateNumberEt.getText().toString().trim().toUpperCase();
        if (city == null) {
            PopupUtil.showToast(this, "请选择查询城市");
            return;
        }
        if (TextUtils.isEmpty(plateNumber)) {
            PopupUtil.showToast(this, "请输入车牌号");
            return;
        }
        final JSONObject parameters = new JSONObject();
        try {
            for (int i = 0; i < paramNames.size(); i++) {
                String value = paramEdits.get(i).getText().toString().trim();
                // The first empty field stops the save with a prompt that names its hint.
                if (TextUtils.isEmpty(value)) {
                    PopupUtil.showToast(this, "请输入" + paramEdits.get(i).getHint());
                    return;
                }
                parameters.put(paramNames.get(i), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Called first, so subclass parameters come ahead of the common ones in the ordered map.
        addSaveParams(params);
        params.put("CityId", city.getCityId());
        params.put("PlateNumber", plateNumber);
        params.put("Parameters", parameters.toString());
        params.put("ClientVer", Tool.getVersionCode());
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, new RESTCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // finish runs after onSaved, so its events are posted before the page closes.
                onSaved(city.getCityId(), plateNumber, parameters);
                finish();
            }

            @Override
            public void onResultError(int code, String errorMsg) {
                // Server errors show the server's message, while transport failures below show a
                // generic network message.
                PopupUtil.showToast(TrafficViolationAddActivity.this, errorMsg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                PopupUtil.showToast(TrafficViolationAddActivity.this, getResources().getString(R.string.network_error));
            }
        }, JSONObject.class);
        // The HTTP method comes from getSaveMethod: POST here and PUT in the edit page.
        http.doSend(URLs.TRAFFICVIOLATION_URL, params, getSaveMethod(), true);
    }

    protected void addSaveParams(LinkedHashMap<String, String> params) {
    }

    protected RESTHttp.HttpMethod getSaveMethod() {
        return RESTHttp.HttpMethod.POST;
    }

    /**
     * 添加成功：通知用车页和车辆列表重新加载（2为违章查询模块）
     */
    protected void onSaved(String cityId, String plateNumber, JSONObject parameters) {
        EventBus.getDefault().post(2, "loadUseCarSectionData_EventTag");
    }

    @Override
    public void setPageInfo() {
    }

}
