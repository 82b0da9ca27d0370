/*
 * Shows a four-page swipeable guide, then hands off to city selection or the home screen. onCreate
 * goes straight to onClose when the stored version preference equals the current version code.
 * Otherwise it builds the pager and its dot indicators, may load the configured init-cookie URL
 * into a web view, and starts a location request. Swiping past the last page, tapping the start
 * button on it, and pressing back all lead to onClose, whose isClosing flag makes the hand-off
 * happen once. The location listener removes itself after the first usable fix, and onDestroy
 * removes it again and stops the location tool.
 */
package com.mivanix.maiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.maiche.R;
import com.mivanix.maiche.impl.OrderImpl;
import com.mivanix.maiche.utils.Making;
import com.mivanix.maiche.utils.StatisticalCollection;
import com.mivanix.maiche.utils.Tool;

/**
 * 引导页
 */
public class LeadActivity extends BaseActivity {

    /**
     * Row of dot images, one per page; onPageSelected swaps which dot shows the current drawable
     * and hides the whole row on the last page.
     */
    private LinearLayout mLayoutIndicator;
    /**
     * Page index from the previous onPageScrolled callback; it starts at -1 so the first callback
     * can never look like a repeat of the last page.
     */
    private int currPos;

    @Override
    public void setPageInfo() {

    }

    /**
     * Kept as a field so the same instance can be removed both by itself after a good fix and
     * again in onDestroy.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Set by onClose so the preference write and the next activity start happen once, even when
     * more than one exit path fires, e.g. a scroll callback and a tap.
     */
    private boolean isClosing;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        customUseSystemBarTint = false;
        super.onCreate(savedInstanceState);
        // 当前版本已看过引导页：不再显示，按onClose的路线进入（选择城市或首页）
        if (TextUtils.equals(PreferenceTool.get(Making.ISFIRST_INSTALL), AppUtils.getVersionCode(MaiCheApplication.mApp))) {
            // Skip path: onClose runs before any layout is set and onCreate returns, so neither
            // the pager nor the location request is created.
            onClose();
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and full-screen flag are requested before setContentView, which
        // Android requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lead);

        // Runs after setContentView because it looks up the cookie web view in this layout by id.
        loadCookieId();

        isClosing = false;
        currPos = -1;

        int[] imageIds = new int[]{R.drawable.lead_page_1, R.drawable.lead_page_2, R.drawable.lead_page_3,
                R.drawable.lead_page_4};
        mLayoutIndicator = (LinearLayout) findViewById(R.id.layout_lead_indicator);

        for (int i = 0; i < imageIds.length; i++) {

            ImageView imageView = new ImageView(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The first dot starts as current to match page 0; every later dot gets a 24dp left
            // margin and the first gets none, so the gaps fall only between dots.
            if (i == 0) {
                imageView.setImageResource(R.drawable.icon_lead_view_indicator_current);
            } else {
                imageView.setImageResource(R.drawable.icon_lead_view_indicator_normal);
                params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.margin_24dp);
            }
            imageView.setLayoutParams(params);
            mLayoutIndicator.addView(imageView);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new LeadAdapter(imageIds));
        // With four pages, a limit of 4 keeps every page inside the retained range on either side
        // of the current one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Closes when two consecutive scroll callbacks both report the last index (3
                // here); e.g. after settling on page 3 (currPos = 3), a further drag past the end
                // reports position 3 again and runs onClose.
                if (position == (imageIds.length - 1) && position == currPos) {
                    onClose();
                    finish();
                }
                currPos = position;
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the dots are hidden, leaving the start button that LeadAdapter
                // shows only on that page.
                if (position == (imageIds.length - 1)) {
                    mLayoutIndicator.setVisibility(View.INVISIBLE);
                } else {
                    mLayoutIndicator.setVisibility(View.VISIBLE);

                    for (int i = 0; i < mLayoutIndicator.getChildCount(); i++) {
                        ImageView imageView = (ImageView) mLayoutIndicator.getChildAt(i);
                        if (i == position) {
                            imageView.setImageResource(R.drawable.icon_lead_view_indicator_current);
                        } else {
                            imageView.setImageResource(R.drawable.icon_lead_view_indicator_normal);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 初始化位置管理器
        LocationTool.getInstantce(MaiCheApplication.mApp).addLocationListener(myLocationListener);
        // The request starts after the listener is attached, so the first result reaches
        // myLocationListener.
        LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onActivityEnd in onPause, both keyed by the class name.
        StatisticalCollection.onActivityStart(this, getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, getClass().getName());
    }

    /**
     * 激活
     */
    private void loadCookieId() {
        // Runs only while nothing is stored under this preference key.
        if (TextUtils.isEmpty(PreferenceTool.get("H5URL_InitStatCookie_Value"))) {
            String H5URL_InitStatCookie = ConfigUtil.getConfig(MaiCheApplication.mApp, "H5URL_InitStatCookie", "http://stat.cookie-host.example",
                    OrderImpl.getInstance(this).getConfigDao());

            // The web view's shared init-cookie URL is replaced only when it differs from the
            // configured one. The same URL is then loaded, with caching off, into this layout's
            // cookie web view.
            if (!TextUtils.equals(H5URL_InitStatCookie, EPWebView.getInitStatCookieUrl())) {
                EPWebView.setInitStatCookieUrl(H5URL_InitStatCookie);
            }
            EPWebView cookie_webView = (EPWebView) findViewById(R.id.cookie_webView);
            cookie_webView.setEnableCache(false);
            cookie_webView.loadUrl(H5URL_InitStatCookie);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener even if it already removed itself after a good fix, then stops the
        // location tool.
        LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
        LocationTool.getInstantce(MaiCheApplication.mApp).stop();

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; onClose still runs afterwards to record
        // the version and start the next screen.
        super.onBackPressed();
        onClose();
        finish();
    }

    private void onClose() {
        if (!isClosing) {
            isClosing = true;
            String versionCode = AppUtils.getVersionCode(MaiCheApplication.mApp);
            PreferenceTool.put("isFirst_v201", versionCode);
            PreferenceTool.commit();
            boolean isChoseCity = PreferenceTool.get("isChoseCity", false);
            // Without a chosen city, the user goes to city selection, flagged as opened from this
            // guide. Otherwise they go to MainActivity with NEW_TASK and SINGLE_TOP.
            if (!isChoseCity) {
                Intent intent = new Intent(this, CityChooseActivity.class);
                intent.putExtra("isOpenFromLead", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Pager adapter over the drawable ids. Each page is inflated from item_lead, and its start
     * button is visible only on the last page.
     */
    private class LeadAdapter extends PagerAdapter {
        private int[] imageIds;


        public LeadAdapter(int[] imageIds) {
            this.imageIds = imageIds;
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_lead, null);
            ImageView iv_lead_image = (ImageView) view.findViewById(R.id.iv_lead_image);
            // The drawable is set as the view's background, not as its image content.
            iv_lead_image.setBackgroundResource(imageIds[position]);
            ImageView startChooseCar_imageView = (ImageView) view.findViewById(R.id.startChooseCar_imageView);
            // Every page's start button gets the listener, but only the last page's button is made
            // visible below.
            startChooseCar_imageView.setOnClickListener(firstUseListener);
            ImageView points_imageView = (ImageView) view.findViewById(R.id.points_imageView);
            points_imageView.setVisibility(View.INVISIBLE);
            if (position == (imageIds.length - 1)) {
                startChooseCar_imageView.setVisibility(View.VISIBLE);
            } else {
                startChooseCar_imageView.setVisibility(View.INVISIBLE);
            }
            // The inflated view is added to the container and also returned as the page key, which
            // isViewFromObject matches by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }


    }

    /**
     * Shared by the start buttons; the fast-double-click check drops repeated taps before onClose
     * and finish run.
     */
    View.OnClickListener firstUseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!Tool.isFastDoubleClick()) {
                onClose();
                finish();
            }
        }
    };

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only a fix that passes isLocationEnable is saved, after which the listener
            // unregisters itself. Unusable fixes leave it registered and waiting.
            if (LocationTool.isLocationEnable(location)) {
                LocationTool.saveLnglat(location);
                LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
            }
        }
    }
}
