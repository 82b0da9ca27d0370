/*
 * Builds the discovery screen: a tab strip paired with a pager whose pages are one
 * DiscoverXRecycleView per channel. On activity creation, channel and banner lists are first
 * rebuilt from cached JSON keyed by city and user, then a GET request fetches fresh page info. Its
 * callback saves and reapplies each list only when the JSON text differs from the cached copy. Tab
 * selection swaps mDisXRecyclerView, the shared pointer to the visible channel that refresh, video
 * stopping, banners and the preference flow all act on. A preference condition from the response
 * is held in carCondition and shown as a bottom dialog on onStackPop.
 */
package com.mivanix.maiche.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.DiscoverBannerItemBean;
import com.mivanix.maiche.bean.DiscoverTabBean;
import com.mivanix.maiche.impl.DiscoveryContentReadStatusImpl;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.DiscoverXRecycleView;
import com.mivanix.maiche.view.PreferencesSelectDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@ViewContainer(useIoc = true)
public class DiscoverFragment extends BaseMaiCheFragment {
    /**
     * Message code sent by onClosePreferencesSelectDialog and matched in the handler to refresh
     * the recommended channel.
     */
    private static final int PREFERENCES_SELECT_FLAG = 0x1;
    @ViewComponent(id = R.id.discover_view_pager)
    private ViewPager mDiscoverViewPager;
    @ViewComponent(id = R.id.discover_no_data_layout)
    private FrameLayout mNoDataLayout;
    @ViewComponent(id = R.id.discover_layout)
    private LinearLayout mDiscoverLayout;
    /**
     * Tab id of the recommended channel: only this tab loads rows from the local database before
     * its first refresh, and only it is refreshed after preferences are chosen.
     */
    public static final String RECOMMED_COLUMN_ID = "1";
    @ViewComponent(id = R.id.discover_tab_layout)
    private TabLayout mTabLayout;
    private List<DiscoverTabBean> mTabBeanList;
    private List<DiscoverBannerItemBean> mActivitiesList;
    /**
     * Points at the visible channel's list and stays null until the first onTabSelected, so each
     * use outside onTabSelected is null-checked.
     */
    private DiscoverXRecycleView mDisXRecyclerView;
    /**
     * Reset to "-1" before tabs are rebuilt so the selection that follows is not skipped as a
     * repeat of the old tab.
     */
    private String mCurrentUseTabId = "-1"; //当前频道ID
    private DisCoverViewPagerAdapter mViewPagerAdapter;
    private CarDiscoverTabCallBack mTabCallBack = null;
    private boolean isRefreshing = false;
    private boolean isLoadMoreing = false;
    /**
     * True until the first tab selection after tabs are built; that selection refreshes the
     * channel and is not reported as a click, while later selections count as manual switches.
     */
    private boolean isNeedAutoRefresh = true;
    /**
     * Channel views keyed by tab id; a rebuild replaces the view for each id it contains, and
     * onTabSelected looks the visible view up here.
     */
    private Map<String, DiscoverXRecycleView> mXRecycleViewMaps = new HashMap<>();
    private LayoutInflater inflater;
    private PreferencesSelectDialog preferencesSelectDialog = null;
    /**
     * Set from the response's CustomizedSelect object when IsShow is "1"; onStackPop shows it, and
     * it is cleared when the dialog opens, is cancelled or closes, so it appears once.
     */
    private JSONObject carCondition = null;
    /**
     * Progress dialog shown after preferences are chosen; the refresh-complete listener installed
     * in onTabSelected dismisses it.
     */
    private ProgressDialog dialog = null;
    private DiscoveryContentReadStatusImpl discoveryContentReadStatusImpl;
    private FrameLayout layout_statusBar;
    private View mView;

    /**
     * 偏好选择后刷新推荐频道
     */
    private Handler mUpdateDiscoveryRecommendedContentsHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case PREFERENCES_SELECT_FLAG: {
                    if (RECOMMED_COLUMN_ID.equals(mCurrentUseTabId) && null != mDisXRecyclerView) {
                        //清楚当前内容 刷新
                        mDisXRecyclerView.clearRecommendContent();
                        mDisXRecyclerView.refresh();
                    }
                }
                break;
            }
        }
    };

    /**
     * Callback for posting preference conditions; success, failure and result errors are all
     * ignored, so the dialog flow never reacts to the outcome.
     */
    private RESTCallBack<JSONObject> postSelectedConditionsCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
        }

        @Override
        public void onFailure(Exception error, String msg) {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        discoveryContentReadStatusImpl = DiscoveryContentReadStatusImpl.getInstance(getMaiCheActivity());
        initView();
        //从本地加载数据
        loadLocalTabData(getTabCacheData());
        loadLocalActvityData(getActivityCacheData());
        //请求最新数据
        loadTabData();

    }

    private void initView(){
        setStatusBar(getMaiCheActivity(), layout_statusBar);
        // Paired with unregister in onDestroy; without it the cookie and city-change @Subscriber
        // methods never run.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent, so the root's layout_ attributes from XML are not applied;
        // the view is returned for the fragment host to attach.
        mView = inflater.inflate(R.layout.fragment_discover_layout, null);
        return mView;
    }

    @Override
    public void setPageInfo() {

    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (mDisXRecyclerView != null) {
                mDisXRecyclerView.stopAllVideo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscriber(tag = "OnGet_H5URL_InitStatCookie_EventTag")
    private void onGetCookieIdByEvent(String cookieId) {
        //必须要先获取一次Cookieid，才能获取到uid
        if (TextUtils.isEmpty(PreferenceTool.get("RecommendUid")) && null != mDisXRecyclerView) {
            mDisXRecyclerView.getRecommendUID();
        }
    }

    @Subscriber(tag = "cityChange_Event")
    private void onEventByCityChange(String cityId) {
        isNeedAutoRefresh = true;
        mTabLayout.removeAllTabs();
        mCurrentUseTabId = "-1";
        //清空原数据
        if (null != mDisXRecyclerView) {
            mDisXRecyclerView.getAdapter().clearData();
        }
        //重新拿一下大接口
        Logger.e("DiscoverFragment"," onEventByCityChange = ");
        loadLocalTabData(getTabCacheData());
        loadLocalActvityData(getActivityCacheData());
        loadTabData();
    }

    /**
     * 加载多个频道 ViewPager
     *
     * @param tabData
     */
    private void loadLocalTabData(String tabData) {

        if (TextUtils.isEmpty(tabData)) {
            return;
        }
        Gson gson = new Gson();
        mTabBeanList = gson.fromJson(tabData, new TypeToken<List<DiscoverTabBean>>() {
        }.getType());
        if (mTabBeanList == null || mTabBeanList.isEmpty()) {
            return;
        }
        isNeedAutoRefresh = true;
        mCurrentUseTabId = "-1";
        // mTabBeanList was already replaced above, so a listener left from the last build would
        // read new beans by old positions; clearing also avoids stacking one listener per rebuild.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.removeAllTabs();
        List<DiscoverXRecycleView> recyclerViewList = new ArrayList<>();
        for (int i = 0; i < mTabBeanList.size(); i++) {
            DiscoverTabBean tabBean = mTabBeanList.get(i);
            String tabId = tabBean.getId();
            //设置Tab,并且初始化内容
            View contentView = inflater.inflate(R.layout.discover_xrecycleview_layout, null);
            DiscoverXRecycleView disRecyclerView = (DiscoverXRecycleView) contentView.findViewById(R.id.discover_recycler_layout);
            disRecyclerView.setCurrentUseTabName(tabBean.getName());
            disRecyclerView.getAdapter().setTabId(tabId);
            mXRecycleViewMaps.put(tabId, disRecyclerView);
            recyclerViewList.add(disRecyclerView);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes mTabBeanList directly, which holds because the pager
                // pages were built in the same order as the bean list.
                DiscoverTabBean TabBean = mTabBeanList.get(tab.getPosition());
                if (!TextUtils.isEmpty(TabBean.getId())) {
                    String tabId = TabBean.getId();
                    // Selecting the already current channel does nothing; the "-1" reset is what
                    // lets the first selection after a rebuild through.
                    if (!tabId.equals(mCurrentUseTabId)) {
                        //手动切换
                        if (!isNeedAutoRefresh) {
                            // Click statistics are sent only for manual switches, not for the
                            // automatic first selection.
                            StatisticalCollection.onEventEx(getMaiCheActivity(), "find_column_click", "column", TabBean.getName(), CalnenixDC.WTEventType.Click, "DiscoverFragment");
                        }
                        if (!mXRecycleViewMaps.isEmpty()) {
                            // Each channel gets its own page size from its bean, set on every
                            // selection.
                            int pageSize = TabBean.getPageSize();
                            mDisXRecyclerView = mXRecycleViewMaps.get(tabId);
                            mDisXRecyclerView.setPageSize(pageSize);
                            mDisXRecyclerView.setCurrentUseTabId(tabId);
                            // The listener is replaced on each selection so the progress dialog is
                            // dismissed by whichever channel finishes refreshing; dismiss errors
                            // are printed, not thrown.
                            mDisXRecyclerView.setOnRefreshCompleteInterface(new DiscoverXRecycleView.onRefreshCompleteInterface() {
                                @Override
                                public void onRefreshComplete() {
                                    try {
                                        if (null != dialog && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            if (isLoadMoreing) {
                                mDisXRecyclerView.loadMoreComplete();
                            }
                            if (isRefreshing) {
                                mDisXRecyclerView.refreshComplete();
                            }
                            // Recorded before data loading so the handler's recommended-tab check
                            // and the next selection see the new channel.
                            mCurrentUseTabId = tabId;
                            mDisXRecyclerView.getAdapter().getListData();
                            // First selection after a build: the recommended channel fills from
                            // the local database, then the channel refreshes. Example: with tabs
                            // "1" and "5", the automatic selection of "1" loads stored rows and
                            // refreshes; a later tap on "5" takes the else branch.
                            if (isNeedAutoRefresh) {
                                isNeedAutoRefresh = false;
                                if (RECOMMED_COLUMN_ID.equals(tabId)) {
                                    //推荐频道先加载本地数据库数据
                                    mDisXRecyclerView.loadRecommendDataFromSql(tabId);
                                }
                                //刷新当前频道
                                mDisXRecyclerView.refresh();
                            } else {
                                //切换其他频道
                                boolean hasData = mDisXRecyclerView.setCurrentTabContentData(tabId, ActionType.ChangeTabRecoveryPosition);
                                if (hasData) {
                                    mDisXRecyclerView.refresh();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    if (null != mDisXRecyclerView) {
                        mDisXRecyclerView.stopAllVideo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A new adapter is made on each rebuild; because getItemPosition returns POSITION_NONE,
        // the pager drops page views from the previous set.
        mViewPagerAdapter = new DisCoverViewPagerAdapter(recyclerViewList);
        mDiscoverViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mDiscoverViewPager);
    }

    /**
     * 解析活动数据
     *
     * @param activityData
     */
    private void loadLocalActvityData(String activityData) {
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(activityData)) {
            mActivitiesList = gson.fromJson(activityData.toString(), new TypeToken<List<DiscoverBannerItemBean>>() {
            }.getType());
            /*设置Banner数据*/
            if (null != mDisXRecyclerView) {
                mDisXRecyclerView.setActivitiesList(mActivitiesList);
            }
        }
    }

    /**
     * The cache key is the page URL, city id, user id and a "tabData" suffix, with "0" for a
     * missing city or user, so each city and user pair has its own entry. The old entry is deleted
     * before the new one is written, and any failure is printed, not rethrown.
     */
    private void saveTabCacheData(String tabData) {
        if (!TextUtils.isEmpty(tabData)) {
            String[] params = {URLs.GET_DiSCOVER_PAGE_INFO, PreferenceTool.get("CITY_ID", "0"), PreferenceTool.get("UserId", "0"), "tabData"};
            try {
                CacheUtil.deleteCache(MaiCheApplication.mApp, params, String.class);
                CacheUtil.newCache(MaiCheApplication.mApp, params, tabData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads with the same four-part key as saveTabCacheData; loadLocalTabData treats an empty
     * result as no cache.
     */
    private String getTabCacheData() {
        String[] params = {URLs.GET_DiSCOVER_PAGE_INFO, PreferenceTool.get("CITY_ID", "0"), PreferenceTool.get("UserId", "0"), "tabData"};
        return CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
    }

    /**
     * Same scheme as saveTabCacheData with an "activityData" suffix, which keeps banners apart
     * from tabs for the same URL, city and user.
     */
    private void saveActivityCacheData(String activityData) {
        if (!TextUtils.isEmpty(activityData)) {
            String[] params = {URLs.GET_DiSCOVER_PAGE_INFO, PreferenceTool.get("CITY_ID", "0"), PreferenceTool.get("UserId", "0"), "activityData"};
            try {
                CacheUtil.deleteCache(MaiCheApplication.mApp, params, String.class);
                CacheUtil.newCache(MaiCheApplication.mApp, params, activityData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads with the same key as saveActivityCacheData; an empty result is skipped by
     * loadLocalActvityData.
     */
    private String getActivityCacheData() {
        String[] params = {URLs.GET_DiSCOVER_PAGE_INFO, PreferenceTool.get("CITY_ID", "0"), PreferenceTool.get("UserId", "0"), "activityData"};
        return CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
    }

    /**
     * Sends a GET for page info with city, user, the value from DeviceUtil.getPhoneImei and the
     * client version; the answer arrives in a new CarDiscoverTabCallBack stored in mTabCallBack.
     */
    private void loadTabData() {
        mTabCallBack = new CarDiscoverTabCallBack();
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(), mTabCallBack, JSONObject.class);
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("CityId", PreferenceTool.get("CITY_ID", "0"));
        param.put("UserId", PreferenceTool.get("UserId", "0"));
        param.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_DiSCOVER_PAGE_INFO, param, RESTHttp.HttpMethod.GET, false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (null != mDisXRecyclerView) {
            mDisXRecyclerView.refresh();
            mDisXRecyclerView.scrollToTop();
        }
    }

    /**
     * 发现页频道数据回调
     */
    class CarDiscoverTabCallBack extends RESTCallBack<JSONObject> {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.i("DiscoverFragment", "tabData is null with currentUseTabId = " + responseInfo);
            if (null != responseInfo && responseInfo.length() > 0) {
                mDiscoverLayout.setVisibility(View.VISIBLE);
                try {
                    if (responseInfo.has("Columns")) {
                        JSONArray array = responseInfo.getJSONArray("Columns");
                        Logger.i("DiscoverFragment", "array = " + array.toString());
                        String columnData = array.toString();
                        if (!TextUtils.isEmpty(columnData) && !columnData.equals(getTabCacheData())) {
                            saveTabCacheData(columnData);
                            loadLocalTabData(array.toString());
                        }
                    }
                    if (responseInfo.has("ActivityList")) {
                        JSONArray array = responseInfo.getJSONArray("ActivityList");
                        String arrayData = array.toString();
                        if (!TextUtils.isEmpty(arrayData) && !arrayData.equals(getActivityCacheData())) {
                            saveActivityCacheData(arrayData);
                            loadLocalActvityData(arrayData);
                        }
                    }
                    if (responseInfo.has("CustomizedSelect")) {
                        JSONObject obj = responseInfo.getJSONObject("CustomizedSelect");
                        // Only an IsShow of "1" sets carCondition; any other value keeps an
                        // earlier condition.
                        if (obj.has("IsShow") && obj.getString("IsShow").equals("1")) {
                            //有数据
                            carCondition = obj;
                        }
                    }
                    if (responseInfo.has("IsShowDiscoveryReadCount")){
                        String isShowDiscoveryReadCount = responseInfo.optString("IsShowDiscoveryReadCount");
                        // Saved under the same preference key and committed at once.
                        PreferenceTool.put("IsShowDiscoveryReadCount", isShowDiscoveryReadCount);
                        PreferenceTool.commit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            //异常
            Logger.e("DiscoverFragment", "error" + error + "is null with msg = " + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("DiscoverFragment", "errorCode" + errorCode + "is null with errorMsg = " + errorMsg);
        }
    }


    /**
     * Returns early when a dialog is already showing or the condition is null or empty, and shows
     * only when IsShow is "1". The dialog spans the screen width and three quarters of its height
     * at the bottom; on a 1920-pixel-high screen that is 1920 * 3 / 4 = 1440. Any exception, such
     * as a missing OptionGroups array, is printed and no dialog appears.
     */
    private void showPreferecesDialog(final JSONObject condition) {
        if (preferencesSelectDialog != null && preferencesSelectDialog.isShowing()) {
            return;
        }
        if (condition == null) {
            return;
        }
        try {
            if (condition.length() == 0) {
                return;
            }
            if (condition.has("IsShow") && condition.getString("IsShow").equals("1")) {
                //有数据
                JSONArray arr = condition.getJSONArray("OptionGroups");
                preferencesSelectDialog = new PreferencesSelectDialog(getContext(), R.style.PopStyleDialog);
                preferencesSelectDialog.getWindow().getAttributes().width = DeviceUtil.getScreenWidth(getActivity());
                preferencesSelectDialog.getWindow().getAttributes().height = DeviceUtil.getScreenHeight(getActivity()) * 3 / 4;
                preferencesSelectDialog.getWindow().setGravity(Gravity.BOTTOM);
                preferencesSelectDialog.InitPreferencesSelectDialog(arr);
                preferencesSelectDialog.setPreferencesSelectDialogClose(new PreferencesSelectDialog.PreferencesSelectDialogClose() {
                    @Override
                    public void onCancelPreferencesSelectDialog() {
                        //取消
                        String userId = null;
                        if (!PreferenceTool.get("isLogin", false)) {
                            userId = "0";
                        } else {
                            userId = PreferenceTool.get("UserId", "");
                        }
                        JSONObject obj = new JSONObject();
                        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getContext(), postSelectedConditionsCallBack, JSONObject.class);
                        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                        params.put("Condition", obj.toString());
                        params.put("UserId", userId);
                        params.put("MachineCode", DeviceUtil.getPhoneImei(getContext()));
                        params.put("ClientVer", Tool.getVersionCode());
                        http.doSend(URLs.PostSelectedConditions_URL, params, RESTHttp.HttpMethod.POST, false);
                        carCondition = null;
                    }

                    @Override
                    public void onClosePreferencesSelectDialog(JSONObject obj) {
                        // The refresh message is posted with a 200 ms delay while the progress
                        // dialog opens at once; the refresh-complete listener set in onTabSelected
                        // dismisses it.
                        mUpdateDiscoveryRecommendedContentsHandler.sendEmptyMessageDelayed(PREFERENCES_SELECT_FLAG, 200);
                        carCondition = null;
                        dialog = PopupUtil.createProgressDialog(getActivity(), "正在为您推荐新的内容", true);
                        dialog.show();
                    }
                });
                preferencesSelectDialog.show();

                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("show", "1");
                    StatisticalCollection.onEventEx(getContext(), "find_individualization", map, CalnenixDC.WTEventType.Event, "DiscoverFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cleared as soon as the dialog is shown, so a later onStackPop reopens it only if
                // a new response supplies a condition.
                carCondition = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStackPop() {
        super.onStackPop();
        if (null != carCondition && carCondition.length() != 0) {
            showPreferecesDialog(carCondition);
        }
    }

    @Override
    public void onStackDown() {
        super.onStackDown();
        try {
            if (mDisXRecyclerView != null) {
                mDisXRecyclerView.stopAllVideo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves a fixed list of channel views as pages; the page object is the view itself, which is
     * what isViewFromObject compares.
     */
    private class DisCoverViewPagerAdapter extends PagerAdapter {
        private List<DiscoverXRecycleView> mRecycleViewList;

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mTabBeanList by position, so its order must match the list passed
            // to the constructor.
            return mTabBeanList.get(position).getName();
        }

        public DisCoverViewPagerAdapter(List<DiscoverXRecycleView> recyclerViewList) {
            mRecycleViewList = recyclerViewList;
        }

        @Override
        public int getCount() {
            return mRecycleViewList == null ? 0 : mRecycleViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mRecycleViewList.get(position));
            return mRecycleViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mRecycleViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged treat every page as gone and recreate it instead of
            // keeping current views.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Kinds of list load passed to the channel view; this class passes ChangeTabRecoveryPosition
     * when the user switches tabs.
     */
    public enum ActionType {
        PulldownRefresh, //下拉刷新
        PullupLoading, //上滑加载
        ChangeTab, //切换频道
        ChangeTabRecoveryPosition //切换频道恢复历史位置
    }

}
