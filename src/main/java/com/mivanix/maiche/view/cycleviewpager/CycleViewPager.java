package com.mivanix.maiche.view.cycleviewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivanix.maiche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager with page indicators and optional automatic turning.
 * <p>
 * In cycle mode the views given to setData are padded by the caller: the last banner first and
 * the first banner last (c, a, b, c, a for banners a, b, c). The pager starts on position 1, and
 * when it comes to rest on a padding copy it jumps without animation to the real page, so paging
 * never ends. Positions reported to ImageCycleViewListener are pager positions, which in cycle
 * mode are one more than the banner index.
 * <p>
 * Usage: call InflaterDiscoverBannerView or inflateriOrderDemandBannerView and add the returned
 * view, configure, then call setData.
 */
public class CycleViewPager {

    public interface ImageCycleViewListener {
        void onImageClick(int position);
    }

    private final Context mContext;
    private final CycleViewPagerHandler handler;
    private NoScrollHorizontalViewPager viewPager;
    private LinearLayout indicatorLayout;
    private View[] indicators = new View[0];
    private final List<View> views = new ArrayList<>();
    private ImageCycleViewListener mImageCycleViewListener;

    private boolean isCycle = false;
    private boolean isWheel = false;
    private boolean isScrolling = false;
    private int time = 5000;
    private int currentPosition = 0;
    private long releaseTime = 0;
    private int indicatorSelectedRes;
    private int indicatorNormalRes;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            if (!isWheel || views.size() <= 1) {
                return;
            }
            // A page the user released less than a period ago is left showing a while longer.
            if (!isScrolling && System.currentTimeMillis() - releaseTime >= time - 500) {
                int next = currentPosition + 1;
                if (next >= views.size()) {
                    next = isCycle ? 1 : 0;
                }
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(this, time);
        }
    };

    public CycleViewPager(Context context) {
        mContext = context;
        handler = new CycleViewPagerHandler(context);
    }

    /**
     * Builds the banner view of the discover page.
     *
     * @param showIndicator whether the indicator row shows at first
     */
    public View InflaterDiscoverBannerView(Activity activity, boolean showIndicator) {
        return buildView(activity, showIndicator);
    }

    /**
     * Builds the picture banner of the order demand page.
     *
     * @param showIndicator whether the indicator row shows at first
     */
    public View inflateriOrderDemandBannerView(Activity activity, boolean showIndicator) {
        return buildView(activity, showIndicator);
    }

    private View buildView(Activity activity, boolean showIndicator) {
        FrameLayout root = new FrameLayout(activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager = new NoScrollHorizontalViewPager(activity);
        viewPager.setScrollable(true);
        root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(activity);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        root.addView(indicatorLayout, lp);
        indicatorLayout.setVisibility(showIndicator ? View.VISIBLE : View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                    return;
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    releaseTime = System.currentTimeMillis();
                    if (isCycle && views.size() > 2) {
                        if (currentPosition == 0) {
                            viewPager.setCurrentItem(views.size() - 2, false);
                        } else if (currentPosition == views.size() - 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            }
        });
        // Turning stops while the banner is off screen and resumes when it comes back.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startWheel();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(wheelRunnable);
            }
        });
        return root;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setScrollable(boolean scrollable) {
        if (viewPager != null) {
            viewPager.setScrollable(scrollable);
        }
    }

    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        startWheel();
    }

    /**
     * @param time milliseconds between two automatic turns
     */
    public void setTime(int time) {
        this.time = time;
        startWheel();
    }

    public void indicatorLayouthide() {
        if (indicatorLayout != null) {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    public void indicatorLayoutVisibility() {
        if (indicatorLayout != null) {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param selectedRes background of the current page's indicator
     * @param normalRes   background of the other indicators
     */
    public void setIndicatorRes(int selectedRes, int normalRes) {
        this.indicatorSelectedRes = selectedRes;
        this.indicatorNormalRes = normalRes;
        updateIndicator();
    }

    /**
     * Shows the pages. indicatorLayoutId is the layout of one indicator; one is shown per banner
     * (the padding copies are not counted in cycle mode).
     */
    public void setData(List<View> list, int indicatorLayoutId, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        views.clear();
        if (list != null) {
            views.addAll(list);
        }
        int count = isCycle && views.size() > 2 ? views.size() - 2 : views.size();
        indicatorLayout.removeAllViews();
        indicators = new View[count];
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < count; i++) {
            indicators[i] = inflater.inflate(indicatorLayoutId, indicatorLayout, false);
            indicatorLayout.addView(indicators[i]);
        }
        viewPager.setAdapter(new ViewPagerAdapter());
        currentPosition = isCycle && views.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        updateIndicator();
        startWheel();
    }

    private void startWheel() {
        handler.removeCallbacks(wheelRunnable);
        if (isWheel && views.size() > 1 && viewPager != null) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    private void updateIndicator() {
        if (indicators.length == 0) {
            return;
        }
        int index = currentPosition;
        if (isCycle && views.size() > 2) {
            index = currentPosition - 1;
            if (index < 0) {
                index = indicators.length - 1;
            } else if (index >= indicators.length) {
                index = 0;
            }
        }
        for (int i = 0; i < indicators.length; i++) {
            int res = i == index ? indicatorSelectedRes : indicatorNormalRes;
            if (res != 0) {
                indicators[i].setBackgroundResource(res);
            }
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = views.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener != null) {
                        mImageCycleViewListener.onImageClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }
    }
}
