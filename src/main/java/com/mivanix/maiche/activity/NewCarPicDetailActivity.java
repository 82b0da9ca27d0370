/*
 * Shows a car's photos full screen in a pager, grouped into tabs by picture type. onCreate reads
 * the intent extras, initViews sizes the bottom menu and works out the header height, and
 * loadLocalData shows a cached CarPicItemBean array at once. It also requests the list from the
 * network when the cache is missing, unreadable or older than ExpireTime, and the network callback
 * shows the result and rewrites the cache. showPicData flattens the groups into one list of pages,
 * rebuilds the tabs and places the pager, and PicPageChangeListener keeps the index label,
 * highlighted tab and share URL in step with the page. Tapping a picture slides the header and
 * menu away or back with margin animations, and when the screen was opened from the picture list
 * every exit returns the current tab index as a result.
 */
package com.mivanix.maiche.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.ViewPagerFixed;
import com.mivanix.maiche.R;
import com.mivanix.maiche.adapter.CarPicListAdapter;
import com.mivanix.maiche.bean.CacheBean;
import com.mivanix.maiche.bean.CarListItemBean;
import com.mivanix.maiche.bean.CarPicItemBean;
import com.mivanix.maiche.utils.CacheUtil;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;
import com.mivanix.maiche.utils.URLs;
import com.umeng.socialize.UMShareAPI;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Views marked as click sources in ViewComponent are handled in onClick, which compares the
 * clicked view against these fields.
 */
@ViewContainer(useIoc = true)
public class NewCarPicDetailActivity extends SystemBarTintMaiCheFragmentActivity implements View.OnClickListener {

    @ViewComponent(id = R.id.btn_cancel, clickEventSource = true)
    private ImageView cancelBtn;

    /**
     * Shown only when the hasDealer extra is true (see initViews).
     */
    @ViewComponent(id = R.id.tv_FloorPriceBuyCar, clickEventSource = true)
    private TextView tv_FloorPriceBuyCar;

    /**
     * Opens the full picture list, or returns to it when this screen was opened from there.
     */
    @ViewComponent(id = R.id.tv_all_cartype_pic, clickEventSource = true)
    private TextView tv_all_cartype_pic;

    @ViewComponent(id = R.id.share_imageView, clickEventSource = true)
    private ImageView share_imageView;

    /**
     * Header slid up out of view by a negative top margin in openAnimation.
     */
    private LinearLayout layout_top;

    /**
     * Holds one equally weighted tab per picture group and is rebuilt by assembleTab on every
     * showPicData call.
     */
    private LinearLayout layout_carType;

    /**
     * Bottom menu whose height is set in initViews and which is slid down by a negative bottom
     * margin.
     */
    private RelativeLayout layout_menu;
    private LayoutInflater inflater;

    /**
     * Shown instead of the pager when there are no picture groups.
     */
    private ImageView noPicTip;
    private ViewPagerFixed vp_PicList;

    private String imageCount;
    /**
     * Shows the position within the current group, such as "3/5".
     */
    private TextView tv_picIndex;

    /**
     * Position inside the starting group; showPicData adds it to the size of the groups before
     * that group.
     */
    private int currentIndex;
    /**
     * Recreated on every showPicData call, so cached and network data each get a fresh adapter.
     */
    CarPicListAdapter carPicListAdapter;

    private String carId;
    private String carShowName;
    private String cityId;
    private String[] overviewTaburls;// 概览图片地址
    private boolean hasDealer;

    private View layout_statusBar;


    /**
     * One hour in milliseconds; a cached list older than this is shown and then refreshed from the
     * network.
     */
    private final static int ExpireTime = 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newcarpic_detail);
        // A black status bar drawable suits the dark full-screen picture view.
        Drawable statusBarDrawable = new ColorDrawable(getResources().getColor(R.color.black));
        setStatusBarViewDrawable(statusBarDrawable);
        setStatusBarVisibility(false);
        setStatusBar(this, layout_statusBar);

        // tabIndex names the starting group and currentIndex the picture inside it; showPicData
        // turns the pair into one pager position.
        currentIndex = getIntent().getIntExtra("index", 0);
        tabIndex = getIntent().getIntExtra("tabIndex", 0);
        isFromPicList = getIntent().getBooleanExtra("isFromPicList", false);
        hasDealer = getIntent().getBooleanExtra("hasDealer", false);

        // In this mode the overview URLs become an extra group, which showPicData puts ahead of
        // the server groups.
        if (!isFromPicList) {
            overviewTaburls = getIntent().getStringArrayExtra("urls");
            firstCarPicItemBean = new CarPicItemBean();
            firstCarPicItemBean.setPicType("概览");
            firstCarPicItemBean.setImages(overviewTaburls);
        }
        carShowName = getIntent().getStringExtra("carShowName");
        carId = getIntent().getStringExtra("carId");
        imageCount = getIntent().getStringExtra("ImageCount");
        sourceTag = getIntent().getStringExtra("sourceTag");

        mShareAPI = UMShareAPI.get(this);
        // The city id is part of both the cache key and the request parameters.
        cityId = PreferenceTool.get("CITY_ID");

        // initViews must run first, because showPicData may run at once from the cache and needs
        // the inflater and layout sizes set there.
        initViews();
        loadLocalData(carId);

    }

    /**
     * The distance openAnimation moves the header and closeAnimation moves it back.
     */
    private int topLayoutH;//头部
    private int bottomLayoutH;//底部

    private void initViews() {
        inflater = LayoutInflater.from(this);
        if (hasDealer) {
            tv_FloorPriceBuyCar.setVisibility(View.VISIBLE);
        } else {
            tv_FloorPriceBuyCar.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params = layout_menu.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int statusBar_height = 0;
        int allheight = DeviceUtil.getScreenHeight(this);
        // Half of the height left over by a full-width area two-thirds as tall as it is wide, less
        // a 48dp margin. For example, a 1080x1920 screen gives (1920 - 720) / 2 = 600, and if the
        // margin resolves to 144 pixels the menu is 456 pixels high.
        params.height = (allheight - DeviceUtil.getScreenWidth(this) * 2 / 3) / 2 - getResources().getDimensionPixelSize(R.dimen.margin_48dp);
        // The same value is the distance the bottom animation slides the menu.
        bottomLayoutH = params.height;
        layout_menu.setLayoutParams(params);

        // On KitKat and later the header extends under the status bar, so its slide distance
        // includes the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar_height = DeviceUtil.getStatusBarHeight(this);
            topLayoutH = getResources().getDimensionPixelSize(R.dimen.margin_175dp) + statusBar_height;
        } else {
            topLayoutH = getResources().getDimensionPixelSize(R.dimen.margin_175dp);
        }
    }

    /*show the local data ,and check the oldcache has expire,loadRemoveData*/
    private void loadLocalData(String carId) {

        // The cache key is the request URL plus the city and car ids, matching the key onSuccess
        // writes.
        String[] params = new String[]{URLs.GETCARPICLIST_URL, cityId, carId};
        CacheBean cacheBean = CacheUtil.getCacheBean(MaiCheApplication.mApp, params, CarPicItemBean[].class.getName(), false);
        if (cacheBean == null || cacheBean.getCacheObj() == null) {
            //本地缓存失效，重新加载
            loadRemoveData(carId);
        } else {
            // A cache entry that cannot be turned back into the array also falls back to the
            // network.
            CarPicItemBean[] pics = (CarPicItemBean[]) Tool.byteToObject(cacheBean.getCacheObj());
            if (pics != null) {
                //本地有缓存，先显示缓存，再重新加载数据缓存
                showPicData(pics);
                long timeCur = System.currentTimeMillis();
                // The creation time is parsed as milliseconds. For example, an entry made 90
                // minutes ago gives 5,400,000 > 3,600,000, so it is shown first and then
                // refreshed, and showPicData runs a second time.
                long timeCache = Long.parseLong(cacheBean.getCreateTime());
                long timeOut = timeCur - timeCache;
                if (timeOut > ExpireTime) {
                    loadRemoveData(carId);
                }
            } else {
                loadRemoveData(carId);
            }
        }
    }


    private void loadRemoveData(String carId) {
        // Results come back in loadRemoveDataCallBack, which both shows and caches them.
        RESTHttp<CarPicItemBean[]> http = new RESTHttp<>(this,
                loadRemoveDataCallBack,
                CarPicItemBean[].class);
        // A LinkedHashMap keeps the query parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("CityId", cityId);
        params.put("CarId", carId);
        params.put("clientVer", Tool.getVersionCode());
        http.doSend(URLs.GETCARPICLIST_URL, params, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * Failures are only logged and result errors only toasted, with no retry, so any cached
     * pictures already shown stay on screen.
     */
    private RESTCallBack<CarPicItemBean[]> loadRemoveDataCallBack = new RESTCallBack<CarPicItemBean[]>() {
        @Override
        public void onFailure(Exception error, String strMsg) {
            Logger.e("loadRemoveDataCallBack", strMsg);
        }

        @Override
        public void onResultError(int errorNo, String errorMsg) {
            PopupUtil.showToast(NewCarPicDetailActivity.this, errorMsg);
        }


        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long count, long current, boolean isUploading) {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onSuccess(CarPicItemBean[] responseInfo) {

            // Any exception from showing or caching is caught and printed, so if showPicData
            // throws, the cache write is skipped too.
            try {
                showPicData(responseInfo);
                if (responseInfo != null) {
                    // Uses the same key as loadLocalData, so the next visit finds this result.
                    String[] params = new String[]{URLs.GETCARPICLIST_URL, cityId, carId};
                    CacheUtil.newCache(MaiCheApplication.mApp, params, responseInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The groups now shown, with the overview group first when the screen was not opened from the
     * picture list.
     */
    private List<CarPicItemBean> m_allPics = new ArrayList<>();//全部图片

    /**
     * Flattens the groups into one page per image and works out the start page. For example, with
     * group sizes [3, 5, 2], tabIndex 2 and currentIndex 1, the earlier groups add up to 8, plus 1
     * gives page 9, the second image of the third group.
     */
    private void showPicData(CarPicItemBean[] carPicItemBeenArray) {
        m_allPics.clear();
        ArrayList<CarPicItemBean> carPicItemBeens = new ArrayList<>(
                Arrays.asList(carPicItemBeenArray));
        if (isFromPicList) {
            m_allPics.addAll(carPicItemBeens);
        } else {
            m_allPics.add(firstCarPicItemBean);
            // Inserting at index 1 keeps the overview group at position 0, ahead of the server
            // groups.
            m_allPics.addAll(1, carPicItemBeens);
        }

        if (m_allPics != null) {
            carListItemBeanList.clear();
            // 每次展示前置0，避免缓存和网络数据两次展示时重复累加
            locationIndex = 0;
            List<String> carPicTypeNameList = new ArrayList<String>();
            for (int i = 0; i < m_allPics.size(); i++) {
                // Adds up the image counts of the groups before the starting tab.
                if (tabIndex != 0 && i < tabIndex) {
                    int length = m_allPics.get(i).getImages().length;
                    locationIndex += length;
                }
                String viewTitle = m_allPics.get(i).getPicType();/*单个组列表项*/

                carPicTypeNameList.add(viewTitle);
                String[] images = m_allPics.get(i).getImages();

                // Each page records its group, the group size and its place in the group, which
                // the page listener and index label read.
                for (int j = 0; j < images.length; j++) {
                    CarListItemBean itemBean = new CarListItemBean();
                    itemBean.setTabIndex(i);
                    itemBean.setCurrArraySize(images.length);
                    itemBean.setPicUrl(images[j]);
                    itemBean.setCurrArrayIndex(j);
                    carListItemBeanList.add(itemBean);
                }
            }
            // The tabs must exist before setTabSelect, here and in onPageSelected, can highlight
            // one.
            assembleTab(carPicTypeNameList);
            if (carPicTypeNameList.size() == 0) {
                noPicTip.setVisibility(View.VISIBLE);
                vp_PicList.setVisibility(View.GONE);
            } else {
                noPicTip.setVisibility(View.GONE);
                vp_PicList.setVisibility(View.VISIBLE);
            }
            // Removes the listener from the previous call, so only the one bound to the current
            // data reacts to page changes.
            vp_PicList.clearOnPageChangeListeners();
            PicPageChangeListener picTabPageChangeListener = new PicPageChangeListener(carListItemBeanList);
            vp_PicList.addOnPageChangeListener(picTabPageChangeListener);
            carPicListAdapter = new CarPicListAdapter(this);
            // The animation flags let a tap start only the opposite of the last finished
            // animation, so taps while either animation runs do nothing.
            carPicListAdapter.setOnPicClickListener(new OnPicClickListener() {

                @Override
                public void onPicClick() {
                    if (openanimatorEnd && !closeanimatorEnd && !closeanimatorRunning) {
                        closeAnimation();
                    }

                    if (closeanimatorEnd && !openanimatorEnd && !openanimatorRunning) {
                        openAnimation();
                    }
                }

                @Override
                public void onScaleChange(float scale) {
                    // The index label is hidden while a picture is zoomed past 1.1 times.
                    if (scale <= 1.1f) {
                        tv_picIndex.setVisibility(View.VISIBLE);
                    } else {
                        tv_picIndex.setVisibility(View.GONE);
                    }

                }
            });

            carPicListAdapter.setData(carListItemBeanList);

            vp_PicList.setAdapter(carPicListAdapter);

            // For the first tab the start page is just currentIndex, because no groups come before
            // it.
            if (tabIndex == 0) {
                locationIndex = currentIndex;
            } else {
                locationIndex += currentIndex;
            }
            vp_PicList.setCurrentItem(locationIndex);
            // Called directly so the label, tab highlight and share URL match the start page
            // without relying on the pager to report the selection.
            picTabPageChangeListener.onPageSelected(locationIndex);
            setTabSelect(tabIndex);
        }
    }

    private List<CarListItemBean> carListItemBeanList = new ArrayList<>();
    private int locationIndex = 0;// 跳转到指定tab后查看index
    private int tablocationIndex = 0;//点击某个tab的index

    /**
     * Stays -1 until a page is selected, and is the value returned as selectTabIndex.
     */
    private int currtabIndex = -1;

    /**
     * The last tab tapped; tapping the same tab again does nothing.
     */
    private int currTabPosition = -1;

    private List<View> tabViewList = new ArrayList<>();//Tab下的TabView
    private String sharePicUrl = "";//分享当前图片

    private int mCurrTabViewPosition = 0;//Tab下当前的viewIndex

    class PicPageChangeListener implements ViewPager.OnPageChangeListener {

        private List<CarListItemBean> mlist;

        public PicPageChangeListener(List<CarListItemBean> list) {
            this.mlist = list;
        }

        /**
         * Looks up the page in carListItemBeanList and updates the label, the tab highlight and
         * the URL that doShare uses.
         */
        @Override
        public void onPageSelected(int index) {
            int tabIndex = -1;
            if (carListItemBeanList != null && carListItemBeanList.size() != 0) {
                CarListItemBean carListItemBean = carListItemBeanList.get(index);
                if (carListItemBean != null) {
                    int currIndex = carListItemBean.getCurrArrayIndex();
                    int currArraySize = carListItemBean.getCurrArraySize();
                    // The index is zero-based, so the third of five images shows "3/5".
                    tv_picIndex.setText(currIndex + 1 + "/" + currArraySize);
                    tv_picIndex.setVisibility(View.VISIBLE);
                    tabIndex = carListItemBean.getTabIndex();
                    // The tabs are only re-highlighted when paging crosses into another group.
                    if (tabIndex != currtabIndex) {
                        setTabSelect(tabIndex);
                    }
                    currtabIndex = tabIndex;
                    sharePicUrl = carListItemBean.getPicUrl();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    ;

    /**
     * Removes the old tabs, then adds one tab per group name. Each tab has width 0 and weight 1
     * against a weight sum equal to the tab count, so all tabs share the row equally.
     */
    private void assembleTab(List<String> carPicTypeNameList) {

        tabViewList.clear();
        if (layout_carType.getChildCount() > 0) {
            layout_carType.removeAllViews();
        }
        if (carPicTypeNameList == null || carPicTypeNameList.size() == 0) {
            return;
        }

        layout_carType.setWeightSum(carPicTypeNameList.size());
        for (int i = 0; i < carPicTypeNameList.size(); i++) {
            final int position = i;
            final String carPicTypeName = carPicTypeNameList.get(i);
            View tabView = inflater
                    .inflate(R.layout.item_carpic_tab_type, null);
            // The position stored here is read back from the tag in the click handler.
            tabView.setTag(position);

            RelativeLayout layout_tabView = (RelativeLayout) tabView
                    .findViewById(R.id.layout_tabView);
            TextView tv_carPicType_name = (TextView) tabView
                    .findViewById(R.id.tv_carPicType_name);
            View tab_divider = tabView.findViewById(R.id.tab_divider);
            View tab_Indicator = tabView.findViewById(R.id.tab_Indicator);

            // The divider is hidden after the last tab, and so also when there is only one tab.
            if (carPicTypeNameList.size() > 1) {
                if (i == carPicTypeNameList.size() - 1) {
                    tab_divider.setVisibility(View.GONE);
                } else {
                    tab_divider.setVisibility(View.VISIBLE);
                }
            } else if (carPicTypeNameList.size() == 1) {
                tab_divider.setVisibility(View.GONE);
            }
            //处理车型Tab显示名称
            if (!TextUtils.isEmpty(carPicTypeName)) {
                tv_carPicType_name.setText(carPicTypeName);
            }

            tabViewList.add(tabView);
            //weight是父控件LinearLayout measure特有的属性
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp.weight = 1;
            tabView.setLayoutParams(lp);
            layout_tabView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View tabViewStub) {
                    int tabPosition = (Integer) tabViewStub.getTag();
                    if (tabPosition != currTabPosition) {
                        currTabPosition = tabPosition;
                        Map<String, String> arr = new HashMap<>();
                        arr.put("picClass", carPicTypeNameList.get(tabPosition));
                        StatisticalCollection.onEventEx(NewCarPicDetailActivity.this, "picClass", arr, CalnenixDC.WTEventType.Click, "NewCarPicDetailActivity");
                        setTabSelect(tabPosition);
                        if (tabPosition == 0) {
                            tablocationIndex = 0;
                        } else {
                            for (int i = 0; i < m_allPics.size(); i++) {
                                if (i < tabPosition) {
                                    int length = m_allPics.get(i).getImages().length;
                                    tablocationIndex += length;
                                }
                            }
                        }
                        // The pager's page change then goes through PicPageChangeListener, which
                        // updates the label and currtabIndex.
                        vp_PicList.setCurrentItem(tablocationIndex);
                        // Reset after each jump because the loop above adds to the previous value.
                        tablocationIndex = 0;// 每次使用前置0
                    }
                }
            });

            layout_carType.addView(tabView);
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (Tool.isFastDoubleClick()) {
            return;
        }
        if (v == cancelBtn) {
            // When opened from the picture list, the current group is sent back with result code
            // tabIndexResult.
            if (isFromPicList) {
                Intent i = new Intent();
                i.putExtra("selectTabIndex", currtabIndex);
                this.setResult(tabIndexResult, i);

            }
            this.finish();
        } else if (v == tv_all_cartype_pic) {
            StatisticalCollection.onEventEx(this, "ModelPictures-click-sku", null, CalnenixDC.WTEventType.Click, NewCarDetailActivity.class.getName());
            // In the other mode the full list is opened and this screen closes, so going back from
            // the list skips this screen.
            if (!isFromPicList) {
                goToCarPicList(carId, carShowName);
            } else {
                Intent i = new Intent();
                i.putExtra("selectTabIndex", currtabIndex);
                this.setResult(tabIndexResult, i);

            }
            finish();
        } else if (v == share_imageView) {
            doShare();
        } else if (v == tv_FloorPriceBuyCar) {

            StatisticalCollection.onEventEx(this, "car_pic_buycar", null, CalnenixDC.WTEventType.Click, "NewCarPicDetailActivity");
            if (isFromPicList) {
                Intent i = new Intent();
                i.putExtra("selectTabIndex", currtabIndex);
                this.setResult(tabIndexResult, i);
            }
            // finish only marks the activity to close, so the demand page below still opens.
            this.finish();
            Tool.toDemandPageWithNewOrderDraft(this, carId, "", sourceTag);
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.none); // 关闭Activity切换动画
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics start on resume and end on pause, so every visible period is counted.
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    /**
     * Opens the picture list for this car with the same source tag and dealer flag. currTabIndex
     * is one less than currtabIndex because in this mode group 0 here is the overview group added
     * in onCreate; for example, group 2 here is sent as 1.
     */
    public void goToCarPicList(String carId, String carShowName) {
        Intent intent = new Intent();
        intent.setClass(this, CarPicActivity.class);
        intent.putExtra("carId", carId);
        intent.putExtra("carShowName", carShowName);
        intent.putExtra("sourceTag", sourceTag);
        intent.putExtra("hasDealer", hasDealer);
        intent.putExtra("currTabIndex", currtabIndex - 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
    }

    @Override
    public void setPageInfo() {
    }

    /**
     * Turns the tab at position white and shows its indicator, and greys all the others; a
     * position outside the tabs, such as -1, greys every tab.
     */
    private void setTabSelect(int position) {
        for (int i = 0; i < tabViewList.size(); i++) {
            View tabView = tabViewList.get(i);
            TextView currSelectTv = (TextView) tabView.findViewById(R.id.tv_carPicType_name);
            View tab_Indicator = tabView.findViewById(R.id.tab_Indicator);
            if (i == position) {
                currSelectTv.setTextColor(getResources()
                        .getColor(R.color.white));
                tab_Indicator.setVisibility(View.VISIBLE);
            } else {
                currSelectTv.setTextColor(getResources().getColor(
                        R.color.black_888888));
                tab_Indicator.setVisibility(View.GONE);
            }
        }
    }

    private UMShareAPI mShareAPI = null;

    private CarPicItemBean firstCarPicItemBean;// 概览形成的新的实体
    private final int shareType_WX = 0;
    private final int shareType_Circle = 1;
    private final int shareType_Sina = 2;
    private final int shareType_Tencent = 3;
    private final int shareType_QQ = 4;

    /**
     * Does nothing until a page has been selected. Otherwise it fills the "{0}" placeholder in the
     * picture URL with 7 and hands the text, icon and link to ShareActivity as an image share.
     */
    private void doShare() {
        String content = "我正在惠买车购买" + carShowName + "，小伙伴们一起来买车吧~";
        if (!TextUtils.isEmpty(sharePicUrl)) {
            String icon_url = sharePicUrl.replace("{0}", "7");
            String to_url = Tool.getString(R.string.share_wx_tourl);
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("Content", content);
            intent.putExtra("IconURL", icon_url);
            intent.putExtra("LinkURL", to_url);
            intent.putExtra("IsImageShare", 1);
            startActivity(intent);
        }
    }

    /**
     * These defaults are replaced from the intent extras in onCreate.
     */
    private String sourceTag = "";
    private int tabIndex = 0;
    private boolean isFromPicList = false;

    /**
     * 弹出图文详情动画
     */
    private int marginBottom = 0;
    /**
     * The offsets last set by openAnimation; closeAnimation moves back from them to zero.
     */
    private int marginTop = 0;
    /**
     * The four flags make a small state machine: at first the bars are shown (closeanimatorEnd
     * true). After opening, openanimatorEnd is true and closeanimatorEnd false, and closing
     * reverses this.
     */
    private boolean openanimatorEnd = false;
    private boolean openanimatorRunning = false;
    private boolean closeanimatorEnd = true;
    private boolean closeanimatorRunning = false;

    /**
     * Slides the header up by topLayoutH and the menu down by bottomLayoutH over 500 ms. Only the
     * header animator's end updates the flags, which works because both animators run for the same
     * time.
     */
    private void openAnimation() {
        openanimatorRunning = true;
        openanimatorEnd = false;
        closeanimatorEnd = true;
        ValueAnimator topAnimator = ValueAnimator.ofInt(0, topLayoutH);//属性动画

        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int topMargin = (Integer) animation.getAnimatedValue();
                marginTop = -topMargin;
                DeviceUtil.setMargins(layout_top, 0, marginTop, 0, 0);
            }
        });
        topAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openanimatorEnd = true;
                closeanimatorEnd = false;
                openanimatorRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ValueAnimator bottomAnimator = ValueAnimator.ofInt(0, bottomLayoutH);//属性动画

        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottomMargin = (Integer) animation.getAnimatedValue();
                marginBottom = -bottomMargin;
                DeviceUtil.setMargins(layout_menu, 0, 0, 0, marginBottom);
            }
        });

        bottomAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (!topAnimator.isRunning()) {
            topAnimator.setDuration(500).start();
        }
        if (!bottomAnimator.isRunning()) {
            bottomAnimator.setDuration(500).start();
        }
    }

    /**
     * Moves both bars from their stored offsets back to zero over 500 ms, and the header
     * animator's end marks the bars as shown again.
     */
    private void closeAnimation() {

        closeanimatorRunning = true;
        openanimatorEnd = true;
        closeanimatorEnd = false;

        ValueAnimator topAnimator = ValueAnimator.ofInt(marginTop, 0);

        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int topMargin = (Integer) animation.getAnimatedValue();
                DeviceUtil.setMargins(layout_top, 0, topMargin, 0, 0);
            }
        });
        topAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openanimatorEnd = false;
                closeanimatorEnd = true;
                closeanimatorRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ValueAnimator bottomAnimator = ValueAnimator.ofInt(marginBottom, 0);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottomMargin = (Integer) animation.getAnimatedValue();
                DeviceUtil.setMargins(layout_menu, 0, 0, 0, bottomMargin);
            }
        });

        bottomAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        topAnimator.setDuration(500).start();
        bottomAnimator.setDuration(500).start();
    }

    /**
     * The result code that every exit returns to the picture list, together with the
     * selectTabIndex extra.
     */
    private int tabIndexResult = 1000;

    @Override
    public void onBackPressed() {
        if (isFromPicList) {
            Intent i = new Intent();
            i.putExtra("selectTabIndex", currtabIndex);
            this.setResult(tabIndexResult, i);
        }
        finish();
    }

    /**
     * Passed to CarPicListAdapter; the handler in showPicData shows or hides the bars on a picture
     * tap and hides the index label while the zoom scale is above 1.1.
     */
    public interface OnPicClickListener {
        void onPicClick();

        void onScaleChange(float scale);

    }
}
