/*
 * Drives a collapsible price-guarantee section: it binds a header, an arrow icon and a content
 * block, and expands or collapses the content by animating its height. All state is static, so
 * only one section is bound at a time, and a new init call replaces the previous view's
 * references. init sets the initial shown state and measures the content's full height, which the
 * two animations use as their end point. release clears the view references only for the view that
 * was last bound.
 */
package com.mivanix.maiche.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

public class CarPriceGuaranteeHelper {

    private static LinearLayout mLlPriceGuarantee;
    private static ImageView mCarPriceIcon ;
    private static LinearLayout mCarPriceGuarantContent;
    /**
     * Tracks whether the content counts as expanded. It is set in init and otherwise changes only
     * when an animation ends.
     */
    private static boolean isOpened = false;
    /**
     * Full content height measured in init; openLayout animates up to it and closeLayout animates
     * down from it.
     */
    private static int mPriceLayoutInHeight = 0;
    private static View parentView = null;

    /**
     * When isFixed is true, the detail is always shown, the arrow is hidden and the header is
     * disabled, so the section cannot be toggled.
     */
    public static void initCarGuarnteeHelper(View view , boolean isShowDetail, boolean isFixed ) {
        parentView = view;
        mLlPriceGuarantee = (LinearLayout) view.findViewById(R.id.ll_price_guarantee);
        mCarPriceGuarantContent = (LinearLayout) view.findViewById(R.id.ll_price_gua_content);
        mCarPriceIcon = (ImageView) view.findViewById(R.id.car_price_icon);

        if (isFixed){
            isShowDetail = true;
            mCarPriceIcon.setVisibility(View.GONE);
            mLlPriceGuarantee.setEnabled(false);
        } else {
            mCarPriceIcon.setVisibility(View.VISIBLE);
            mLlPriceGuarantee.setEnabled(true);
        }

        if (isShowDetail){
            mCarPriceGuarantContent.setVisibility(View.VISIBLE);
            mCarPriceIcon.setImageResource(R.drawable.car_info_up);
        } else {
            mCarPriceGuarantContent.setVisibility(View.GONE);
            mCarPriceIcon.setImageResource(R.drawable.car_info_down);
        }
        // keep the toggle state in line with what is shown now
        isOpened = isShowDetail;

        // The header's state is read from isOpened. That flag flips only in the animation end
        // callbacks, so a second tap during the 500 ms animation picks the same direction again.
        mLlPriceGuarantee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpened) {
                    mCarPriceIcon.setImageResource(R.drawable.car_info_down);
                    closeLayout();
                } else {
                    mCarPriceIcon.setImageResource(R.drawable.car_info_up);
                    openLayout();
                }
            }
        });
        // The content is measured at exactly the screen width and with unbounded height to get its
        // natural height, even while it is GONE. This happens once per init, so later content
        // changes are not re-measured.
        int w = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenWidth(view.getContext()), View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);//不设置高度
        mCarPriceGuarantContent.measure(w, h);
        mPriceLayoutInHeight = mCarPriceGuarantContent.getMeasuredHeight();
    }

    /* 关闭价格保证的内容 */
    private static void closeLayout() {
        // The animation shrinks the content from its measured height to 0 over 500 ms. The content
        // stays VISIBLE at zero height rather than becoming GONE.
        ValueAnimator animator = ValueAnimator.ofInt(mPriceLayoutInHeight, 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOpened = false;
                mCarPriceIcon.setImageResource(R.drawable.car_info_down);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mCarPriceGuarantContent.getLayoutParams();
                params.height = h;
                mCarPriceGuarantContent.setLayoutParams(params);
            }
        });
        animator.setDuration(500).start();
    }

    //打开价格保证的内容
    private static void openLayout() {
        // The animation grows the content from 0 to the measured height with an
        // accelerate-decelerate curve.
        ValueAnimator animator = ValueAnimator.ofInt(0, mPriceLayoutInHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {//监听动画执行
                int h = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mCarPriceGuarantContent.getLayoutParams();
                params.height = h;
                mCarPriceGuarantContent.setLayoutParams(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The height is forced to 0 before the content becomes visible, so a section that
                // started GONE does not flash at full height on the first frame.
                ViewGroup.LayoutParams params = mCarPriceGuarantContent.getLayoutParams();
                params.height = 0;
                mCarPriceGuarantContent.setLayoutParams(params);

                mCarPriceGuarantContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = mCarPriceGuarantContent.getLayoutParams();
                // The final height is set explicitly to the measured value, matching the last
                // animated frame.
                params.height = mPriceLayoutInHeight; // 改变动画执行完的宽高
                mCarPriceGuarantContent.setLayoutParams(params);

                isOpened = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(500)
                .start();
    }


    /**
     * The reference comparison stops a screen that releases late from wiping the views that
     * another screen bound since. isOpened and the measured height are left unchanged.
     */
    public static void release(View pview){
        if (pview == parentView){
            mLlPriceGuarantee = null;
            mCarPriceIcon = null;
            mCarPriceGuarantContent = null;
            parentView = null;
        }
    }



}
