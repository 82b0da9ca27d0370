/*
 * Shows a transient view over a window's content FrameLayout and removes it later.
 * showPullMessageBox keeps the view for 3 seconds and then slides it up by its own height over 500
 * ms. showRateGuideView waits 500 ms and then keeps the view for another 6 seconds before removing
 * it. Both first remove the topmost child when it carries an equal tag, so repeating a message
 * does not stack copies. A single static PullMessageBoxContainer can also be stored; setting and
 * clearing use the class lock, while reading does not.
 */
package com.mivanix.eputils.messagebox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;

public class PMBCManager {
    public final static int MessageBox_TYPE_IM = 0;
    public final static int MessageBox_TYPE_RateGuide = 1;
    /**
     * Only one container is held at a time: setting a new one replaces the previous one, and the
     * field is null before any set and after clearTopContainer.
     */
    private static PullMessageBoxContainer TOP_CONTAINER;

    /**
     * Not synchronized, unlike the setters; callers must null-check the result.
     */
    public static PullMessageBoxContainer getTopContainer() {
        return TOP_CONTAINER;
    }

    public static synchronized void setTopContainer(PullMessageBoxContainer topContainer) {
        TOP_CONTAINER = topContainer;
    }

    public static synchronized void clearTopContainer() {
        TOP_CONTAINER = null;
    }

    /**
     * 将视图添加到内容容器中，3秒后向上滑出并移除。
     * 若最后一个子视图与该视图tag相同，则先移除旧视图。
     */
    @SuppressWarnings("ResourceType")
    public static void showPullMessageBox(final Window window,
                                          final Context context,
                                          final View view, final boolean isCoverStatusBar) {
        // android.R.id.content is the FrameLayout that holds the activity's layout, and the cast
        // below relies on that.
        View root = window.getDecorView()
                .findViewById(android.R.id.content);

        FrameLayout.LayoutParams lp;
        final FrameLayout frameLayout = (FrameLayout) root;

        // This constructor copies only the width and height of the view's existing params, so any
        // margins it had are dropped; a view without params spans the full width and wraps its
        // height.
        if (view.getLayoutParams() != null) {
            lp = new FrameLayout.LayoutParams(view.getLayoutParams());
        } else {
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The status bar height becomes the top margin, e.g. 72 px on a device with a status bar
        // that tall, so the box starts just below it instead of over it.
        if (!isCoverStatusBar) {
            int statusBarHeight = DeviceUtil.getStatusBarHeight(window.getContext());
            lp.topMargin = statusBarHeight;
        }
        // The last child is the topmost one. An equal non-null tag marks it as an earlier box of
        // the same kind, so it is hidden and removed before the new one is added. An old child
        // with a null tag never matches, and neither does a new view whose tag is null.
        View lastChild = frameLayout.getChildAt(frameLayout.getChildCount() - 1);
        if(lastChild.getTag()!=null
                &&lastChild.getTag().equals(view.getTag())){
            lastChild.setVisibility(View.GONE);
            frameLayout.removeView(lastChild);
        }

        frameLayout.addView(view, lp);
        // The 3 s delay counts from when the view is added, and the runnable runs on the view's UI
        // thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i("PMBCManager", "@@ showPullMessageBox pull view to gone!! view=" + view);
                // Animates a plain float from 0 to the view's height read at run time, e.g. 0 to
                // 120 px over 500 ms, with no target, so the update listener applies each value
                // itself.
                ValueAnimator anim = ObjectAnimator.ofFloat(0F, (float) view.getHeight()).setDuration(500);

                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float v = (float) animation.getAnimatedValue();

                        // The value is negated so the view moves upward, ending shifted by its
                        // full height out of its own slot.
                        view.setTranslationY(-v);
                    }
                });

                // The listener is added after start, so only onAnimationEnd matters here, and it
                // fires when the 500 ms run completes.
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hidden first and then detached from the content frame, so the slide-out
                        // leaves no child behind.
                        view.setVisibility(View.GONE);
                        frameLayout.removeView(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        }, 3000);

    }

    /**
     * Uses the same replace-then-add flow as showPullMessageBox, but by default the view fills the
     * content frame, there is no status bar handling, and the view leaves without motion.
     */
    @SuppressWarnings("ResourceType")
    public static void showRateGuideView(final Window window,
                                          final Context context,
                                          final View view) {

        View root = window.getDecorView()
                .findViewById(android.R.id.content);

        FrameLayout.LayoutParams lp;
        final FrameLayout frameLayout = (FrameLayout) root;

        if (view.getLayoutParams() != null) {
            lp = new FrameLayout.LayoutParams(view.getLayoutParams());
        } else {
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The margin is raw pixels, not dp, so the visible gap shrinks as screen density grows.
        lp.bottomMargin = 160;

        View lastChild = frameLayout.getChildAt(frameLayout.getChildCount() - 1);
        if(lastChild.getTag()!=null
                &&lastChild.getTag().equals(view.getTag())){
            lastChild.setVisibility(View.GONE);
            frameLayout.removeView(lastChild);
        }

        frameLayout.addView(view, lp);
        // The view stays on screen for about 500 ms plus the 6000 ms no-op alpha animation below,
        // 6.5 s in all.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i("PMBCManager", "showRateGuideView=====" + view);
                // 透明度不变，仅用作6秒的显示时长
                ValueAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1, 1).setDuration(6000);

                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removes the guide at once when the timer ends, with no fade, since alpha
                        // stays at 1.
                        view.setVisibility(View.GONE);
                        frameLayout.removeView(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        }, 500);

    }

}
