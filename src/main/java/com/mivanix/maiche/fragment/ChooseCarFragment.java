/*
 * Builds and runs the car-selection home screen. The main view is a pull-to-refresh brand list
 * whose header holds a promotional top area, a news flipper, a strip of guide articles and a
 * hot-brand/condition navigation, and a right-hand drawer lists the series of a chosen brand.
 * onActivityCreated calls initViews to wire the views and listeners, then initParam to fill
 * everything from CarBasicImpl's local store and start the REST requests; each callback saves or
 * parses its result and redraws its own part. Picking a brand shows its stored series at once and
 * requests fresh ones, and isDataGet with isDrawerOpened lets whichever of the response or the
 * drawer-open event arrives second reload the list. Brand-list scrolling drives the title bar's
 * alpha and its style, except while isOpenDrawer is set; then drawer sliding drives them.
 */
package com.mivanix.maiche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.ChooseCarInputKey;
import com.mivanix.maiche.activity.ChooseCarResultActivity;
import com.mivanix.maiche.activity.CityChooseActivity;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.activity.NewCarDetailActivity;
import com.mivanix.maiche.adapter.CarSeriesAdapter;
import com.mivanix.maiche.adapter.MasterBrandistAdapter;
import com.mivanix.maiche.bean.CarBuyNewsBean;
import com.mivanix.maiche.bean.CarGuideArticlesBean;
import com.mivanix.maiche.bean.CarHomePageBgBean;
import com.mivanix.maiche.bean.CarLoansBean;
import com.mivanix.maiche.bean.CarSeriesBean;
import com.mivanix.maiche.bean.CarShortCutMenuBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.bean.response.BrandAndSerialResponseBean;
import com.mivanix.maiche.impl.CarBasicImpl;
import com.mivanix.maiche.impl.RecentViewCarImpl;
import com.mivanix.maiche.utils.BitmapHelp;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.mivanix.maiche.utils.UpdateChooseCar;
import com.mivanix.maiche.view.ChooseCarTopToolsView;
import com.mivanix.maiche.view.Choose_car_part;
import com.mivanix.maiche.view.HotAndConditionNavigation;
import com.mivanix.maiche.view.Hot_CarBrand;
import com.mivanix.maiche.view.HuimaicheHeaderLayout;
import com.mivanix.maiche.view.ItemHotBrand;
import com.mivanix.maiche.view.PinnedPullToRefreshListView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.poplar.fancyindexer.ui.FancyIndexer;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 选车
 */
@SuppressLint("ValidFragment")
public class ChooseCarFragment extends BaseMaiCheFragment {

    /**
     * Outer pull-to-refresh list of brands; its inner ListView (mLvBrandrefreshableView) carries
     * relative_header as a header view ahead of the brand rows.
     */
    private PullToRefreshListView mLvBrand;
    private FancyIndexer mFancyIndexer;
    private ImageView fancyIndexer_Back;
    private TextView btn_city;
    /**
     * Brand adapter keyed by first character of MBrandEname; replaced data comes from
     * loadLocalBrandData.
     */
    private MasterBrandistAdapter mBrandistAdapter;
    private LayoutInflater mInflater;
    private HotAndConditionNavigation mHot_CarBrand;
    /**
     * Series list shown inside the drawer; it carries one empty header view, so adapter index =
     * list position - 1.
     */
    private PinnedPullToRefreshListView mLvSeries;
    private CarSeriesAdapter mSeriesAdapter;
    private String cityId;
    private RelativeLayout layout_chooseCarTopToolsView;
    private ChooseCarTopToolsView mchooseCarTopToolsView;
    private SimpleDraweeView tools_layout_bg;
    private ImageView img_tools_layout_bg;
    private LinearLayout layout_city;
    private ImageView img_city_arrow;
    private LinearLayout mFind_title;
    private LinearLayout title;
    private LinearLayout mChooseCarMiddlePart;
    private View layout_statusBar;
    private LinearLayout l_title;
    private View layout_carseries_marginStatus;
    private TextView tv_searchBar_hint;
    private ImageView img_Search_btn;
    private SimpleDraweeView img_brandLogo;
    private ImageView mImg_ToPage;
    private TextView txt_brandName;
    private DrawerLayout main_drawer;
    /**
     * Set only by insertLoanFancyIndexer and reset by onRefresh; when true, loadLocalBrandData
     * puts "贷" before "品" at the head of the index letters.
     */
    private boolean has_Loan = false;
    private Map<String, Integer> fancyIndexerHeaderList = new LinkedHashMap<String, Integer>();
    private String nowMallSwitch = "";
    /**
     * True only between onDrawerOpened and a close/reset; the series callback reloads the drawer
     * list only while it is true.
     */
    private boolean isDrawerOpened = false;
    /**
     * Brand whose series the drawer shows; set on each brand click and reused when late series
     * data arrives.
     */
    private String masterBrandId;
    /**
     * Code sent as brandId to the remote series request, which is separate from masterBrandId used
     * for the local query.
     */
    private String SearchCode;
    private BrandAndSerialResponseBean tempBrandAndSerialResponseBean = null;
    /**
     * True once the remote series request for the current brand has finished, whether it succeeded
     * or failed; onDrawerOpened reloads local series only when it is true.
     */
    private boolean isDataGet = false;
    private String realCityId;
    private String realSerialId;
    private String realSerialName;
    /**
     * Brands for the current city in stored order; the letter-index jump scans this same list, so
     * its order must match the adapter's grouping.
     */
    private List<MasterBean> masterBeanList;
    /**
     * Last series map loaded for the drawer; onResume treats null or empty as "nothing to show"
     * and closes the drawer.
     */
    private Map<String, List<CarSeriesBean>> CarSeriesdatas;
    private CarBasicImpl mCarBasicImpl;
    /*最近浏览车实现类*/
    private RecentViewCarImpl recentViewCarImpl;
    private ListView mLvBrandrefreshableView;
    private LinearLayout mCarNewsLayout;
    private ViewFlipper mCarNewsViewFlipper;
    private LinearLayout mCarThemeLayout;
    private LinearLayout mItemThemeLayout;
    private View mNoThemeSpace;
    private View mBuyNewsLine;
    private LinearLayout mItemCarLoanLayout;
    private LinearLayout mCarLoanLayout;
    private ImageButton imbtn_CloseCarSeries;
    private View title_bottom_line;

    //顶部的View颜色渐变
    private int alpha = 0;
    private int statusBarHeight;
    /**
     * Holds the scroll-chosen style so closeDrawerLayoutSetTitleBarStyle can restore it once the
     * drawer slides back.
     */
    private int titleBarStyle = 0; //0,透明，1 白
    /**
     * Set on brand click and cleared only when the drawer slides back below 20%; while set,
     * scrolling no longer changes title style or alpha.
     */
    private boolean isOpenDrawer = false;

    /**
     * Stays false until onStackDown first runs; until then onRefresh only resets the drawer and
     * city and sends no requests.
     */
    private boolean isUnlockToRefresh = false;

    /**
     * Timestamps around view creation; their difference is logged in onActivityCreated.
     */
    private long start, end;

    private View mView;
    private View relative_header;
    private View mMiddlePartView;
    private JSONObject mSelectConditionData;
    /**
     * Supplied by the one-argument constructor; initViews falls back to getContext() when it is
     * still null.
     */
    private Context mContext;
    /**
     * Set after a news response with a "News" array has been parsed.
     */
    private boolean loadTradeNewsDataCallBackSuccess = false;
    /**
     * Holds the latest series request; each brand click replaces it with a new one.
     */
    private RESTHttp<BrandAndSerialResponseBean> serialHttp;

    public ChooseCarFragment() {

    }

    /**
     * Keeps the passed context so the view code can use it before the fragment is attached.
     */
    public ChooseCarFragment(Context context) {
        mContext = context;
    }

    @Override
    public void setPageInfo() {
    }

    @Override
    protected boolean isBuildRequestId() {
        return false;
    }

    /**
     * Views must exist before initParam runs, because initParam writes to btn_city and sets
     * adapters on lists that initViews finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        initParam();

        Log.i("onActivityCreated", "onActivityCreated");
        // Together with start from onCreateView, measures how long inflating and wiring the layout
        // took.
        end = System.currentTimeMillis();
        Logger.i("ChooseCarFragment", "@@ onActivityCreated 构建布局时间 time=" + (end - start));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Fetched here so the series click handler can record viewed series.
        recentViewCarImpl = RecentViewCarImpl.getInstance(getMaiCheActivity());
        start = System.currentTimeMillis();
        mView = inflater.inflate(R.layout.fragment_main_choosecar, container, false);
        return mView;
    }

    /**
     * Marks the fragment as eligible for full reloads in onRefresh and pauses the news flipper
     * while it is stacked down.
     */
    @Override
    public void onStackDown() {
        super.onStackDown();
        isUnlockToRefresh = true;
        if (mCarNewsViewFlipper != null && mCarNewsViewFlipper.isFlipping()) {
            mCarNewsViewFlipper.stopFlipping();
        }
    }


    /**
     * Finds every view, builds the list header, and installs the click, drawer, index, scroll and
     * refresh listeners; it needs mView from onCreateView.
     */
    private void initViews() {
        if (mContext == null) {
            mContext = this.getContext();
        }

        //右上角按钮默认隐藏
        mImg_ToPage = (ImageView) mView.findViewById(R.id.mImg_ToPage);
        mImg_ToPage.setVisibility(View.GONE);

        title = (LinearLayout) mView.findViewById(R.id.title);
        l_title = (LinearLayout) mView.findViewById(R.id.l_title);

        layout_statusBar = mView.findViewById(R.id.layout_statusBar);
        setStatusBar(mContext, layout_statusBar);

        // Cached for the scroll listener, which adds it to the title height on API 19 and above.
        statusBarHeight = DeviceUtil.getStatusBarHeight(getMaiCheActivity());

        layout_carseries_marginStatus = mView.findViewById(R.id.layout_carseries_marginStatus);
        setDrawerLayout();

        tv_searchBar_hint = (TextView) mView.findViewById(R.id.tv_searchBar_hint);
        img_Search_btn = (ImageView) mView.findViewById(R.id.img_Search_btn);

        mFind_title = (LinearLayout) mView.findViewById(R.id.mFind_title);
        title_bottom_line = mView.findViewById(R.id.title_bottom_line);

        mLvBrand = (PullToRefreshListView) mView.findViewById(R.id.lv_brand);

        HuimaicheHeaderLayout huimaicheHeaderLayout = new HuimaicheHeaderLayout(getMaiCheActivity());
        huimaicheHeaderLayout.setDrawable(getResources().getDrawable(R.drawable.anim_car_white));
        mLvBrand.setHeaderLayout(huimaicheHeaderLayout);

        // A pull-down reloads the news, loan, brand and page-info data; the page-info callback
        // ends the refresh animation.
        mLvBrand.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTradeNewsData();
                loadCarLoansData();
                loadRemoteBrandData();
                loadSelectPageInfoData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Header built from a layout plus mHot_CarBrand appended at its end; its measured height
        // feeds the "品" index jump.
        relative_header = mInflater.inflate(R.layout.view_choosecar_list_header, null);

        mChooseCarMiddlePart = (LinearLayout) relative_header.findViewById(R.id.choose_car_middle_part);

        // 热门品牌 / 条件选车
        mHot_CarBrand = new HotAndConditionNavigation(mContext);
        ((LinearLayout) relative_header).addView(mHot_CarBrand);

        layout_chooseCarTopToolsView = (RelativeLayout) relative_header.findViewById(R.id.layout_chooseCarTopToolsView);
        mchooseCarTopToolsView = (ChooseCarTopToolsView) relative_header.findViewById(R.id.chooseCarTopToolsView);
        tools_layout_bg = (SimpleDraweeView) relative_header.findViewById(R.id.tools_layout_bg);
        img_tools_layout_bg = (ImageView) relative_header.findViewById(R.id.img_tools_layout_bg);

        // Starts with the default background image until page info arrives.
        setChooseCarTopToolsViewInitStatus();

        mLvBrandrefreshableView = mLvBrand.getRefreshableView();
        mLvBrandrefreshableView.addHeaderView(relative_header);

        View mMiddlePartView = mInflater.inflate(R.layout.view_choosecar_middle_part, null);
        addBuyCarMiddlePart(mMiddlePartView);
        mChooseCarMiddlePart.addView(mMiddlePartView);

        mLvBrand.setSelected(true);

        Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<String, List<MasterBean>>();
        // Created with an empty map; initParam then sees it is non-null, so the adapter is first
        // attached by loadLocalBrandData.
        mBrandistAdapter = new MasterBrandistAdapter(mInflater, BrandBeanList);
        mLvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions come before the brand rows (relative_header is
                // one), so position 2 maps to adapter index 0 and lower positions are ignored.
                if ((position - 2) >= 0) {
                    MasterBean brand = mBrandistAdapter.getItemAtPosition(position - 2);
                    Map<String, String> map_data = new HashMap();
                    map_data.put("name", brand.getMBrandName());
                    StatisticalCollection.onEventEx(mContext, "car_select", map_data, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());
                    txt_brandName.setText(brand.getMBrandName());
                    masterBrandId = brand.getMBrandId();
                    SearchCode = brand.getSearchCode();
                    BitmapHelp.display(img_brandLogo, brand.getLogo());
                    // Shows stored series at once, then asks the server; the remote callback or
                    // onDrawerOpened reloads whichever way the race goes.
                    loadLocalSeriesData(masterBrandId);
                    loadRemoveSeriesData(SearchCode);
                    isDrawerOpened = false;
                    // Resetting the flags after the request starts means onDrawerOpened waits for
                    // this brand's response instead of an earlier one.
                    tempBrandAndSerialResponseBean = null;
                    isDataGet = false;

                    // Hands title styling to the drawer until it slides back, so list scrolling
                    // cannot turn the bar transparent over the drawer.
                    isOpenDrawer = true;
                    openDrawerLayoutSetTitleBarStyle();

                    main_drawer.openDrawer(Gravity.END);
                    // The drawer stays locked closed until a brand is chosen; unlocking lets the
                    // user swipe it shut.
                    main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });


        mLvSeries = (PinnedPullToRefreshListView) mView.findViewById(R.id.lv_series_list);
        mLvSeries.setPinnedHeaderView(mInflater.inflate(R.layout.component_series_pinner5, mLvSeries, false));
        mLvSeries.addHeaderView(new View(getActivity().getApplicationContext()));
        mLvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the empty header view added above.
                CarSeriesBean bean = mSeriesAdapter.getItemAtPosition(position - 1);
                recentViewCarImpl.addRecentViewCarList(bean);
                // An empty link opens the native series detail page with id, name and photo; any
                // other link is handed to Tool.showActivityByURI.
                if (bean.getLinkUrl().equals("")) {
                    Intent intent = new Intent(mContext, NewCarDetailActivity.class);
                    intent.putExtra("serialId", bean.getSerialID());
                    intent.putExtra("serialName", bean.getSerialName());
                    intent.putExtra("serialPhoto", bean.getSerialPhoto());
                    intent.putExtra("fromChooseCar", true);
                    startActivity(intent);
                } else {
                    Tool.showActivityByURI(mContext, bean.getLinkUrl());
                }

            }
        });


        layout_city = (LinearLayout) mView.findViewById(R.id.layout_city);
        img_city_arrow = (ImageView) mView.findViewById(R.id.img_city_arrow);
        btn_city = (TextView) mView.findViewById(R.id.btn_city);

        layout_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CityChooseActivity.class);
                intent.putExtra("isShowOther", false);
                startActivity(intent);
            }
        });


        mFind_title = (LinearLayout) mView.findViewById(R.id.mFind_title);

        img_brandLogo = (SimpleDraweeView) mView.findViewById(R.id.img_brandLogo);

        txt_brandName = (TextView) mView.findViewById(R.id.txt_brandName);

        main_drawer = (DrawerLayout) mView.findViewById(R.id.main_drawer);
        // Locked closed so the drawer cannot be swiped open before a brand has been picked.
        main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        main_drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            // True while the drawer is below the 20% threshold; the style switch fires only when
            // slideOffset crosses it, not on every slide event.
            boolean isCritical = true;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Blends from the scroll alpha to full opacity. For example, alpha 100 at
                // slideOffset 0.5 gives 155 * 0.5 + 100 = 177.
                int alpha_fy = 255 - alpha;
                int alphaOffset = (int) (alpha_fy * slideOffset) + alpha;

                title.getBackground().mutate().setAlpha(alphaOffset);
                layout_statusBar.getBackground().mutate().setAlpha(alphaOffset);
                title_bottom_line.getBackground().mutate().setAlpha(alphaOffset);

                // Below 20% open the scroll-chosen style comes back; at 20% or more the white
                // style applies.
                if (slideOffset < 0.2) {
                    if (!isCritical) {
                        closeDrawerLayoutSetTitleBarStyle();
                    }
                    isCritical = true;
                } else {
                    if (isCritical) {
                        openDrawerLayoutSetTitleBarStyle();
                    }
                    isCritical = false;
                }

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpened = true;
                mImg_ToPage.setVisibility(View.VISIBLE);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // If the remote series arrived while the drawer was animating, the stored data is
                // newer than what was shown, so reload it.
                if (isDataGet) {
                    loadLocalSeriesData(masterBrandId);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // Resets the threshold state so the next opening switches style again.
                isCritical = true;

                mImg_ToPage.setVisibility(View.GONE);
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                isDrawerOpened = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


        mFind_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tool.isFastDoubleClick filters repeated taps so one tap opens one search screen.
                if (!Tool.isFastDoubleClick()) {

                    StatisticalCollection.onEvent(mContext, "search-click-select", null, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());

                    // Reads the city again rather than trusting the field, with "0" when none is
                    // stored.
                    cityId = PreferenceTool.get("CITY_ID", "0");
                    Intent intent = new Intent(getContext(), ChooseCarInputKey.class);
                    intent.putExtra("cityId", cityId);
                    startActivity(intent);
                }
            }
        });


        fancyIndexer_Back = (ImageView) findViewById(R.id.fancyIndexer_Back);
        mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);

        // Touch padding of 50dp widens the area that reacts to finger movement.
        mFancyIndexer.setPaddingTouchH(DeviceUtil.dip2px(mContext, 50));
        mFancyIndexer.setFancyIndexerDraw(new FancyIndexer.onFancyIndexerDraw() {
            @Override
            public void onFancyIndexerDraw(int top, int height) {
                try {
                    FrameLayout.LayoutParams relLayoutParams = (FrameLayout.LayoutParams) fancyIndexer_Back.getLayoutParams();
                    // Sizes the background 29 px above and below the drawn letters, shifted by the
                    // same 50dp. For example, top 100 and height 400 give topMargin 71 px + 50dp
                    // and height 458.
                    relLayoutParams.topMargin = top - 29 + DeviceUtil.dip2px(mContext, 50);
                    relLayoutParams.height = height + 58;
                    fancyIndexer_Back.setLayoutParams(relLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
            @Override
            public void onTouchLetterChanged(String letter) {
                System.out.println("letter: " + letter);
                // Letters as currently shown, including any "品"/"贷" entries put in front by
                // loadLocalBrandData or insertLoanFancyIndexer.
                String[] letters = mFancyIndexer.getConstChar();
                if (letters == null || letters.length == 0) {
                    return;
                }
                try {
                    if (letter.equals("品") && masterBeanList != null && mLvBrand.getChildAt(0) != null) {
                        // Without the loan entry, "品" comes first and the hot brands sit at the
                        // top, so going back to position 0 is enough.
                        if (letters[0].equals("品")) {
                            mLvBrandrefreshableView.setSelection(0);
                            return;
                        }
                        // With the loan entry in front, "品" scrolls the header up by h so
                        // mHot_CarBrand ends up just under the title bar (and status bar on API
                        // 19+).
                        int h = relative_header.getMeasuredHeight();
                        if (Build.VERSION.SDK_INT >= 19) {
                            h = h - mHot_CarBrand.getMeasuredHeight() - l_title.getMeasuredHeight() - DeviceUtil.getStatusBarHeight(mContext);
                        } else {
                            h = h - mHot_CarBrand.getMeasuredHeight() - l_title.getMeasuredHeight();
                        }
                        mLvBrandrefreshableView.setSelectionFromTop(0, -h);
                        return;
                    }
                    // "贷" always returns to the very top of the list.
                    if (letter.equals("贷") && masterBeanList != null && mLvBrandrefreshableView.getChildAt(0) != null) {
                        mLvBrandrefreshableView.setSelection(0);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Jumps to the first brand whose MBrandEname starts with the touched letter;
                    // it finds nothing for letters with no brands.
                    if (masterBeanList != null && mLvBrandrefreshableView.getChildAt(0) != null) {
                        int itemHeight = mLvBrandrefreshableView.getChildAt(0).getMeasuredHeight();
                        for (int i = 0; i < masterBeanList.size(); i++) {
                            if (masterBeanList.get(i).getMBrandEname().startsWith(letter)) {
                                int y = i * itemHeight;
                                if (i != 0) {
                                    y = y + mLvBrandrefreshableView.getDividerHeight();
                                }
                                // Header views come before the brand rows, so brand i sits at list
                                // position i + c.
                                int c = mLvBrandrefreshableView.getHeaderViewsCount();
                                int hh = 0;
                                if (Build.VERSION.SDK_INT >= 19) {
                                    hh = DeviceUtil.getStatusBarHeight(mContext);
                                }
                                // Offset that puts the row just under the title bar, plus the
                                // status bar on API 19 and above.
                                hh = hh + l_title.getMeasuredHeight();

                                mLvBrandrefreshableView.setSelectionFromTop(i + c, hh);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mLvBrandrefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Keyed by first visible position (0 or 1), it keeps the height and top of that child
            // as last seen.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;

                View firstView = view.getChildAt(0);

                // The fade only applies while the header is on screen; further down the title is
                // forced to white and opaque.
                if (firstVisibleItem <= 1) {
                    if (firstView != null) {
                        ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                        if (null == itemRecord) {
                            itemRecord = new ItemRecod();
                        }
                        itemRecord.height = firstView.getHeight();
                        itemRecord.top = firstView.getTop();
                        recordSp.append(firstVisibleItem, itemRecord);

                        // Fades in over 80% of the gap between the top tools area and the title
                        // height. For example, hh 600 and hhf 200 give 320 px, so scrolling 160 px
                        // gives alpha 127.
                        int scrollh = getScrollY();
                        int hh = layout_chooseCarTopToolsView.getHeight();
                        int hhf = 0;
                        if (Build.VERSION.SDK_INT >= 19) {
                            hhf = getResources().getDimensionPixelOffset(R.dimen.margin_88dp) + statusBarHeight;
                        } else {
                            hhf = getResources().getDimensionPixelOffset(R.dimen.margin_88dp);
                        }

                        if (scrollh > (hh - hhf) * 0.8) {
                            alpha = 255;
                        } else {
                            alpha = (int) (new Float(scrollh) / new Float((hh - hhf) * 0.8) * 255);
                        }

                        if (!isOpenDrawer) {
                            // 178.5 is 70% of 255: below it (or at no scroll) the bar uses
                            // light-on-transparent styling, from it on the white style.
                            if (scrollh == 0 || alpha < 178.5) {
                                titleBarStyle = 0;
                                setTitleBarTransStyle();
                            } else if (alpha >= 178.5) {
                                titleBarStyle = 1;
                                setTitleBarWhiteStyle();
                            }
                        }

                    }
                } else {
                    titleBarStyle = 1;
                    alpha = 255;
                    setTitleBarWhiteStyle();
                }

                // While the drawer drives the title, scrolling updates alpha but does not apply
                // it; closing the drawer applies it later.
                if (!isOpenDrawer) {
                    title.getBackground().mutate().setAlpha(alpha);
                    layout_statusBar.getBackground().mutate().setAlpha(alpha);
                    title_bottom_line.getBackground().mutate().setAlpha(alpha);
                }
            }
        });

        mLvBrand.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Gives the title and status bar 255 once the tools area reaches the benchmark row
                // (screen top on API 19+, below the status bar otherwise) or passes above it, and
                // 0 while it is lower.
                int[] location = new int[2];
                // 获取顶部工具栏在屏幕上的坐标
                layout_chooseCarTopToolsView.getLocationOnScreen(location);
                int y = location[1];
                int benchmark = 0;
                if (Build.VERSION.SDK_INT >= 19) {
                    benchmark = 0;
                } else {
                    benchmark = DeviceUtil.getStatusBarHeight(mContext);
                }
                int alpha = 0;
                if (y < benchmark) {
                    alpha = 255;
                }
                if (y == benchmark) {
                    alpha = 255;
                }
                if (y > benchmark) {
                    alpha = 0;
                }

                title.setAlpha(alpha);
                layout_statusBar.setAlpha(alpha);

            }
        });

    }


    /**
     * Shows the bundled background image sized to the title area only, and hides the shortcut
     * tools; used at start and when page info fails.
     */
    private void setChooseCarTopToolsViewInitStatus() {
        tools_layout_bg.setVisibility(View.GONE);
        img_tools_layout_bg.setVisibility(View.VISIBLE);
        img_tools_layout_bg.setBackgroundResource(R.drawable.img_choosecar_top_bg);
        ViewGroup.LayoutParams layoutParams = img_tools_layout_bg.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.height = DeviceUtil.getStatusBarHeight(mContext) + getResources().getDimensionPixelSize(R.dimen.margin_88dp);
        } else {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp);
        }
        img_tools_layout_bg.setLayoutParams(layoutParams);
        mchooseCarTopToolsView.setVisibility(View.GONE);
    }

    //品牌列表滚动了多少
    public int getScrollY() {
        int scrollY = 0;
        View firstChild = mLvBrandrefreshableView.getChildAt(0);
        // Result is discarded; it has no effect on the computed value.
        mchooseCarTopToolsView.getChildAt(0);

        if (firstChild != null) {
            int firstVisiblePosition = mLvBrandrefreshableView.getFirstVisiblePosition() - 1;
            int top = firstChild.getTop();
            scrollY = -top + firstChild.getHeight() * firstVisiblePosition;

        }

        return scrollY;

    }

    /**
     * Lays out the top area from page info: a remote image when it has a URL, a width and a
     * height, otherwise the bundled image sized by whether shortcut menus exist; the shortcut
     * tools get carShortCutMenuBeans either way.
     */
    public void setChooseCarTopToolsViewData(final CarHomePageBgBean carHomePageBgBean,
                                             List<CarShortCutMenuBean> carShortCutMenuBeans) {
        int statusBarHeight = DeviceUtil.getStatusBarHeight(mContext);
        if (carHomePageBgBean != null && !TextUtils.isEmpty(carHomePageBgBean.getImageUrl())) {
            // With a URL but a missing width or height, neither background view is changed here.
            if (!TextUtils.isEmpty(carHomePageBgBean.getHeight()) && !TextUtils.isEmpty(carHomePageBgBean.getWidth())) {
                tools_layout_bg.setVisibility(View.VISIBLE);
                img_tools_layout_bg.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = tools_layout_bg.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                // Scales the image to screen width keeping its aspect ratio. For example, 400x750
                // on a 1080 px screen gives 576 px, raised to the 88dp+200dp (+status bar) minimum
                // if smaller.
                int needheight = Integer.valueOf(carHomePageBgBean.getHeight()) * DeviceUtil.getScreenWidth(mContext) / Integer.valueOf(carHomePageBgBean.getWidth());
                int minheight;
                if (Build.VERSION.SDK_INT >= 19) {
                    minheight = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + statusBarHeight + getResources().getDimensionPixelSize(R.dimen.margin_200dp);
                } else {
                    minheight = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + getResources().getDimensionPixelSize(R.dimen.margin_200dp);
                }
                needheight = Math.max(minheight, needheight);

                // Without a link the banner always takes the minimum height, so the computed
                // needheight is used only for linked banners.
                if (TextUtils.isEmpty(carHomePageBgBean.getLinkUrl())) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + statusBarHeight + getResources().getDimensionPixelSize(R.dimen.margin_200dp);
                    } else {
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + getResources().getDimensionPixelSize(R.dimen.margin_200dp);
                    }
                } else {
                    layoutParams.height = needheight;
                }

                tools_layout_bg.setLayoutParams(layoutParams);
                BitmapHelp.display(tools_layout_bg, carHomePageBgBean.getImageUrl());

                tools_layout_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(carHomePageBgBean.getLinkUrl())) {
                            Tool.showActivityByURI(mContext, carHomePageBgBean.getLinkUrl());
                        }
                    }
                });
            }
        } else {
            tools_layout_bg.setVisibility(View.GONE);
            img_tools_layout_bg.setVisibility(View.VISIBLE);
            img_tools_layout_bg.setBackgroundResource(R.drawable.img_choosecar_top_bg);

            ViewGroup.LayoutParams layoutParams = img_tools_layout_bg.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // No shortcut menus means only the title-sized strip; with menus, the 200dp tools area
            // is added below.
            if (carShortCutMenuBeans == null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + statusBarHeight;
                } else {
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp);
                }
            } else {
                if (carShortCutMenuBeans.size() == 0) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + statusBarHeight;
                    } else {
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 19) {
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + statusBarHeight + getResources().getDimensionPixelSize(R.dimen.margin_200dp);
                    } else {
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.margin_88dp) + getResources().getDimensionPixelSize(R.dimen.margin_200dp);
                    }
                }
            }
            img_tools_layout_bg.setLayoutParams(layoutParams);

            img_tools_layout_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null-checked here because this branch also runs when no background bean
                    // arrived.
                    if (carHomePageBgBean != null && !TextUtils.isEmpty(carHomePageBgBean.getLinkUrl())) {
                        Tool.showActivityByURI(mContext, carHomePageBgBean.getLinkUrl());
                    }
                }
            });
        }

        mchooseCarTopToolsView.setToolsData(carShortCutMenuBeans);
    }

    /**
     * 在listview header里加选车页中部分
     *
     * @param view
     */
    private void addBuyCarMiddlePart(View view) {
        mCarNewsLayout = (LinearLayout) view.findViewById(R.id.buy_car_news_layout);
        mCarNewsViewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        mCarLoanLayout = (LinearLayout) view.findViewById(R.id.car_loan_layout);
        mItemCarLoanLayout = (LinearLayout) view.findViewById(R.id.item_buy_car_with_loan);

        mCarThemeLayout = (LinearLayout) view.findViewById(R.id.buy_car_theme_layout);
        mItemThemeLayout = (LinearLayout) view.findViewById(R.id.item_buy_car_theme);

        mNoThemeSpace = view.findViewById(R.id.no_theme_space);

        mBuyNewsLine = view.findViewById(R.id.item_share_line);
    }

    /**
     * Sizes the drawer's top spacer to the status bar on API 19 and above and to zero below, so
     * the series list starts under the status bar.
     */
    private void setDrawerLayout() {
        ViewGroup.LayoutParams layoutParams = layout_carseries_marginStatus.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.height = DeviceUtil.getStatusBarHeight(mContext);
        } else {

            layoutParams.height = 0;
        }
        layout_carseries_marginStatus.setLayoutParams(layoutParams);
    }


    /**
     * Forces the white style and a fully opaque divider while the drawer covers the list.
     */
    private void openDrawerLayoutSetTitleBarStyle() {
        setTitleBarWhiteStyle();
        title_bottom_line.getBackground().mutate().setAlpha(255);
    }

    /**
     * Ends drawer control of the title and restores what scrolling last chose: style from
     * titleBarStyle and divider alpha from alpha.
     */
    private void closeDrawerLayoutSetTitleBarStyle() {
        isOpenDrawer = false;
        if (titleBarStyle == 0) {
            setTitleBarTransStyle();
        }
        if (titleBarStyle == 1) {
            setTitleBarWhiteStyle();
        }
        title_bottom_line.getBackground().mutate().setAlpha(alpha);
    }

    /**
     * Light icons and text over the transparent title, used while the header image shows behind
     * it.
     */
    private void setTitleBarTransStyle() {
        img_city_arrow.setImageResource(R.drawable.img_city_arrow_w);
        btn_city.setTextColor(getResources().getColor(R.color.white));
        tv_searchBar_hint.setTextColor(getResources().getColor(R.color.white));
        img_Search_btn.setImageDrawable(getResources().getDrawable(R.drawable.search_bar_w));
        mFind_title.setBackgroundResource(R.drawable.img_search_bar_bg_w);
    }

    /**
     * Dark icons and grey text for the opaque white title.
     */
    private void setTitleBarWhiteStyle() {
        img_city_arrow.setImageResource(R.drawable.img_city_arrow_b);
        btn_city.setTextColor(getResources().getColor(R.color.black_343434));
        tv_searchBar_hint.setTextColor(getResources().getColor(R.color.greyFont));
        img_Search_btn.setImageDrawable(getResources().getDrawable(R.drawable.search_bar_g));
        mFind_title.setBackgroundResource(R.drawable.img_search_bar_bg_g);
    }

    //初始化数据
    private void initParam() {

        EventBus.getDefault().register(this);

        String cityName = PreferenceTool.get("CITY_NAME", "");
        btn_city.setText(cityName);

        // No stored city opens the city chooser first; loading below still runs, with cityId
        // empty.
        cityId = PreferenceTool.get("CITY_ID");
        if (TextUtils.isEmpty(cityId)) {
            Intent intent = new Intent(mContext, CityChooseActivity.class);
            intent.putExtra("isShowOther", false);
            startActivity(intent);

        }

        if (mSeriesAdapter == null) {
            Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();
            mSeriesAdapter = new CarSeriesAdapter(mInflater, map);
            mLvSeries.setAdapter(mSeriesAdapter);
        }
        // initViews has already created the brand adapter, so this branch only runs if that did
        // not happen.
        if (mBrandistAdapter == null) {
            Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<String, List<MasterBean>>();
            mBrandistAdapter = new MasterBrandistAdapter(mInflater, BrandBeanList);
            mLvBrand.setAdapter(mBrandistAdapter);
        }

        // Local loads come before remote ones so the screen shows stored data while requests are
        // in flight.
        loadLocalHotBrandData();
        loadLocalConditionData();
        loadLocalBrandData();
        loadTradeNewsData();
        loadSelectPageInfoData();
        loadCarLoansData();
        loadRemoteBrandData();
    }

    /**
     * 加载本地品牌列表数据
     */
    private void loadLocalBrandData() {
        cityId = PreferenceTool.get("CITY_ID", "0");
        mCarBasicImpl = CarBasicImpl.getInstance(mContext);
        masterBeanList = mCarBasicImpl.getMasterBrandWithCity(cityId);
        Map<String, List<MasterBean>> datas = new LinkedHashMap<String, List<MasterBean>>();
        try {
            List<String> tempFirst = new ArrayList<String>();

            List<MasterBean> templist = new ArrayList<MasterBean>();
            List<MasterBean> tempbean = new ArrayList<MasterBean>();
            String titlename = "-1";

            // Groups by the first character of MBrandEname and assumes equal initials are
            // adjacent. For example, A,A,B gives {A:[2 brands], B:[1 brand]}; if an initial comes
            // back after a gap, put replaces its earlier list.
            for (int i = 0; i < masterBeanList.size(); i++) {
                String tempEname = masterBeanList.get(i).getMBrandEname();
                tempFirst.add(tempEname.substring(0, 1));
                String tempname = tempEname.substring(0, 1);
                if (!titlename.equals(tempname)) {
                    templist = null;
                    templist = new ArrayList<MasterBean>();
                    titlename = tempname;
                    templist.add(masterBeanList.get(i));
                    datas.put(titlename, templist);
                } else {
                    datas.get(titlename).add(masterBeanList.get(i));
                }
            }
            mBrandistAdapter.setData(datas);
            mLvBrand.setAdapter(mBrandistAdapter);

            // Removes duplicate initials, then sorts them with the Chinese collator so index order
            // matches Chinese sorting rules.
            Set set = new HashSet();
            set.addAll(tempFirst);
            List<String> listNoRepeat = new ArrayList<String>();
            listNoRepeat.addAll(set);

            String[] results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
            Comparator cmp = Collator.getInstance(java.util.Locale.CHINA);
            Arrays.sort(results, cmp);

            // Index letters always start with "品" for the hot brands, preceded by "贷" when a loan
            // section has been added.
            if (has_Loan) {
                String[] hot = {"贷", "品"};
                List<String> listb = new ArrayList<String>(Arrays.asList(hot));
                listb.addAll(Arrays.asList(results));
                if (mFancyIndexer != null) {
                    mFancyIndexer.resetConstChar(listb.toArray(new String[listb.size()]));
                }
            } else {
                String[] hot = {"品"};
                List<String> listb = new ArrayList<String>(Arrays.asList(hot));
                listb.addAll(Arrays.asList(results));
                if (mFancyIndexer != null) {
                    mFancyIndexer.resetConstChar(listb.toArray(new String[listb.size()]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 远程拿品牌数据
    private void loadRemoteBrandData() {
        // Fetches the recommended and master brand list for the current city; UserId falls back to
        // "0" when none is stored.
        RESTHttp<MasterBean[]> http = new RESTHttp<MasterBean[]>(mContext, loadRemoteBrandDataCallBack, (new MasterBean[0]).getClass());
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        String UserId = PreferenceTool.get("UserId");
        if (UserId == null || UserId.equals(""))
            UserId = "0";
        values.put("cityId", cityId);
        values.put("UserId", UserId);
        values.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        values.put("clientVersion", Tool.getVersionCode());
        http.doSend(URLs.GETRECOMMENDEDANDMASTERLIST, values, RESTHttp.HttpMethod.GET, false);
    }


    // 热门品牌
    private void loadLocalHotBrandData() {
        if (mCarBasicImpl == null)
            mCarBasicImpl = CarBasicImpl.getInstance(mContext);
        List<MasterBean> hotBrand = mCarBasicImpl.getHotMasterBrandWithCity_Top10(cityId);
        if (mHot_CarBrand != null) {
            mHot_CarBrand.setmHotBrandData(hotBrand, new ItemHotBrand.OnClickHotBrandListener() {
                @Override
                public void OnClickData(MasterBean brand) {
                    txt_brandName.setText(brand.getMBrandName());
                    masterBrandId = brand.getMBrandId();
                    SearchCode = brand.getSearchCode();
                    BitmapHelp.display(img_brandLogo, brand.getLogo());
                    loadLocalSeriesData(masterBrandId);
                    loadRemoveSeriesData(SearchCode);
                    isDrawerOpened = false;
                    tempBrandAndSerialResponseBean = null;
                    isDataGet = false;

                    isOpenDrawer = true;
                    openDrawerLayoutSetTitleBarStyle();

                    main_drawer.openDrawer(Gravity.END);
                    main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            });
        }
    }

    /**
     * 加载本地选车条件数据
     */
    private void loadLocalConditionData() {
        // With no stored conditions it asks UpdateChooseCar to fetch them; if that call returns
        // false, only the done callback is added, so the panel is filled when the pending update
        // ends.
        if (mCarBasicImpl == null)
            mCarBasicImpl = CarBasicImpl.getInstance(mContext);
        JSONObject obj = mCarBasicImpl.getChooseCarConditions();
        if (obj == null || obj.length() == 0) {
            if (!UpdateChooseCar.UpdateChooseCarConditions(MaiCheApplication.mApp, m_onLoadChooseCarConditionDone)) {
                UpdateChooseCar.AddtoChooseCarConditionsDoneCallBack(m_onLoadChooseCarConditionDone);
            }
        } else {
            mHot_CarBrand.setConditionData(obj, onSelectDataChange);
        }
    }

    /**
     * Called when a conditions update finishes; it never starts another update, so an empty or
     * null result leaves the panel unchanged.
     */
    private void loadLocalConditionDataEx() {
        if (mCarBasicImpl == null)
            mCarBasicImpl = CarBasicImpl.getInstance(mContext);
        JSONObject obj = mCarBasicImpl.getChooseCarConditions();
        if (obj != null) {
            if (obj.length() == 0) {
            } else {
                mHot_CarBrand.setConditionData(obj, onSelectDataChange);
            }
        }
    }


    /**
     * Needs mCarBasicImpl, which initParam sets through the local loads before any brand can be
     * picked; re-setting the adapter forces the list to redraw.
     */
    private void loadLocalSeriesData(String masterBrandId) {
        CarSeriesdatas = mCarBasicImpl.getCarSeriesList(masterBrandId, cityId);

        if (mSeriesAdapter == null) {
            mSeriesAdapter = new CarSeriesAdapter(mInflater, CarSeriesdatas);
        } else {
            mSeriesAdapter.setData(CarSeriesdatas);
        }
        mLvSeries.setAdapter(mSeriesAdapter);
    }

    /**
     * 获取交易车最新热点的数据
     */
    private void loadTradeNewsData() {
        // News request for the stored city; the result drives updateCarBuyNewsData.
        RESTHttp<JSONObject> restHttp = new RESTHttp<>(mContext, loadTradeNewsDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("UserId", PreferenceTool.get("UserId", "0"));
        params.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        params.put("ClientVer", Tool.getVersionCode());
        restHttp.doSend(URLs.GET_TRADE_NEW, params, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<JSONObject> loadTradeNewsDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // Ignores empty responses and ones without "News", so old headlines stay on screen;
            // parse errors are only logged.
            if (responseInfo != null && responseInfo.length() > 0) {
                try {
                    Gson gson = new Gson();
                    if (responseInfo.has("News")) {
                        JSONArray news = responseInfo.getJSONArray("News");
                        List<CarBuyNewsBean> newsBeans = gson.fromJson(news.toString(), new TypeToken<List<CarBuyNewsBean>>() {
                        }.getType());
                        loadTradeNewsDataCallBackSuccess = true;
                        updateCarBuyNewsData(newsBeans);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("ChooseCarFragment", "error" + error + "is null with msg = " + msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("ChooseCarFragment", "errorCode" + errorCode + "is null with errorMsg = " + errorMsg);
        }
    };

    /**
     * Replaces the flipper's pages with one clickable text view per headline; null or empty input
     * hides the news block.
     */
    private void updateCarBuyNewsData(List<CarBuyNewsBean> newsBeans) {
        if (newsBeans != null && !newsBeans.isEmpty()) {
            mCarNewsLayout.setVisibility(View.VISIBLE);
            // 刷新时先清掉旧的热点
            mCarNewsViewFlipper.removeAllViews();

            for (int i = 0; i < newsBeans.size(); i++) {
                final View view = mInflater.inflate(R.layout.item_car_news_text_layout, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_car_news);

                String text = newsBeans.get(i).getText();
                final String linkUrl = newsBeans.get(i).getLink();
                // An empty text keeps the layout's default text but still installs the click
                // handler.
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps with no link, or taps too close to the last one, do nothing.
                        if (!TextUtils.isEmpty(linkUrl) && !Tool.isFastDoubleClick()) {
                            StatisticalCollection.onEventEx(mContext, "main_news_click", null, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());
                            Tool.showActivityByURI(mContext, linkUrl);
                        }
                    }
                });

                mCarNewsViewFlipper.addView(view);
            }
        } else
            mCarNewsLayout.setVisibility(View.GONE);
    }

    /**
     * Page-info request whose response supplies the top background, the shortcut menus and the
     * guide articles.
     */
    private void loadSelectPageInfoData() {
        RESTHttp<JSONObject> restHttp = new RESTHttp<>(mContext, loadSelectPageInfoDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("UserID", PreferenceTool.get("UserId", "0"));
        params.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        params.put("ClientVer", Tool.getVersionCode());
        restHttp.doSend(URLs.GET_SELECT_PAGE_INFO, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Restarts the headline rotation that onStackDown stopped.
     */
    @Override
    public void onStackPop() {
        super.onStackPop();
        if (mCarNewsViewFlipper != null && !mCarNewsViewFlipper.isFlipping()) {
            mCarNewsViewFlipper.setAutoStart(true);
            mCarNewsViewFlipper.startFlipping();
        }
    }

    private RESTCallBack<JSONObject> loadSelectPageInfoDataCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            // Ends the pull-to-refresh animation one second after a successful page-info response;
            // the failure paths end it at once.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onRefreshComplete();
                }
            }, 1000);
            if (responseInfo != null) {
                try {
                    Gson gson = new Gson();
                    CarHomePageBgBean homePageBgBean = null;
                    if (responseInfo.has("BGinfo")) {
                        JSONObject pageBg = responseInfo.getJSONObject("BGinfo");
                        homePageBgBean = gson.fromJson(pageBg.toString(), new TypeToken<CarHomePageBgBean>() {
                        }.getType());
                    }

                    List<CarShortCutMenuBean> carShortCutMenuBeans = null;
                    if (responseInfo.has("ShortcutMenu")) {
                        JSONArray array = responseInfo.getJSONArray("ShortcutMenu");
                        carShortCutMenuBeans = gson.fromJson(array.toString(), new TypeToken<List<CarShortCutMenuBean>>() {
                        }.getType());
                    }
                    // Missing menus are sent on as an empty list, which
                    // setChooseCarTopToolsViewData treats like no menus.
                    if (carShortCutMenuBeans == null) {
                        carShortCutMenuBeans = new ArrayList<CarShortCutMenuBean>();
                    }
                    //设置图片和快捷工具模块
                    setChooseCarTopToolsViewData(homePageBgBean, carShortCutMenuBeans);

                    List<CarGuideArticlesBean> carGuideArticlesBeans = null;
                    if (responseInfo.has("GuideArticles")) {
                        JSONArray array = responseInfo.getJSONArray("GuideArticles");
                        carGuideArticlesBeans = gson.fromJson(array.toString(), new TypeToken<List<CarGuideArticlesBean>>() {
                        }.getType());
                    }
                    // Null when "GuideArticles" is missing, which hides the theme block.
                    updateCarThemeData(carGuideArticlesBeans);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("ChooseCarFragment", "error" + error + "is null with msg = " + msg);
            setChooseCarTopToolsViewInitStatus();
            onRefreshComplete();
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Logger.e("ChooseCarFragment", "errorCode" + errorCode + "is null with errorMsg = " + errorMsg);
            setChooseCarTopToolsViewInitStatus();
            onRefreshComplete();
        }
    };

    /**
     * Rebuilds the horizontal guide-article cards; with no articles it hides the block and shows
     * the spacer only if the loan block is visible.
     */
    private void updateCarThemeData(List<CarGuideArticlesBean> articlesBeans) {
        if (articlesBeans != null && !articlesBeans.isEmpty()) {
            mCarThemeLayout.setVisibility(View.VISIBLE);
            mNoThemeSpace.setVisibility(View.GONE);
            if (mItemThemeLayout != null) {
                mItemThemeLayout.removeAllViews();
            }
            for (int i = 0; i < articlesBeans.size(); i++) {
                final CarGuideArticlesBean bean = articlesBeans.get(i);
                final View view = mInflater.inflate(R.layout.item_car_theme_layout, null);
                SimpleDraweeView themeImg = (SimpleDraweeView) view.findViewById(R.id.theme_car_img);
                //加渐变遮罩
                SimpleDraweeView bgCarTheme = (SimpleDraweeView) view.findViewById(R.id.bg_car_theme);
                RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.tv_title_layout);
                TextView themeTitle = (TextView) view.findViewById(R.id.tv_theme_title);

                // One params object is shared by the image, the gradient mask and the title, so
                // all three get the same size and margins.
                FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Fits about two cards plus a bit across the screen. For example, a 1080 px screen
                // with an 80dp margin of 160 px gives (1080 - 160) * 8 / 17 = 432 px.
                vp.width = (DeviceUtil.getScreenWidth(getActivity()) - getResources().getDimensionPixelOffset(R.dimen.margin_80dp)) * 8 / 17;
                // The first card gets a 34dp left margin; the last gets 32dp on the right and the
                // others 30dp.
                if (i == articlesBeans.size() - 1) {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_32dp);
                } else {
                    vp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_30dp);
                }
                if (i == 0) {
                    vp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_34dp);
                }
                themeImg.setLayoutParams(vp);

                bgCarTheme.setLayoutParams(vp);
                titleLayout.setLayoutParams(vp);

                themeImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

                String imgUrl = bean.getImgUrl();
                // This is the same object as vp, so the 16:9 height set here (432 gives 243) also
                // applies to the mask and title layouts.
                ViewGroup.LayoutParams lp = themeImg.getLayoutParams();
                lp.width = (DeviceUtil.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.margin_80dp)) * 8 / 17;
                lp.height = lp.width * 9 / 16;
                String title = bean.getTitle();
                final String linkUrl = bean.getLinkUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    BitmapHelp.display(themeImg, imgUrl);
                }
                if (!TextUtils.isEmpty(title)) {
                    themeTitle.setText(title);
                }
                // Click position sent with the analytics event, counted from 1 as p1, p2 and so
                // on.
                final String clickPos = "p" + (i + 1);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(linkUrl) && !Tool.isFastDoubleClick()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("click_s", clickPos);
                            StatisticalCollection.onEventEx(mContext, "main_topic_click", map, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());

                            Tool.showActivityByURI(mContext, linkUrl);
                        }
                    }
                });
                mItemThemeLayout.addView(view);
            }
        } else {
            if (mCarLoanLayout.getVisibility() == View.VISIBLE) {
                mNoThemeSpace.setVisibility(View.VISIBLE);
            } else {
                mNoThemeSpace.setVisibility(View.GONE);
            }
            mCarThemeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 获取车贷数据接口
     */
    private void loadCarLoansData() {
        RESTHttp<JSONObject> restHttp = new RESTHttp<>(mContext, loadCarLoansDataRestCallBack, JSONObject.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", PreferenceTool.get("CITY_ID"));
        params.put("UserID", PreferenceTool.get("UserId", "0"));
        params.put("MachineCode", DeviceUtil.getPhoneImei(getMaiCheActivity()));
        params.put("ClientVer", Tool.getVersionCode());
        restHttp.doSend(URLs.GET_CAR_LOANS, params, RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<JSONObject> loadCarLoansDataRestCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject responseInfo) {
            if (responseInfo != null && responseInfo.has("CarLoans")) {
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
        }
    };

    /**
     * Writes the response to the cache under (loan URL, cityId, user id) only when it differs from
     * the cached text.
     */
    private void saveCarloansCache(JSONObject responseInfo) {
        if (responseInfo != null) {
            String[] params = {URLs.GET_CAR_LOANS, cityId, PreferenceTool.get("UserId", "0")};
            try {
                String cache = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
                if (!TextUtils.equals(cache, responseInfo.toString())) {
                    CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    //从缓存获取数据
    private List<CarLoansBean> loadCarLoansDataFromCache() {
        List<CarLoansBean> loansBeans = null;
        String[] params = {URLs.GET_CAR_LOANS, cityId, PreferenceTool.get("UserId", "0")};
        String cache = CacheUtil.getCache(MaiCheApplication.mApp, params, String.class);
        if (cache != null) {
            try {
                JSONObject jsonObject = new JSONObject(cache);
                Gson gson = new Gson();
                if (jsonObject.has("CarLoans")) {
                    JSONArray array = jsonObject.getJSONArray("CarLoans");
                    loansBeans = gson.fromJson(array.toString(), new TypeToken<List<CarLoansBean>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loansBeans;
    }

    /**
     * Fetches brands and series for one brand in the current city; the results are saved locally
     * before the drawer reloads.
     */
    private void loadRemoveSeriesData(String searchCode) {
        serialHttp = new RESTHttp<>(mContext, loadRemoteSerialDataCallBack, BrandAndSerialResponseBean.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", cityId);
        values.put("brandId", searchCode);
        values.put("clientVersion", Tool.getVersionCode());
        serialHttp.doSend(URLs.GETBRANDANDSERIALLIST_URL, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Picks up a city that may have changed, closes and locks the drawer and clears the loan flag;
     * remote reloads run only after onStackDown has run once.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        cityId = PreferenceTool.get("CITY_ID");
        btn_city.setText(PreferenceTool.get("CITY_NAME"));
        main_drawer.closeDrawer(Gravity.END);
        isDrawerOpened = false;
        isDataGet = false;
        has_Loan = false;
        main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (isUnlockToRefresh) {
            loadTradeNewsData();
            loadSelectPageInfoData();
            loadCarLoansData();
            loadRemoteBrandData();
        }
    }

    /**
     * Saves what arrived, then marks the request finished; the list is reloaded here only if the
     * drawer is already open, otherwise onDrawerOpened does it.
     */
    private RESTCallBack<BrandAndSerialResponseBean> loadRemoteSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {
        @Override
        public void onSuccess(BrandAndSerialResponseBean responseInfo) {
            if (responseInfo != null) {
                if (responseInfo.getBrandList() != null)
                    mCarBasicImpl.saveBrandInfo(responseInfo.getBrandList(), cityId);
                if (responseInfo.getSerialList() != null)
                    mCarBasicImpl.saveSeriesInfo(responseInfo.getSerialList(), cityId);
                isDataGet = true;
                if (isDrawerOpened) {
                    loadLocalSeriesData(masterBrandId);
                }
            }

        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteSerialDataCallBack", msg);
            isDataGet = true;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        // Cleared at start so onDrawerOpened does not reload before this brand's data is saved.
        @Override
        public void onStart() {
            isDataGet = false;
        }

        @Override
        public void onStopped() {
            // Every end state, including stop, failure and server error, marks the request
            // finished so onDrawerOpened falls back to what is stored.
            isDataGet = true;
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            isDataGet = true;
        }
    };


    //远程拿品牌数据UI返回
    private RESTCallBack<MasterBean[]> loadRemoteBrandDataCallBack = new RESTCallBack<MasterBean[]>() {
        @Override
        public void onSuccess(MasterBean[] responseInfo) {
            if (responseInfo != null && responseInfo.length > 0) {

                // Both outcomes of the save reload from local storage the same way.
                if (mCarBasicImpl.saveMasterBrandList(responseInfo, cityId)) {
                    loadLocalBrandData();
                    loadLocalHotBrandData();
                } else {
                    loadLocalBrandData();
                    loadLocalHotBrandData();
                }

                mFancyIndexer.setVisibility(View.VISIBLE);
                fancyIndexer_Back.setVisibility(View.VISIBLE);
            } else {
                mFancyIndexer.setVisibility(View.GONE);
                fancyIndexer_Back.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
            try {
                loadLocalBrandData();
                loadLocalHotBrandData();
            } catch (Exception e) {
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStopped() {
            // Runs the reload a second time after the outcome callbacks; errors are swallowed so a
            // detached view cannot crash here.
            try {
                loadLocalBrandData();
                loadLocalHotBrandData();
            } catch (Exception e) {
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(getMaiCheActivity(), errorMsg);
            try {
                loadLocalBrandData();
                loadLocalHotBrandData();
            } catch (Exception e) {
            }
        }
    };

    // 更新选车条件的响应
    private UpdateChooseCar.OnLoadDataDone m_onLoadChooseCarConditionDone = new UpdateChooseCar.OnLoadDataDone() {
        @Override
        public void DataDone(Boolean isOk) {
            loadLocalConditionDataEx();
        }
    };


    // 加车贷栏目
    private void insertLoanFancyIndexer() {
        has_Loan = true;
        try {
            String[] results = mFancyIndexer.getConstChar();
            if (results != null) {
                for (int i = 0; i < results.length; i++) {
                    if (results[i].equals("贷")) {
                        return;
                    }
                }
            }
            String[] hot = {"贷"};
            List<String> listb = new ArrayList<String>(Arrays.asList(hot));
            listb.addAll(Arrays.asList(results));
            if (mFancyIndexer != null) {
                mFancyIndexer.resetConstChar(listb.toArray(new String[listb.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 选车条件的选择
    private Choose_car_part.OnSelectDataChange onSelectDataChange = new Choose_car_part.OnSelectDataChange() {
        @Override
        public void DataChange(String DataName, Object data, String displayName) {

            // Builds a one-key JSON filter {DataName: data}; null data sends an empty filter
            // labelled "不限".
            mSelectConditionData = new JSONObject();
            Intent intent = new Intent(mContext, ChooseCarResultActivity.class);
            if (data != null) {
                try {
                    mSelectConditionData.put(DataName, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                displayName = "不限";
            }

            // Only price and level choices are reported to analytics; other condition types open
            // the result screen without an event.
            if (DataName.equals("CarPrice")) {
                Map<String, String> map_data = new HashMap();
                map_data.put("price", displayName);
                StatisticalCollection.onEventEx(mContext, "car_select", map_data, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());
            } else if (DataName.equals("CarLevel")) {
                Map<String, String> map_data = new HashMap();
                map_data.put("level", displayName);
                StatisticalCollection.onEventEx(mContext, "car_select", map_data, CalnenixDC.WTEventType.Click, ChooseCarFragment.class.getName());
            }

            intent.putExtra("JsonDataStr", mSelectConditionData.toString());
            intent.putExtra("NameStr", displayName);
            startActivity(intent);
        }
    };

    /**
     * Height and top of the first visible list child, stored per position by the scroll listener.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }

    /**
     * 头部模块名称
     */
    private class HeaderName {
        public final static String TITLEBAR = "TitleBar";
        public final static String CHOOSECARTOPTOOLS = "ChooseCarTopToolsView";
        public final static String HOTCARBRAND = "HotCarBrand";
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initParam.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        StatisticalCollection.onFragmentStart(ChooseCarFragment.class.getName());

        // Without series data the drawer has nothing to show, so it is closed and relocked on
        // return to the screen.
        if (CarSeriesdatas == null || CarSeriesdatas.isEmpty()) {
            if (mImg_ToPage != null && main_drawer != null) {
                mImg_ToPage.setVisibility(View.GONE);
                main_drawer.closeDrawer(Gravity.END);
                isDrawerOpened = false;
                isDataGet = false;
                main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(ChooseCarFragment.class.getName());
    }

    /**
     * Closes the drawer if it is open and returns false; returns true when there was no open
     * drawer to close.
     */
    public boolean isDrawerLayoutClose() {
        boolean result = false;
        if (main_drawer != null && main_drawer.isDrawerOpen(Gravity.END)) {
            main_drawer.closeDrawer(Gravity.END);
            isDrawerOpened = false;
            isDataGet = false;
            main_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Stops the pull-to-refresh animation on the brand list.
     */
    private void onRefreshComplete(){
        mLvBrand.onRefreshComplete();
    }

}
