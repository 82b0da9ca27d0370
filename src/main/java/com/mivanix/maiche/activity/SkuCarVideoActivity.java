/*
 * Shows a car series' videos grouped by category. On creation it requests the category list for
 * the series id passed in the intent, and the success callback either shows an empty layout or
 * builds one tab and one paged list per category. Each category gets its own inflated
 * XRecyclerView and its own adapter, stored by category id, and the ViewPager shows those views in
 * the same order as the tabs. Selecting a tab looks up that category's adapter and asks it to load
 * videos. Dragging past the bottom of a list, or the list's own load-more callback, asks the
 * adapter for more.
 */
package com.mivanix.maiche.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.SkuVideoXRecyclerViewAdapter;
import com.mivanix.maiche.bean.SkuVideoCategorysBean;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车型视频页面
 * */
@ViewContainer(useIoc=true,useInitingDialog=false)
public class SkuCarVideoActivity extends BaseMaiCheFragmentActivity {

	/**
	 * Replaced each time a list is set up, so after setTabData it holds only the last list's
	 * layout manager.
	 */
	private WrapContentLinearLayoutManager linearLayoutManager;
	@ViewComponent(id=R.id.video_viewPager)
	private ViewPager mVideoViewPager;
	private VideoViewPagerAdapter mViewPageAdapter;
	@ViewComponent(id=R.id.sku_video_tablayout)
	private TabLayout tabLayout;
	private String serialId;
	/**
	 * Holds one adapter per category id, filled by setTabData. When two categories share an id,
	 * the later adapter replaces the earlier one, so both tabs drive the same adapter.
	 */
	private Map<String, SkuVideoXRecyclerViewAdapter> mAdapterMap = new HashMap<>();
	@ViewComponent(id=R.id.sku_video_null_layout)
	private RelativeLayout noVideoLayout;
	@ViewComponent(id=R.id.sku_video_layout)
	private LinearLayout videoLayout;
	/**
	 * Category id of the most recently selected tab. It is stored even when empty, and in that
	 * case the selection loads nothing.
	 */
	private String mCurrentBackTabId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sku_video);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		(serialId) = getIntent().getStringExtra("serialId");
		// The series id must already be read here, because the request sends it as CarSerialID.
		// When the intent has no such extra it is null.
		loadCarVideosList();

	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		final int viewid=v.getId();
		switch (viewid) {
		case R.id.btn_cancel:
				finish();
			break;
		default:
			break;
		}
	}
	
	private CarIdeosListCallBack loadCarVideosListCallBack=null;
    private void loadCarVideosList() {
        loadCarVideosListCallBack =new CarIdeosListCallBack();
        RESTHttp<JSONObject> http = new RESTHttp<>(SkuCarVideoActivity.this,loadCarVideosListCallBack, JSONObject.class);
        // A LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("CarSerialID", serialId);
        param.put("VideoCategoryId", "0");
        // Only page one is requested here. Further pages come through the adapters' load-more
        // calls.
        param.put("PageIndex", "1");
        param.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_CARVIDEOS_URL,param,RESTHttp.HttpMethod.GET,false);
    }
    /**
     * Decides between the video layout and the empty layout and builds the tabs from the response.
     */
    class CarIdeosListCallBack extends RESTCallBack<JSONObject>{

        @Override
        public void onSuccess(JSONObject responseInfo) {
            Logger.i("SkuCarVideoActivity.loadCarVideosListCallBack", "SkuCarVideoActivity jsonObject:" + responseInfo);
            // A null or empty JSON object shows the empty layout. A non-empty one shows the video
            // layout first, and the tab check below may switch it back.
            if (responseInfo != null && responseInfo.length() > 0) {
                videoLayout.setVisibility(View.VISIBLE);
                noVideoLayout.setVisibility(View.GONE);
                Gson gsonJson = new Gson();
                if (responseInfo.has("VideoCategorys")) {
                    JSONArray videoCategorysJsonArray = responseInfo.optJSONArray("VideoCategorys");
                    if(videoCategorysJsonArray!=null&&videoCategorysJsonArray.length()>0){
                        // The field must be assigned before setTabData runs, because the pager
                        // adapter reads its page titles from it.
                        videoCategorysBean = gsonJson.fromJson(videoCategorysJsonArray.toString(), SkuVideoCategorysBean[].class);
                        setTabData(videoCategorysBean);
                    }
                }
                        /*加载视频分类为空*/
                if (tabLayout.getTabCount()==0) {
                    // Reached when VideoCategorys is missing, null or empty, since no tab was
                    // added. For example, {"Other":1} is non-empty but leaves zero tabs, so the
                    // empty layout replaces the video layout.
                    videoLayout.setVisibility(View.GONE);
                    noVideoLayout.setVisibility(View.VISIBLE);
                }


            } else {
                /*未加载到视频列表*/
                videoLayout.setVisibility(View.GONE);
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("SkuCarVideoActivity.loadCarVideosListCallBack", "msg:" + msg);
            // A network failure only shows a toast and leaves both layouts as they were.
            PopupUtil.showToast(SkuCarVideoActivity.this, getResources().getString(R.string.network_error));
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("SkuCarVideoActivity.loadCarVideosListCallBack", "errorMsg:" + errorMsg);
            PopupUtil.showToast(SkuCarVideoActivity.this, errorMsg);
        }

        @Override
        public void onStopped() {

        }
    }


	/**
	 * Categories parsed from the latest successful response. getPageTitle indexes this array by
	 * tab position.
	 */
	private SkuVideoCategorysBean[] videoCategorysBean;
	private void setTabData(final SkuVideoCategorysBean[] videoCategorysList){
		/*Tabs尚未初始化时才添加，避免数据重复*/
		if(tabLayout.getTabCount() <= 0){
			// A null or empty list returns before any listener is attached or any tab is added.
			if (videoCategorysList==null||videoCategorysList.length==0) {
				return;
			}
			// Clearing first means this is the only selection listener this class leaves on the
			// tab bar.
			tabLayout.clearOnTabSelectedListeners();
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					Logger.i("SkuCarVideoActivity","setData initTabListener tab.getPosition()="+tab.getPosition());
				 	// The tab position indexes the captured array, so position 2 reads the third
				 	// category.
				 	final SkuVideoCategorysBean skuVideoCategorysBean=videoCategorysList[tab.getPosition()];
					StatisticalCollection.onEventEx(SkuCarVideoActivity.this,"videoclass_click","videoclass",skuVideoCategorysBean.getShowName(), CalnenixDC.WTEventType.Click,"SkuCarVideoActivity");
					mCurrentBackTabId=skuVideoCategorysBean.getCategoryId();
					if(TextUtils.isEmpty(mCurrentBackTabId))
						return;
					// The loop below adds each tab before putting that tab's adapter in the map. A
					// selection fired while tabs are still being added can therefore find no
					// adapter and load nothing.
					if(mAdapterMap.isEmpty())
						return;
					final SkuVideoXRecyclerViewAdapter xAdapter=mAdapterMap.get(mCurrentBackTabId);
					if(xAdapter!=null){
						xAdapter.loadCarVideosList(mCurrentBackTabId);
					}
			  	}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});
			// Pager pages are collected in the same order as the tabs, so page i and tab i always
			// show the same category.
			final List<XRecyclerView> recyclerViewList = new ArrayList<>();
			/** 清空之前的数据并重新添加Tab和页面数据 */
			tabLayout.removeAllTabs();
			for (int i = 0; i < videoCategorysList.length; i++) {
				final View videoView=LayoutInflater.from(this).inflate(R.layout.item_recycle_view,null);
                final XRecyclerView xRecyclerView=(XRecyclerView)videoView.findViewById(R.id.sku_video_xrecycler_view);
                final SkuVideoCategorysBean categoryBean=videoCategorysList[i];
                final TabLayout.Tab tab = tabLayout.newTab().setText(categoryBean.getShowName());
                tabLayout.addTab(tab);
                final String tabId=videoCategorysList[i].getCategoryId();
				linearLayoutManager = new WrapContentLinearLayoutManager(this);
				xRecyclerView.setLayoutManager(linearLayoutManager);
				final SkuVideoXRecyclerViewAdapter xAdapter =new SkuVideoXRecyclerViewAdapter(this,serialId,tabId);
				// Registering the adapter by category id is what lets the tab listener find it on
				// selection.
				mAdapterMap.put(tabId,xAdapter);
				recyclerViewList.add(xRecyclerView);
				initVideoRecycleView(xRecyclerView,xAdapter);
			}


			/** 设置Adapter */
			mViewPageAdapter = new VideoViewPagerAdapter(this,recyclerViewList);
			// The adapter receives the finished list, so every category view exists before the
			// pager asks for pages.
			mVideoViewPager.setAdapter(mViewPageAdapter);

			/** 使用TabLayout和ViewPager相关联 */
			tabLayout.setupWithViewPager(mVideoViewPager);
		}

		
	}

	/**
	 * Sets up one category list with its layout manager and adapter. Pull-to-refresh is turned off
	 * and loading more is turned on. Two separate routes, overscroll and XRecyclerView's own
	 * load-more, both call startLoadMoreLists.
	 */
	private void initVideoRecycleView(final XRecyclerView xRecyclerView,final SkuVideoXRecyclerViewAdapter xAdapter) {

		linearLayoutManager = new WrapContentLinearLayoutManager(this);
		xRecyclerView.setLayoutManager(linearLayoutManager);
		xRecyclerView.setAdapter(xAdapter);
		xAdapter.setxRecyclerView(xRecyclerView);
		xRecyclerView.setPullRefreshEnabled(false);
		xRecyclerView.setLoadingMoreEnabled(true);
		/**
		 * 对XRecycleView利用overscroll来状态检测,监听加载更多
		 * */
		IOverScrollDecor decor=OverScrollDecoratorHelper.setUpOverScroll(xRecyclerView,0);
		decor.setOverScrollStateListener(new IOverScrollStateListener() {
			@Override
			public void onOverScrollStateChange(final IOverScrollDecor decor, final int oldState, final int newState) {
				switch (newState){
					/*向底部方向拖动*/
					case 2:
						// The existing note marks this state as dragging toward the bottom. Each
						// entry into it asks the adapter for more, as onLoadMore below does, so
						// either route can start a load.
						xAdapter.startLoadMoreLists();
						break;
				}
			}
		});
		/**
		 * 监听加载更多
		 * */
		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				xAdapter.startLoadMoreLists();
			}
		});

	}

	@Override
	public void setPageInfo() {
		// Fills the page bean from the base class with the series id and the stored CITY_ID
		// preference.
		mPageBean.setSerialId(serialId);
		mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
	}

    /**
     * Serves the list views prebuilt by setTabData and creates no views of its own.
     */
    private class VideoViewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<XRecyclerView> mRecycleViewList;

        public VideoViewPagerAdapter(Context context, List<XRecyclerView> recyclerViewList) {
            this.context = context;
            this.mRecycleViewList = recyclerViewList;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is read from the activity's array, not from the list passed in. Both come
            // from the same array in setTabData, so their order and length match.
            return videoCategorysBean[position].getShowName();
        }


        @Override
        public int getCount() {
            return mRecycleViewList == null?0 : mRecycleViewList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so a reused list view is detached first by emptying
            // its previous parent.
            ViewGroup parent = (ViewGroup) mRecycleViewList.get(position).getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            container.addView(mRecycleViewList.get(position));
            return mRecycleViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mRecycleViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it destroys each page and instantiates it again.
            return POSITION_NONE;
        }

    }
	
}
