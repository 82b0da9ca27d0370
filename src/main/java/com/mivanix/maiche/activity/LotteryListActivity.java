/*
 * Shows the lottery list for the city stored under the CITY_ID preference, fetched by a GET
 * request whose result arrives in loadRemoteDataCallBack. onCreate reads the city, registers with
 * EventBus, sets up the pull-to-refresh list and starts the first load. A pull-down or an EventBus
 * post with tag loadUseCarSectionData_EventTag starts the same load again. A non-empty response
 * fills the adapter through setData, an empty one swaps the list for a no-data layout, and each
 * callback ends the refresh animation. onDestroy unregisters from EventBus, pairing the
 * registration made in onCreate.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.LotteryListAdapter;
import com.mivanix.maiche.bean.LotteryBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 车主抽奖名单列表
 */
@ViewContainer(useIoc = true)
public class LotteryListActivity extends BaseMaiCheFragmentActivity implements PullToRefreshBase.OnRefreshListener2 {
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    private TextView title_textView;
    @ViewComponent(clickEventSource = true)
    private ImageView img_lotterylist_add;
    private PullToRefreshListView pullToRefresh_view;
    private LotteryListAdapter adapter;
    /**
     * Read once in onCreate, defaulting to an empty string when no city is saved; later loads and
     * setPageInfo reuse this value, so a city change made while this screen is open is not picked
     * up here.
     */
    private String cityId;
    @ViewComponent(clickEventSource = true)
    private RelativeLayout layout_lotterylist_add;
    /**
     * Shown instead of the list when the server returns no lottery entries.
     */
    private LinearLayout layout_lotterylist_nodata;

    // 加载远程数据回调函数对象
    private RESTCallBack<JSONObject> loadRemoteDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // A missing Lottery key and an empty array are handled alike, since optJSONArray
            // returns null when the key is absent.
            JSONArray lotteryArray = responseInfo.optJSONArray("Lottery");
            Gson gson = new Gson();
            if (lotteryArray != null && lotteryArray.length() > 0) {

                layout_lotterylist_nodata.setVisibility(View.GONE);
                pullToRefresh_view.setVisibility(View.VISIBLE);
                img_lotterylist_add.setVisibility(View.VISIBLE);
                // Gson maps the JSON text to an array, which is copied into a mutable ArrayList
                // before it is handed to the adapter.
                LotteryBean[] list = gson.fromJson(lotteryArray.toString(), LotteryBean[].class);
                List<LotteryBean> datas = new ArrayList<LotteryBean>();
                Collections.addAll(datas, list);

                setData(datas);
            } else {
                layout_lotterylist_nodata.setVisibility(View.VISIBLE);
                pullToRefresh_view.setVisibility(View.GONE);
                img_lotterylist_add.setVisibility(View.GONE);
            }
            // Called on this path and again in onFailure, onResultError and onStopped below, so
            // the pull header stops after every outcome of a load.
            pullToRefresh_view.onRefreshComplete();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("LotteryListActivity.loadRemoteDataCallBack.onFailure", msg);
            // Failures show a generic network message, while onResultError below shows the
            // server's own error text.
            PopupUtil.showToast(LotteryListActivity.this, getResources().getString(R.string.network_error));
            pullToRefresh_view.onRefreshComplete();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("LotteryListActivity.loadRemoteDataCallBack.onResultError", errorMsg);
            PopupUtil.showToast(LotteryListActivity.this, errorMsg);
            pullToRefresh_view.onRefreshComplete();
        }

        @Override
        public void onStopped() {
            pullToRefresh_view.onRefreshComplete();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotterylist);
        cityId = PreferenceTool.get("CITY_ID", "");

        // 注册EventBus
        EventBus.getDefault().register(this);

        // 初始化视图控件
        initView();
        // 加载远程数据
        loadRemoteData();

    }

    /**
     * 初始化视图控件
     */
    public void initView() {
        // 初始化下拉刷新的ListView
        pullToRefresh_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The activity itself receives refresh events; with PULL_FROM_START set above, only
        // onPullDownToRefresh is triggered.
        pullToRefresh_view.setOnRefreshListener(this);
        // 自定义下拉刷新的头部
        HuimaicheHeaderLayout headerlayout = new HuimaicheHeaderLayout(this);
        headerlayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_tablebg));
        pullToRefresh_view.setHeaderLayout(headerlayout);

        adapter = new LotteryListAdapter(this, this);
        // Starts with an empty list so the view has an adapter before the first response arrives.
        adapter.setDatas(new ArrayList<LotteryBean>());
        pullToRefresh_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setData(List<LotteryBean> list) {

        // The new list replaces the adapter's data outright rather than appending to it, so each
        // load shows only the latest response.
        adapter.dataList = list;
        pullToRefresh_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Every branch is skipped whenever Tool.isFastDoubleClick returns true.
        if (!Tool.isFastDoubleClick()) {
            if (v == btn_cancel) {
                this.finish();
            }
            if (v == img_lotterylist_add) {
                // 进入抽奖页面
                Intent intent = new Intent();
                intent.setClass(LotteryListActivity.this, AddUserLotteryActivity.class);
                startActivity(intent);
            }
            // The add image and the add layout both open AddUserLotteryActivity, with no extras.
            if (v == layout_lotterylist_add) {
                // 进入抽奖页面
                Intent intent = new Intent();
                intent.setClass(LotteryListActivity.this, AddUserLotteryActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 异步加载远程服务器的数据
     */
    @SuppressWarnings("unchecked")
    public void loadRemoteData() {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadRemoteDataCallBack);
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("CityId", cityId);
        // LinkedHashMap keeps CityId, TypeId and ClientVer in insertion order; TypeId is fixed at
        // 4 for this list.
        params.put("TypeId", "4");
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetUseCarInfo_URL, params, RESTHttp.HttpMethod.GET, true);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadRemoteData();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * 订阅事件总线
     *
     * @param typeId
     */
    @Subscriber(tag = "loadUseCarSectionData_EventTag")
    public void onLoadUseCarSectionData(int typeId) {
        // typeId is not checked, so any post on this tag reloads the list with the stored cityId.
        loadRemoteData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 解除EventBus注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setPageInfo() {
        // Reports the same cityId that the requests use.
        mPageBean.setCityId(cityId);
    }
}
