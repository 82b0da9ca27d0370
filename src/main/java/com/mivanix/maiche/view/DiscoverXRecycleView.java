/*
 * Shows a pull-to-refresh list of discovery content inside a RelativeLayout, with a slide-in tip
 * view above it, a tip footer and, on the recommend column, a banner header. The recommend column
 * reads pages from a SQLite cache through DiscoveryImpl and from a recommended-contents endpoint,
 * which needs a recommend UID kept in preferences and fetched first when it is missing. Other
 * columns page through a column-content endpoint with a SortId cursor. Refresh, load-more and
 * scroll prefetch start requests whose callbacks parse JSON into DiscoveryContentBean rows, merge
 * them with the shown rows, and hand the result to putDataToListItemUI, which sets the adapter
 * data and ends the spinner. Several methods call mCurrentUseTabId.equals, so a non-empty id must
 * be set through setCurrentUseTabId before refreshing or before responses arrive; responses for
 * any other tab never reach the list.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.DiscoverXRecyclerViewAdapter;
import com.mivanix.maiche.bean.DiscoverBannerItemBean;
import com.mivanix.maiche.bean.DiscoveryContentBean;
import com.mivanix.maiche.fragment.DiscoverFragment.ActionType;
import com.mivanix.maiche.impl.DiscoveryContentReadStatusImpl;
import com.mivanix.maiche.impl.DiscoveryImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverXRecycleView extends RelativeLayout {
    private Context mContext;
    private DiscoverXRecyclerViewAdapter mAdapter;
    private XRecyclerView mXRecyclerView;
    private DiscoverTipsView mDiscoverTipsView;
    private DiscoverAdView mDiscoverAdView;
    private DiscoverTipsFooterView mDiscoverTipsFooterView;
    private LayoutInflater mInflater;
    private List<DiscoverBannerItemBean> mActivitiesList;
    /**
     * Column id of the visible tab. Every response handler compares its own column id with this
     * one and only updates the list when they match.
     */
    private String mCurrentUseTabId;
    /**
     * Rows requested per page. It is also the base of the scroll prefetch threshold and the window
     * used to drop duplicates on refresh, and it stays 0 until setPageSize is called.
     */
    private int mPageSize;
    /**
     * Replaced by each non-recommend request, so it always refers to the newest such callback.
     */
    private LoadOtherTabCallBack loadOtherTabListCallBack;
    /**
     * This class only ever sets the flag to true; clearing it is left to callers through
     * setRefreshing. The same holds for isLoadMoreing below.
     */
    private boolean isRefreshing = false;//是否正在下拉刷新数据
    private boolean isLoadMoreing = false;//是否正在加载更多数据
    private onRefreshCompleteInterface onRefreshComplete;
    private DiscoveryContentReadStatusImpl discoveryContentReadStatusImpl;
    /**
     * Column id that selects the recommend path (cache plus recommend endpoint) in place of the
     * column-content endpoint, everywhere it is compared.
     */
    public static final String RECOMMED_COLUMN_ID = "1";
    private DisRecommendDataCallBack mRecommendCallBack = null;
	/**
	 * Accumulated recommend rows. Refresh responses are added at the front, load-more responses
	 * and cache pages at the end, and the whole list is what putDataToListItemUI gives the adapter
	 * for the recommend column.
	 */
	private List<DiscoveryContentBean> mRecommedList = new ArrayList<DiscoveryContentBean>();
    private DiscoveryImpl mDiscovertImpl;

    /**
     * Only this constructor calls initView. The one- and two-argument constructors reach it
     * through this(...), so the view tree is built exactly once whichever constructor is used.
     */
    public DiscoverXRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public DiscoverXRecycleView(Context context) {
        this(context, null);
        mContext = context;
    }

    public DiscoverXRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    /**
     * Gets the cache and read-status singletons before the list is wired, because the scroll and
     * load-more paths query them.
     */
    private void initView(){
        mDiscovertImpl = DiscoveryImpl.getInstance(mContext);
        discoveryContentReadStatusImpl = DiscoveryContentReadStatusImpl.getInstance(mContext);
        mInflater = LayoutInflater.from(mContext);

        // Inflated without a parent, so the root's own layout params are dropped; addView then
        // gives it full width and wrapped height.
        View view = mInflater.inflate(R.layout.view_discover_xrecycleview, null);
        mXRecyclerView = (XRecyclerView) view.findViewById(R.id.discover_recycler_view);
        mDiscoverTipsView = (DiscoverTipsView) view.findViewById(R.id.discover_tip_view);
        mDiscoverTipsFooterView = (DiscoverTipsFooterView) view.findViewById(R.id.discover_tip_footer_view);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        initXRecyclerView();
    }

    /**
     * Builds a vertical LinearLayoutManager. The scroll listener below casts the layout manager to
     * LinearLayoutManager, so any replacement manager must be of that type.
     */
    private void initXRecyclerView(){

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mXRecyclerView.setLayoutManager(layoutManager);
        mXRecyclerView.setRefreshHeader(new AnimRefreshHeader(mContext, true));
        mXRecyclerView.setRefreshProgressStyle(22);
        mXRecyclerView.setLoadingMoreProgressStyle(25);
        mAdapter = createAdapter();
        mXRecyclerView.setAdapter(mAdapter);

        // Each tip view hides itself once it reports that its close has finished. updataTips and
        // updataFooterViewTips only show a tip while it is GONE, so without this reset no later
        // tip could appear.
        mDiscoverTipsView.setOnViewComplete(new DiscoverTipsView.OnViewComplete() {
            @Override
            public void onCompleteOpen() {
            }

            @Override
            public void onCompleteClose() {
                mDiscoverTipsView.setVisibility(GONE);
            }
        });

        mDiscoverTipsFooterView.setOnViewComplete(new DiscoverTipsFooterView.OnViewComplete() {
            @Override
            public void onCompleteOpen() {
            }

            @Override
            public void onCompleteClose() {
            	mDiscoverTipsFooterView.setVisibility(GONE);
            }
        });

        // A refresh clears the no-more flag that updataFooterViewTips sets, so load-more works
        // again. The recommend column asks the network for MinId "0"; other columns send an empty
        // MinSortId, which means the newest page.
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                mXRecyclerView.setNoMore(false);
                if(RECOMMED_COLUMN_ID.equals(mCurrentUseTabId)) {
                	loadDisRecommendDataList(RECOMMED_COLUMN_ID, "0", ActionType.PulldownRefresh);
                }else {
                	 loadRemoteOtherTabListData(mCurrentUseTabId, "", mPageSize, ActionType.PulldownRefresh);
                }
            }

            // When the cursor was already requested nothing is sent, so load-more is ended at
            // once; otherwise the footer spinner would stay until some other request finished.
            @Override
            public void onLoadMore() {
                isLoadMoreing = true;
                if (!loadPageAfterLast(mAdapter)) {
                    mXRecyclerView.loadMoreComplete();
                }
            }
        });

        // Prefetches before the user reaches the end. The threshold is the item count minus 60% of
        // a page, in integer math: with mPageSize 20 and 50 items it is 50 - 1200/100 = 38, and
        // the next page loads when the last visible position is exactly 38. Because the test is
        // equality, a fast scroll past 38 does not trigger it, and a repeat trigger is dropped by
        // the cursor check in loadPageAfterLast.
        mXRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final DiscoverXRecyclerViewAdapter adapter = (DiscoverXRecyclerViewAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    final int autoLoadMorePosition = adapter.getItemCount() - (60 * mPageSize) / 100;//自动加载更多的位置
                    // With few rows the threshold is 0 or negative (for example 10 items with a
                    // page of 20 gives 10 - 12 = -2), and then no prefetch happens.
                    if (autoLoadMorePosition > 0) {
                        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        final int lastPos = lm.findLastVisibleItemPosition();
                        if (autoLoadMorePosition == lastPos) {
                            loadPageAfterLast(adapter);
                        }
                    }
                }
            }
        });

    }

    /**
     * Loads the page after the adapter's last item, once per cursor (its Id on the recommend
     * column, its SortId on other tabs): currentMinId records the cursor already requested, so
     * load-more and the scroll prefetch never send the same request twice. The recommend column
     * reads the next page from SQLite after the last Id and goes to the network only when the
     * cache has nothing further; the new rows are appended to the adapter's list. Returns false
     * when the cursor was already requested.
     */
    private boolean loadPageAfterLast(DiscoverXRecyclerViewAdapter adapter) {
        List<DiscoveryContentBean> list = adapter.getListData();
        boolean recommend = RECOMMED_COLUMN_ID.equals(mCurrentUseTabId);
        DiscoveryContentBean last = list.isEmpty() ? null : list.get(list.size() - 1);
        // An empty list gives the cursor "". The recommend request turns that into MinId "0", and
        // the column request sends it unchanged.
        String cursor = last == null ? "" : recommend ? last.getId() : last.getSortId();
        // TextUtils.equals treats two nulls as equal, so a last row with no Id or SortId is also
        // requested only once.
        if (TextUtils.equals(adapter.currentMinId, cursor)) {
            return false;
        }
        adapter.currentMinId = cursor;
        if (recommend) {
            List<DiscoveryContentBean> recommendList = mDiscovertImpl.getDiscoveryContentByColumnId(RECOMMED_COLUMN_ID, cursor, mPageSize);
            if (recommendList != null && !recommendList.isEmpty()) {
                // New rows are appended to the adapter's own list, and that same list is passed
                // back with the number of added rows as the update count.
                list.addAll(recommendList);
                putDataToListItemUI(RECOMMED_COLUMN_ID, list, recommendList.size(), ActionType.PullupLoading);
            } else {
                loadDisRecommendDataList(RECOMMED_COLUMN_ID, cursor, ActionType.PullupLoading);
            }
        } else {
            loadRemoteOtherTabListData(mCurrentUseTabId, cursor, mPageSize, ActionType.PullupLoading);
        }
        return true;
    }

    public void scrollToTop(){
        if(mXRecyclerView != null){
            mXRecyclerView.scrollToPosition(0);
        }
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }


    public boolean isLoadMoreing() {
        return isLoadMoreing;
    }

    public void setLoadMoreing(boolean loadMoreing) {
        isLoadMoreing = loadMoreing;
    }

    /**
     * Takes effect on the next request and on the next prefetch threshold; rows already loaded
     * keep their page size.
     */
    public void setPageSize(int pageSize){
        mPageSize = pageSize;
    }

    /**
     * A null or empty list is ignored, and the previous banner stays. The header is inflated and
     * added only once, and only while the recommend column is current; later calls just replace
     * its data. On other tabs the list is stored but not shown.
     */
    public void setActivitiesList(List<DiscoverBannerItemBean> activitiesList) {
        if(activitiesList != null && !activitiesList.isEmpty()){
            mActivitiesList = activitiesList;
            if(RECOMMED_COLUMN_ID.equals(mCurrentUseTabId)) {
	            if(mDiscoverAdView == null) {
	                // Inflated with attachToRoot false, so it enters the list only through
	                // addHeaderView.
	                View headerView = mInflater.inflate(R.layout.layout_discover_list_header, (ViewGroup) findViewById(android.R.id.content), false);
	                mDiscoverAdView = (DiscoverAdView) headerView.findViewById(R.id.discoverAdView);
	                mXRecyclerView.addHeaderView(headerView);
	            }
	            mDiscoverAdView.setData(mActivitiesList);
            }
        }
    }

	/**
	 * 读取SQLite推荐内容
	 * 
	 * @param tabId
	 */
	public void loadRecommendDataFromSql(String tabId) {
		if(RECOMMED_COLUMN_ID.equals(tabId)) {
	        // 加载缓存中的数据
			final String minId = mRecommedList.isEmpty() ? "" : mRecommedList.get(mRecommedList.size() - 1).getId();
			List<DiscoveryContentBean> recommendList = mDiscovertImpl.getDiscoveryContentByColumnId(RECOMMED_COLUMN_ID, minId, mPageSize);
			if (!recommendList.isEmpty()) {
				mRecommedList.addAll(recommendList);
			}
	        putDataToListItemUI(tabId, mRecommedList, 0, ActionType.ChangeTab);
		}
	}

    /**
     * 设置显示本地缓存内容
     * @param tabId
     * @param actionType
     */
    public boolean setCurrentTabContentData(String tabId, ActionType actionType){
        List<DiscoveryContentBean> list = new ArrayList<DiscoveryContentBean>();
        if(mAdapter != null){
            list = mAdapter.getListData();
        }
        if( list != null && list.isEmpty() ) {
            putDataToListItemUI(tabId, list, list.size(), actionType);
        	return true;
        }
        return false;
    }

    /**
     * 加载（发现频道）数据
     * @param columnId
     * @param minId
     * @param actionType
     */
	public void loadDisRecommendDataList(String columnId, String minId, ActionType actionType) {
		if(TextUtils.isEmpty(PreferenceTool.get("RecommendUid"))) {
			getRecommendUID();
			Logger.e("DiscoverFragment", "@@ loadDisRecommendDataList getRecommendUID is error! UID is empty");
		}else {
			mRecommendCallBack = new DisRecommendDataCallBack();
			mRecommendCallBack.actionType = actionType;
			mRecommendCallBack.columnId = columnId;
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext, mRecommendCallBack, JSONObject.class);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("CityId", PreferenceTool.get("CITY_ID", "0"));
			// An empty cursor becomes "0", the first page. CityId and UserId also default to "0"
			// when missing from preferences.
			param.put("MinId", TextUtils.isEmpty(minId) ? "0" : minId);
			param.put("UID", PreferenceTool.get("RecommendUid"));
			param.put("UserId", PreferenceTool.get("UserId", "0"));
			param.put("MachineCode", DeviceUtil.getPhoneImei(mContext));
			param.put("ClientVer", Tool.getVersionCode());
			http.doSend(URLs.GET_DISCOVERY_RECOMMENDED_CONTENTS, param, RESTHttp.HttpMethod.POST, false);
		}
	}
	
	/**
	 * 加载推荐频道列表成功后解析数据
	 * 
	 * @param tabId
	 * @param responseInfo
	 * @param actionType
	 */
	private void resolveRecommendData(String tabId, JSONObject responseInfo, ActionType actionType) {
		// Missing fields stay null. Read status comes from the stored map keyed by tabId + "_" +
		// Id, and is 0 when absent or when there is no Id.
		try {
			// A response without Contents changes nothing: no rows, no cache write, and no end to
			// the spinner from this method.
			if(responseInfo.has("Contents")){
				List<DiscoveryContentBean> recommendList = new ArrayList<DiscoveryContentBean>(); 
				JSONArray array = responseInfo.getJSONArray("Contents");
				ArrayMap<String, Integer> discoveryContentReadStatuses = discoveryContentReadStatusImpl.getDiscoveryContentReadStatuses();
				for (int i = 0; i < array.length(); i++) {
					DiscoveryContentBean bean = new DiscoveryContentBean();
					String type = null,styleType = null,contentObj = null;
					JSONObject contentObjJson = null;
					int isReaded = 0;
					String id = null,sortId = null,docId = null;
					JSONObject obj = array.getJSONObject(i);
					if(obj.has("Type")) {
						type = obj.getString("Type");
					}
					if(obj.has("StyleType")) {
						styleType = obj.getString("StyleType");
					}
					if(obj.has("ContentObj")) {
						contentObj = obj.getString("ContentObj");
						// The same value is kept both as raw JSON text for the bean and as an
						// object for reading fields. If ContentObj is not a JSON object, the
						// JSONException aborts the whole response, including rows already parsed.
						contentObjJson = obj.getJSONObject("ContentObj");
						if(contentObjJson.has("SortId")) {
							sortId = contentObjJson.getString("SortId");
						}
						if(contentObjJson.has("Id")) {
							id = contentObjJson.getString("Id");
							bean.setId(id);
							final String key = tabId + "_" + bean.getId();
							if (discoveryContentReadStatuses.containsKey(key)) {
								isReaded = discoveryContentReadStatuses.get(key);
							} else {
								isReaded = 0;
							}
						}
						if(contentObjJson.has("DocId")) {
							docId = contentObjJson.getString("DocId");
						}
					}
					bean.setColumnId(RECOMMED_COLUMN_ID);
					bean.setType(type);
					bean.setContentObj(contentObj);
					bean.setSortId(sortId);
					bean.setIsReaded(isReaded);
					bean.setDocId(docId);
					bean.setStyleType(styleType);
					recommendList.add(bean);
				}
				// 批量保存发现数据
				mDiscovertImpl.saveAllDiscoveryContent(recommendList);
				
				// 更新界面
				if (actionType == ActionType.PulldownRefresh) {
					mAdapter.getListData();
					mRecommedList.addAll(0, recommendList);
				} else if (actionType == ActionType.PullupLoading) {
					mRecommedList.addAll(recommendList);
				}
				// Only the visible tab is redrawn, with the number of parsed rows as the update
				// count. An empty load-more page also shows the footer, which sets no-more until
				// the next refresh.
				if(mCurrentUseTabId.equals(tabId)){
					putDataToListItemUI(tabId, mRecommedList, recommendList.size(), actionType);
					if (recommendList.size() == 0
							&& actionType == ActionType.PullupLoading) {
						// 显示底部提示
						updataFooterViewTips();
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
    
	/**
	 * 获取推荐UID
	 */
	public void getRecommendUID() {
		final String strCookieId = PreferenceTool.get("H5URL_InitStatCookie_Value");
		if(TextUtils.isEmpty(strCookieId)) {
			mXRecyclerView.refreshComplete();
			Logger.e("DiscoverFragment", "@@ getRecommendUID is error! cookieId=" + strCookieId);
		}else{
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext, getRecommendUidCallback, JSONObject.class);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("CookieId", strCookieId);
			param.put("UserId", TextUtils.isEmpty(PreferenceTool.get("UserId")) ? "0" : PreferenceTool.get("UserId"));
			param.put("machineCode", DeviceUtil.getPhoneImei(mContext));
			param.put("clientVer", Tool.getVersionCode());
			http.doSend(URLs.GET_RECOMMEND_UID_URL, param, RESTHttp.HttpMethod.GET, false);
		}
	}
	
	/**
	 * On success the UID is committed to preferences before use, so loadDisRecommendDataList,
	 * which reads it back, takes the content path. The adapter gets the same UID, and the
	 * recommend column is then loaded as a refresh from the first page.
	 */
	private RESTCallBack<JSONObject> getRecommendUidCallback = new RESTCallBack<JSONObject>() {
		@Override
		public void onSuccess(JSONObject responseInfo) {
			try {
				if(responseInfo != null && responseInfo.has("UID")) {
					PreferenceTool.put("RecommendUid", responseInfo.optString("UID"));
					PreferenceTool.commit();
					if(getAdapter() != null){
						getAdapter().setCurrentUID(responseInfo.optString("UID"));
					}else{
						createAdapter().setCurrentUID(responseInfo.optString("UID"));
					}
					loadDisRecommendDataList(RECOMMED_COLUMN_ID, "0", ActionType.PulldownRefresh);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("DiscoverFragment", "@@ getRecommendUID is error! onFailure msg="+msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("DiscoverFragment", "@@ getRecommendUID is error! onResultError errorMsg="+errorMsg);
		}
		
		// When the request stops and still no UID is stored, the list is reset so its header and
		// footer do not stay in the loading state.
		public void onStopped(){
			super.onStopped();
			String uid = PreferenceTool.get("RecommendUid");
			if(TextUtils.isEmpty(uid)) {
				mXRecyclerView.reset();
			}
		}
	};
	
	/**
	 * 清空推荐内容
	 */
	public void clearRecommendContent() {
		if(mCurrentUseTabId.equals(RECOMMED_COLUMN_ID)) {
			if(mAdapter != null){
				mAdapter.clearData();
			}
			if(mDiscovertImpl != null) {
				mDiscovertImpl.clearDiscoveryContent();
			}
		}
	}

    /**
     * Null or empty ids are ignored and the previous tab stays current, which keeps the equals
     * calls elsewhere on a non-null value once an id has been set.
     */
    public void setCurrentUseTabId(String currentUseTabId) {
        if (!TextUtils.isEmpty(currentUseTabId)) {
            mCurrentUseTabId = currentUseTabId;
        }
    }

    /**
     * Goes through getAdapter, which creates the adapter if it does not exist yet.
     */
    public void setCurrentUseTabName(String currentUseTabName) {
        if (!TextUtils.isEmpty(currentUseTabName)) {
            getAdapter().setCurrentTabName(currentUseTabName);
        }
    }

    /**
     * Swaps the adapter shown by the list without touching mAdapter. resolveOtherTabData pairs
     * this call with assigning mAdapter, so both refer to the same adapter.
     */
    public void setAdapter(RecyclerView.Adapter adapter){
        if(mXRecyclerView != null) {
            mXRecyclerView.setAdapter(adapter);
        }
    }

    public DiscoverXRecyclerViewAdapter getAdapter(){
        if(mAdapter == null){
            mAdapter = createAdapter();
        }
        return mAdapter;
    }

    /**
     * A tip is only started while the tip view is GONE, so a tip still on screen is not restarted.
     * Refresh passes true and tab change passes false with the same count; any other action shows
     * nothing.
     */
    public void updataTips(final int dataCount, ActionType actionType){
    	//下拉刷新
    	if(actionType == ActionType.PulldownRefresh && mDiscoverTipsView.getVisibility() == GONE ){
    		mDiscoverTipsView.setVisibility(VISIBLE);
    		mDiscoverTipsView.setData(dataCount, true);
    	}
    	//切换频道
    	if(actionType == ActionType.ChangeTab && mDiscoverTipsView.getVisibility() == GONE ){
    		mDiscoverTipsView.setVisibility(VISIBLE);
    		mDiscoverTipsView.setData(dataCount, false);
    	}
    }
    
    public void addOnScrollListener(RecyclerView.OnScrollListener onScrol){
    	mXRecyclerView.addOnScrollListener(onScrol);
    }

    /**
     * Shows the "no more" footer only while it is hidden, and sets no-more on the list until the
     * next onRefresh clears it.
     */
    public void updataFooterViewTips(){
        if(mDiscoverTipsFooterView.getVisibility() == GONE ) {
        	mDiscoverTipsFooterView.setVisibility(VISIBLE);
        	mXRecyclerView.setNoMore(true);
        	mDiscoverTipsFooterView.setData();
        }
    }

    /**
     * On the recommend column it also ends the refresh state, so both header and footer spinners
     * are stopped when a recommend page arrives.
     */
    public void loadMoreComplete(String tabId){
        mXRecyclerView.loadMoreComplete();
        if(RECOMMED_COLUMN_ID.equals(mCurrentUseTabId)) {
        	mXRecyclerView.refreshComplete();
        }
    }

    /**
     * The listener is called inside try/catch, so an exception thrown by it is printed and does
     * not stop the tip update. If the tab was switched while the request ran, the tip is hidden
     * instead of shown.
     */
    public void refreshComplete(String tabId, int updataCount, ActionType actionType){
        mXRecyclerView.refreshComplete();
        try{
            if(onRefreshComplete != null){
                onRefreshComplete.onRefreshComplete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(tabId.equals(mCurrentUseTabId)) {
            updataTips(updataCount, actionType);
        }
        else{
            mDiscoverTipsView.setVisibility(GONE);
        }
    }

    public void loadMoreComplete(){
        mXRecyclerView.loadMoreComplete();
    }
    public void refreshComplete(){
        mXRecyclerView.refreshComplete();
    }
    public void refresh(){
        mXRecyclerView.refresh();
    }

    public void reset(){
        mXRecyclerView.reset();
    }

    /**
     * 更新ListView的数据
     */
    private void putDataToListItemUI(final String tabId,
    								 final List<DiscoveryContentBean> discoveryContentBeanList,
                                     final int updateCount, final ActionType actionType){

        mAdapter.setListData(discoveryContentBeanList);

        if(actionType == ActionType.PullupLoading){
            loadMoreComplete(tabId);
        }else if(actionType == ActionType.ChangeTab){
            refreshComplete(tabId, updateCount, ActionType.ChangeTab);
        }else if(actionType == ActionType.PulldownRefresh){
            refreshComplete(tabId, updateCount, ActionType.PulldownRefresh);
        }else if(actionType == ActionType.ChangeTabRecoveryPosition){
            mXRecyclerView.reset();
        }
    }

	/**
	 * Starts with an empty row list and the stored recommend UID, which is empty until
	 * getRecommendUID has succeeded once.
	 */
	private DiscoverXRecyclerViewAdapter createAdapter() {
		DiscoverXRecyclerViewAdapter mRecyclerViewAdapter = new DiscoverXRecyclerViewAdapter(mContext,
				new ArrayList<DiscoveryContentBean>());
		mRecyclerViewAdapter.setCurrentUID(PreferenceTool.get("RecommendUid"));
		return mRecyclerViewAdapter;
	}

    /**
     * 加载其他列表
     *
     * @param actionType
     */
    private void loadRemoteOtherTabListData(final String columnId, final String minSortId,
                                             final int pageSize, ActionType actionType) {
        loadOtherTabListCallBack = new LoadOtherTabCallBack();
        loadOtherTabListCallBack.setColumnId(columnId);
        loadOtherTabListCallBack.setMinSortId(minSortId);
        loadOtherTabListCallBack.setActionType(actionType);
		loadOtherTabListCallBack.setPageSize(pageSize);
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(mContext, loadOtherTabListCallBack, JSONObject.class);

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("CityId", PreferenceTool.get("CITY_ID"));
		params.put("ColumnId", columnId);
		params.put("MinSortId", minSortId);
		boolean isLogin = PreferenceTool.get("isLogin",false);
		String userId;
		if(!isLogin){
			userId = "0";
		}else{
			userId = PreferenceTool.get("UserId","");
		}
		params.put("UserId",userId);
		params.put("MachineCode", DeviceUtil.getPhoneImei(mContext));
		params.put("ClientVer", Tool.getVersionCode());
		http.doSend(URLs.GET_DISCOVER_COLUMN_CONTENT_URL, params, RESTHttp.HttpMethod.POST, false);
		Logger.i("DiscoverFragment", "@@ loadRemoteOtherTabListData columnId="+columnId+", minSortId="+minSortId+", pageSize="+pageSize+", actionType="+actionType);
		mXRecyclerView.setEnabled(false);
    }

	/**
	 * 加载其他频道列表成功后解析数据
	 * 
	 * @param data
	 * @param actionType
	 */
	private void resolveOtherTabData(final String tabId, final JSONObject data,
			final int pageSize, ActionType actionType) {
		// Null data or an empty tab id skips parsing and, for the current tab, only ends the
		// matching spinner.
		if(!TextUtils.isEmpty(tabId) && data != null) {
			final JSONArray contents = data.optJSONArray("Contents");
			// A response without a Contents array is handled the same way: the spinner ends and no
			// rows change.
			if(null == contents) {
				if(tabId.equals(mCurrentUseTabId)){
					if (actionType == ActionType.PulldownRefresh) {
						mXRecyclerView.refreshComplete();
					} else if (actionType == ActionType.PullupLoading) {
						mXRecyclerView.loadMoreComplete();
					}
				}
				return;
			}
			final List<DiscoveryContentBean> discoveryContentBeanList = new ArrayList<DiscoveryContentBean>();
			String type, styleType, contentObjStr;
			ArrayMap<String, Integer> discoveryContentReadStatuses = discoveryContentReadStatusImpl
					.getDiscoveryContentReadStatuses();
			for (int i = 0; i < contents.length(); i++) {
				final JSONObject contentItem = contents.optJSONObject(i);
				// Entries that are not JSON objects are skipped. Type and StyleType default to "",
				// and the read status is looked up by tabId + "_" + Id, defaulting to 0.
				if(contentItem != null ) {
					type = contentItem.optString("Type", "");
					styleType = contentItem.optString("StyleType", "");
					JSONObject contentObjObject = contentItem.optJSONObject("ContentObj");
					String sortId =  contentObjObject.optString("SortId");
					String Id =  contentObjObject.optString("Id");
					contentObjStr = contentItem.optString("ContentObj", "");
					DiscoveryContentBean discoveryContentBean = new DiscoveryContentBean();
					discoveryContentBean.setId(Id);
					final String key = tabId + "_" + discoveryContentBean.getId();
					boolean contain = discoveryContentReadStatuses.containsKey(key);
					if(contain) {
						Integer IsRead = discoveryContentReadStatuses.get(key);
						discoveryContentBean.setIsReaded(IsRead);
					}else {
						discoveryContentBean.setIsReaded(0);
					}
					discoveryContentBean.setType(type);
					discoveryContentBean.setStyleType(styleType);
					discoveryContentBean.setContentObj(contentObjStr);
					discoveryContentBean.setSortId(sortId);
					discoveryContentBeanList.add(discoveryContentBean);
				}
			}
			// An empty page installs a fresh empty adapter when the response is for another tab or
			// the list has no adapter. A refresh then completes with a tip count of 0, and a
			// load-more shows the "no more" footer.
			if (discoveryContentBeanList.isEmpty()) {
				if (!tabId.equals(mCurrentUseTabId) || mXRecyclerView.getAdapter() == null) {
					mAdapter = createAdapter();
					setAdapter(mAdapter);
				}
				if (actionType == ActionType.PulldownRefresh) {
					refreshComplete(tabId, 0, ActionType.PulldownRefresh);
				} else if (actionType == ActionType.PullupLoading) {
					// 显示底部提示
					loadMoreComplete(tabId);
					updataFooterViewTips();
				}
			} else {
				final List<DiscoveryContentBean> showContentList = mAdapter.getListData();
				List<DiscoveryContentBean> result = new ArrayList<DiscoveryContentBean>();
				int updateCount = discoveryContentBeanList.size();
				if(!showContentList.isEmpty()){
					// Refresh drops rows whose Id appears among the first pageSize shown rows,
					// puts the rest in front, and cuts the result to pageSize. Example: pageSize
					// 10, 30 rows shown, 10 received of which 4 are new gives 4 new + 6 old = 10
					// rows with update count 4, and the older rows leave the display. If none are
					// new, only the spinner ends.
					if (actionType == ActionType.PulldownRefresh) {
						Set<String> set = new HashSet<String>();
						for (int i = 0; i < Math.min(pageSize, showContentList.size()) ; i++) {
							set.add(showContentList.get(i).getId());
						}
						for (int i = 0; i < discoveryContentBeanList.size(); i++) {
							if (!set.contains(discoveryContentBeanList.get(i).getId())) {
								result.add(discoveryContentBeanList.get(i));
							}
						}
						if(result.isEmpty()) {
							refreshComplete(tabId, 0, actionType);
							return;
						}
						updateCount = result.size();
						List<DiscoveryContentBean> tempList = new ArrayList<DiscoveryContentBean>();
						tempList.addAll(result);
						tempList.addAll(showContentList);
						tempList = tempList.subList(0, Math.min(pageSize, tempList.size()));
						result = tempList;
					} else if (actionType == ActionType.PullupLoading) {
						Set<String> set = new HashSet<String>();
						for (int i = 0; i < showContentList.size(); i++) {
							set.add(showContentList.get(i).getId());
						}
						for (int i = 0; i < discoveryContentBeanList.size(); i++) {
							if (!set.contains(discoveryContentBeanList.get(i).getId())) {
								result.add(discoveryContentBeanList.get(i));
							}
						}
						if(result.isEmpty()) {
							loadMoreComplete(tabId);
							updataFooterViewTips();
							return;
						}
						updateCount = result.size();
						List<DiscoveryContentBean> tempList = new ArrayList<DiscoveryContentBean>();
						tempList.addAll(showContentList);
						tempList.addAll(result);
						result = tempList;
					}
				}else{
					updateCount = -1;
					result.addAll(discoveryContentBeanList);
				}
				// Read status is applied again to every row in the result, including rows that
				// were already shown, so marks stored since those rows were loaded appear.
				for (int i = 0; i < result.size(); i++) {
					DiscoveryContentBean discoveryContentBean = result.get(i);
					final String key = tabId + "_" + discoveryContentBean.getId();
					boolean contain = discoveryContentReadStatuses.containsKey(key);
					if(contain) {
						Integer IsRead = discoveryContentReadStatuses.get(key);
						discoveryContentBean.setIsReaded(IsRead);
					}else {
						discoveryContentBean.setIsReaded(0);
					}
				}

				// Each action updates the list only while its tab is still current; responses for
				// tabs the user has left are dropped after parsing.
				if (actionType == ActionType.ChangeTab) {
					if (mCurrentUseTabId.equals(tabId)) {
						putDataToListItemUI(tabId, result, updateCount, actionType);
					}
				} else if (actionType == ActionType.PulldownRefresh) {
					if (mCurrentUseTabId.equals(tabId)) {
						putDataToListItemUI(tabId, result, updateCount, actionType);
					}
				} else if (actionType == ActionType.PullupLoading) {
					if (mCurrentUseTabId.equals(tabId)) {
						putDataToListItemUI(tabId, result, updateCount, actionType);
					}
				}
			}
		}else{
			if(tabId.equals(mCurrentUseTabId)) {
				if (actionType == ActionType.PulldownRefresh) {
					mXRecyclerView.refreshComplete();
				} else if (actionType == ActionType.PullupLoading) {
					mXRecyclerView.loadMoreComplete();
				}
			}
		}
	}
	
	/**
	 * 加载(发现 频道)页面数据回调
	 *
	 */
	class DisRecommendDataCallBack extends RESTCallBack<JSONObject> {
		public String columnId;
		public ActionType actionType;
		@Override
		public void onSuccess(final JSONObject responseInfo) {
			if (responseInfo != null) {
				resolveRecommendData(columnId, responseInfo, actionType);
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("DiscoverFragment", "@@ DisRecommendDataCallBack is error! onFailure columnId="+columnId+", actionType="+actionType+", msg="+msg);
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Logger.e("DiscoverFragment", "@@ DisRecommendDataCallBack is error! onResultError columnId="+columnId+", actionType="+actionType+", errorMsg="+errorMsg);
		}
		
		/**
		 * When the request stops and its column is still current, the list is reset so no spinner
		 * stays running.
		 */
		public void onStopped(){
			super.onStopped();
			if (columnId.equals(mCurrentUseTabId)) {
				mXRecyclerView.reset();
			}
		}
	}

    /**
     * Carries the parameters of one column request so its response is merged with the right page
     * size and action. A null response ends the current tab's spinner, and failures are only
     * logged.
     */
    private class LoadOtherTabCallBack extends RESTCallBack<JSONObject> {
        private String ColumnId;
        private String MinSortId;
        private ActionType actionType;
        private int pageSize;

        public void setColumnId(String columnId) {
            ColumnId = columnId;
        }

        public void setMinSortId(String minSortId) {
            MinSortId = minSortId;
        }

        public void setActionType(ActionType actionType) {
            this.actionType = actionType;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
        	if (responseInfo == null) {
        		if(ColumnId.equals(mCurrentUseTabId)){
        			if (actionType == ActionType.PulldownRefresh) {
        				mXRecyclerView.refreshComplete();
	        		} else if (actionType == ActionType.PullupLoading) {
	        			mXRecyclerView.loadMoreComplete();
	        		}
        		}
        	} else {
        		resolveOtherTabData(ColumnId, responseInfo, pageSize, actionType);
        	}
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("DiscoverFragment", "@@ LoadOtherTabListCallBack onFailure ColumnId="+ColumnId+", actionType="+actionType+", msg="+msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        	Logger.e("DiscoverFragment", "@@ LoadOtherTabListCallBack onResultError ColumnId="+ColumnId+", actionType="+actionType+", errorMsg="+errorMsg);
        }
        
        /**
         * When the request stops and its column is still current, the list is reset so no spinner
         * stays running.
         */
        public void onStopped() {
			super.onStopped();
			if (ColumnId.equals(mCurrentUseTabId)) {
				mXRecyclerView.reset();
			}
		}
    }

    /**
     * Delegates to the adapter's ReleaseVideoShow, if there is an adapter.
     */
    public void stopAllVideo(){
        if(mAdapter != null){
            mAdapter.ReleaseVideoShow();
        }
    }

    public void setOnRefreshCompleteInterface(onRefreshCompleteInterface callback){
        onRefreshComplete = callback;
    }

    /**
     * Called from refreshComplete(String, int, ActionType) each time it runs, before the tip is
     * updated. The no-argument refreshComplete does not call it.
     */
    public interface onRefreshCompleteInterface{
        public void onRefreshComplete();
    }

}
