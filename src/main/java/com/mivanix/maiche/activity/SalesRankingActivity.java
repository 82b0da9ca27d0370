/*
 * Shows a paged car sales ranking with one tab per car level, for a chosen period of one, three or
 * six months, and an optional ad strip above it. The level list comes first from locally stored
 * choose-car conditions and then from a remote refresh. loadCarLevelData turns that list into
 * parallel id and name arrays and posts to the handler, whose setUI builds per-level row lists,
 * paging maps, tabs and the adapter, then requests the first page. Each ranking request is
 * answered by a RESTCallBackImpl that remembers the level and period it asked for, so late replies
 * for another period are dropped and replies for a hidden tab are still cached. Pull-up loads the
 * next page, and changing the period wipes every level's rows and paging state.
 */
package com.mivanix.maiche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.SalesRankingAdapter;
import com.mivanix.maiche.bean.AdvBean;
import com.mivanix.maiche.bean.CarSaleRankBean;
import com.mivanix.maiche.bean.ChooseCarConditionBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.AdList;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * tabLayout and pullToRefresh_view are read but never assigned in this class, so they must already
 * be filled from the layout when onCreate reaches them; clicks on btn_cancel and right_textView
 * arrive in onClick.
 */
@ViewContainer(useIoc = true)
public class SalesRankingActivity extends SystemBarTintMaiCheFragmentActivity implements PullToRefreshBase.OnRefreshListener2 {

    private final static String TAG = "SalesRankingActivity";

    //data
    private SparseArray<List<CarSaleRankBean>> listSparseArray;
    /**
     * Like listSparseArray, this is keyed by car level id, not tab position; each map holds
     * PageIndex, the next page to request starting at 1, and TotalPageCount, the page count from
     * the last accepted reply.
     */
    private SparseArray<Map<String, Integer>> paramSparseArray;
    private SalesRankingAdapter adapter;
    private CarBasicImpl mCarBasicImpl;
    /**
     * carLevelNames and carLevels are parallel arrays indexed by tab position; both stay null
     * until a level list has been parsed, which is why loadRemoteData and the period menu check
     * carLevels first.
     */
    private String[] carLevelNames;
    private int[] carLevels;
    /**
     * Holds the level id of the selected tab, used as the key into both sparse arrays.
     */
    private int currCarLevel;
    /**
     * Level id to preselect, taken from the "level" intent extra or, if that is empty, from the
     * stored DefaultCarLevel config; empty or unmatched means the first tab.
     */
    private String DefaultCarLevel = "";

    /**
     * These values index Period_Name_ResIDs and are also sent to the server as StatisticType.
     */
    private static final int Period_LastMonth_1 = 0;
    private static final int Period_LastMonth_3 = 1;
    private static final int Period_LastMonth_6 = 2;
    private int currPeriod;

    private final static int[] Period_Name_ResIDs = {
            R.string.sales_ranking_period_1month,
            R.string.sales_ranking_period_3month,
            R.string.sales_ranking_period_6month
    };

    //view
    @ViewComponent(clickEventSource = true)
    private ImageView btn_cancel;
    @ViewComponent(clickEventSource = true)
    private TextView right_textView;
    private TabLayout tabLayout;
    private AdList adList;

    private PullToRefreshListView pullToRefresh_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salesranking);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        mCarBasicImpl = CarBasicImpl.getInstance(this);
        try {
            DefaultCarLevel = getIntent().getStringExtra("level");
            // getStringExtra gives null when the extra is missing, so null and empty both become
            // "".
            if (TextUtils.isEmpty(DefaultCarLevel)) {
                DefaultCarLevel = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only pull-up does any work; the pull-down handler is empty.
        pullToRefresh_view.setOnRefreshListener(this);

        TextView mTextView = new TextView(this);
        mTextView.setText(R.string.nodata);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_32px));
        mTextView.setTextColor(getResources().getColor(R.color.black));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        lp.gravity = Gravity.CENTER;
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setLayoutParams(lp);
        // The 200 px bottom padding lifts the centered no-data text above the middle of the list
        // area.
        mTextView.setPadding(0, 0, 0, 200);
        pullToRefresh_view.setEmptyView(mTextView);
        // Builds tabs from stored conditions if any exist, then asks the server for newer ones;
        // with nothing stored, the tabs appear only after the remote reply.
        setCarLevelData();
        loadRemoteCarLevel();

        currPeriod = Period_LastMonth_1;
        setPeriodText();
        adList = (AdList) findViewById(R.id.adList);
        adList.setBackgroundColor(Color.rgb(0xed, 0xf2, 0xfa));
        // The ad strip stays hidden until the ad request returns at least one item.
        adList.setVisibility(View.GONE);
        adList.InitData(new AdList.OnItemClick() {
            @Override
            public void OnClick(AdvBean bean) {
                // Repeated fast taps are ignored, and any exception from opening the ad link is
                // swallowed.
                if (!Tool.isFastDoubleClick()) {
                    try {
                        Tool.showActivityByURI(SalesRankingActivity.this, bean.getLinkUrl());
                    } catch (Exception e) {
                    }
                }
            }
        });
        getRemoteAD();
    }

    private RESTCallBack<JSONObject> loadChooseCarConditionCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onStopped() {

        }

        @Override
        public void onSuccess(final JSONObject responseInfo) {


            CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());

            // Stored conditions are replaced only when the reply has both keys and a non-empty
            // Conditions object; an empty or failed reply leaves the stored copy and the current
            // tabs as they are.
            if (responseInfo != null && responseInfo.has("LastGetTime") && responseInfo.has("Conditions")) {
                try {
                    if (responseInfo.getJSONObject("Conditions").length() != 0) {
                        carBasicImpl.clearChooseCarConditionsData();
                        ChooseCarConditionBean _bean = new ChooseCarConditionBean();
                        _bean.setConditions(responseInfo.getString("Conditions"));
                        _bean.setLastGetTime(responseInfo.getString("LastGetTime"));
                        carBasicImpl.saveCarConditions(_bean);
                        JSONArray jsonArray = responseInfo.getJSONObject("Conditions").optJSONArray("CarLevel");
                        // carLevelStr is the CarLevel JSON last used to build tabs ("" before any
                        // build), so tabs are rebuilt only when the server's level list differs as
                        // text; with nothing stored beforehand, any returned array triggers the
                        // first build.
                        if (jsonArray != null && !carLevelStr.equals(jsonArray.toString())) {
                            loadCarLevelData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onResultError(int resultCode, String errorMessage) {

        }

        @Override
        public void onFailure(Exception error, String message) {
        }
    };

    /**
     * Does nothing when no conditions are stored yet; the remote reply then supplies them.
     */
    private void setCarLevelData() {
        JSONObject obj = mCarBasicImpl.getChooseCarConditions();
        if (obj != null && obj.length() != 0) {
            loadCarLevelData();
        }

    }

    private void loadRemoteCarLevel() {
        CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
        String time_str = carBasicImpl.getChooseCarConditionUpdataTime();
        // Without a stored update time a fixed fallback value is sent as LastGetTime instead of an
        // empty string.
        if (time_str == null || time_str.equals("")) {
            time_str = "19000101000000000";
        }
        RESTHttp<JSONObject> httpChooseCarConditions = new RESTHttp<>(this,
                loadChooseCarConditionCallBack);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("LastGetTime", time_str);
        values.put("ClientVer", Tool.getVersionCode());
        httpChooseCarConditions.doSend(URLs.GetChooseCar_Conditions_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    private String carLevelStr = "";

    /**
     * Parses the stored CarLevel array into the two parallel arrays; for example
     * [{CarLevelId:"3",CarLevelName:"SUV"}] gives carLevels {3} and carLevelNames {"SUV"}. A
     * missing or non-numeric CarLevelId throws NumberFormatException, and then no message is
     * posted and the tabs are not rebuilt.
     */
    private void loadCarLevelData() {
        JSONObject obj = mCarBasicImpl.getChooseCarConditions();
        if (obj != null&& obj.length() != 0) {
            JSONArray jsonArray = obj.optJSONArray("CarLevel");
            if(jsonArray != null && jsonArray.length() != 0) {
                carLevelStr = jsonArray.toString();
                try {
                    String CarLevelId;
                    String CarLevelName;
                    carLevelNames = new String[jsonArray.length()];
                    carLevels = new int[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        CarLevelId = item.optString("CarLevelId");
                        CarLevelName = item.optString("CarLevelName");
                        carLevelNames[i] = CarLevelName;
                        carLevels[i] = Integer.valueOf(CarLevelId);
                    }
                }catch (JSONException|NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that constructs the activity;
     * message 1 runs setUI there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    setUI();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Rebuilds all per-level state from scratch, so a second call after a changed level list
     * discards loaded rows and resets every level to page 1.
     */
    private void setUI() {
        listSparseArray = new SparseArray<List<CarSaleRankBean>>();
        for (int i = 0; i < carLevels.length; i++) {
            List<CarSaleRankBean> list = new ArrayList<CarSaleRankBean>();
            listSparseArray.put(carLevels[i], list);
        }

        paramSparseArray = new SparseArray<Map<String, Integer>>();
        for (int i = 0; i < carLevels.length; i++) {
            Map<String, Integer> map = new HashMap<>();
            map.put("PageIndex", 1);
            map.put("TotalPageCount", 1);
            paramSparseArray.put(carLevels[i], map);
        }
        if (TextUtils.isEmpty(DefaultCarLevel)) {
            // The intent extra wins; the stored config is consulted only when no level was passed
            // in.
            DefaultCarLevel = ConfigUtil.getConfig(MaiCheApplication.mApp,
                    "DefaultCarLevel", OrderImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
        }
        // If DefaultCarLevel is not a number or matches no level, initIndex stays 0; for example
        // "5" with carLevels {2,5,7} gives initIndex 1 and currCarLevel 5.
        int initIndex = 0;
        if (!TextUtils.isEmpty(DefaultCarLevel)) {
            try {
                int temp = Integer.valueOf(DefaultCarLevel);
                for (int i = 0; i < carLevels.length; i++) {
                    if (carLevels[i] == temp) {
                        initIndex = i;
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        currCarLevel = carLevels[initIndex];

        tabLayout.removeAllTabs();
        for (int i = 0; i < carLevelNames.length; i++) {
            TabLayout.Tab tab1 = tabLayout.newTab().setText(carLevelNames[i]);
            tabLayout.addTab(tab1);
            // Tabs are added and preselected before the listener below is attached, so building
            // them starts no request; the one first-page request is made at the end of this
            // method.
            if (i == initIndex) {
                tab1.select();
            }
        }
        final int finalInitIndex = initIndex;
        // Scrolls the tab strip to the preselected tab 300 ms later, after the tabs have been
        // added.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.setScrollPosition(finalInitIndex, 0, true);
            }
        }, 300);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.i("SalesRankingActivity.TabLayout.onTabSelected", "@@ position=" + tab.getPosition());
                // The tab position maps to a level id through carLevels; that level's cached rows
                // are shown at once, and loadRemoteData(true) requests page 1 only if it has not
                // been requested yet.
                currCarLevel = carLevels[tab.getPosition()];
                refreshData();
                loadRemoteData(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        adapter = new SalesRankingAdapter(this);
        // The adapter receives the current level's own list object, so rows appended to that list
        // show up on the next notify.
        adapter.setData(listSparseArray.get(currCarLevel));
        pullToRefresh_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        loadRemoteData(true);
    }

    private void setPeriodText() {
        // currPeriod is one of the three period constants, and each constant is also the index of
        // its label in Period_Name_ResIDs.
        switch (currPeriod) {
            case Period_LastMonth_1:
                right_textView.setText(Period_Name_ResIDs[Period_LastMonth_1]);
                break;
            case Period_LastMonth_3:
                right_textView.setText(Period_Name_ResIDs[Period_LastMonth_3]);
                break;
            case Period_LastMonth_6:
                right_textView.setText(Period_Name_ResIDs[Period_LastMonth_6]);
                break;
        }
    }

    /**
     * Switches the adapter to the current level's list, so switching tabs shows that level's
     * cached rows without a new request.
     */
    public void refreshData() {
        adapter.setData(listSparseArray.get(currCarLevel));
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears rows and resets paging for every level, not only the current one, because all cached
     * rankings belong to the old period; it needs setUI to have built the sparse arrays.
     */
    private void clearData() {
        List<CarSaleRankBean> list;
        for (int i = 0; i < carLevels.length; i++) {
            list = listSparseArray.get(carLevels[i]);
            list.clear();
        }
        Map<String, Integer> map;
        for (int i = 0; i < carLevels.length; i++) {
            map = paramSparseArray.get(carLevels[i]);
            map.put("PageIndex", 1);
            map.put("TotalPageCount", 1);
        }
        refreshData();
    }

    private RESTCallBack<AdvBean[]> loadRemoteADCallBack = new RESTCallBack<AdvBean[]>() {
        @Override
        public void onSuccess(AdvBean[] responseInfo) {
            // A null or empty ad array hides the strip, just as a failure does.
            if (responseInfo != null && responseInfo.length > 0) {
                if (adList != null) {
                    adList.showUi(responseInfo);
                    adList.setVisibility(View.VISIBLE);
                }
            } else {
                if (adList != null)
                    adList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Exception error, String message) {
            if (adList != null)
                adList.setVisibility(View.GONE);
        }

        @Override
        public void onResultError(int resultCode, String errorMessage) {
            if (adList != null)
                adList.setVisibility(View.GONE);
        }
    };


    private void getRemoteAD() {
        RESTHttp<AdvBean[]> http = new RESTHttp<AdvBean[]>(this, loadRemoteADCallBack, new AdvBean[0].getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // The ad request falls back to "201" as CityId when no city is stored.
        values.put("CityId", PreferenceTool.get("CITY_ID", "201"));
        values.put("TypeId", "1");
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GET_AD_LIST_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Trace: a fresh level has PageIndex 1 and TotalPageCount 1, so page 1 is requested and
     * PageIndex becomes 2 before the reply; if the reply says TotalPageCount 3, pull-ups request
     * pages 2 and 3, after which PageIndex 4 exceeds 3 and only the refresh indicator is closed.
     */
    public void loadRemoteData(boolean onlyLoadFirstPage) {
        if(carLevels == null || carLevels.length == 0) return;
        // Level and period are captured now, because the user can switch either before the reply
        // arrives.
        int tempCurrCarLevel = currCarLevel;
        int tempCurrPeriod = currPeriod;

        // skip the request when the first page is already loaded or all pages are loaded
        int pageIndex = paramSparseArray.get(tempCurrCarLevel).get("PageIndex");
        int totalPageCount = paramSparseArray.get(tempCurrCarLevel).get("TotalPageCount");
        Logger.i("SalesRankingActivity.onPullDownToRefresh ", "@@ pageIndex=" + pageIndex + ", totalPageCount=" + totalPageCount);
        if (onlyLoadFirstPage && pageIndex > 1) {
            postDoRefreshComplete();
        } else if (pageIndex > totalPageCount) {
            postDoRefreshComplete();
        } else {
            // PageIndex advances before the request goes out, so a second call made before the
            // reply does not ask for the same page again; resetFirstPage moves it back to 1 on
            // failure if the level is still empty.
            paramSparseArray.get(tempCurrCarLevel).put("PageIndex", pageIndex + 1);

            String cityId = PreferenceTool.get("CITY_ID");
            RESTCallBackImpl callBack = new RESTCallBackImpl(tempCurrCarLevel, tempCurrPeriod);
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this, callBack);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("StatisticType", tempCurrPeriod + "");
            params.put("CityId", cityId);
            params.put("CarLevel", tempCurrCarLevel + "");
            // The page sent is the value read before the increment.
            params.put("PageIndex", pageIndex + "");
            params.put("clientVer", Tool.getVersionCode());
            http.doSend(URLs.CarSaleRank_URL, params, RESTHttp.HttpMethod.GET, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps too close together are ignored.
        if (!Tool.isFastDoubleClick()) {
            if (v == btn_cancel) {
                finish();
            } else if (v == right_textView) {
                PopupMenu popup = new PopupMenu(this, right_textView);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sales_ranking_period, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_1month:
                                currPeriod = Period_LastMonth_1;
                                break;
                            case R.id.action_3month:
                                currPeriod = Period_LastMonth_3;
                                break;
                            case R.id.action_6month:
                                currPeriod = Period_LastMonth_6;
                                break;
                        }
                        // Before the level list has loaded there is no paging state, so only
                        // currPeriod and the label are changed.
                        setPeriodText();
                        if (carLevels != null && carLevels.length > 0) {
                            // The current level's first page is reloaded at once; other levels
                            // reload when their tab is selected.
                            clearData();
                            loadRemoteData(true);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        }
    }

    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

    /**
     * Closes the pull-to-refresh indicator after one second, so it closes even when loadRemoteData
     * sent no request.
     */
    private void postDoRefreshComplete() {
        pullToRefresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefresh_view.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Each instance answers exactly one ranking request and keeps the level and period that
     * request was made for.
     */
    class RESTCallBackImpl extends RESTCallBack<JSONObject> {
        private int snapCarLevel;
        private int snapPeriod;

        public RESTCallBackImpl(int snapCarLevel, int snapPeriod) {
            this.snapCarLevel = snapCarLevel;
            this.snapPeriod = snapPeriod;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            // A reply for a period that is no longer current is dropped whole, including its page
            // count.
            if (snapPeriod == currPeriod) {
                JSONArray serialList = responseInfo.optJSONArray("SerialList");
                Gson gson = new Gson();
                if (serialList != null && serialList.length() > 0) {
                    CarSaleRankBean[] beans = gson.fromJson(serialList.toString(), CarSaleRankBean[].class);
                    List<CarSaleRankBean> cacheList = listSparseArray.get(snapCarLevel);
                    // Rows are appended to that level's cache even when another tab is showing,
                    // and the list is redrawn only if that level is still selected.
                    Collections.addAll(cacheList, beans);
                    if (snapCarLevel == currCarLevel) {
                        refreshData();
                    }
                }

                // A reply without TotalPageCount gives 0, and the next pageIndex > totalPageCount
                // check then stops paging for this level.
                int totalPageCount = responseInfo.optInt("TotalPageCount");
                Map<String, Integer> map = paramSparseArray.get(snapCarLevel);
                map.put("TotalPageCount", totalPageCount);
            }
        }

        @Override
        public void onResultError(int resultCode, String errorMessage) {
            Logger.e(TAG + ".loadRemoteDataCallBack.onResultError", errorMessage);
            PopupUtil.showToast(SalesRankingActivity.this, errorMessage);
            resetFirstPage();
        }

        private void resetFirstPage() {
            // PageIndex goes back to 1 only while nothing has been loaded for that level in the
            // same period, so selecting the tab again retries the first page.
            if (snapPeriod == currPeriod && listSparseArray.get(snapCarLevel).isEmpty()) {
                paramSparseArray.get(snapCarLevel).put("PageIndex", 1);
            }
        }

        @Override
        public void onFailure(Exception error, String message) {
            Logger.e(TAG + ".loadRemoteDataCallBack.onFailure", message);
            PopupUtil.showToast(SalesRankingActivity.this, getResources().getString(R.string.network_error));
            resetFirstPage();
        }

        @Override
        public void onStopped() {
            // Closes the refresh indicator when RESTHttp reports the request as stopped.
            postDoRefreshComplete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the next page of the current level; loadRemoteData just closes the indicator
        // once every page has been requested.
        loadRemoteData(false);
    }
}
