/*
 * Supplies the pull-to-refresh header for the handmark LoadingLayoutBase, drawing car animations
 * in mCarImage. setDrawable stacks three AnimationDrawables into one LayerDrawable: the
 * anim_car_travel resource, the caller's drawable, then anim_car_assemble. The first pull callback
 * shows that stack and starts all three layers. Later pull callbacks and refreshing switch the
 * image to the anim_car_travel resource. reset stops everything and clears the started markers.
 * The label setters and onPull do nothing.
 */
package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivanix.maiche.R;
import com.handmark.pulltorefresh.library.LoadingLayoutBase;

public class HuimaicheHeaderLayout extends LoadingLayoutBase {
    static final String LOG_TAG = "PullToRefresh-MeiTuanHeaderLayout";
    private LayerDrawable layer;
    private AnimationDrawable animCarAssemble;
    private AnimationDrawable animCarTravel;

    private ImageView mCarImage;
    private FrameLayout mInnerLayout;

    /**
     * Slot 0 is the anim_car_travel resource, slot 1 the caller's drawable and slot 2
     * anim_car_assemble. animCarAssemble points at slot 0 once the stack is started.
     */
    private AnimationDrawable drawableArray[];

    public HuimaicheHeaderLayout(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.huimaiche_header_loadinglayout, this);
        mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        mCarImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_car);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
        // Edits the existing params object in place, so the inner frame sits at the bottom of the
        // header when it is next laid out.
        lp.gravity = Gravity.BOTTOM;

    }

    /**
     * Must run before pulls can animate. The argument is cast to AnimationDrawable, so any other
     * non-null drawable throws ClassCastException. With null, slot 1 stays empty and pullToRefresh
     * later shows the stack without starting it. The closing reset stops animations left from an
     * earlier stack.
     */
    public void setDrawable(Drawable drawable) {
        drawableArray = new AnimationDrawable[3];

        drawableArray[0] = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_car_travel);
        if (drawable != null) {
            drawableArray[1] = (AnimationDrawable) drawable;
        }

        drawableArray[2] = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_car_assemble);
        layer = new LayerDrawable(drawableArray);
        reset();
    }

    @Override
    public int getContentSize() {
        return mInnerLayout.getHeight();
    }

    @Override
    public void onPull(float scaleOfLayout) {

    }

    /**
     * animCarAssemble doubles as a "stack started" marker. The first call starts all three layers.
     * Any later call before reset goes to releaseToRefresh and replaces the image with the travel
     * animation. Every call first sets the image back to the layered stack.
     */
    @Override
    public void pullToRefresh() {
        mCarImage.setImageDrawable(layer);

        if (animCarAssemble == null) {
            if (drawableArray == null || drawableArray[0] == null || drawableArray[1] == null || drawableArray[2] == null) {
                return;
            }
            animCarAssemble = drawableArray[0];
            animCarAssemble.start();
            drawableArray[1].start();
            drawableArray[2].start();
        } else {
            releaseToRefresh();
        }
    }

    /**
     * Stops the stack layers if they were started, then always starts a newly loaded
     * anim_car_travel drawable. It leaves the marker set, so only reset clears it.
     */
    @Override
    public void refreshing() {
        if (animCarAssemble != null) {
            animCarAssemble.stop();
            if (drawableArray[1] != null && drawableArray[2] != null) {
                drawableArray[1].stop();
                drawableArray[2].stop();
            }
        }
        mCarImage.setImageResource(R.drawable.anim_car_travel);
        // The cast relies on anim_car_travel being an animation list, so that the ImageView holds
        // an AnimationDrawable after setImageResource.
        animCarTravel = (AnimationDrawable) mCarImage.getDrawable();
        animCarTravel.start();
    }

    @Override
    public void releaseToRefresh() {
        mCarImage.setImageResource(R.drawable.anim_car_travel);
        animCarTravel = (AnimationDrawable) mCarImage.getDrawable();
        animCarTravel.start();
    }

    /**
     * Stopping both and nulling their references lets the next pull start the layered stack again.
     */
    @Override
    public void reset() {
        resetAssembleAnim();
        resetTravelAnim();
    }

    private void resetAssembleAnim() {
        if (animCarAssemble != null) {
            animCarAssemble.stop();
            if (drawableArray[1] != null && drawableArray[2] != null) {
                drawableArray[1].stop();
                drawableArray[2].stop();
            }
            animCarAssemble = null;
        }
    }

    private void resetTravelAnim() {
        if (animCarTravel != null) {
            animCarTravel.stop();
            animCarTravel = null;
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {

    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {

    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {

    }
}
