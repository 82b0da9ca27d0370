/*
 * Shows a tab strip over a two-page pager. The first page is a Hot_CarBrand grid of brands. The
 * second is an inflated conditions layout holding two Choose_car_part sections, one for price and
 * one for level. Every constructor inflates the same layout and then runs initUi. Callers then
 * fill the pages through setConditionData, which reads JSON, and setmHotBrandData, which takes a
 * city id or a ready list. Tab titles come from mTabs by page position, so mTabs and mListViews
 * must keep the same order and at least as many titles as pages.
 */
package com.mivanix.maiche.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivanix.eputils.views.wrapcontentheightview.WrapContentHeightViewPager;
import com.mivanix.maiche.R;
import com.mivanix.maiche.bean.CarConditionItemBean;
import com.mivanix.maiche.bean.MasterBean;
import com.mivanix.maiche.impl.CarBasicImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotAndConditionNavigation extends LinearLayout {

    private TabLayout mSlide_tabLayout;
    private WrapContentHeightViewPager mViewPager;

    /**
     * Read by getPageTitle by page index: entry 0 labels the hot-brand page and entry 1 the
     * conditions page. A third page with no third title would throw
     * ArrayIndexOutOfBoundsException.
     */
    private String mTabs[] = {"热门品牌", "条件选车"};
    private Context mContext;

    private List<View> mListViews;
    private PagerAdapter mPagerAdapter;
    private Hot_CarBrand mHotBrand;
    private LinearLayout mCondition_container;
    private LayoutInflater mInflater;

    /**
     * Slot 0 holds the price section and slot 1 the level section, both set in initUi.
     * setConditionData indexes both slots directly, so it depends on initUi having run.
     */
    private Choose_car_part mChoose_car_part[];
    private List<MasterBean> mHotBeanList;
    /**
     * Fetched from CarBasicImpl.getInstance on the first city-based load and then kept for later
     * calls.
     */
    private CarBasicImpl carBasicImpl;


    public HotAndConditionNavigation(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_hot_and_condition, this);
        initUi();
    }

    public HotAndConditionNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_hot_and_condition, this);
        initUi();
    }

    public HotAndConditionNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_hot_and_condition, this);
        initUi();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HotAndConditionNavigation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_hot_and_condition, this);
        initUi();
    }

    /**
     * Runs from every constructor after inflation, so the findViewById lookups can see the tab
     * layout and pager inside this view.
     */
    public void initUi() {
        mSlide_tabLayout = (TabLayout) findViewById(R.id.mSlide_tabLayout);
        mViewPager = (WrapContentHeightViewPager) findViewById(R.id.mViewPager);

        mHotBrand = new Hot_CarBrand(mContext);

        // Inflated with a null parent, so it is not attached here. It joins the view tree only
        // when the adapter adds it to the pager as page 1.
        mCondition_container = (LinearLayout) mInflater.inflate(R.layout.main_conditions_layout, null);
        mChoose_car_part = new Choose_car_part[2];

        // All three callbacks are empty, so page changes trigger nothing in this class.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Choose_car_part f_carprice = ((Choose_car_part) mCondition_container
                .findViewById(R.id.f_carprice));
        mChoose_car_part[0] = f_carprice;
        f_carprice.Set_part_name("CarPrice", this.getResources().getString(
                R.string.CarPrice), null);
        // The price and level sections get identical style, open state, border, selection, max
        // count, spacing and padding arguments, so both read the same on the conditions page.
        f_carprice.SetChoose_car_partStyle(3, false, 4, 8);
        f_carprice.setOpen(true);
        f_carprice.setTitleVisble(false);
        f_carprice.setShowBorder(false);
        f_carprice.setCanSelect(false);
        f_carprice.setMaxCount(8);
        f_carprice.setSpacing(15, 5);
        f_carprice.setPading(5, 10, 18, 10);

        // Looked up inside mCondition_container, not in this view, because the section lives in
        // the separately inflated conditions layout.
        Choose_car_part f_carlevel = ((Choose_car_part) mCondition_container
                .findViewById(R.id.f_carlevel));
        mChoose_car_part[1] = f_carlevel;
        f_carlevel.Set_part_name("CarLevel", this.getResources().getString(
                R.string.CarLevel), null);
        f_carlevel.SetChoose_car_partStyle(3, false, 4, 8);
        f_carlevel.setOpen(true);
        f_carlevel.setTitleVisble(false);
        f_carlevel.setShowBorder(false);
        f_carlevel.setCanSelect(false);
        f_carlevel.setMaxCount(8);
        f_carlevel.setSpacing(15, 5);
        f_carlevel.setPadding(5, 10, 18, 10);

        // The order here sets the page order: index 0 is the hot brands and index 1 is the
        // conditions. This order matches mTabs.
        mListViews = new ArrayList<>();
        mListViews.add(mHotBrand);
        mListViews.add(mCondition_container);
        mPagerAdapter = new PagerAdapter(mListViews);
        mViewPager.setAdapter(mPagerAdapter);

        mSlide_tabLayout.measure(0, 0);
        // Clears any tabs from the inflated layout before tabs are built from the adapter's page
        // titles, so each title appears once.
        mSlide_tabLayout.removeAllTabs();
        mSlide_tabLayout.setupWithViewPager(mViewPager);
        mSlide_tabLayout.setTabsFromPagerAdapter(mPagerAdapter);
        mSlide_tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }


    /**
     * Fills both sections from condition_obj, using the JSON array stored under each section's
     * getDataName(). Both sections share the same selection listener. If a key is missing,
     * JSONException stops the remaining steps and is only logged. For example, a missing level key
     * leaves the price section filled, the level section empty and the extra item not added.
     */
    public void setConditionData(JSONObject condition_obj,
                                 Choose_car_part.OnSelectDataChange onSelectDataChange) {
        try {
            mChoose_car_part[0].SetChoose_car_partUI(condition_obj
                    .getJSONArray(mChoose_car_part[0].getDataName()));
            mChoose_car_part[0]
                    .setOnSelectDataChange(onSelectDataChange);

            mChoose_car_part[1].SetChoose_car_partUI(condition_obj
                    .getJSONArray(mChoose_car_part[1].getDataName()));
            mChoose_car_part[1]
                    .setOnSelectDataChange(onSelectDataChange);
            // Builds one extra unselected entry with id "0". It is handed to the level section
            // only, after that section's data, together with the arguments 7 and true.
            CarConditionItemBean item = new CarConditionItemBean();
            item.setId("0");
            item.setisselected(false);
            item.setName_txt("更多");
            mChoose_car_part[1].setSpecialData(item, 7, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the city's list through CarBasicImpl and passes it to the brand grid. This overload
     * does not clear first. Because Hot_CarBrand returns early on a null or empty list, such a
     * result leaves the previous brands on screen.
     */
    public void setmHotBrandData(String cityId, ItemHotBrand.OnClickHotBrandListener onClickHotBrandListener) {

        if (carBasicImpl == null){
            carBasicImpl = CarBasicImpl.getInstance(mContext);
        }
        // Runs on the calling thread. The list goes straight into mHotBeanList and the grid.
        mHotBeanList = carBasicImpl.getHotMasterBrandWithCity_Top10(cityId);
        try {
            if (mHotBrand != null) {
                mHotBrand.setHotBranderData(mHotBeanList, onClickHotBrandListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the grid before applying the list. A null or empty list therefore leaves the grid
     * empty, unlike the city overload.
     */
    public void setmHotBrandData(List<MasterBean> list, ItemHotBrand.OnClickHotBrandListener onClickHotBrandListener){
        clearBrand();
        mHotBeanList = list;
        try {
            if (mHotBrand != null) {
                mHotBrand.setHotBranderData(mHotBeanList, onClickHotBrandListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearBrand(){
        if (mHotBrand != null) {
            mHotBrand.clearBrand();
        }

    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the stored view and returns that
     * same view as the page key. isViewFromObject matches by identity, and destroyItem removes the
     * stored view. Pages are reused and never recreated.
     */
    private class PagerAdapter extends android.support.v4.view.PagerAdapter {
        private List<View> mViews;

        public PagerAdapter(List<View> views) {
            mViews = views;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs[position];
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position), 0);
            return mViews.get(position);
        }
    }
}
