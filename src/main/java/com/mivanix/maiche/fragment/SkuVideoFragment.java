/*
 * Shows a car series' videos grouped into category tabs, fetching each category's list page by
 * page from a REST endpoint and caching the pages per tab. onActivityCreated wires the views and
 * adapter once, then loadInitData sends an initial request whose "VideoCategorys" array setTabData
 * turns into tabs, each with an empty VideoTabData in tabDataMap. Tab selection, the adapter's
 * loading callback and over-scroll drive further loadCarVideosList calls. Each response reaches
 * resolve through CarIdeosListCallBack, which carries the tab and page it asked for. tabDataMap
 * and currentUseTabId are the shared state that decides which responses are kept and what the list
 * shows.
 */
package com.mivanix.maiche.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.SkuVideoRecyclerViewAdapter;
import com.mivanix.maiche.bean.SkuVideoCategorysBean;
import com.mivanix.maiche.bean.SkuVideoItemBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuVideoFragment extends BaseMaiCheFragment {

    /**
     * Inflated once and kept, so later onCreateView calls return the same hierarchy with its tabs
     * and adapter already in place.
     */
    private View view;
    /**
     * Guards the one-time view wiring in onActivityCreated, which would otherwise add a second
     * adapter and over-scroll decorator to the retained view.
     */
    private boolean isInit = true;
    /**
     * True from onActivityCreated until onDestroyView, so refreshData only loads while the views
     * exist.
     */
    private boolean isPrepared = false;

    @ViewComponent(id = R.id.sku_video_recycler_view)
    private RecyclerView recyclerView;

    @ViewComponent(id = R.id.sku_video_tablayout)
    private TabLayout tabLayout;

    @ViewComponent(id = R.id.sku_video_layout)
    private LinearLayout videoLayout;

    @ViewComponent(id = R.id.sku_video_null_layout)
    private RelativeLayout noVideoLayout;

    private WrapContentLinearLayoutManager linearLayoutManager;
    private SkuVideoRecyclerViewAdapter adapter;
    private LoadingListener loadingListener;

    /**
     * Keyed by category id from the server; an empty map means no category list has been received
     * yet.
     */
    private Map<String, VideoTabData> tabDataMap = new HashMap<>();
    private String serialId;
    /**
     * Only responses tagged with this id are applied, which discards replies for a tab the user
     * has already left.
     */
    private String currentUseTabId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isInit) {
            // Fills the @ViewComponent fields from the inflated view; it must run before
            // recyclerView and the layouts below are used.
            IocManager.getInstance(getContext()).autowireView(getContext(), this, view, this);

            linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new SkuVideoRecyclerViewAdapter(getMaiCheActivity(), new ArrayList<SkuVideoItemBean>());
            recyclerView.setAdapter(adapter);

            loadingListener = new LoadingListener();
            adapter.setLoadingListener(recyclerView, loadingListener);

            IOverScrollDecor decor = OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
            decor.setOverScrollStateListener(new IOverScrollStateListener() {
                @Override
                public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
                    switch (newState) {
                        // dragged past the end of the list
                        case 2:
                            adapter.startCallBack();
                            break;
                    }
                }
            });

            isInit = false;
        }

        // Skips the request when tabs were already built, so returning to the fragment reuses the
        // cached pages.
        if (tabDataMap.size() == 0) {
            loadInitData();
        }

        isPrepared = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sku_video, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        isPrepared = false;
        super.onDestroyView();
    }

    /**
     * The isLocalData flag is not read; a load happens only when the views are ready and no
     * categories have been received.
     */
    public void refreshData(boolean isLocalData) {
        if (isPrepared && tabDataMap.size() == 0) {
            loadInitData();
        }
    }

    private void loadInitData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments nothing is requested; a missing id becomes an empty string.
            serialId = bundle.getString("serialId", "");
            // Clears any loading footer left from an earlier request before starting over.
            if (adapter.isLoading()) {
                adapter.setLoadingComplete();
            }
            // Category "0" is requested first; for this initial request resolve reads only the
            // category list.
            currentUseTabId = "0";
            loadCarVideosList(true);
        }
    }

    /**
     * Replaced on each request; each instance keeps the tab id and page number of its own request
     * for resolve to check.
     */
    private CarIdeosListCallBack loadCarVideosListCallBack = null;
    /**
     * Builds the page request and records in the callback which tab and page were asked for.
     * Initial loads, or loads before any tab exists, ask for category "0" page 1. Otherwise the
     * current tab's next page is requested: a tab with currentPageIndex 2 asks for PageIndex 3.
     */
    private void loadCarVideosList(boolean isInitTab) {
        loadCarVideosListCallBack = new CarIdeosListCallBack();
        RESTHttp<JSONObject> http = new RESTHttp(getMaiCheActivity(), loadCarVideosListCallBack, JSONObject.class);
        loadCarVideosListCallBack.isInitTab = isInitTab;

        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CarSerialID", serialId);
        if (isInitTab || tabDataMap.size() == 0) {
            currentUseTabId = "0";
            param.put("VideoCategoryId", "" + currentUseTabId);
            param.put("PageIndex", "" + 1);
            loadCarVideosListCallBack.currentTabId = currentUseTabId;
            loadCarVideosListCallBack.currentPageIndex = 1;
        } else {
            VideoTabData bean = tabDataMap.get(currentUseTabId);
            if (bean != null) {
                param.put("VideoCategoryId", "" + currentUseTabId);
                param.put("PageIndex", "" + (bean.currentPageIndex + 1));
                loadCarVideosListCallBack.currentTabId = currentUseTabId;
                loadCarVideosListCallBack.currentPageIndex = bean.currentPageIndex + 1;
            } else {
                // Unknown tab id: nothing is sent, so no callback runs.
                Logger.e("SkuVideoFragment", "@@ loadCarVideosList tabData is null with currentUseTabId = " + currentUseTabId);
                return;
            }
        }
        //app版本号
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CARVIDEOS_URL, param, RESTHttp.HttpMethod.GET, false);
    }

    class CarIdeosListCallBack extends RESTCallBack<JSONObject> {

        public boolean isInitTab;
        public String currentTabId;
        public int currentPageIndex;

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logger.i("SkuVideoFragment.loadCarVideosListCallBack", "SkuVideoFragment jsonObject:" + jsonObject);
            // A null recyclerView means the views were never wired, so the response is dropped.
            if (recyclerView == null) {
                return;
            }
            if (jsonObject != null && jsonObject.length() > 0) {
                videoLayout.setVisibility(View.VISIBLE);
                noVideoLayout.setVisibility(View.GONE);
                resolve(jsonObject, isInitTab, currentTabId, currentPageIndex);
                // Covers a response that has content but yields no categories, such as an initial
                // reply without "VideoCategorys"; the empty layout is shown instead.
                if (tabDataMap.size() == 0 && tabLayout.getTabCount() == 0) {
                    videoLayout.setVisibility(View.GONE);
                    noVideoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                videoLayout.setVisibility(View.GONE);
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("SkuVideoFragment.loadCarVideosListCallBack", "msg:" + msg);
            // Shows a generic network-error message; the request's own message is only logged.
            PopupUtil.showToast(getContext(), getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("SkuVideoFragment.loadCarVideosListCallBack", "errorMsg:" + errorMsg);
            PopupUtil.showToast(getContext(), errorMsg);
        }

        /**
         * Ends the adapter's loading state and redraws, including when resolve returned without
         * touching the adapter.
         */
        @Override
        public void onStopped() {
            if (adapter != null) {
                adapter.setLoadingComplete();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies a response only if it belongs to the selected tab. An initial response builds the
     * tabs. A page response is appended only if it is the next page of that tab: with
     * currentPageIndex 1, only pageIndex 2 is taken, and the index then becomes 2. Repeated or
     * out-of-order pages are ignored.
     */
    private void resolve(JSONObject jsonObject, boolean isInitTab, String tabId, int pageIndex) {
        if (!TextUtils.isEmpty(currentUseTabId) && currentUseTabId.equals(tabId)) {
            Gson gson = new Gson();
            if (isInitTab) {
                if (jsonObject.has("VideoCategorys")) {
                    JSONArray videoCategorysJsonArray = jsonObject.optJSONArray("VideoCategorys");
                    if (videoCategorysJsonArray != null && videoCategorysJsonArray.length() > 0) {
                        SkuVideoCategorysBean[] videoCategorysBean = gson.fromJson(videoCategorysJsonArray.toString(), SkuVideoCategorysBean[].class);
                        setTabData(videoCategorysBean);
                    }
                }
            } else {
                VideoTabData tabData = tabDataMap.get(tabId);
                if (pageIndex == tabData.currentPageIndex + 1) {
                    // A missing "TotalCount" gives 0; otherwise the text is parsed as an integer
                    // and becomes the bound used by LoadingListener.
                    String totalCountStr = jsonObject.optString("TotalCount");
                    if (TextUtils.isEmpty(totalCountStr))
                        tabData.totalCount = 0;
                    else
                        tabData.totalCount = Integer.valueOf(totalCountStr);
                    adapter.setTotalItemCount(tabData.totalCount);
                    if (jsonObject.has("Videos")) {
                        JSONArray videosJsonArray = jsonObject.optJSONArray("Videos");
                        if (videosJsonArray != null && videosJsonArray.length() > 0) {
                            SkuVideoItemBean[] videosBeen = gson.fromJson(videosJsonArray.toString(), SkuVideoItemBean[].class);
                            // The page counter advances only when videos arrived, so an empty page
                            // can be requested again.
                            if (videosBeen.length != 0) {
                                Collections.addAll(tabData.dataList, videosBeen);
                                adapter.setListData(tabData.dataList);
                                tabData.currentPageIndex++;
                            }
                            adapter.setLoadingComplete();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while the TabLayout is empty, so a second category response adds no duplicate tabs
     * or listeners.
     */
    private void setTabData(SkuVideoCategorysBean[] videoCategorysList) {
        if (tabLayout.getTabCount() <= 0) {
            if (videoCategorysList != null && videoCategorysList.length != 0) {
                //初始化tabLayout 事件监听
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Logger.i("SkuVideoFragment", "setData initTabListener tab.getPosition()=" + tab.getPosition());
                        // Tab positions index straight into the array because the tabs are added
                        // below in array order.
                        SkuVideoCategorysBean skuVideoCategorysBean = videoCategorysList[tab.getPosition()];
                        StatisticalCollection.onEventEx(getContext(), "videoclass_click",
                                "videoclass", skuVideoCategorysBean.getShowName(),
                                CalnenixDC.WTEventType.Click,
                                "SkuVideoFragment");
                        String currentBackTabId = skuVideoCategorysBean.getCategoryId();
                        if (!TextUtils.isEmpty(currentBackTabId)) {
                            // Only categories with a non-empty id switch the current tab; later
                            // responses for other tabs are then ignored by resolve.
                            currentUseTabId = currentBackTabId;
                            VideoTabData tabData = tabDataMap.get(currentUseTabId);
                            if (tabData != null) {
                                adapter.setCurrentSelectTabId(currentUseTabId);
                                // Ends a loading footer started for the previously selected tab.
                                if (adapter.isLoading()) {
                                    adapter.setLoadingComplete();
                                    adapter.notifyDataSetChanged();
                                }
                                // A tab with no loaded page fetches page 1; otherwise its cached
                                // list and total are shown without a request.
                                if (tabData.currentPageIndex < 1) {
                                    loadCarVideosList(false);
                                } else {
                                    adapter.setTotalItemCount(tabData.totalCount);
                                    adapter.setListData(tabData.dataList);
                                    adapter.notifyDataSetChanged();
                                }
                                // Each switch starts at the top of the newly shown list.
                                linearLayoutManager.scrollToPosition(0);
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                for (int i = 0; i < videoCategorysList.length; i++) {
                    SkuVideoCategorysBean categoryBean = videoCategorysList[i];
                    VideoTabData tabData = new VideoTabData();
                    // The map entry is stored before the tab is added, so any selection event for
                    // the new tab finds its VideoTabData.
                    tabDataMap.put(categoryBean.getCategoryId(), tabData);
                    TabLayout.Tab tab = tabLayout.newTab()
                            .setText(categoryBean.getShowName());
                    tabLayout.addTab(tab);
                }

                // Selects the first category so its list is shown when the tabs first appear.
                TabLayout.Tab tabAt = tabLayout.getTabAt(0);
                if (tabAt != null) {
                    tabAt.select();
                }
            }
        }
    }

    /**
     * Per-category cache of the loaded videos, the server's total count and the number of pages
     * loaded; currentPageIndex 0 means nothing has been loaded yet.
     */
    class VideoTabData {
        public List<SkuVideoItemBean> dataList;
        public int totalCount;
        public int currentPageIndex;

        public VideoTabData() {
            dataList = new ArrayList<>();
            totalCount = 0;
            currentPageIndex = 0;
        }
    }

    class LoadingListener implements SkuVideoRecyclerViewAdapter.OnLoadingListener {
        @Override
        public void loading(int currentDataCount, String CbtabId) {
            if (!TextUtils.isEmpty(CbtabId) && CbtabId.equals(currentUseTabId)) {
                VideoTabData tabData = tabDataMap.get(CbtabId);
                if (tabData != null) {
                    if (currentDataCount <= tabData.totalCount) {
                        adapter.setLoading();
                        adapter.notifyDataSetChanged();
                        if (currentDataCount >= tabData.totalCount) {
                            // The Handler binds to the calling thread's Looper, so this call must
                            // come from a thread that has one, such as the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setLoadingComplete();
                                    adapter.notifyDataSetChanged();
                                }
                            }, 500);
                            return;
                        } else {
                            loadCarVideosList(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPageInfo() {
        // serialId stays null until loadInitData has read the arguments.
        mPageBean.setSerialId(serialId);
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }
}
