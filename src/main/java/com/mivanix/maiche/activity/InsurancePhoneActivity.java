/*
 * Shows insurance companies' emergency phone numbers in a list and dials one when its call icon is
 * tapped. loadLocalData reads a cached server response keyed by the request URL and the stored
 * CITY_ID. It reuses that cache only when the cached LastUpdateTime equals the locally stored
 * config value; otherwise it calls loadRemoteData. The remote callback stores the new response
 * under the same key. Both paths pass the JSON to resolveDataByGetBrandSale and the resulting list
 * to setDateToUI.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CommonAdapter;
import com.mivanix.maiche.adapter.CommonViewHolder;
import com.mivanix.maiche.bean.InsurancePhoneItemBean;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平安等保险公司的紧急救援电话
 */
@ViewContainer(useIoc = true)
public class InsurancePhoneActivity extends BaseMaiCheFragmentActivity {
    private ListView lv_insurance_phone;
    /**
     * Built from the first non-null list passed to setDateToUI and kept after that.
     */
    private CommonAdapter<InsurancePhoneItemBean> commonAdapter;
    @ViewComponent(clickEventSource = true, id = R.id.btn_cancel)
    private ImageView btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_phone);

        //加载数据
        loadLocalData();
    }

    @Override
    public void setPageInfo() {
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, then the cancel button closes the page; other ids fall through
        // to the empty default.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载保险公司紧急电话的本地数据
     */
    private void loadLocalData() {
        // Pairing the URL with the city id gives each city its own cache entry; the remote
        // callback builds the same key so the two paths read and write the same entry.
        String[] key = new String[]{URLs.GET_INSURANCE_SERVICE_URL, PreferenceTool.get("CITY_ID")};
        try {
            String text = CacheUtil.getCache(MaiCheApplication.mApp, key, String.class);
            // When nothing is cached under this key, the data comes from the server.
            if (text != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the cached text is not valid JSON, jsonObject stays null and neither the
                // cache nor the server is used, so the list stays empty.
                if (jsonObject != null) {
                    String LastUpdateTime = jsonObject.optString("LastUpdateTime");
                    // The value compared against is read from config storage through OrderImpl's
                    // config DAO, under "InsuranceService_LastUpdateTime".
                    String LoacllastUpdateTime = ConfigUtil.getConfig(MaiCheApplication.mApp, "InsuranceService_LastUpdateTime", OrderImpl.getInstance(this).getConfigDao());

                    // If either time is empty, a server load is forced; unlike the mismatch case
                    // below, the cache entry is not deleted first.
                    if (!TextUtils.isEmpty(LoacllastUpdateTime)) {
                        if (!TextUtils.isEmpty(LastUpdateTime)) {
                            // Example: a cached LastUpdateTime of X against a local value of Y
                            // deletes the entry and refetches; equal values render straight from
                            // the cache with no request.
                            if (!LoacllastUpdateTime.equals(LastUpdateTime)) {
                                //如果updateTime不一样需要加载服务器上数据
                                CacheUtil.deleteCache(MaiCheApplication.mApp, key, String.class);

                                loadRemoteData();
                            } else {
                                //updateTime一致，使用缓存数据
                                List<InsurancePhoneItemBean> insurancePhoneItemBean = resolveDataByGetBrandSale(jsonObject);

                                setDateToUI(insurancePhoneItemBean);
                            }
                        } else {
                            loadRemoteData();
                        }
                    } else {
                        loadRemoteData();
                    }

                }
            } else {
                loadRemoteData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载远程服务器的数据
     */
    private void loadRemoteData() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoteInsurancephoneCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps insertion order, so the query parameters go out as cityId, then
        // clientVer.
        params.put("cityId", PreferenceTool.get("CITY_ID"));
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_INSURANCE_SERVICE_URL, params,
                RESTHttp.HttpMethod.GET, false);
    }

    /**
     * onFailure and onResultError do nothing, so a failed request leaves the list as it was, or
     * empty.
     */
    private RESTCallBack<JSONObject> loadRemoteInsurancephoneCallBack = new RESTCallBack<JSONObject>() {
        /**
         * 缓存返回的数据并刷新UI
         */
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null) {
                String[] key = new String[]{URLs.GET_INSURANCE_SERVICE_URL, PreferenceTool.get("CITY_ID")};
                // The raw response string is cached before parsing, so a later visit can reuse it
                // when the update times match.
                CacheUtil.newCache(MaiCheApplication.mApp, key, responseInfo.toString());

                List<InsurancePhoneItemBean> insurancePhoneItemBeanList = resolveDataByGetBrandSale(responseInfo);

                setDateToUI(insurancePhoneItemBeanList);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }

    };

    /**
     * 解析保险公司紧急电话的数据
     *
     * @param jsonObject
     */
    public List<InsurancePhoneItemBean> resolveDataByGetBrandSale(JSONObject jsonObject) {
        jsonObject.optString("LastUpdateTime");


        JSONArray InsuranceList = null;
        try {
            // If the response has no "InsuranceList" array, the JSONException is printed and the
            // method returns null.
            InsuranceList = jsonObject.getJSONArray("InsuranceList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (InsuranceList != null) {

            List<InsurancePhoneItemBean> insurancePhoneItemBeanList = new ArrayList<InsurancePhoneItemBean>();

            for (int i = 0; i < InsuranceList.length(); i++) {

                JSONObject InsurancePhoneItem = null;
                try {
                    InsurancePhoneItem = InsuranceList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If any element is not a JSON object, the whole method returns null and drops the
                // items already parsed, so setDateToUI shows nothing.
                if (InsurancePhoneItem == null) {
                    return null;
                }

                // Missing fields become empty strings, so none of the three bean fields is ever
                // null.
                String InsuranceName = InsurancePhoneItem.optString("InsuranceName", "");
                String InsuranceIcon = InsurancePhoneItem.optString("InsuranceIcon", "");
                String InsurancePhone = InsurancePhoneItem.optString("InsurancePhone", "");

                InsurancePhoneItemBean insurancePhoneItemBean = new InsurancePhoneItemBean();
                insurancePhoneItemBean.setInsuranceName(InsuranceName);
                insurancePhoneItemBean.setInsuranceIcon(InsuranceIcon);
                insurancePhoneItemBean.setInsurancePhone(InsurancePhone);
                insurancePhoneItemBeanList.add(insurancePhoneItemBean);
            }
            return insurancePhoneItemBeanList;
        }
        return null;
    }

    /**
     * 用户需求的数据展示到UI层面
     */
    private void setDateToUI(List<InsurancePhoneItemBean> insurancePhoneItemBeanList) {
        // A null result from parsing is ignored and the UI is left unchanged.
        if (insurancePhoneItemBeanList != null) {

            // When commonAdapter already exists, the method returns without using the new list.
            if (commonAdapter == null) {

                commonAdapter = new CommonAdapter<InsurancePhoneItemBean>(InsurancePhoneActivity.this, insurancePhoneItemBeanList, R.layout.layout_brandsale_item) {
                    @Override
                    public void convert(CommonViewHolder holder, final InsurancePhoneItemBean insurancePhoneItemBean, int position) {
                        holder.setImageURI(R.id.img_brandsale_item_logo, insurancePhoneItemBean.getInsuranceIcon());
                        holder.setText(R.id.tv_brandsale_item_name, insurancePhoneItemBean.getInsuranceName());
                        holder.setText(R.id.tv_brandsale_item_phone, "电话："+insurancePhoneItemBean.getInsurancePhone());
                        holder.setOnClickListener(R.id.img_brandsale_item_callphone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //保险公司电话Click
                                StatisticalCollection.onEvent(InsurancePhoneActivity.this, "UseCar-Insurance-click-List", null, CalnenixDC.WTEventType.Click, "InsurancePhoneActivity");

                                // The analytics event is recorded even when the number is empty;
                                // only a non-empty number is passed to Tool.postCall.
                                if (!TextUtils.isEmpty(insurancePhoneItemBean.getInsurancePhone())) {
                                    Tool.postCall(InsurancePhoneActivity.this, insurancePhoneItemBean.getInsurancePhone(), false);
                                }
                            }
                        });
                    }
                };

                lv_insurance_phone.setAdapter(commonAdapter);

            }
        }
    }
}
