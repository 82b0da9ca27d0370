/*
 * Shows car series matching a price, level and extra-condition search, with three sort orders and
 * paged loading. onCreate builds the search JSON from intent extras and then draws the two
 * drop-down pickers from the cached condition list. It also refreshes that cache from the server
 * and sends the first search. Every search goes through GetCondtionsSelect. That method merges the
 * picker choices with the drawer choices and posts them. conditionResultCallBack and addData then
 * append the page to the list for the order that was requested. The price and level drop-down
 * panels and their shared mask are driven by the two open flags together with the animation
 * listeners.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.ConditionResultAdapter;
import com.mivanix.maiche.adapter.ConditionResultRecyclerAdapter;
import com.mivanix.maiche.bean.CarConditionItemBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.ChooseCarConditionBean;
import com.mivanix.maiche.bean.ConditionResultBean;
import com.mivanix.maiche.bean.ConditionResultBeanInfo;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.utils.RESTCallBackEx;
import com.mivanix.maiche.utils.RESTHttpEx;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.view.Choose_car_part;
import com.mivanix.maiche.view.Condition_Result_ListHeader;
import com.mivanix.maiche.view.ViewConditionFloatTitle;
import com.mivanix.maiche.view.ViewMoreCondition;
import com.mivanix.maiche.view.ViewRecyclerCarNoResultHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ChooseCarResultActivity extends BaseAppCompatActivity {
    private DrawerLayout mMain_drawer;
    private ViewMoreCondition mViewMoreCondition;
    private ViewConditionFloatTitle mViewConditionFloatTitle;
    private RecyclerView mRecycler_view;
    private ConditionResultRecyclerAdapter mMoreHot_Adapter;
    private Condition_Result_ListHeader mResult_ListHeader;


    /**
     * One result list per sort order: 0 uses hotList, 1 cheapList and 2 hiList. The adapter shows
     * one of them at a time, and each list grows as pages arrive until a request with MaxId "0"
     * clears it.
     */
    private List<ConditionResultBean> hotList;
    private List<ConditionResultBean> cheapList;
    private List<ConditionResultBean> hiList;

    private ViewRecyclerCarNoResultHolder mRecyclerNoResultHolder;
    private RecentViewCarImpl recentViewCarImpl;
    private FrameLayout mLoadingPanel;
    private FrameLayout mLoading;
    private ImageView img_result_none;
    /**
     * 更多条件中选择的条件
     */
    private JSONObject mSelectLocalConditionData = null;
    /**
     * 点击搜索时传递的条件
     */
    private JSONObject mSelectConditionData = null;
    private ImageView btn_cancel;
    //价格
    private RelativeLayout mFloatMenuCarprice;
    private Choose_car_part mCarprice;
    private RelativeLayout mMask_back;
    //级别
    private RelativeLayout mFloatMenuCarlevel;
    private Choose_car_part mCarlevel;
    //是否打开
    private boolean mFloatMenuCarprice_Open = false;
    /**
     * Both open flags are changed at the moment a show or hide animation starts. The hide
     * listeners can then tell, when they end, whether the other panel is now open and the mask
     * must stay.
     */
    private boolean mFloatMenuCarlevel_Open = false;
    //动画
    private TranslateAnimation mShowMenuCarprice;
    private TranslateAnimation mHiddenMenuCarprice;
    private TranslateAnimation mShowMenuCarlevel;
    private TranslateAnimation mHiddenMenuCarlevel;
    /**
     * Label shown in the title slot for the id that came in. It stays at the placeholder "正在加载"
     * while the id cannot be found in the cached conditions, and the remote-condition callback
     * retries the lookup.
     */
    private String mFristName = "";

    private boolean isreload = false;
    private CarBasicImpl mCarBasicImpl;
    private String nowMallSwitch = "";

    private String carpriceid = "";// 价格id
    private String carlevelid = "";//级别Id
    /**
     * Conditions JSON string that the pickers were last built from. The remote callback compares
     * against it so the pickers are rebuilt only when the server sends different data.
     */
    private String CarConditionsStr=""; //比较过数据更新
    /**
     * initViews must run first, because the intent parsing below already uses mCarprice, mCarlevel
     * and mViewConditionFloatTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morecondition);
        EventBus.getDefault().register(this);
        initViews();
        if (getIntent() != null) {
            try {
                String jsondata = getIntent().getStringExtra("JsonDataStr");
                // Without a ready JSON string, the search is built from the carpriceid or
                // carlevelid extra, and price wins when both are set. The name lookup uses the
                // local cache, which may still be empty on first use.
                if (jsondata == null || jsondata.isEmpty()) { //如果没有只能自己加载搜索json数据
                    carpriceid = getIntent().getStringExtra("carpriceid");
                    carlevelid = getIntent().getStringExtra("carlevelid");
                    //构造搜索json数据
                    mSelectConditionData = new JSONObject();
                    if (carpriceid != null) {
                        mFristName = getmFristName(carpriceid, "CarPrice");
                        if(mFristName==null){
                            mFristName ="正在加载";
                        }
                        mSelectConditionData.put("CarPrice", carpriceid);
                    } else if (carlevelid != null) {
                        mFristName = getmFristName(carlevelid, "CarLevel");
                        if(mFristName==null){
                            mFristName ="正在加载";
                        }
                        mSelectConditionData.put("CarLevel", carlevelid);
                    } else {
                        mFristName ="不限";
                    }
                }else{
                    // The caller passes a ready condition object and its display name. The drawer
                    // conditions start as an empty object, so the first drawer update compares
                    // against "{}".
                    mFristName = getIntent().getStringExtra("NameStr");
                    mSelectConditionData = new JSONObject(jsondata);
                    mSelectLocalConditionData = new JSONObject();
                }
                // Each branch leaves both the price and the level data-name keys in
                // mSelectConditionData, with "0" for the side that was not chosen.
                // loadLocalConditionDataEx reads both keys with getString and would throw if one
                // were missing. Title slot 0 is price and slot 1 is level.
                if (mSelectConditionData.has(mCarprice.getDataName())) {
                    mViewConditionFloatTitle.setValue(0, mFristName);
                    mSelectConditionData.put(mCarlevel.getDataName(), "0");
                    mViewConditionFloatTitle.setValue(1, "级别 不限");
                } else if (mSelectConditionData.has(mCarlevel.getDataName())) {
                    mSelectConditionData.put(mCarprice.getDataName(), "0");
                    // A level value of "0" means no level was chosen, so both slots show the "不限"
                    // labels rather than mFristName.
                    if(mSelectConditionData.getString(mCarlevel.getDataName()).equals("0")){
                        mViewConditionFloatTitle.setValue(0, "价格 不限");
                        mViewConditionFloatTitle.setValue(1, "级别 不限");
                    }else{
                        mViewConditionFloatTitle.setValue(0, "价格 不限");
                        mViewConditionFloatTitle.setValue(1, mFristName);
                    }
                } else {
                    mSelectConditionData.put(mCarlevel.getDataName(), "0");
                    mSelectConditionData.put(mCarprice.getDataName(), "0");
                    mViewConditionFloatTitle.setValue(0, "价格 不限");
                    mViewConditionFloatTitle.setValue(1, "级别 不限");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Order matters here. The animations must exist before any panel can open. The local
        // pickers are built before the remote refresh, which may rebuild them. The first search
        // uses sort order 0 from the first page, matching setClickedUI(0) in initViews.
        setUpAnimation();
        loadLocalConditionDataEx();
        loadRemoteChooseCarCondition();//请求数据
        //请求数据
        GetCondtionsSelect("0", "0");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Drops the toolbar's start inset and hides the default title and home button, so the
        // custom layout fills the bar.
        toolbar.setContentInsetsRelative(0, toolbar.getContentInsetRight());
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayOptions(0);
        recentViewCarImpl = RecentViewCarImpl.getInstance(this);
    }

    /**
     * Finds the views and creates the three lists and the adapter, with hotList shown first. It
     * inflates the list header and the no-result panel at screen width, and wires the click,
     * paging, panel and drawer callbacks.
     */
    private void initViews() {
        mMain_drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        mLoadingPanel = (FrameLayout) findViewById(R.id.mLoadingPanel);
        mLoading = (FrameLayout) findViewById(R.id.mLoading);
        img_result_none = (ImageView) findViewById(R.id.img_result_none);
        mLoadingPanel.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        img_result_none.setVisibility(View.GONE);
        mViewMoreCondition = (ViewMoreCondition) findViewById(R.id.mViewMoreCondition);
        mViewMoreCondition.getLayoutParams().width = DeviceUtil.getScreenWidth(this);
        btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
        mViewConditionFloatTitle = (ViewConditionFloatTitle) findViewById(R.id.mViewConditionFloatTitle);
        //数据
        mRecycler_view = (RecyclerView) findViewById(R.id.mRecycler_view);
        mRecycler_view.setLayoutManager(new LinearLayoutManager(this));
        hotList = new ArrayList<>();
        cheapList = new ArrayList<>();
        hiList = new ArrayList<>();
        mMoreHot_Adapter = new ConditionResultRecyclerAdapter(this, mRecycler_view, hotList);//设置列表适配器
        mRecycler_view.setAdapter(mMoreHot_Adapter);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.condition_result_list_header, null);
        view.setMinimumWidth(DeviceUtil.getScreenWidth(this));
        mResult_ListHeader = new Condition_Result_ListHeader(view, this);
        View view2 = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_no_result_panel, null);
        view2.setMinimumWidth(DeviceUtil.getScreenWidth(this));
        // The no-result panel is given half the screen height so it still fills space in a list
        // that has no rows.
        view2.setMinimumHeight(DeviceUtil.getScreenHeight(this) / 2);
        mRecyclerNoResultHolder = new ViewRecyclerCarNoResultHolder(view2);
        mMoreHot_Adapter.setHeader(mResult_ListHeader);

        mMoreHot_Adapter.setOnItemClickListener(new ConditionResultRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ConditionResultBean bean, String data) {
                // Taps do nothing while offline. Otherwise the series is recorded as recently
                // viewed, then opened in NewCarDetailActivity when it has an empty link, or
                // through Tool.showActivityByURI when it has one.
                if (NetworkUtil.isNetworkConnected(ChooseCarResultActivity.this)) {
                    CarSeriesBean carSeriesBean = ConditionResultBeanCastToCarSeriesBean(bean);
                    recentViewCarImpl.addRecentViewCarList(carSeriesBean);
                    if (bean.getLinkUrl().equals("")) {
                        Intent intent1 = new Intent(ChooseCarResultActivity.this, NewCarDetailActivity.class);
                        intent1.putExtra("serialId", bean.getSerialId());
                        intent1.putExtra("serialName", bean.getSerialShowName());
                        intent1.putExtra("fromChooseCar", true);
                        startActivity(intent1);
                    } else {
                        bean.getLinkUrl();
                        Tool.showActivityByURI(ChooseCarResultActivity.this, bean.getLinkUrl());
                    }
                }
            }
        });
        mResult_ListHeader.setClick_Interface(new Condition_Result_ListHeader.onClick_Interface() {
            @Override
            public void onClickListHeader(int type) {
                setListSearchMode(type);
            }
        });
        mResult_ListHeader.setClickedUI(0);
        // The adapter asks for the next page. refresh picks the list of the current header tab and
        // continues from that list's max row id.
        mMoreHot_Adapter.setOnLoadingListener(new ConditionResultRecyclerAdapter.OnLoadingListener() {
            @Override
            public void loading() {
                refresh(mResult_ListHeader.getClickType());
            }
        });
        /*
            价格
         */
        mMask_back = (RelativeLayout) findViewById(R.id.mMask_back);
        // Tapping the mask hides whichever drop-down panel is open. The hide animation's end
        // listener hides the mask itself.
        mMask_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFloatMenuCarprice_Open) {
                    mFloatMenuCarprice.startAnimation(mHiddenMenuCarprice);
                    mFloatMenuCarprice_Open = false;
                }
                if (mFloatMenuCarlevel_Open) {
                    mFloatMenuCarlevel.startAnimation(mHiddenMenuCarlevel);
                    mFloatMenuCarlevel_Open = false;
                }
            }
        });
        mFloatMenuCarprice = (RelativeLayout) findViewById(R.id.mFloatMenuCarprice);
        mCarprice = (Choose_car_part) findViewById(R.id.mCarprice);
        //级别
        mFloatMenuCarlevel = (RelativeLayout) findViewById(R.id.mFloatMenuCarlevel);
        mCarlevel = (Choose_car_part) findViewById(R.id.mCarlevel);

        // The right-side drawer cannot be opened by swiping; it is opened only from the float
        // title button, through mhandler.
        mMain_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        //关闭
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The panels start GONE. The show animations' start listeners make them visible again.
        setConditionAttribute();
        mMask_back.setVisibility(View.GONE);
        mFloatMenuCarprice.setVisibility(View.GONE);
        mFloatMenuCarlevel.setVisibility(View.GONE);
        mViewMoreCondition.setOnClose_interface(new ViewMoreCondition.onClose_interface() {
            @Override
            public void onClose() {
                mMain_drawer.closeDrawer(Gravity.END);
            }
        });
        mViewMoreCondition.setOnUpdateMoreCondition(new ViewMoreCondition.onUpdateMoreCondition_interface() {
            @Override
            public void onUpdateMoreCondition(JSONObject ConditionData) {
                // The drawer's choices are compared as JSON strings, so an unchanged selection
                // sends no new request. Key order affects this comparison.
                if (mSelectLocalConditionData == null || !mSelectLocalConditionData.toString().equals(ConditionData.toString())) {
                    mSelectLocalConditionData = CopyData(ConditionData);
                    if (mViewConditionFloatTitle != null) {
                        // The badge counts one per key, but each element of the "Configuration"
                        // array counts on its own. Example: keys A, B and a Configuration array of
                        // 3 give 3 + 3 - 1 = 5.
                        int num = mSelectLocalConditionData.length();
                        if (mSelectLocalConditionData.has("Configuration")) {
                            try {
                                num = num + mSelectLocalConditionData.getJSONArray("Configuration").length() - 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mViewConditionFloatTitle.setValue(2, num + "");
                    }
                    // Any change in the drawer reloads the current sort order from the first page.
                    GetCondtionsSelect(mResult_ListHeader.getClickType() + "", "0");
                }
            }
        });
        mViewConditionFloatTitle.setOnClickInterface(new ViewConditionFloatTitle.onFloatBtnClick_interface() {
            @Override
            public void onFloatBtnClick(String type) {
                View v = findViewById(R.id.float_layout);
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) v.getLayoutParams();
                // Lines the drop-down container up with the top of the result list, so the panels
                // slide out just below the float title.
                lp.topMargin = mRecycler_view.getTop();
                // Type "0" toggles the price panel and "1" toggles the level panel. Opening either
                // one closes the other. Type "2" closes both and fills the drawer with the current
                // choices.
                if (type.equals("0")) {
                    if (!mFloatMenuCarprice_Open) {
                        mFloatMenuCarprice.setVisibility(View.VISIBLE);
                        mFloatMenuCarprice.startAnimation(mShowMenuCarprice);
                        mFloatMenuCarprice_Open = true;
                    } else {
                        mFloatMenuCarprice.startAnimation(mHiddenMenuCarprice);
                        mFloatMenuCarprice_Open = false;
                    }
                    if (mFloatMenuCarlevel_Open) {
                        mFloatMenuCarlevel.startAnimation(mHiddenMenuCarlevel);
                        mFloatMenuCarlevel_Open = false;
                    }
                } else if (type.equals("1")) {
                    if (!mFloatMenuCarlevel_Open) {
                        mFloatMenuCarlevel.setVisibility(View.VISIBLE);
                        mFloatMenuCarlevel.startAnimation(mShowMenuCarlevel);
                        mFloatMenuCarlevel_Open = true;
                    } else {
                        mFloatMenuCarlevel.startAnimation(mHiddenMenuCarlevel);
                        mFloatMenuCarlevel_Open = false;
                    }
                    if (mFloatMenuCarprice_Open) {
                        mFloatMenuCarprice.startAnimation(mHiddenMenuCarprice);
                        mFloatMenuCarprice_Open = false;
                    }
                } else if (type.equals("2")) {
                    closeAllPanel();
                    mViewMoreCondition.loadingConditionData(mSelectConditionData, mSelectLocalConditionData);
                    // The drawer opens after a 200 ms delay, set after loadingConditionData has
                    // been given the data. onDestroy removes this pending message.
                    mhandler.sendEmptyMessageDelayed(1, 200);
                }
            }
        });
    }

    /**
     * Handles only message 1, which opens the end drawer. The null checks cover a message that
     * arrives after the views are gone.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            //  打开更多条件抽屉
            if (msg.what == 1) {
                if (mMain_drawer != null && mViewMoreCondition != null) {
                    mMain_drawer.openDrawer(Gravity.END);
                }
            }
        }

    };

    /**
     * Starts the hide animation only for panels marked open. Calling it when nothing is open does
     * nothing.
     */
    private void closeAllPanel() {
        if (mFloatMenuCarprice_Open) {
            mFloatMenuCarprice.startAnimation(mHiddenMenuCarprice);
            mFloatMenuCarprice_Open = false;
        }
        if (mFloatMenuCarlevel_Open) {
            mFloatMenuCarlevel.startAnimation(mHiddenMenuCarlevel);
            mFloatMenuCarlevel_Open = false;
        }

    }

    /**
     * Each show animation slides its panel down from one own height above (-1) to its place (0),
     * and each hide animation reverses that over 200 ms. The start and end listeners keep panel
     * visibility, the mask and the float title's open state in step with the flags.
     */
    private void setUpAnimation() {
        /*
            价格
         */
        mShowMenuCarprice = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mShowMenuCarprice.setDuration(200);
        mShowMenuCarprice.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                mFloatMenuCarprice.setVisibility(View.VISIBLE);
                mMask_back.setVisibility(View.VISIBLE);
                mViewConditionFloatTitle.setBtnOpen(0, true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHiddenMenuCarprice = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        mHiddenMenuCarprice.setDuration(200);
        mHiddenMenuCarprice.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mFloatMenuCarprice.setVisibility(View.GONE);
                mViewConditionFloatTitle.setBtnOpen(0, false);
                // The mask goes away only when neither flag is set. Example: price is open and
                // level is tapped. The level show sets its flag first, so when the price hide ends
                // the mask stays.
                if (!mFloatMenuCarprice_Open && !mFloatMenuCarlevel_Open) {
                    mMask_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        /*
            级别
         */
        mShowMenuCarlevel = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        mShowMenuCarlevel.setDuration(200);
        mShowMenuCarlevel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                mFloatMenuCarlevel.setVisibility(View.VISIBLE);
                mMask_back.setVisibility(View.VISIBLE);
                mViewConditionFloatTitle.setBtnOpen(1, true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHiddenMenuCarlevel = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        mHiddenMenuCarlevel.setDuration(200);
        mHiddenMenuCarlevel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mFloatMenuCarlevel.setVisibility(View.GONE);
                mViewConditionFloatTitle.setBtnOpen(1, false);
                if (!mFloatMenuCarprice_Open && !mFloatMenuCarlevel_Open) {
                    mMask_back.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The two pickers are given the data names "CarPrice" and "CarLevel", which DataChange
     * compares against. Both are always open, have no title or border, and cannot be cancelled by
     * a click.
     */
    private void setConditionAttribute() {
        mCarprice.Set_part_name("CarPrice", this.getResources().getString(R.string.CarPrice), null);
        mCarprice.SetChoose_car_partStyle(3, false, 3, 8);
        mCarprice.setOpen(true);
        mCarprice.setTitleVisble(false);
        mCarprice.setShowBorder(false);
        mCarprice.setMaxCount(8);
        mCarprice.setSpacing(19, 5);
        mCarprice.setCanClickCancel(false);
        mCarprice.setBackColor(Color.rgb(247, 250, 255));

        mCarlevel.Set_part_name("CarLevel", this.getResources().getString(R.string.CarLevel), null);
        mCarlevel.SetChoose_car_partStyle(2, false, 3, 9);
        mCarlevel.setOpen(true);
        mCarlevel.setTitleVisble(false);
        mCarlevel.setSpacing(0, 0);
        mCarlevel.setCanClickCancel(false);
        mCarlevel.setBackColor(Color.rgb(247, 250, 255));
    }

    /**
     * Looks up a display name in the cached condition array stored under str. Example: for str
     * "CarPrice" it matches each element's "CarPriceId" against id and returns that element's
     * "CarPriceName". It returns null when the cache is empty, no element matches, or parsing
     * fails.
     */
    private String getmFristName(String id, String str) {
        if (mCarBasicImpl == null) {
            mCarBasicImpl = CarBasicImpl.getInstance(this);
        }
        JSONObject obj = mCarBasicImpl.getChooseCarConditions();
        if (obj != null && obj.length() != 0) {
            try {
                JSONArray arr = obj.getJSONArray(str);
                for (int i = 0; i < arr.length(); i++) {
                    if (id.equals(arr.getJSONObject(i).getString(str + "Id"))) {
                        return arr.getJSONObject(i).getString(str + "Name");
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds both pickers and the drawer from the cached conditions and restores their selection
     * from mSelectConditionData. With an empty cache nothing is built here; the remote callback
     * calls this again once data is saved.
     */
    private void loadLocalConditionDataEx() {
        if (mCarBasicImpl == null) {
            mCarBasicImpl = CarBasicImpl.getInstance(this);
        }
        JSONObject obj = mCarBasicImpl.getChooseCarConditions();
        if (obj != null && obj.length() != 0) {
            CarConditionsStr = obj.toString();

            try {
                mCarprice.SetChoose_car_partUI(obj.getJSONArray(mCarprice.getDataName()));
                mCarprice.setOnSelectDataChange(onSelectDataChange);
                mCarprice.setOnClickCanNotCancelBtn_Interface(new Choose_car_part.OnClickCanNotCancelBtn_Interface() {
                    @Override
                    public void onClickCanNotCancelBtn() {
                        closeAllPanel();
                    }
                });
                mCarlevel.SetChoose_car_partUI(obj.getJSONArray(mCarlevel.getDataName()));
                mCarlevel.setOnSelectDataChange(onSelectDataChange);
                mCarlevel.setOnClickCanNotCancelBtn_Interface(new Choose_car_part.OnClickCanNotCancelBtn_Interface() {
                    @Override
                    public void onClickCanNotCancelBtn() {
                        closeAllPanel();
                    }
                });
                // Puts an entry with id "0" and the "不限" label at index 0. Its id is the same "0"
                // that onCreate stores for a side with no choice.
                CarConditionItemBean item = new CarConditionItemBean();
                item.setId("0");
                item.setName_txt("不限");
                mCarprice.setSpecialData(item, 0, false);
                CarConditionItemBean item2 = new CarConditionItemBean();
                item2.setId("0");
                item2.setName_txt("不限");
                item2.setImgurl("");
                mCarlevel.setSpecialData(item2, 0, false);


                mViewMoreCondition.setConditionData(obj);
                // getString needs both data-name keys in mSelectConditionData. onCreate puts both,
                // but a key removed by DataChange would make this throw, and the JSONException is
                // only logged.
                mCarprice.setDataSelect(mSelectConditionData.getString(mCarprice.getDataName()));
                mCarlevel.setDataSelect(mSelectConditionData.getString(mCarlevel.getDataName()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for conditions changed since the stored update time. When no time is stored,
     * a fixed default value is sent instead.
     */
    private void loadRemoteChooseCarCondition() {
        CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
        String time_str = carBasicImpl.getChooseCarConditionUpdataTime();
        if (time_str == null || time_str.equals("")) {
            time_str = "19000101000000000";
        }
        RESTHttp<JSONObject> httpChooseCarConditions = new RESTHttp<>(this, loadChooseCarConditionCallBack);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("LastGetTime", time_str);
        values.put("ClientVer", Tool.getVersionCode());
        httpChooseCarConditions.doSend(URLs.GetChooseCar_Conditions_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<JSONObject> loadChooseCarConditionCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onStopped() {
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            CarBasicImpl carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.getInstance());
            // The cache is replaced only when the response has both keys and a non-empty
            // Conditions object. Otherwise the cached data is kept as it is.
            if (responseInfo != null && responseInfo.has("LastGetTime") && responseInfo.has("Conditions")) {
                try {
                    if (responseInfo.getJSONObject("Conditions").length() != 0) {
                        carBasicImpl.clearChooseCarConditionsData();
                        ChooseCarConditionBean _bean = new ChooseCarConditionBean();
                        _bean.setConditions(responseInfo.getString("Conditions"));
                        _bean.setLastGetTime(responseInfo.getString("LastGetTime"));
                        carBasicImpl.saveCarConditions(_bean);

                        // The pickers are rebuilt only when the new data differs from the snapshot
                        // in CarConditionsStr. The title is redone only while the placeholder is
                        // still showing.
                        if(!CarConditionsStr.equals(responseInfo.getString("Conditions"))) {
                            loadLocalConditionDataEx();
                            if (mFristName.equals("正在加载")) {

                                if (carpriceid != null) {
                                    mFristName = getmFristName(carpriceid, "CarPrice");
                                    if(mFristName==null){
                                        mFristName ="正在加载";
                                    }
                                    mSelectConditionData.put("CarPrice", carpriceid);
                                } else if (carlevelid != null) {
                                    mFristName = getmFristName(carlevelid, "CarLevel");
                                    if(mFristName==null){
                                        mFristName ="正在加载";
                                    }
                                    mSelectConditionData.put("CarLevel", carlevelid);
                                } else {
                                    mFristName ="不限";
                                }
                                // onCreate has already put both data-name keys, so has() alone
                                // cannot tell which id came in. The carpriceid check picks the
                                // price branch.
                                if (carpriceid != null && mSelectConditionData.has(mCarprice.getDataName())) {
                                    mViewConditionFloatTitle.setValue(0, mFristName);
                                    mSelectConditionData.put(mCarlevel.getDataName(), "0");
                                    mViewConditionFloatTitle.setValue(1, "级别 不限");
                                } else if (mSelectConditionData.has(mCarlevel.getDataName())) {
                                    mSelectConditionData.put(mCarprice.getDataName(), "0");
                                    if(mSelectConditionData.getString(mCarlevel.getDataName()).equals("0")){
                                        mViewConditionFloatTitle.setValue(0, "价格 不限");
                                        mViewConditionFloatTitle.setValue(1, "级别 不限");
                                    }else{
                                        mViewConditionFloatTitle.setValue(0, "价格 不限");
                                        mViewConditionFloatTitle.setValue(1, mFristName);
                                    }
                                } else {
                                    mSelectConditionData.put(mCarlevel.getDataName(), "0");
                                    mSelectConditionData.put(mCarprice.getDataName(), "0");
                                    mViewConditionFloatTitle.setValue(0, "价格 不限");
                                    mViewConditionFloatTitle.setValue(1, "级别 不限");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {

        }

        @Override
        public void onFailure(Exception error, String msg) {

        }
    };
    //选择的价格或级别
    private Choose_car_part.OnSelectDataChange onSelectDataChange = new Choose_car_part.OnSelectDataChange() {
        @Override
        public void DataChange(String DataName, Object data, String str) {
            if (data == null) {
                if (mSelectConditionData.has(DataName)) {
                    mSelectConditionData.remove(DataName);
                }
            } else {
                try {
                    mSelectConditionData.put(DataName, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            closeAllPanel();
            if (DataName.equals("CarPrice")) {
                if (str.equals("不限")) {
                    str = "价格 不限";
                }
                mViewConditionFloatTitle.setValue(0, str);
            }

            if (DataName.equals("CarLevel")) {
                if (str.equals("不限")) {
                    str = "级别 不限";
                }
                mViewConditionFloatTitle.setValue(1, str);
            }
            GetCondtionsSelect(mResult_ListHeader.getClickType() + "", "0");
        }
    };

    /**
     * 复制json对象
     *
     * @param data
     * @return
     */
    private JSONObject CopyData(JSONObject data) {
        JSONObject obj = new JSONObject();
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String keyId = it.next();
            try {
                obj.put(keyId, data.get(keyId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 按选择的条件请求车系列表
     *
     * @param order 排序：0、1、2 分别对应 hotList、cheapList、hiList
     * @param MaxId 分页起始行，0表示重新加载
     */
    private void GetCondtionsSelect(String order, String MaxId) {
        JSONObject obj = new JSONObject();
        if (mSelectConditionData != null && mSelectConditionData.length() != 0) {
            Iterator<String> it = mSelectConditionData.keys();
            while (it.hasNext()) {
                String keyId = it.next();
                try {
                    obj.put(keyId, mSelectConditionData.get(keyId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mSelectLocalConditionData != null && mSelectLocalConditionData.length() != 0) {
            Iterator<String> it = mSelectLocalConditionData.keys();
            while (it.hasNext()) {
                String keyId = it.next();
                try {
                    obj.put(keyId, mSelectLocalConditionData.get(keyId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 分页重置列表
        if (MaxId.equals("0")) {
            if (order.equals("0")) {
                hotList.clear();
                mMoreHot_Adapter.setTotalSerialCount(0);
            }
            else if (order.equals("1")) {
                cheapList.clear();
                mMoreHot_Adapter.setTotalSerialCount(0);
            }
            else if (order.equals("2")) {
                mMoreHot_Adapter.setTotalSerialCount(0);
                hiList.clear();
            }
        }
        // The order is handed to the request as extra data. The callback reads it back through
        // getOtherData and adds the rows to the list that was requested, even if the user has
        // changed tab since.
        RESTHttpEx<ConditionResultBeanInfo> http = new RESTHttpEx<>(this, conditionResultCallBack,order);
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("Condition", obj.toString());
        String cityId;
        cityId = PreferenceTool.get("CITY_ID", "0");
        values.put("CityId", cityId);
        values.put("Order", order);
        values.put("MaxRowId", MaxId);
        values.put("ClientVer", Tool.getVersionCode());
        http.doSend(URLs.GetCarSerialByCondition_URL, values, RESTHttp.HttpMethod.POST, false);
        mLoadingPanel.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
    }

    /**
     * All four outcomes finish the adapter's loading state, unlock the header and hide the loading
     * overlay, so the list and the tabs can be used again after a failure.
     */
    private RESTCallBackEx<ConditionResultBeanInfo> conditionResultCallBack = new RESTCallBackEx<ConditionResultBeanInfo>() {
        @Override
        public void onStopped() {
            mMoreHot_Adapter.setLoadingComplete();
            mResult_ListHeader.unlock();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(ConditionResultBeanInfo bean_list) {
            int TotalSerialCount = 0;
            try {
                // A missing or non-numeric total leaves the count at 0 instead of failing.
                TotalSerialCount = Integer.valueOf(bean_list.getTotalSerialCount());
            } catch (Exception e) {
            }
            mMoreHot_Adapter.setTotalSerialCount(TotalSerialCount);
            if (addData(bean_list.getCars(), this.getOtherData().toString())) {
                if (mLoadingPanel != null) {
                    mLoadingPanel.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                }
            } else {
                if (mLoadingPanel != null) {
                    mLoadingPanel.setVisibility(View.GONE);
                    mLoading.setVisibility(View.GONE);
                }
            }
            mMoreHot_Adapter.setLoadingComplete();
            mResult_ListHeader.unlock();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            mMoreHot_Adapter.setLoadingComplete();
            mResult_ListHeader.unlock();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            mMoreHot_Adapter.setLoadingComplete();
            mResult_ListHeader.unlock();
            if (mLoadingPanel != null) {
                mLoadingPanel.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Called when a header tab is tapped. It clears that tab's list, points the adapter at it and
     * requests its first page. Values other than 0, 1 and 2 do nothing.
     */
    public void setListSearchMode(int state) {
        if (state == 0) {
            //清空adapter记录
            hotList.clear();
            mMoreHot_Adapter.setList(hotList);
            GetCondtionsSelect("0", "0");
        } else if (state == 1) {
            //清空adapter记录
            cheapList.clear();
            mMoreHot_Adapter.setList(cheapList);
            GetCondtionsSelect("1", "0");
        } else if (state == 2) {
            //清空adapter记录
            hiList.clear();
            mMoreHot_Adapter.setList(hiList);
            GetCondtionsSelect("2", "0");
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

    /**
     * Unregisters from EventBus and drops the pending drawer-open message, so the handler cannot
     * touch views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mhandler.removeMessages(1);
        if (mResult_ListHeader != null) {
            mResult_ListHeader.destroy();
        }
        super.onDestroy();
    }

    /**
     * Closes the screen from the second cancel button. Tool.isFastDoubleClick keeps a quick double
     * tap from calling finish twice.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel2:
                if (!Tool.isFastDoubleClick())
                    finish();
                break;
        }
    }

    /**
     * 将请求到的cars加入当前排序的列表
     *
     * @param Cars  请求到的cars
     * @param order 排序
     * @return 没有结果时返回false
     */
    private boolean addData(List<ConditionResultBean> Cars, String order) {

        if (Cars.size() == 0) {
            if (order.equals("0")) {
                if (hotList.size() == 0) {
                    mMoreHot_Adapter.setHeader(null);
                    mMoreHot_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                    return false;
                }
            } else if (order.equals("1")) {
                if (cheapList.size() == 0) {
                    mMoreHot_Adapter.setHeader(null);
                    mMoreHot_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                    return false;
                }
            } else if (order.equals("2")) {
                if (hiList.size() == 0) {
                    mMoreHot_Adapter.setHeader(null);
                    mMoreHot_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                    return false;
                }
            }
        }
        if (order.equals("0")) {
            if(Cars.size() != 0) {
                mMoreHot_Adapter.setNoResultPanel(null);
                mMoreHot_Adapter.setHeader(mResult_ListHeader);
                hotList.addAll(Cars);
                mMoreHot_Adapter.setList(hotList);
            } else {
                if (hotList.size() == 0) {
                    mMoreHot_Adapter.setHeader(null);
                    mMoreHot_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                    mMoreHot_Adapter.setTotalSerialCount(0);
                    mMoreHot_Adapter.setList(hotList);
                    return false;
                }
            }
        } else if (order.equals("1")) {
            if (Cars.size() != 0) {
                mMoreHot_Adapter.setNoResultPanel(null);
                mMoreHot_Adapter.setHeader(mResult_ListHeader);
                cheapList.addAll(Cars);
                mMoreHot_Adapter.setList(cheapList);
            } else {
                if (cheapList.size() == 0) {
                    mMoreHot_Adapter.setHeader(null);
                    mMoreHot_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                    mMoreHot_Adapter.setTotalSerialCount(0);
                    mMoreHot_Adapter.setList(cheapList);
                    return false;
                }
            }
        } else if (order.equals("2")) {
            if(Cars.size() != 0){
                mMoreHot_Adapter.setNoResultPanel(null);
                mMoreHot_Adapter.setHeader(mResult_ListHeader);
                hiList.addAll(Cars);
                mMoreHot_Adapter.setList(hiList);
            } else {
                if (hiList.size() == 0) {
                    mMoreHot_Adapter.setHeader(null);
                    mMoreHot_Adapter.setNoResultPanel(mRecyclerNoResultHolder);
                    mMoreHot_Adapter.setTotalSerialCount(0);
                    mMoreHot_Adapter.setList(hiList);
                    return false;
                }
            }
        }
        return true;
    }

    private ConditionResultAdapter getCurrentAdapter() {
        return null;
    }

    /**
     * Requests the next page of the given tab, starting after the largest row id the adapter
     * reports for that tab's list.
     */
    private void refresh(int state) {
        if (state == 0) {
            GetCondtionsSelect("0", mMoreHot_Adapter.getMaxRowId(hotList));
        } else if (state == 1) {
            GetCondtionsSelect("1", mMoreHot_Adapter.getMaxRowId(cheapList));
        } else if (state == 2) {
            GetCondtionsSelect("2", mMoreHot_Adapter.getMaxRowId(hiList));
        }
    }

    /**
     * ConditionResultBean bean强转成CarSeriesBean城bean
     *
     * @param bean
     * @return
     */
    private CarSeriesBean ConditionResultBeanCastToCarSeriesBean(ConditionResultBean bean) {
        CarSeriesBean carSeriesBean = new CarSeriesBean();
        carSeriesBean.setCarSourceType(bean.getCarSourceType());//设置来处
        carSeriesBean.setLinkUrl(bean.getLinkUrl());
        carSeriesBean.setMaxReferPrice(bean.getMaxPrice());
        carSeriesBean.setMinReferPrice(bean.getMinPrice());
        carSeriesBean.setSerialID(bean.getSerialId());
        carSeriesBean.setSerialPhoto(bean.getSerialPhoto());
        carSeriesBean.setSerialShowName(bean.getSerialShowName());
        carSeriesBean.setSerialName(bean.getSerialShowName());
        return carSeriesBean;
    }

    /**
     * While the more-conditions drawer is open, back asks the drawer view to close, which ends in
     * its onClose callback. Otherwise back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (mViewMoreCondition != null && mMain_drawer != null && mMain_drawer.isDrawerOpen(Gravity.END)) {
            mViewMoreCondition.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Records the saved city id in the page info kept by the base activity.
     */
    @Override
    public void setPageInfo() {
        mPageBean.setCityId(PreferenceTool.get("CITY_ID"));
    }

}
