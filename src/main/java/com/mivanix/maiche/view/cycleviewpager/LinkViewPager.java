/*
 * Horizontal pager that shows a list of views and, after startWheel, moves forward one page every
 * 3 seconds from a background thread. setViewList copies the views and installs an adapter that
 * reports Integer.MAX_VALUE pages for two or more views and maps each position back by modulo, so
 * forward auto-advance does not reach an end; a single view gives one page and turns cycling off.
 * The constructor inflates the layout into this view and uses reflection to swap ViewPager's
 * private scroller for a FixedSpeedScroller with a 500 ms duration. Detaching stops the thread and
 * reattaching restarts it; setStop pauses it without ending it.
 */
package com.mivanix.maiche.view.cycleviewpager;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.mivanix.maiche.R;
import com.mivanix.maiche.utils.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LinkViewPager extends RelativeLayout {

    private LinkCycleViewListener mLinkCycleViewListener;
    private final Context mcontext;
    private NoScrollHorizontalViewPager link_viewpager;
    private List<View> mViews = new ArrayList<View>();
    private boolean mscrollable = true;
    private Activity activity;
    /**
     * Written from the UI thread and read by the wheel thread; volatile makes a pause take effect
     * on the thread's next wake-up.
     */
    private volatile boolean isStop = false;
    private Thread mWheelThread;
    /**
     * Remembers that startWheel was called, so onAttachedToWindow can start a fresh thread after a
     * detach.
     */
    private boolean mWheelStarted;
    private boolean isCycle = true;//是否轮播
    FixedSpeedScroller mScroller = null;

    OnPageStartListener listener;

    //轮播图点击回调
    public interface LinkCycleViewListener {
        void onViewClick(int position);
    }

    public interface OnPageStartListener {
        void onStart(int page);
    }

    //设置数据源
    public void setViewList(List<View> mViewlist) {
        // An empty list returns early and keeps the current pages and adapter.
        if (mViewlist.size() == 0) {
            return;
        }
        // Elements are copied into this view's own list, which the adapter reads; later changes to
        // the caller's list do not change the pages.
        mViews.clear();
        for (int m = 0; m < mViewlist.size(); m++) {
            mViews.add(mViewlist.get(m));
        }
        // Cycling is switched off for a single page and switched back on by a later, longer list.
        if (mViews.size() == 1) {
            isCycle = false;//只有一页，不循环播放
        } else {
            isCycle = true;
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter();
        link_viewpager.setAdapter(adapter);
        link_viewpager.setCurrentItem(0, true);

    }

    public LinkViewPager(Context context) {
        super(context);
        mcontext = context;
        this.removeAllViews();
        initUI();
    }

    public void initUI() {
        // Passing this as the root attaches the layout directly, and the returned view is this
        // layout itself.
        View vv = LayoutInflater.from(mcontext).inflate(R.layout.layout_link_viewpager, this);
        link_viewpager = (NoScrollHorizontalViewPager) vv.findViewById(R.id.link_viewpager);

        controlViewPagerSpeed();

    }

    /**
     * Replaces ViewPager's private mScroller field. If the lookup or the set fails, the error is
     * printed and the pager keeps its default scrolling speed.
     */
    private void controlViewPagerSpeed() {
        Field mField;
        try {
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(link_viewpager.getContext(), new AccelerateInterpolator());
            // Each animated page change takes 500 ms.
            mScroller.setmDuration(500);
            mField.set(link_viewpager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始轮播
     */
    public void startWheel() {
        // Each call replaces the previous thread. It wakes every 3 s and ends when the activity
        // finishes, cycling is off, or it is replaced or the view is detached.
        mWheelStarted = true;
        if (mWheelThread != null) {
            mWheelThread.interrupt();
        }
        mWheelThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    // SystemClock.sleep does not throw on interrupt but keeps the interrupt flag,
                    // so the check below ends a replaced or detached thread within about 3 s.
                    SystemClock.sleep(3000);
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Assumes the context is an Activity. A finishing activity or cycling being
                    // off ends the thread for good; only a new startWheel or a reattach brings it
                    // back.
                    if ((Activity) mcontext == null || ((Activity) mcontext).isFinishing()) {
                        return;
                    }
                    if (((Activity) mcontext).isFinishing() || !isCycle) {
                        return;
                    }
                    // While paused, the thread keeps waking every 3 s without moving the page.
                    if (isStop) {
                        continue;
                    }

                    ((Activity) mcontext).runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs on the UI thread and moves forward from the current position.
                            // Item 5 goes to 6, and the listener gets the raw position 6, not the
                            // list index.
                            int max = link_viewpager.getCurrentItem();
                            link_viewpager.setCurrentItem(max + 1, true);
                            if (null != listener) {
                                listener.onStart(max + 1);
                            }
                        }
                    });
                }
            }
        });
        mWheelThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts when startWheel was called before and a detach has cleared the thread.
        if (mWheelStarted && mWheelThread == null) {
            startWheel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the reference lets onAttachedToWindow tell that a restart is needed.
        if (mWheelThread != null) {
            mWheelThread.interrupt();
            mWheelThread = null;
        }
        super.onDetachedFromWindow();
    }

    public void setScrollable(boolean mScrollable) {
        mscrollable = mScrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling is off, this layout never takes over a touch gesture from its children.
        if (mscrollable) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setLinkCycleViewListener(LinkCycleViewListener paramLinkCycleViewListener) {
        mLinkCycleViewListener = paramLinkCycleViewListener;
    }

    public OnPageStartListener getListener() {
        return listener;
    }

    public void setOnPageStartListener(OnPageStartListener listener) {
        this.listener = listener;
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (mViews == null) {
                return 0;
            }
            if (mViews.size() == 1) {
                return 1;//只有一页
            }
            // A very large count lets the pager keep moving forward; instantiateItem folds each
            // position back onto the list.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Pages are not removed here, so a view stays in the container until instantiateItem
         * reuses it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Several positions share one view. With 3 views, positions 1, 4 and 7 all map to
            // index 1.
            final int newPosition = position % mViews.size();
            View view = mViews.get(newPosition);
            if (view != null) {
                // The shared view may still be in the container from an earlier position, so it is
                // removed before being added again.
                if (view.getParent() != null) {
                    container.removeView(view);
                }
            }
            // The click reports the list index, not the pager position.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LinkViewPager.this.mLinkCycleViewListener != null)
                        LinkViewPager.this.mLinkCycleViewListener.onViewClick(newPosition);
                }
            });
            container.addView(view);
            return view;
        }
    }

    public ViewPager getViewPager() {
        return link_viewpager;
    }


    public void setStop(boolean stop) {
        isStop = stop;
    }

}
