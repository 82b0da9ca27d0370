/*
 * Shows a paged list of cars for one of two listing types, set by the "Type" intent extra, and
 * filters it by brand, price and level chosen in a drawer on the end side. onCreate restores
 * cached condition lists, resets the selection, then requests the condition lists and page 1 of
 * results. The chosen filters live in mSelectConditionData as JSON with the keys Brand, CarPrice
 * and CarLevel, where "0" means no filter. Its string form is sent as the Condition parameter and
 * stamped on each result callback so that responses for an older condition are dropped. The
 * adapter holds the page state (current page index, total pages); every filter change or reset
 * clears resultList, zeroes that index and asks for page 1. Reaching the end of the list asks for
 * the next page, and condition lists received from the server are cached per type for the next
 * launch.
 */
package com.mivanix.maiche.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.DirectSellingConditionAdapter;
import com.mivanix.maiche.adapter.DirectSellingResultRecyclerAdapter;
import com.mivanix.maiche.bean.DirectSellingConditionBean;
import com.mivanix.maiche.bean.DirectSellingConditionResultBeanInfo;
import com.mivanix.maiche.bean.DirectSellingResultBean;
import com.mivanix.maiche.bean.DirectSellingResultBeanInfo;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.ViewConditionFloatTitle2;
import com.mivanix.maiche.view.ViewRecyclerNoResultHolder;
import com.google.gson.Gson;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseAppCompatActivity, which requires the setPageInfo override at the end of this class.
 */
public class DirectSellingListActivity extends BaseAppCompatActivity {

    /**
     * Drawer holding the condition list; it is kept locked closed except while open, so it can
     * only be opened through the filter tabs.
     */
    private DrawerLayout mMain_drawer;
    private RecyclerView mRecycler_view;
    /**
     * Hidden at start and shown only while the drawer is open.
     */
    private ImageView mImg_ToPage;
    private DirectSellingResultRecyclerAdapter mDirectSelling_Adapter;
    /**
     * mLoadingPanel and mLoading are shown on every list request and hidden by each outcome of the
     * result callback.
     */
    private FrameLayout mLoadingPanel;
    private FrameLayout mLoading;

    /**
     * Same list object handed to the result adapter; it accumulates loaded pages and is cleared
     * whenever the condition changes.
     */
    private List<DirectSellingResultBean> resultList;
    private ViewConditionFloatTitle2 mViewConditionFloatTitle;
    /**
     * Shows whichever of the three condition lists the tapped filter tab picks, through
     * directSellingConditionAdapter.
     */
    private ListView lv_condition_list;
    private DirectSellingConditionAdapter directSellingConditionAdapter;
    private Button btn_reset;
    private ViewRecyclerNoResultHolder mRecyclerNoResultHolder;
    /**
     * Values of the "Type" extra; the value is also sent as the Type request parameter and forms
     * part of the condition cache key.
     */
    public static final String DIRECT_ACTIVITY = "1";
    public static final String IMPORTS_ACTIVITY = "2";
    /**
     * Starts empty and is replaced in onCreate by the "Type" extra before initViews reads it to
     * choose the title.
     */
    private String activityType = "";
    private boolean isreload = false;

    /**
     * 标题显示
     */
    private TextView ChooseCar_tv;
    private ImageView btn_cancel;

    /**
     * Current filter choice as a JSON object with keys Brand, CarPrice and CarLevel holding
     * condition ids; initCondition sets all three to "0".
     */
    private JSONObject mSelectConditionData = null;
    /**
     * Brand, price and level options; after a server response each begins with a "不限" entry whose
     * id is "0".
     */
    private List<DirectSellingConditionBean> mCondition_BrandList;
    private List<DirectSellingConditionBean> mCondition_PriceList;
    private List<DirectSellingConditionBean> mCondition_LevelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up every view in it.
        setContentView(R.layout.activity_discovermore);
        if (getIntent() != null) {
            // Read before initViews because the title text depends on it.
            activityType = getIntent().getStringExtra("Type");
        }
        // initViews must come before initCondition, which writes the "不限" labels into
        // mViewConditionFloatTitle created here.
        initViews();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Drops the toolbar's start inset to zero and keeps its end inset.
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetRight());
        setSupportActionBar(toolbar);
        // Built after initViews because lv_condition_list is only looked up there.
        if (directSellingConditionAdapter == null) {
            directSellingConditionAdapter = new DirectSellingConditionAdapter(this);
            lv_condition_list.setAdapter(directSellingConditionAdapter);
        }

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false); // show or hide the default home
        // button
        ab.setDisplayShowTitleEnabled(false);

        // 不显示标题栏，其它无效
        ab.setDisplayOptions(0);
        // 加载缓存
        loadCacheData(activityType);
        //初始化条件
        initCondition();
        // The condition request and the page 1 request run in parallel; when the conditions
        // arrive, page 1 is requested again only if the condition string changed.
        loadRemoteMallCondition(activityType);
        loadRemoteCarList(activityType, "1");
    }

    private void initViews() {
        mMain_drawer = (DrawerLayout) findViewById(R.id.main_drawer);

        mImg_ToPage = (ImageView) findViewById(R.id.mImg_ToPage);
        mImg_ToPage.setVisibility(View.GONE);
        mLoadingPanel = (FrameLayout) findViewById(R.id.mLoadingPanel);
        mLoading = (FrameLayout) findViewById(R.id.mLoading);
        mLoadingPanel.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);

        //设置标题显示
        ChooseCar_tv = (TextView) findViewById(R.id.ChooseCar_tv);
        // Only the two known types set a title; any other value leaves the layout's own text.
        if (activityType.equals(DIRECT_ACTIVITY)) {
            ChooseCar_tv.setText("直销爆款");
        } else if (activityType.equals(IMPORTS_ACTIVITY)) {
            ChooseCar_tv.setText("特惠平行进口车");
        }
        //重置
        btn_reset = (Button) findViewById(R.id.btn_reset);
        // Reset handler: restores every filter to "0" and reloads page 1, unless nothing would
        // change.
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the default condition with the same keys in the same order as
                // initCondition, so the two objects print as equal strings.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("Brand", "0");
                    obj.put("CarPrice", "0");
                    obj.put("CarLevel", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns early when the filters are already at their defaults and the adapter is
                // on page 1 or empty (index 0), since a reload would show the same data.
                if (mSelectConditionData.toString().equals(obj.toString())&&(mDirectSelling_Adapter.getPageNowIndex()==1||mDirectSelling_Adapter.getPageNowIndex()==0)) {
                    return;
                }else{
                    //初始化条件
                    initCondition();
                    //清空列表
                    resultList.clear();
                    // Clears shown results and zeroes the page index, so that the page 1 response
                    // passes the callback's "next page" check (1 - 0 = 1).
                    mDirectSelling_Adapter.setList(resultList);
                    mDirectSelling_Adapter.setTotalPageCount(0);
                    mDirectSelling_Adapter.setPageNowIndex(0);
                    // Marks the "不限" entry selected in each list and unmarks the rest; the match
                    // uses contains, so any option whose name holds that text is also marked.
                    for (int i = 0; i < mCondition_BrandList.size(); i++) {
                        if (mCondition_BrandList.get(i).getName().contains("不限")) {
                            mCondition_BrandList.get(i).setIsSelected(true);
                        } else {
                            mCondition_BrandList.get(i).setIsSelected(false);
                        }
                    }
                    for (int i = 0; i < mCondition_PriceList.size(); i++) {
                        if (mCondition_PriceList.get(i).getName().contains("不限")) {
                            mCondition_PriceList.get(i).setIsSelected(true);
                        } else {
                            mCondition_PriceList.get(i).setIsSelected(false);
                        }
                    }
                    for (int i = 0; i < mCondition_LevelList.size(); i++) {
                        if (mCondition_LevelList.get(i).getName().contains("不限")) {
                            mCondition_LevelList.get(i).setIsSelected(true);
                        } else {
                            mCondition_LevelList.get(i).setIsSelected(false);
                        }}
                    loadRemoteCarList(activityType, "1");

                }
            }
        });

        //结果列表
        mRecycler_view = (RecyclerView) findViewById(R.id.mRecycler_view);
        // The adapter keeps a reference to resultList, which DirectSellingRESTCallBack later
        // extends with each loaded page.
        mRecycler_view.setLayoutManager(new LinearLayoutManager(this));
        resultList = new ArrayList<DirectSellingResultBean>();
        mDirectSelling_Adapter = new DirectSellingResultRecyclerAdapter(this, mRecycler_view, resultList);
        mRecycler_view.setAdapter(mDirectSelling_Adapter);

        // Empty-result panel sized to the screen width and half the screen height; it is handed to
        // the adapter only when a response page is empty.
        View noResultView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.no_result_panel, null);
        noResultView.setMinimumWidth(DeviceUtil.getScreenWidth(this));
        noResultView.setMinimumHeight(DeviceUtil.getScreenHeight(this) / 2);
        mRecyclerNoResultHolder = new ViewRecyclerNoResultHolder(noResultView);

        mDirectSelling_Adapter.setOnItemClickListener(new DirectSellingResultRecyclerAdapter.OnItemClickListener() {
            public void onItemClick(int position, DirectSellingResultBean data, String type) {
                // Taps are ignored while offline; otherwise the item's link opens through
                // Tool.showActivityByURI and a click event is logged, tagged by listing type.
                if (NetworkUtil.isNetworkConnected(DirectSellingListActivity.this)) {
                    data.getLinkUrl();
                    Tool.showActivityByURI(DirectSellingListActivity.this, data.getLinkUrl());
                    try {
                        Map<String, String> map = new HashMap<>();
                        if (activityType.equals(DIRECT_ACTIVITY)) {
                            map.put("Car_Click", "直销");
                        } else if (activityType.equals(IMPORTS_ACTIVITY)) {
                            map.put("Car_Click", "平行进口");
                        }
                        // Any exception from the statistics call is swallowed, so it cannot break
                        // the tap after navigation has started.
                        StatisticalCollection.onEventEx(DirectSellingListActivity.this,
                                "Discovery_Car", map, CalnenixDC.WTEventType.Click, "DirectSellingListActivity");
                    } catch (Exception e) {

                    }
                }
            }
        });

        mDirectSelling_Adapter.setOnLoadingListener(new DirectSellingResultRecyclerAdapter.OnLoadingListener() {
            public void loading() {
                // Next page is the adapter's current index plus one; for example, after page 2 has
                // loaded the index is 2 and "3" is requested.
                String pageindex = mDirectSelling_Adapter.getPageNowIndex() + 1 + "";
                loadRemoteCarList(activityType, pageindex);
            }
        });

        //筛选控制器
        mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mMain_drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mImg_ToPage.setVisibility(View.VISIBLE);
                // Unlocks while open so the drawer can be swiped shut.
                mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Clears the title's current tab; resolveConditionList refreshes the drawer list
                // only while a tab other than "-1" is selected.
                mViewConditionFloatTitle.reSetSelectedNow();
                mImg_ToPage.setVisibility(View.GONE);
                mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //筛选栏
        mViewConditionFloatTitle = (ViewConditionFloatTitle2) findViewById(R.id.mViewConditionFloatTitle);
        // Tab "0", "1" or "2" loads the brand, price or level list into the drawer, with the
        // matching key that the list click handler writes into mSelectConditionData.
        mViewConditionFloatTitle.setOnClickInterface(new ViewConditionFloatTitle2.onFloatBtnClick_interface() {
            @Override
            public void onFloatBtnClick(String type) {
                // If any list is still empty, the conditions are requested again; the drawer opens
                // anyway, and resolveConditionList fills the open tab's list when the response
                // arrives.
                if (mCondition_BrandList.size() == 0 || mCondition_PriceList.size() == 0 || mCondition_LevelList.size() == 0) {
                    loadRemoteMallCondition(activityType);
                }

                if (type.equals("0")) {
                    directSellingConditionAdapter.setList(mCondition_BrandList, "Brand");
                } else if (type.equals("1")) {
                    directSellingConditionAdapter.setList(mCondition_PriceList, "CarPrice");
                } else if (type.equals("2")) {
                    directSellingConditionAdapter.setList(mCondition_LevelList, "CarLevel");
                }
                mMain_drawer.openDrawer(Gravity.END);
                mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

        });
        //筛选
        lv_condition_list = (ListView) findViewById(R.id.lv_condition_list);
        lv_condition_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count any header views, so the headers are subtracted; a tap on a
                // header gives a negative index and is ignored.
                position = position - lv_condition_list.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                DirectSellingConditionBean bean = (DirectSellingConditionBean) directSellingConditionAdapter.getItem(position);

                // Guard for a click before initCondition has created the selection object.
                if (mSelectConditionData == null) {
                    mSelectConditionData = new JSONObject();
                }
                try {
                    String key = directSellingConditionAdapter.getKeyName();
                    if (mSelectConditionData.has(key)) {
                        String value = mSelectConditionData.getString(key);
                        // Tapping the option already chosen for this key only closes the drawer,
                        // with no reload.
                        if (value.equals(bean.getId())) {
                            mMain_drawer.closeDrawer(Gravity.END);
                            mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            return;
                        }
                    }
                    // Stores the tapped option's id under the open tab's key, then marks only the
                    // tapped row selected in the adapter's list.
                    mSelectConditionData.put(key, bean.getId());
                    List<DirectSellingConditionBean> list = directSellingConditionAdapter.getDirectSellingConditionBeans();
                    for (int i = 0; i < list.size(); i++) {
                        if (position == i) {
                            list.get(i).setIsSelected(true);
                        } else {
                            list.get(i).setIsSelected(false);
                        }
                    }
                    directSellingConditionAdapter.notifyDataSetChanged();


                    // The selected tab index string ("0" to "2") becomes the title slot that shows
                    // the chosen option's name.
                    mViewConditionFloatTitle.setValue(Integer.valueOf(mViewConditionFloatTitle.getSelectedNow()), bean.getName());

                    // Clears results and zeroes the page index before requesting page 1 with the
                    // new condition, as the reset handler does.
                    resultList.clear();
                    mDirectSelling_Adapter.setList(resultList);
                    mDirectSelling_Adapter.setTotalPageCount(0);
                    mDirectSelling_Adapter.setPageNowIndex(0);

                    loadRemoteCarList(activityType, "1");
                    mMain_drawer.closeDrawer(Gravity.END);
                    mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * 初始化选择列表
     */
    private void initCondition() {
        // Replaces the selection with a new all-"0" object and resets the three title labels. It
        // does not touch the isSelected flags of existing options; the reset handler does that
        // itself.
        mSelectConditionData = new JSONObject();
        try {
            mSelectConditionData.put("Brand", "0");
            mSelectConditionData.put("CarPrice", "0");
            mSelectConditionData.put("CarLevel", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mViewConditionFloatTitle.setValue(0, "不限");
        mViewConditionFloatTitle.setValue(1, "不限");
        mViewConditionFloatTitle.setValue(2, "不限");
        if (mCondition_BrandList == null) {
            mCondition_BrandList = new ArrayList<DirectSellingConditionBean>();
        }
        if (mCondition_PriceList == null) {
            mCondition_PriceList = new ArrayList<DirectSellingConditionBean>();
        }
        if (mCondition_LevelList == null) {
            mCondition_LevelList = new ArrayList<DirectSellingConditionBean>();
        }
    }

    /**
     * 解析筛选信息(并且加入到各个数组)
     */
    private void resolveConditionList(DirectSellingConditionResultBeanInfo responseInfo) {
        // Takes the response's three lists and replaces any null list with an empty one, so the
        // size loops below are safe.
        mCondition_BrandList = responseInfo.getBrand();
        mCondition_PriceList = responseInfo.getCarPrice();
        mCondition_LevelList = responseInfo.getCarLevel();
        if (mCondition_BrandList == null) {
            mCondition_BrandList = new ArrayList<DirectSellingConditionBean>();
        }
        if (mCondition_PriceList == null) {
            mCondition_PriceList = new ArrayList<DirectSellingConditionBean>();
        }
        if (mCondition_LevelList == null) {
            mCondition_LevelList = new ArrayList<DirectSellingConditionBean>();
        }
        // Clears all flags so that only the prepended "不限" entry starts out selected.
        for (int i = 0; i < mCondition_BrandList.size(); i++) {
            mCondition_BrandList.get(i).setIsSelected(false);
        }
        for (int i = 0; i < mCondition_PriceList.size(); i++) {
            mCondition_PriceList.get(i).setIsSelected(false);
        }
        for (int i = 0; i < mCondition_LevelList.size(); i++) {
            mCondition_LevelList.get(i).setIsSelected(false);
        }


        // Three separate "不限" beans with id "0" are created, so selecting one in a list does not
        // mark the others. For example, brands [A, B] become ["不限" (selected), A, B].
        DirectSellingConditionBean noCondition = new DirectSellingConditionBean();
        noCondition.setId("0");
        noCondition.setImageUrl(null);
        noCondition.setIsSelected(true);
        noCondition.setName("不限");

        DirectSellingConditionBean noCondition1 = new DirectSellingConditionBean();
        noCondition1.setId("0");
        noCondition1.setImageUrl(null);
        noCondition1.setIsSelected(true);
        noCondition1.setName("不限");

        DirectSellingConditionBean noCondition2 = new DirectSellingConditionBean();
        noCondition2.setId("0");
        noCondition2.setImageUrl(null);
        noCondition2.setIsSelected(true);
        noCondition2.setName("不限");

        mCondition_BrandList.add(0, noCondition);
        mCondition_PriceList.add(0, noCondition1);
        mCondition_LevelList.add(0, noCondition2);

        // A newly received condition set discards any earlier choice: all three keys go back to
        // "0" and the title tabs back to "不限". If that changes the condition, the result list is
        // cleared and page 1 is requested again.
        String oldCondition = mSelectConditionData.toString();
        initCondition();
        if (!oldCondition.equals(mSelectConditionData.toString())) {
            resultList.clear();
            mDirectSelling_Adapter.setList(resultList);
            mDirectSelling_Adapter.setTotalPageCount(0);
            mDirectSelling_Adapter.setPageNowIndex(0);
            loadRemoteCarList(activityType, "1");
        }

        // When the drawer is open on a tab, its list is swapped for the newly received one so it
        // does not keep showing the old options.
        if (mMain_drawer.isDrawerOpen(Gravity.END) && !mViewConditionFloatTitle.getSelectedNow().equals("-1")) {
            if (mViewConditionFloatTitle.getSelectedNow().equals("0")) {
                directSellingConditionAdapter.setList(mCondition_BrandList, "Brand");
            } else if (mViewConditionFloatTitle.getSelectedNow().equals("1")) {
                directSellingConditionAdapter.setList(mCondition_PriceList, "CarPrice");
            } else if (mViewConditionFloatTitle.getSelectedNow().equals("2")) {
                directSellingConditionAdapter.setList(mCondition_LevelList, "CarLevel");
            }
        }
    }

    /**
     * 加载远程的条件列表
     */
    private void loadRemoteMallCondition(String activityType) {
        // GET request with the listing type and client version; the answer goes to
        // loadRemoteMallConditionDataCallBack.
        RESTHttp<DirectSellingConditionResultBeanInfo> http = new RESTHttp<DirectSellingConditionResultBeanInfo>(this, loadRemoteMallConditionDataCallBack, DirectSellingConditionResultBeanInfo.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("Type", activityType);
        params.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETMALLCARCONDITION_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * On success the lists are rebuilt and then cached; an exception from either step is printed
     * and ignored. A failure is only logged, so the lists stay as cached or empty until a tab tap
     * retries.
     */
    private RESTCallBack<DirectSellingConditionResultBeanInfo> loadRemoteMallConditionDataCallBack = new RESTCallBack<DirectSellingConditionResultBeanInfo>() {
        @Override
        public void onSuccess(DirectSellingConditionResultBeanInfo responseInfo) {
            if (responseInfo != null) {
                try {
                    //缓存数据进行处理
                    resolveConditionList(responseInfo);
                    CacheData(activityType, responseInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteCarModelDataCallBack", msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }

        @Override
        public void onStopped() {
        }
    };


    /**
     * 加载远程的结果列表(RecyclerView)
     */
    private void loadRemoteCarList(String activityType, String pageNowIndex) {
        // Each request gets its own callback stamped with the condition string and page number as
        // they are now, which onSuccess compares against the state when the answer arrives.
        DirectSellingRESTCallBack callBack = new DirectSellingRESTCallBack();
        callBack.setCondition(mSelectConditionData.toString());
        // pageNowIndex must be a decimal string; Integer.valueOf throws on anything else.
        callBack.setPageNow(Integer.valueOf(pageNowIndex));
        RESTHttp<DirectSellingResultBeanInfo> http = new RESTHttp<DirectSellingResultBeanInfo>(this, callBack, DirectSellingResultBeanInfo.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Sent as JSON text, for example {"Brand":"0","CarPrice":"0","CarLevel":"0"} when no
        // filter is chosen.
        params.put("Condition", mSelectConditionData.toString());
        params.put("Type", activityType);
        params.put("PageIndex", pageNowIndex);
        params.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GETMALLCARLIST_URL, params, RESTHttp.HttpMethod.POST, false);


        //设置加载状态
        mLoadingPanel.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 加载缓存的筛选条件
     */
    private void loadCacheData(String activityType) {
        // The cache key pairs the condition URL with the listing type, the same key CacheData
        // writes, so each type keeps its own entry.
        String[] params = new String[]{URLs.GETMALLCARCONDITION_URL, activityType};
        String jsonText = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        // No cache entry leaves the lists null, and initCondition then replaces them with empty
        // lists.
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        JSONObject j = null;
        try {
            // Any parse error or missing list is printed and ignored; lists still null afterwards
            // become empty lists in initCondition.
            j = new JSONObject(jsonText);
            Gson gson = new Gson();
            DirectSellingConditionResultBeanInfo directSellingConditionResultBeanInfo = gson.fromJson(j.toString(), DirectSellingConditionResultBeanInfo.class);
            mCondition_PriceList = directSellingConditionResultBeanInfo.getCarPrice();
            mCondition_LevelList = directSellingConditionResultBeanInfo.getCarLevel();
            mCondition_BrandList = directSellingConditionResultBeanInfo.getBrand();
            // Marks the first entry selected only when it is a "不限" entry, so the drawer opens
            // with the default visibly chosen.
            if (mCondition_PriceList.size() != 0 && mCondition_PriceList.get(0).getName().contains("不限")) {
                mCondition_PriceList.get(0).setIsSelected(true);
            }
            if (mCondition_LevelList.size() != 0 && mCondition_LevelList.get(0).getName().contains("不限")) {
                mCondition_LevelList.get(0).setIsSelected(true);
            }
            if (mCondition_BrandList.size() != 0 && mCondition_BrandList.get(0).getName().contains("不限")) {
                mCondition_BrandList.get(0).setIsSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Result callback for one list request; it carries the condition string and page number it was
     * sent with, so late answers can be recognised.
     */
    private class DirectSellingRESTCallBack extends RESTCallBack<DirectSellingResultBeanInfo> {

        private String mCondition;
        private int mPageNow;

        public void setCondition(String condition) {
            this.mCondition = condition;
        }

        public void setPageNow(int pageNow) {
            this.mPageNow = pageNow;
        }

        public String getmCondition() {
            return mCondition;
        }

        public int getmPageNow() {
            return mPageNow;
        }

        @Override
        public void onSuccess(DirectSellingResultBeanInfo responseInfo) {
            try {
                // 只处理与当前条件和下一页匹配的结果
                if (responseInfo != null && mSelectConditionData != null
                        && mCondition.equals(mSelectConditionData.toString()) && mPageNow - mDirectSelling_Adapter.getPageNowIndex() == 1) {
                    List<DirectSellingResultBean> mlist = responseInfo.getMallCarData();
                    // A total that is missing or not a number leaves TotalPage at 0.
                    String total = responseInfo.getTotalPageCount();
                    int TotalPage = 0;
                    try {
                        TotalPage = Integer.valueOf(total);
                    } catch (Exception e) {
                    }
                    // A non-empty page is appended and advances the adapter to this page. An empty
                    // page shows the no-result panel and sets both page index and total to 0.
                    if (mlist.size() > 0) {
                        resultList.addAll(mlist);
                        mDirectSelling_Adapter.setNoResultPanel(null);
                        mDirectSelling_Adapter.setTotalPageCount(TotalPage);
                        mDirectSelling_Adapter.setPageNowIndex(mPageNow);
                        mDirectSelling_Adapter.setList(resultList);

                    } else if (mlist.size() == 0) {
                        mDirectSelling_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                        mDirectSelling_Adapter.setPageNowIndex(0);
                        mDirectSelling_Adapter.setTotalPageCount(0);
                        mDirectSelling_Adapter.setList(resultList);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the response was applied, ending the adapter's loading state and
            // hiding the overlay.
            mDirectSelling_Adapter.setLoadingComplete();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }

        /**
         * Stopped, result-error and failure outcomes only end the loading state and hide the
         * overlay; the shown list and page index are left unchanged.
         */
        @Override
        public void onStopped() {
            if (mDirectSelling_Adapter != null)
                mDirectSelling_Adapter.setLoadingComplete();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            if (mDirectSelling_Adapter != null)
                mDirectSelling_Adapter.setLoadingComplete();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteCarModelDataCallBack", msg);
            if (mDirectSelling_Adapter != null)
                mDirectSelling_Adapter.setLoadingComplete();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Writes the three lists as JSON arrays under CarPrice, CarLevel and Brand to the same
     * URL-plus-type key that loadCacheData reads on the next launch.
     */
    private void CacheData(String activityType, DirectSellingConditionResultBeanInfo responseInfo) {
        String[] params = new String[]{URLs.GETMALLCARCONDITION_URL,
                activityType};
        try {
            JSONArray BrandList = unresolve(responseInfo.getBrand());
            JSONArray PriceList = unresolve(responseInfo.getCarPrice());
            JSONArray LevelList = unresolve(responseInfo.getCarLevel());
            JSONObject obj = new JSONObject();
            obj.put("CarPrice", PriceList);
            obj.put("CarLevel", LevelList);
            obj.put("Brand", BrandList);
            CacheUtil.newCache(MaiCheApplication.mApp, params, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数组反解析
     */
    private JSONArray unresolve(List<DirectSellingConditionBean> list) {
        // Each bean goes through Gson to text and then into a JSONObject, so the array holds
        // nested objects rather than strings; a bean whose text fails to parse is skipped.
        JSONArray array = new JSONArray();
        Gson gson = new Gson();
        for (int i = 0; i < list.size(); i++) {
            try {
                String jsonStr = gson.toJson(list.get(i));
                JSONObject obj = new JSONObject(jsonStr);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * set当前选择
     */
    private void setSelected(int pos) {
        // Marks position pos selected and all others unselected in the list of the current tab;
        // with no tab selected it changes nothing.
        if (mViewConditionFloatTitle.getSelectedNow().equals("0")) {
            for (int i = 0; i < mCondition_BrandList.size(); i++) {
                if (pos == i) {
                    mCondition_BrandList.get(i).setIsSelected(true);
                } else {
                    mCondition_BrandList.get(i).setIsSelected(false);
                }
            }
        } else if (mViewConditionFloatTitle.getSelectedNow().equals("1")) {
            for (int i = 0; i < mCondition_PriceList.size(); i++) {
                if (pos == i) {
                    mCondition_PriceList.get(i).setIsSelected(true);
                } else {
                    mCondition_PriceList.get(i).setIsSelected(false);
                }
            }
        } else if (mViewConditionFloatTitle.getSelectedNow().equals("2")) {
            for (int i = 0; i < mCondition_LevelList.size(); i++) {
                if (pos == i) {
                    mCondition_LevelList.get(i).setIsSelected(true);
                } else {
                    mCondition_LevelList.get(i).setIsSelected(false);
                }
            }
        } else {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and relocks it; only with the drawer closed does it
        // leave the activity.
        if (mMain_drawer != null && mMain_drawer.isDrawerOpen(Gravity.END)) {
            mMain_drawer.closeDrawer(Gravity.END);
            mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setPageInfo() {
        // Records the city id stored in preferences under "CITY_ID" in the inherited mPageBean.
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));

    }
}
