/*
 * Shows a paged list of knowledge items fetched from the server and opens an item's link when it
 * is tapped. loadKnowledgeList and its callback share the paging state. isLoading blocks
 * overlapping requests, and pageIndex names the next page, advancing only after a non-empty page.
 * totalPageCount, taken from each response, limits further loads. onCreate loads the first page,
 * and each pull-up loads the next one.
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
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.KnowledgeListAdapter;
import com.mivanix.maiche.bean.KnowledgeItemBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 用车小常识列表
 */
@ViewContainer(useIoc = true)
public class KnowledgeListActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Starts at 1 so the first request passes the pageIndex <= totalPageCount check before any
     * response has set it.
     */
    private int totalPageCount = 1;
    private int pageIndex = 1;
    /**
     * Set before each request and cleared in every callback, including onStopped, so a stopped
     * request does not block later loads.
     */
    private boolean isLoading = false;
    private KnowledgeListAdapter listAdapter;
    private List<KnowledgeItemBean> list;
    @ViewComponent(id = R.id.tv_knowledge_title)
    private TextView knowledgeTitle;
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(id = R.id.lv_knowledge)
    private PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_list);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);

        knowledgeTitle.setText(getString(R.string.usercar_knowledge));

        // list collects every loaded page, and the adapter is given this same growing list each
        // time.
        if (list == null) {
            list = new ArrayList<KnowledgeItemBean>();
        }

        if (listAdapter == null) {
            listAdapter = new KnowledgeListAdapter(this, 2);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(this);
            // Pull-down does nothing; only pull-up loads more pages.
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadKnowledgeList();
                    // The refresh indicator closes after one second whether or not a request was
                    // sent or has returned, for example when all pages are loaded and
                    // loadKnowledgeList does nothing.
                    postDoRefreshComplete();
                }
            });
        }
        loadKnowledgeList();
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //小常识列表item Click
        StatisticalCollection.onEvent(this, "UseCar-Maintain-click-List", null, CalnenixDC.WTEventType.Click, "KnowledgeListActivity");
        // The pull-to-refresh list puts its header row first, so item i sits at position i + 1.
        KnowledgeItemBean bean = listAdapter.getItem(position - 1);
        String linkUrl = bean.getLinkUrl();
        // Tapping an item without a link only records the analytics event.
        if (!StringUtil.strIsNull(linkUrl)) {
            Tool.showActivityByURI(this, linkUrl);
        }
    }

    private RESTCallBack<JSONObject> loadKnowledgeListCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            isLoading = false;
            // A missing or empty "KnowledgeData" array leaves list and pageIndex unchanged, so the
            // next pull-up asks for the same page again if totalPageCount still allows it.
            JSONArray knowledgeList = responseInfo.optJSONArray("KnowledgeData");
            Gson gson = new Gson();
            if (knowledgeList != null && knowledgeList.length() > 0) {
                KnowledgeItemBean[] beans = gson.fromJson(knowledgeList.toString(), KnowledgeItemBean[].class);
                List<KnowledgeItemBean> cacheList = new ArrayList<KnowledgeItemBean>();

                Collections.addAll(cacheList, beans);
                list.addAll(cacheList);
                listAdapter.setData(list);
                listAdapter.notifyDataSetChanged();
                pageIndex++;
            }
            // optInt gives 0 when "TotalPageCount" is missing, which stops further loads because
            // pageIndex is at least 1. Example: with TotalPageCount 3, pages 1, 2 and 3 load;
            // after page 3 pageIndex becomes 4 and the check in loadKnowledgeList fails.
            totalPageCount = responseInfo.optInt("TotalPageCount");
        }

        @Override
        public void onFailure(Exception error, String msg) {
            isLoading = false;
            Logger.e("KnowledgeListActivity.loadKnowledgeListCallBack", msg);
            PopupUtil.showToast(KnowledgeListActivity.this, KnowledgeListActivity.this
                    .getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isLoading = false;
            PopupUtil.showToast(KnowledgeListActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            isLoading = false;
        }
    };

    private void loadKnowledgeList() {
        // A request is sent only when none is in flight and the next page is within the reported
        // total.
        if (!isLoading && pageIndex <= totalPageCount) {
            isLoading = true;
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(KnowledgeListActivity.this, loadKnowledgeListCallBack, JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("Type", "2");
            // The page number sent is the current pageIndex; it advances only in onSuccess after a
            // non-empty page.
            param.put("PageIndex", pageIndex + "");
            param.put("ClientVer", Tool.getVersionCode());
            http.doSend(URLs.KNOWLEDGE_LIST_URL, param, RESTHttp.HttpMethod.GET, false);
        }
    }

    private void postDoRefreshComplete() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
