/*
 * Shows emergency lights in a pull-to-refresh grid, fetching them a page at a time and opening a
 * detail screen on tap. onCreate sets up the adapter and pull-up listener and requests the first
 * page. loadLightList sends a GET only when no request is in flight and pageIndex has not passed
 * totalPageCount; the callback appends parsed items to list, hands the whole list to the adapter
 * and updates both counters. Item clicks pass the item's fields as extras to
 * EmergencyLightDetailActivity. The activity registers with the default EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.EmergencyLightAdapter;
import com.mivanix.maiche.bean.EmergencyLightItemBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true)
public class EmergencyLightListActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    private EmergencyLightAdapter adapter;

    @ViewComponent(id = R.id.usercar_emergency_light_gridview)
    private PullToRefreshGridView gridView;

    /**
     * Page count from the last response; starting at 1 lets the first request pass the check in
     * loadLightList.
     */
    private int totalPageCount = 1;
    private int pageIndex = 1;
    /**
     * Set before each request and cleared in every callback, so at most one page request runs at a
     * time.
     */
    private boolean loading;

    /**
     * All items loaded so far across pages; the adapter is given this same list after each page.
     */
    private List<EmergencyLightItemBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencylight_list);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        list = new ArrayList<>();
        if (adapter == null) {
            adapter = new EmergencyLightAdapter(this);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

            gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                    // No size check here: loadLightList itself stops once pageIndex passes
                    // totalPageCount.
                    loadLightList();
                    postDoRefreshComplete();
                }
            });
        }

        loadLightList();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records a click event before navigating.
        StatisticalCollection.onEvent(this, "UseCar-Light-click-List", null, CalnenixDC.WTEventType.Click, "EmergencyLightListActivity");
        EmergencyLightItemBean emergencyLightItemBean = adapter.getItem(position);
        Intent intent = new Intent(EmergencyLightListActivity.this, EmergencyLightDetailActivity.class);
        // These four keys are the ones EmergencyLightDetailActivity reads back in showDatas.
        Bundle bundle = new Bundle();
        bundle.putString("emergencyLightId", emergencyLightItemBean.getId());
        bundle.putString("emergencyLightTitle", emergencyLightItemBean.getTitle());
        bundle.putString("emergencyLightImageUrl", emergencyLightItemBean.getImageUrl());
        bundle.putString("emergencyLightContent", emergencyLightItemBean.getContent());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadLightList() {
        // Example: with TotalPageCount 3, pages 1 to 3 are requested; after the third success
        // pageIndex is 4 and further pulls send nothing.
        if (!loading && pageIndex <= totalPageCount) {
            RESTHttp<JSONObject> http = new RESTHttp<>(this, loadEmergencyLightListCallBack, JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<>();
            param.put("PageIndex", "" + pageIndex);
            param.put("ClientVer", Tool.getVersionCode());
            loading = true;
            http.doSend(URLs.EMERGENCY_LIGHT_LIST_URL, param, RESTHttp.HttpMethod.GET, false);
        }
    }

    private RESTCallBack<JSONObject> loadEmergencyLightListCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            loading = false;
            // optJSONArray gives null for a missing key, so an absent or empty array appends
            // nothing and leaves pageIndex unchanged.
            JSONArray lightList = responseInfo.optJSONArray("EmergencyLights");
            Gson gson = new Gson();
            if (lightList != null && lightList.length() > 0) {
                // Gson maps each JSON object onto an EmergencyLightItemBean by field name.
                EmergencyLightItemBean[] itemList = gson.fromJson(lightList.toString(), EmergencyLightItemBean[].class);
                List<EmergencyLightItemBean> cacheList = new ArrayList<>();
                Collections.addAll(cacheList, itemList);
                list.addAll(cacheList);
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                pageIndex++;
            }
            // Read after every success, even an empty page; a missing field gives 0, which stops
            // further loads because pageIndex is at least 1.
            totalPageCount = responseInfo.optInt("TotalPageCount");
        }

        @Override
        public void onFailure(Exception error, String msg) {

            loading = false;
            Logger.e("loadEmergencyLightListCallBack", msg);
            PopupUtil.showToast(EmergencyLightListActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            loading = false;
            PopupUtil.showToast(EmergencyLightListActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            loading = false;
        }
    };

    private void postDoRefreshComplete() {
        // Closes the pull indicator 1000 ms after the pull, whether or not a request went out.
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPageInfo() {
    }
}
