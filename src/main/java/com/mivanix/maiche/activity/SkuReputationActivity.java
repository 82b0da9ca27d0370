/*
 * Shows one car's rating summary above a paged list of review items, all in a single
 * XRecyclerView. loadData reads the car and serial ids from the launching intent and sends two GET
 * requests: one fills the header through setHeaderViewData, and the other fills page 1 of the list
 * and the category tabs through setTabViewData. Tab clicks and load-more scrolls both go through
 * getClickTabAndLoadMoreDataWordOfMouthList, which keeps the current tab, the next page and the
 * page total in the used* fields and builds a new RESTCallBackImpl for each request. The list
 * callbacks share one itemList, which is the adapter's backing list. Every callback's onStopped
 * applies the same test to show the empty layout instead of the list.
 */
package com.mivanix.maiche.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.SkuReputationRecyclerViewAdapter;
import com.mivanix.maiche.bean.CarWordOfMouthPageListBean;
import com.mivanix.maiche.bean.ReputationListItemBean;
import com.mivanix.maiche.bean.ReputationTabBean;
import com.mivanix.maiche.bean.SkuReputationBean;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.BarChartView;
import com.mivanix.maiche.view.JudgementContainer;
import com.mivanix.maiche.view.ReputationEvaluateTabView;
import com.mivanix.maiche.view.SkuReputationLinkUrlView;
import com.mivanix.maiche.view.SkuReputationScoreView;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

@ViewContainer(useIoc = true)
public class SkuReputationActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    @ViewComponent(id = R.id.sku_reputation_recycler_view)
    private XRecyclerView mXRecyclerView;
    private SkuReputationScoreView skuReputationScoreView;
    private JudgementContainer reputationPointView;
    private BarChartView barChartView;
    private SkuReputationLinkUrlView skuReputationLinkUrlView;
    private ReputationEvaluateTabView reputationEvaluateTabView;
    private SkuReputationRecyclerViewAdapter adapter;

    /**
     * skuReputationBean holds the parsed header response and carWordOfMouthPageListBean the latest
     * parsed list page; loadData and refreshData null both, and onCreate and every onStopped test
     * them.
     */
    private SkuReputationBean skuReputationBean;
    private CarWordOfMouthPageListBean carWordOfMouthPageListBean;

    private String carId = "";
    private String serialId = "";
    private String CategoryId = "";
    /**
     * The one list instance given to the adapter; the first-page callback and RESTCallBackImpl
     * clear it and append to it in place.
     */
    private List<ReputationListItemBean> itemList = new ArrayList<ReputationListItemBean>();

    /**
     * Written by every call to getClickTabAndLoadMoreDataWordOfMouthList and read later by
     * RESTCallBackImpl, so a response sees the value from the most recent request, not necessarily
     * its own.
     */
    private boolean isChangeTab = false; // 本次请求是否切换了Tab
    private boolean isLoadMoreing = false;  //是否上拉加载更多


    /**
     * The car, serial, tab and page that list requests follow: usedPageIndex is the page the next
     * request asks for, and usedTotalPageCount is the last page count the server returned.
     */
    private String usedCarId = "";
    private String usedSerialId = "";
    private String usedTabId = "0";
    private int usedPageIndex = 1;
    private int usedTotalPageCount = 1;                     //默认有一页评论
    /**
     * Null until the user picks a tab; onLoadMore compares it with usedTabId.
     */
    private String currentSelectTabId;
    /**
     * Compared with the score view's tag in setHeaderViewData; nothing in this class changes it
     * from 0.
     */
    private int repVersion = 0;

    @ViewComponent(id = R.id.sku_reputation_null_layout)
    private RelativeLayout noReputationLayout;

    /**
     * Holds the request object of the latest tab or load-more call, replaced on each call.
     */
    private RESTHttp<JSONObject> ClickTabAndLoadMorehttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_reputation_v4);
        // The header must exist before addHeaderView below, and initHeaderView also fills the
        // header view fields that the callbacks later use.
        View headerView = initHeaderView();

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.addHeaderView(headerView);
        // Pull-to-refresh is off, so the empty onRefresh is not reached by pulling; only
        // onLoadMore drives paging.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreProgressStyle(25);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Example with a 3-page list: page 1 came from the first request, so this asks for
                // 2, success moves the index to 3, the next scroll asks for 3 and moves it to 4,
                // and after that 4 > 3 only ends the spinner.
                isLoadMoreing = true;
                // Load-more proceeds only before any tab click, or when the clicked tab is the one
                // the paging state currently follows.
                if (currentSelectTabId == null || currentSelectTabId.equals(usedTabId)) { // 如果当前执行操作的currentSelectTabId和加载的usedTabId一致则允许加载更多
                    if (usedPageIndex <= usedTotalPageCount) {

                        // Page 1 always arrives through the initial request or a tab switch,
                        // neither of which advances the index, so the first load-more must ask for
                        // page 2.
                        if (usedPageIndex == 1) {
                            usedPageIndex = 2;
                        }
                        getClickTabAndLoadMoreDataWordOfMouthList(getUsedCarId(), getUsedSerialId(), usedTabId, true);

                    } else {
                        //已经全部加载完毕
                        mXRecyclerView.loadMoreComplete();
                    }
                }
            }
        });

        adapter = new SkuReputationRecyclerViewAdapter(this, this);
        mXRecyclerView.setAdapter(adapter);

        // Both beans start null, so a fresh activity always loads.
        if (skuReputationBean == null || carWordOfMouthPageListBean == null) {
            loadData();
        }
    }

    /**
     * Inflates five item layouts, keeps the custom view from each in a field, and stacks them into
     * the header container in the order score, points, histogram, link, tabs.
     */
    private View initHeaderView() {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View scoreView = li.inflate(R.layout.item_reputation_score, null);
        skuReputationScoreView = (SkuReputationScoreView) scoreView.findViewById(R.id.reputation_score_view);
        View pointView = li.inflate(R.layout.item_reputation_point, null);
        reputationPointView = (JudgementContainer) pointView.findViewById(R.id.reputation_point_view);
        View histogramView = li.inflate(R.layout.item_reputation_histogram, null);
        barChartView = (BarChartView) histogramView.findViewById(R.id.reputation_barChartView);
        View koubeilinkurlView = li.inflate(R.layout.item_reputation_koubeilinkurl, null);
        skuReputationLinkUrlView = (SkuReputationLinkUrlView) koubeilinkurlView.findViewById(R.id.reputation_linkurl_view);
        View koubeitabView = li.inflate(R.layout.item_reputation_koubeitab, null);
        reputationEvaluateTabView = (ReputationEvaluateTabView) koubeitabView.findViewById(R.id.reputationEvaluateTabView);

        View headerView = li.inflate(R.layout.layout_reputation_header_view, null);
        LinearLayout layout_view_container = (LinearLayout) headerView.findViewById(R.id.layout_view_container);
        // Clearing first ensures the container holds just these five views in this order.
        if (layout_view_container.getChildCount() > 0) { // 清空所有已经构建好的view
            layout_view_container.removeAllViews();
        }
        layout_view_container.addView(scoreView);
        layout_view_container.addView(pointView);
        layout_view_container.addView(histogramView);
        layout_view_container.addView(koubeilinkurlView);
        layout_view_container.addView(koubeitabView);
        return headerView;
    }

    //设置头部评论分数 车主优点 车主缺点 车主用户评价占比信息
    private void setHeaderViewData() {
        String score = skuReputationBean.getScore();
        String minOilConsumption = skuReputationBean.getMinOilConsumption();
        String maxOilConsumption = skuReputationBean.getMaxOilConsumption();
        // 无口碑分数的不显示口碑分数View
        if (TextUtils.isEmpty(score) && TextUtils.isEmpty(minOilConsumption) && TextUtils.isEmpty(maxOilConsumption)) {
            skuReputationScoreView.setVisibility(View.GONE);
        } else {
            skuReputationScoreView.setVisibility(View.VISIBLE);

            Object tagObj=skuReputationScoreView.getTag();
            // The tag stores the repVersion last applied; it is null the first time, and the cast
            // unboxes the Integer stored by setTag.
            if(tagObj==null||((int)tagObj)!=repVersion) { // 根据repVersion判断分数视图是否需要以新版本刷新
                skuReputationScoreView.setTag(repVersion);
                skuReputationScoreView.setScores(score, minOilConsumption, maxOilConsumption);
            }
            skuReputationScoreView.setScores(score, minOilConsumption, maxOilConsumption);
        }


        // The points view is shown when either array has entries; a missing array becomes an empty
        // list so setJudgement always gets two lists.
        if ((skuReputationBean.getStrongPoint() != null && skuReputationBean.getStrongPoint().length != 0) || (skuReputationBean.getWeakPoint() != null && skuReputationBean.getWeakPoint().length != 0)) {
            reputationPointView.setVisibility(View.VISIBLE);
            List<String> strongPointLists = skuReputationBean.getStrongPoint() != null ? Arrays.asList(skuReputationBean.getStrongPoint()) : new ArrayList<String>();
            List<String> weekPointLists = skuReputationBean.getWeakPoint() != null ? Arrays.asList(skuReputationBean.getWeakPoint()) : new ArrayList<String>();
            reputationPointView.setJudgement(strongPointLists, weekPointLists);
        } else {
            reputationPointView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(skuReputationBean.getLinkUrl())) {
            skuReputationLinkUrlView.setVisibility(View.VISIBLE);
            skuReputationLinkUrlView.setLinkurl(skuReputationBean.getLinkUrl());
        } else {
            skuReputationLinkUrlView.setVisibility(View.GONE);
        }

        // The chart is shown for any non-null categories array, including an empty one.
        if (skuReputationBean.getCategories() != null) {
            barChartView.setVisibility(View.VISIBLE);
            barChartView.setBarParams(skuReputationBean.getCategories());
        } else {
            barChartView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(skuReputationBean.getLinkUrl())) {
            skuReputationLinkUrlView.setVisibility(View.VISIBLE);
            skuReputationLinkUrlView.setLinkurl(skuReputationBean.getLinkUrl());
        } else {
            skuReputationLinkUrlView.setVisibility(View.GONE);
        }

    }

    private void setTabViewData(String TotalCount, ReputationTabBean[] tabList, String selectTabId) {

        if (tabList != null) {
            if (tabList.length == 0) {
                reputationEvaluateTabView.setVisibility(View.GONE);
            } else {
                reputationEvaluateTabView.setVisibility(View.VISIBLE);
                Object tag=reputationEvaluateTabView.getTag();
                String bufstr=null;
                if(tag!=null)
                    bufstr=(String)tag;
                StringBuffer buf = new StringBuffer(TotalCount);
                for (int i = 0; i < tabList.length; i++) {
                    buf.append("@").append(tabList[i].getCategoryId()).append(":").append(tabList[i].getCategoryName());
                }
                // If the signature equals the one stored in the tag, the same tabs are already
                // shown and only the selection is updated. Otherwise the listener and data are set
                // again and the new signature is stored.
                if(tag!=null&&bufstr!=null&&bufstr.equals(buf.toString())) { //循环比较新旧控件数据比较  和原视图一致  则只发生点击改变
                    reputationEvaluateTabView.changeSelectState(tabList, selectTabId);
                }else{
                    reputationEvaluateTabView.setOnTabSelectedChangeListener(new ReputationEvaluateTabView.OnTabSelectedChangeListener() {
                        @Override
                        public void onTabSelected(String CategoryId) { // 异步回调
                            currentSelectTabId = CategoryId;
                            getClickTabAndLoadMoreDataWordOfMouthList(getUsedCarId(), getUsedSerialId(), CategoryId, false);
                        }

                    });
                    reputationEvaluateTabView.setData(TotalCount, tabList, selectTabId);
                    reputationEvaluateTabView.setTag(buf.toString());
                }
            }
        } else {
            reputationEvaluateTabView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;

        }
    }

    /**
     * Clears both beans and reruns loadData, which also resets the paging state; isLocalData is
     * not read.
     */
    public void refreshData(boolean isLocalData) {
        skuReputationBean = null;
        carWordOfMouthPageListBean = null;
        loadData();
    }

    /**
     * Reports the city id from preferences together with the ids the list is currently loaded for.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
        mPageBean.setCarId(usedCarId);
        mPageBean.setSerialId(usedSerialId);
    }

    /**
     * usedCarId always takes the intent's value, but when that value is "0" nothing else is reset
     * and no request is sent. A null carId passes the check and is sent as is.
     */
    private void loadData() {
        String intocarId = getIntent().getStringExtra("carId");
        String intoserialId = getIntent().getStringExtra("serialId");
        usedCarId = intocarId;
        if (!"0".equals(intocarId)) {
            usedSerialId = intoserialId;
            usedPageIndex = 1;
            usedTabId = "0";
            usedTotalPageCount = 1;
            skuReputationBean = null;
            carWordOfMouthPageListBean = null;
            // Both requests go out together and may complete in either order; each callback checks
            // both beans before choosing the empty layout.
            loadCarGeneralWordOfMouthList(intocarId, intoserialId);
            getInitialCarWordOfMouthListData(intocarId, intoserialId);
        }
    }

    public String getUsedCarId() {
        return usedCarId;
    }

    public String getUsedSerialId() {
        return usedSerialId;
    }

    /**
     * Always asks for page 1 of category "0"; later pages and other tabs use
     * getClickTabAndLoadMoreDataWordOfMouthList.
     */
    public void getInitialCarWordOfMouthListData(String intoCarId, String intoSerialId) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadCarWordOfMouthListCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CarId", intoCarId);
        param.put("SerialId", intoSerialId);
        param.put("PageIndex", "1");
        param.put("CategoryId", "0");
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarWordOfMouthPageList_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    //首次网络请求口碑列表数据
    private RESTCallBack<JSONObject> loadCarWordOfMouthListCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            Gson gson = new Gson();
            // A null or empty JSON object leaves the list and tabs as they were.
            if (jsonObject != null && jsonObject.length() > 0) {
                mXRecyclerView.setVisibility(View.VISIBLE);
                noReputationLayout.setVisibility(View.GONE);
                carWordOfMouthPageListBean = gson.fromJson(jsonObject.toString(), CarWordOfMouthPageListBean.class);
                if (carWordOfMouthPageListBean != null) {
                    // The total, the tabs and the items of the first page are taken here.
                    itemList.clear();
                    ReputationListItemBean[] firstData = carWordOfMouthPageListBean.getData();
                    if (firstData != null) {
                        itemList.addAll(Arrays.asList(firstData));
                    }
                    adapter.setListData(itemList);
                    adapter.notifyDataSetChanged();
                    // A missing page count is stored as 0, so the next onLoadMore sees 1 > 0 and
                    // only ends the spinner.
                    if (TextUtils.isEmpty(carWordOfMouthPageListBean.getTotalPageCount())) {
                        usedTotalPageCount = 0;
                    } else {
                        usedTotalPageCount = Integer.valueOf(carWordOfMouthPageListBean.getTotalPageCount());
                    }
                    // The tabs are built from this first page, with the category id from the
                    // response as the selected tab.
                    setTabViewData(carWordOfMouthPageListBean.getWordOfMouthTotalCount(), carWordOfMouthPageListBean.getCategories(), carWordOfMouthPageListBean.getCategoryId());
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(SkuReputationActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(SkuReputationActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            // The empty layout replaces the list when neither response has been parsed, or when
            // the header score is the string "0".
            if ((skuReputationBean == null && carWordOfMouthPageListBean == null) || (skuReputationBean != null && "0".equals(skuReputationBean.getScore()))) {
                mXRecyclerView.setVisibility(View.GONE);
                noReputationLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadCarGeneralWordOfMouthList(String carId, String serialId) {
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, loadCarGeneralWordOfMouthCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CarId", carId);
        param.put("SerialId", serialId);
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CARGENERALWORDOFMOUTH_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    //首次网络请求口碑头部信息数据
    private RESTCallBack<JSONObject> loadCarGeneralWordOfMouthCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            // Logs the raw response; the tags keep the fragment name used elsewhere for this
            // class.
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack","jsonObject"+jsonObject);
            // The header views are only touched while the recycler view is bound.
            if (mXRecyclerView != null) {
                Gson gson = new Gson();
                if (jsonObject != null && jsonObject.length() > 0) {
                    mXRecyclerView.setVisibility(View.VISIBLE);
                    noReputationLayout.setVisibility(View.GONE);
                    skuReputationBean = gson.fromJson(jsonObject.toString(), SkuReputationBean.class);
                    setHeaderViewData();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack","msg"+msg);
            PopupUtil.showToast(SkuReputationActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack","errorMsg"+errorMsg);
            PopupUtil.showToast(SkuReputationActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            // The same empty-layout test as in the list callback, because this response may be the
            // last one to arrive.
            Logger.e("SkuReputationFragment.loadCarGeneralWordOfMouthCallBack","onStopped--------------");
            if ((skuReputationBean == null && carWordOfMouthPageListBean == null) || (skuReputationBean != null && "0".equals(skuReputationBean.getScore()))) {
                mXRecyclerView.setVisibility(View.GONE);
                noReputationLayout.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Nothing is sent unless the car, serial and tab ids are all non-empty and the car id matches
     * usedCarId. A new tab id restarts paging: with usedTabId "0", picking "3" sets isChangeTab,
     * makes "3" the used tab and asks for page 1.
     */
    public void getClickTabAndLoadMoreDataWordOfMouthList(String needUpdataCarId, String needUpdataSerialId, String needUpdataTabId, boolean isMore) {
        if (!TextUtils.isEmpty(needUpdataCarId) && !TextUtils.isEmpty(needUpdataSerialId) && !TextUtils.isEmpty(needUpdataTabId) && needUpdataCarId.equals(usedCarId)) {
            if (!needUpdataTabId.equals(usedTabId)) {
                isChangeTab = true;
                usedTabId = needUpdataTabId;
                usedPageIndex = 1;
            } else {
                isChangeTab = false;
            }
            // Each request gets its own callback, which captures the ids and isMore that it was
            // sent with.
            ClickTabAndLoadMorehttp = new RESTHttp<JSONObject>(this, new RESTCallBackImpl(needUpdataCarId, needUpdataSerialId, needUpdataTabId, isMore), JSONObject.class);
            LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("CarId", needUpdataCarId);
            param.put("SerialId", needUpdataSerialId);
            param.put("PageIndex", usedPageIndex + "");
            param.put("CategoryId", needUpdataTabId);
            param.put("ClientVer", Tool.getVersionCode());
            ClickTabAndLoadMorehttp.doSend(URLs.GetCarWordOfMouthPageList_URL, param, RESTHttp.HttpMethod.GET, false);
        }
    }

    /**
     * Applies one tab-switch or load-more response to itemList, the page counters and the spinner.
     * The list fields are read when the response arrives, not when the request was made.
     */
    class RESTCallBackImpl extends RESTCallBack<JSONObject> {
        private String needUpdataCarId;
        private String needUpdataSerialId;
        private String needUpdataTabId;
        private int currPageIndex;
        private boolean isMore;

        public RESTCallBackImpl(String needUpdataCarId, String needUpdataSerialId, String needUpdataTabId, boolean isMore) {
            this.needUpdataCarId = needUpdataCarId;
            this.needUpdataSerialId = needUpdataSerialId;
            this.needUpdataTabId = needUpdataTabId;
            this.isMore = isMore;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Gson gson = new Gson();
            if (jsonObject != null && jsonObject.length() > 0) {
                mXRecyclerView.setVisibility(View.VISIBLE);
                noReputationLayout.setVisibility(View.GONE);
                carWordOfMouthPageListBean = gson.fromJson(jsonObject.toString(), CarWordOfMouthPageListBean.class);
                if (carWordOfMouthPageListBean != null) {
                    // If loadData has switched usedCarId since this request went out, the old
                    // car's items are dropped.
                    if (!needUpdataCarId.equals(usedCarId)) { // 直接刷新操作或者重新loadData操作清除原源数据
                        itemList.clear();
                    }

                    // A load-more page is thrown away when the latest request changed the tab. A
                    // tab-switch response always starts from an empty list.
                    if (isMore) {
                        if (isChangeTab) { // 校验如果切换了Tab时丢弃原先页的分页加载数据
                            return;
                        }
                    } else {
                        itemList.clear();
                    }

                    // Every accepted response refreshes the page total, so onLoadMore compares
                    // against the count for the current tab.
                    if (TextUtils.isEmpty(carWordOfMouthPageListBean.getTotalPageCount())) {
                        usedTotalPageCount = 0;
                    } else {
                        usedTotalPageCount = Integer.valueOf(carWordOfMouthPageListBean.getTotalPageCount());
                    }

                    ReputationListItemBean[] data = carWordOfMouthPageListBean.getData();
                    if (data != null) {
                        // 有数据再进行更新数据
                        if (isMore) {
                            // An empty page only stops the spinner; the index does not advance, so
                            // the next scroll asks for the same page again.
                            if (data.length == 0) {
                                mXRecyclerView.loadMoreComplete();
                                adapter.notifyDataSetChanged();
                            } else {
                                // The index advances only for a load-more page that has items, so
                                // it points at the next page to fetch.
                                if (!isChangeTab) {
                                    usedPageIndex += 1;
                                }
                                for (int i = 0; i < data.length; i++) {
                                    itemList.add(data[i]);
                                }
                                adapter.setListData(itemList);
                                mXRecyclerView.loadMoreComplete();
                                adapter.notifyDataSetChanged();
                                isLoadMoreing = false; // 更新完加载更多后再设置加载更多状态false
                            }
                        } else {
                            // A tab switch may arrive while a load-more spinner is running, so
                            // that spinner is stopped as well.
                            if (isLoadMoreing)
                                mXRecyclerView.loadMoreComplete();
                            for (int i = 0; i < data.length; i++) {
                                itemList.add(data[i]);
                            }
                            adapter.setListData(itemList);
                            adapter.notifyDataSetChanged();

                            mXRecyclerView.loadMoreComplete();
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(SkuReputationActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(SkuReputationActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {
            super.onStopped();
            // After the empty-layout test, the load-more spinner is always stopped, so it does not
            // keep running when a request fails.
            if ((skuReputationBean == null && carWordOfMouthPageListBean == null) || (skuReputationBean != null && "0".equals(skuReputationBean.getScore()))) {
                mXRecyclerView.setVisibility(View.GONE);
                noReputationLayout.setVisibility(View.VISIBLE);
            }
            mXRecyclerView.loadMoreComplete();
        }
    }

}
