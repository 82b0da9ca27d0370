/*
 * Builds a full-screen guide pager from an array of image resources, with a row of indicator dots
 * at the bottom and a start button on the last page. The constructor only sets the size. initView
 * must run once before the view is used, because it creates the ViewPager, one page per image, one
 * dot per page, the adapter and the page listener. Pages are built up front and kept in pageViews,
 * which the adapter adds to and removes from the pager. Selecting a page lights its dot and hides
 * the dot row on the last page, where the start button shows.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.maiche.R;

import java.util.ArrayList;

public class LeadView extends RelativeLayout {
    private Context context;
    /**
     * ViewPager
     */
    private ViewPager vpGuidePages;

    /**
     * 底部小点图片
     */
    private ImageView[] imageViews;
    private LinearLayout pointLayout;
    /**
     * 引导页面数据列表
     */
    private ArrayList<View> pageViews;
    /**
     * 版本包路径
     */
    private String packageName;

    /**
     * Start button on the last page. It stays null until initView runs with at least one page.
     */
    private Button textView;

    public LeadView(Context c) {
        super(c);
        context = c;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
    }

    /**
     * 未选中Indicator图片资源ID
     */
    int dotImgResId;
    /**
     * 已选中Indicator图片资源ID
     */
    int seldotImgResId;

    /**
     * indicator and seledIndicator are drawable ids for the normal and selected dots, startbybg is
     * the button background and textString is its label. pkgName is only stored in packageName.
     */
    public void initView(int[] pages, String pkgName, String textString, int indicator, int seledIndicator, int startbybg) {
        packageName = pkgName;
        dotImgResId = indicator;
        seldotImgResId = seledIndicator;

        vpGuidePages = new ViewPager(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vpGuidePages.setLayoutParams(layoutParams);
        addView(vpGuidePages);

        RelativeLayout rl_bottom = new RelativeLayout(context);
         layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The dot row sits leadview_indicator_bottom above the bottom edge, and it draws over the
        // pager because it is added after it.
        layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.leadview_indicator_bottom);
        rl_bottom.setLayoutParams(layoutParams);
        addView(rl_bottom);

        pointLayout = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pointLayout.setLayoutParams(layoutParams);
        pointLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        rl_bottom.addView(pointLayout);

        pageViews = new ArrayList<>();
        for (int i = 0; i < pages.length; i++) {

            RelativeLayout rl = new RelativeLayout(context);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            rl.setLayoutParams(layoutParams);

            ImageView iv = new ImageView(context);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(layoutParams);
            iv.setBackgroundColor(android.graphics.Color.WHITE);
            iv.setImageResource(pages[i]);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rl.addView(iv);

            // Only the last page gets the start button, which is margin_336dp wide and centred
            // near the bottom.
            if (i == pages.length - 1) {
                textView = new Button(context);
                textView.setClickable(true);
                textView.setText(textString);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_40px));
                textView.setBackgroundResource(startbybg);
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.leadview_startbtn_bottom);

                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.margin_64dp);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.margin_64dp);
                layoutParams.width = (int) getResources().getDimension(R.dimen.margin_336dp);
                textView.setLayoutParams(layoutParams);
                rl.addView(textView);
            }
            pageViews.add(rl);
        }
        imageViews = new ImageView[pageViews.size()];
        // 加载底部指示器
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            int padding = (int) getResources().getDimension(R.dimen.leadview_indicator_pading);
            imageView.setPadding(padding, 0, padding, 0);
            imageViews[i] = imageView;
            // Page 0 starts selected, matching the pager's first page.
            if (i == 0) {
                imageViews[i].setImageResource(seldotImgResId);
            } else {
                imageViews[i].setImageResource(dotImgResId);
            }
            pointLayout.addView(imageViews[i]);
        }
        // 设置数据
        vpGuidePages.setAdapter(new GuidePageAdapter());
        // 设置监听
        vpGuidePages.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * 引导页面数据适配器
     *
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        /**
         * Each position maps to the same prebuilt view every time. That view is added to the pager
         * and returned as its key, and isViewFromObject matches keys by identity. destroyItem
         * removes the view again, so it can be re-added later.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * 引导页面监听器
     *
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Each pass sets the selected dot and resets every other dot to the normal image, so
            // only dot arg0 ends up selected.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setImageResource(seldotImgResId);
                if (arg0 != i) {
                    imageViews[i].setImageResource(dotImgResId);
                }
            }
            // On the last page the dots are hidden so the start button stands alone. Paging back
            // shows them again.
            if (arg0 == imageViews.length -1){
                pointLayout.setVisibility(GONE);
            }else {
                pointLayout.setVisibility(VISIBLE);
            }
        }
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Only replaces the field that getTextView returns. The button already placed on the last page
     * stays in the layout.
     */
    public void setTextView(Button textView) {
        this.textView = textView;
    }
}
