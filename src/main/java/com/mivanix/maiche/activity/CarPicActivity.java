/*
 * Shows a car model's pictures split into tabs by picture type, with each tab holding a
 * three-column grid of images. The list for a city and car is taken from a local cache when that
 * entry is less than an hour old; otherwise it is fetched over HTTP and the response is cached
 * again. showPicData builds one RecyclerView per entry of m_Pics, so tab positions, pager pages
 * and array indexes all line up. Tapping an image opens the detail activity with the selected
 * tab's URLs, and that activity can send back which tab to show on return.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CarPicRecyclerViewAdapter;
import com.mivanix.maiche.bean.CacheBean;
import com.mivanix.maiche.bean.CarPicItemBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

@ViewContainer(useIoc = true)
public class CarPicActivity extends BaseActivity {

    /**
     * Request code for the detail activity; onActivityResult acts on it only together with result
     * code 1000.
     */
    public final static int SHOW_NEWCARPIC_RESULT = 100;

    private ImageView btn_cancel;

    private String cityId;
    private CarPicItemBean[] m_Pics;
    private String carId;
    private String carShowName;
    /**
     * Set from m_Pics at the current tab each time showPicDetailView runs; it is null when the
     * index is out of range.
     */
    CarPicItemBean currentPicItem = null;

    private ImageView noPicTip;
    private String sourceTag;
    private boolean hasDealer;

    /**
     * Cache lifetime in milliseconds, equal to one hour.
     */
    private static final int ExpireTime = 3600000;


    @ViewComponent(id = R.id.carpic_tab_layout)
    private TabLayout mTabLayout;

    @ViewComponent(id = R.id.carpic_view_pager)
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    private int currTabIndex;
    /**
     * Tracks the tab the user last selected; showPicDetailView uses it to choose which image group
     * to open.
     */
    private int currSelectTabIndex = 0;
    private int selectTabIndex;
    private OnCarPicAcCloseListener onCarPicAcCloseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_carpic);

        carId = getIntent().getStringExtra("carId");
        carShowName = getIntent().getStringExtra("carShowName");
        sourceTag = getIntent().getStringExtra("sourceTag");
        hasDealer = getIntent().getBooleanExtra("hasDealer", false);
        currTabIndex = getIntent().getIntExtra("currTabIndex", 0);
        onCarPicAcCloseListener = (OnCarPicAcCloseListener) getIntent().getSerializableExtra("onCarPicAcCloseListener");
        cityId = PreferenceTool.get("CITY_ID");

        initViews();
    }

    private void initViews() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {

                    return;
                }

                CarPicActivity.this.finish();
            }
        });
        loadLocalData(carId);
    }

    /**
     * A null or empty array leaves the existing tabs untouched; showing or hiding the views for an
     * empty result is left to the callers.
     */
    private void showPicData() {
        if (m_Pics == null || m_Pics.length == 0) {
            return;
        }

        // The old listener and tabs are removed first, so a rebuild does not pile up duplicate
        // listeners or tabs.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.removeAllTabs();

        List<RecyclerView> recyclerViewList = new ArrayList<>();

        for (int i = 0; i < m_Pics.length; i++) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_7dp), 0, getResources().getDimensionPixelOffset(R.dimen.padding_7dp), 0);
            // Each picture group gets its own grid of three columns; the list order matches
            // m_Pics, which getPageTitle relies on.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

            String[] imgArrays = m_Pics[i].getImages();
            CarPicRecyclerViewAdapter carPicRecyclerViewAdapter = new CarPicRecyclerViewAdapter(this, imgArrays);
            recyclerView.setAdapter(carPicRecyclerViewAdapter);

            recyclerViewList.add(recyclerView);
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currSelectTabIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPagerAdapter = new ViewPagerAdapter(recyclerViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // -1 is mapped to the first tab so setCurrentItem always receives a valid index.
        if (currTabIndex == -1) {
            currTabIndex = 0;
        }
        mViewPager.setCurrentItem(currTabIndex);

        // Tabs are created from the adapter's page titles, which keeps tab and page selection
        // linked in both directions.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityEnd in onPause so that each visible period is reported.
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData(String carId) {
        String[] params = new String[]{URLs.GETCARPICLIST_URL, cityId, carId};
        // The cache key is the list URL plus cityId and carId, the same key onSuccess writes
        // under.
        CacheBean cacheBean = CacheUtil.getCacheBean(MaiCheApplication.mApp, params, CarPicItemBean[].class.getName(), false);
        if (cacheBean != null && cacheBean.getCacheObj() != null) {
            CarPicItemBean[] pics = (CarPicItemBean[]) Tool.byteToObject(cacheBean.getCacheObj());
            if (pics != null) {
                long now = System.currentTimeMillis();
                long lastTime = Long.parseLong(cacheBean.getCreateTime());
                // Example: an entry created at 1,000,000 ms read at 4,700,000 ms is 3,700,000 ms
                // old, which exceeds 3,600,000, so the list is fetched again.
                if (now - lastTime > ExpireTime) {
                    loadRemoveData(carId);
                } else {
                    m_Pics = pics;
                    showPicData();
                    if (pics.length > 0) {
                        noPicTip.setVisibility(View.GONE);
                        mTabLayout.setVisibility(View.VISIBLE);
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        noPicTip.setVisibility(View.VISIBLE);
                        mTabLayout.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                    }
                }
            } else {
                loadRemoveData(carId);
            }
        } else {
            loadRemoveData(carId);
        }
    }


    /**
     * 加载CarId对应的图片清单
     *
     * @param carId 车型ID
     */
    private void loadRemoveData(String carId) {
        RESTHttp<CarPicItemBean[]> http = new RESTHttp<>(this, loadRemoveDataCallBack, CarPicItemBean[].class);

        // LinkedHashMap keeps the query parameters in the order they are inserted: cityId, carId,
        // clientVer.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("cityId", cityId);
        params.put("carId", carId);
        params.put("clientVer", Tool.getVersionCode());

        http.doSend(URLs.GETCARPICLIST_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 车型图片列表请求回调
     */
    private RESTCallBack<CarPicItemBean[]> loadRemoveDataCallBack = new RESTCallBack<CarPicItemBean[]>() {
        @Override
        public void onSuccess(CarPicItemBean[] responseInfo) {
            try {
                // m_Pics is replaced before showPicData runs, because that method reads the field.
                m_Pics = responseInfo;
                showPicData();
                if (responseInfo != null) {
                    if (responseInfo.length > 0) {
                        noPicTip.setVisibility(View.GONE);
                        mTabLayout.setVisibility(View.VISIBLE);
                        mViewPager.setVisibility(View.VISIBLE);
                    } else {
                        noPicTip.setVisibility(View.VISIBLE);
                        mTabLayout.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                    }

                    String[] params = new String[]{URLs.GETCARPICLIST_URL, cityId, carId};
                    // Empty arrays are cached too, so for the next hour the no-picture tip comes
                    // from the cache without another request.
                    CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo);
                } else {
                    noPicTip.setVisibility(View.VISIBLE);
                    mTabLayout.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoveDataCallBack", msg);
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(CarPicActivity.this, errorMsg);
        }
    };

    /**
     * index is the image position inside the current tab. The request is ignored when no pictures
     * are loaded or the selected tab has no matching entry.
     */
    public void showPicDetailView(int index) {
        if (m_Pics == null) {
            return;
        }

        currentPicItem = null;
        if (currSelectTabIndex >= 0 && currSelectTabIndex < m_Pics.length) {
            currentPicItem = m_Pics[currSelectTabIndex];
        }

        if (currentPicItem == null) {
            return;
        }

        String[] urls = currentPicItem.getImages();

        Intent intent = new Intent(CarPicActivity.this, NewCarPicDetailActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("urls", urls);
        intent.putExtra("carId", carId);
        intent.putExtra("carShowName", carShowName);
        intent.putExtra("isFromPicList", true);
        intent.putExtra("tabIndex", currSelectTabIndex);
        intent.putExtra("sourceTag", sourceTag);
        intent.putExtra("hasDealer", hasDealer);
        startActivityForResult(intent, SHOW_NEWCARPIC_RESULT);
        // Both animation slots use R.anim.none, overriding the default transition when the detail
        // screen opens.
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setPageInfo() {
        mPageBean.setCarId(carId);
        mPageBean.setCityId(cityId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHOW_NEWCARPIC_RESULT && resultCode == 1000) {
            // The returned tab defaults to 0; moving the pager also updates the linked tab bar.
            selectTabIndex = data.getIntExtra("selectTabIndex", 0);
            mViewPager.setCurrentItem(selectTabIndex);
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        private List<RecyclerView> mRecycleViewList;

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads m_Pics by the same position as mRecycleViewList, since both were built in the
            // same loop.
            return m_Pics[position].getPicType();
        }

        public ViewPagerAdapter(List<RecyclerView> recyclerViewList) {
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
            // Pages are prebuilt, so instantiating one only attaches its RecyclerView, and that
            // view itself serves as the page key for isViewFromObject.
            container.addView(mRecycleViewList.get(position));
            return mRecycleViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mRecycleViewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to drop and re-create every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }

    /**
     * Type expected for the "onCarPicAcCloseListener" intent extra, which onCreate casts to this
     * interface.
     */
    public interface OnCarPicAcCloseListener {
        void onClose();
    }

}
