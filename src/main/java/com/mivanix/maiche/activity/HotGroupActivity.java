/*
 * Lists group-buy items for the city saved in preferences and loads them page by page as the user
 * pulls up. loadGroupList sends one page request at a time, guarded by isLoading and stopped once
 * pageIndex passes totalPageCount. The callback appends each page to list, refreshes the adapter
 * and advances pageIndex. Tapping a row that has a link records an analytics click and opens the
 * link through Tool.showActivityByURI.
 */
package com.mivanix.maiche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.HotGroupListAdapter;
import com.mivanix.maiche.bean.DiscoverGroupItemBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 热门团购页
 */
@ViewContainer(useIoc = true)
public class HotGroupActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView lv_hot_group;

    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;

    private TextView tv_hot_group_title;

    private HotGroupListAdapter listAdapter;

    /**
     * Collects every page received so far; the adapter is always given this whole list.
     */
    private List<DiscoverGroupItemBean> list;
    /**
     * Starts at 1 so the first request passes the page check; it is replaced by TotalPageCount
     * after each successful response.
     */
    private int totalPageCount = 1;//总页数
    /**
     * Next page to request; it advances only when a page brings at least one item, so an empty
     * page is requested again on the next pull.
     */
    private int pageIndex = 1;//当前页数

    /**
     * True while a request is outstanding; every callback path, including onStopped, clears it.
     */
    private boolean isLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_group);
        // The title is the stored city name followed by the group purchase string.
        tv_hot_group_title.setText(PreferenceTool.get("CITY_NAME", "") + getResources().getString(R.string.discover_group_purchase));
        list = new ArrayList<DiscoverGroupItemBean>();
        if (listAdapter == null) {
            listAdapter = new HotGroupListAdapter(this);
            lv_hot_group.setAdapter(listAdapter);
            lv_hot_group.setOnItemClickListener(this);
            lv_hot_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                // Pulling down does nothing; only pulling up loads more.
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The load request and the delayed closing of the indicator start together, so
                    // the indicator hides after one second whether or not the page has arrived.
                    loadGroupList();
                    postDoRefreshComplete();
                }

            });
        }
        loadGroupList();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions here are one ahead of adapter indexes, so row position 1 reads adapter item 0.
        DiscoverGroupItemBean bean = listAdapter.getItem(position - 1);
        String url = bean.getLinkUrl();
        // Items without a link URL ignore taps and log nothing.
        if (!StringUtil.strIsNull(url)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Car_Click", "团购");
            StatisticalCollection.onEventEx(this, "Discovery_Car", map, CalnenixDC.WTEventType.Click, "HotGroupActivity");
            Tool.showActivityByURI(this, url);
        }
    }

    private RESTCallBack<JSONObject> loadGroupListCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            isLoading = false;
            // Empty or missing GrouponData leaves list and pageIndex unchanged.
            JSONArray objs = responseInfo.optJSONArray("GrouponData");
            Gson gson = new Gson();
            if (objs != null && objs.length() > 0) {
                DiscoverGroupItemBean[] discoverHotGroupItemBeans = gson.fromJson(objs.toString(), DiscoverGroupItemBean[].class);
                List<DiscoverGroupItemBean> itemBeanList = new ArrayList<DiscoverGroupItemBean>();
                Collections.addAll(itemBeanList, discoverHotGroupItemBeans);
                list.addAll(itemBeanList);
                listAdapter.setData(list);
                listAdapter.notifyDataSetChanged();
                pageIndex++;
            }
            // optInt gives 0 when TotalPageCount is missing, and since pageIndex is at least 1,
            // that blocks every later load.
            totalPageCount = responseInfo.optInt("TotalPageCount");
        }

        @Override
        public void onFailure(Exception error, String msg) {
            isLoading = false;
            Logger.e("HotGroupActivity.loadGroupListCallBack", msg);
            PopupUtil.showToast(HotGroupActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isLoading = false;
            PopupUtil.showToast(HotGroupActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            isLoading = false;
        }
    };

    private void loadGroupList() {
        // Example: with totalPageCount 3, pages 1 to 3 load, pageIndex reaches 4, and further
        // pulls send nothing.
        if (!isLoading && pageIndex <= totalPageCount) {
            isLoading = true;
            final RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadGroupListCallBack, JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("CityId", PreferenceTool.get("CITY_ID", ""));
            param.put("PageIndex", pageIndex + "");
            param.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.GET_GROUPLIST_URL, param, RESTHttp.HttpMethod.GET, false);
        }
    }

    /**
     * 加载完成关闭上拉下拉控件
     */
    private void postDoRefreshComplete() {

        // Posting to the view runs onRefreshComplete on the UI thread after 1000 ms.
        lv_hot_group.postDelayed(new Runnable() {

            @Override
            public void run() {
                lv_hot_group.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

}
