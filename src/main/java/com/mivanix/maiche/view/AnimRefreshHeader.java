package com.mivanix.maiche.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.mivanix.maiche.R;

/**
 * XRecyclerView refresh header with the car animation of HuimaicheHeaderLayout: while the list is
 * pulled the car assembles (travel, background and assemble layers), once the pull is long enough
 * and while refreshing the car travels, and everything stops when the header closes.
 */
public class AnimRefreshHeader extends ArrowRefreshHeader {

    private ImageView mCarImage;
    private AnimationDrawable[] mLayers;
    private LayerDrawable mLayer;
    private AnimationDrawable mTravel;
    private boolean mAssembling;
    private int mShownState = -1;

    /**
     * @param whiteBackground true for a header over a white page (anim_car_white), false for one
     *                        over the grey table background (anim_car_tablebg)
     */
    public AnimRefreshHeader(Context context, boolean whiteBackground) {
        super(context);
        removeAllViews();
        View content = LayoutInflater.from(context).inflate(R.layout.huimaiche_header_loadinglayout, this, false);
        addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCarImage = (ImageView) content.findViewById(R.id.pull_to_refresh_car);
        mLayers = new AnimationDrawable[]{
                (AnimationDrawable) getResources().getDrawable(R.drawable.anim_car_travel),
                (AnimationDrawable) getResources().getDrawable(whiteBackground ? R.drawable.anim_car_white : R.drawable.anim_car_tablebg),
                (AnimationDrawable) getResources().getDrawable(R.drawable.anim_car_assemble)};
        mLayer = new LayerDrawable(new Drawable[]{mLayers[0], mLayers[1], mLayers[2]});
        setState(getState());
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        // Also called by the super constructor, before this header's own views exist. The pull
        // repeats the same state on every move; only a change restarts the animations.
        if (mCarImage == null || state == mShownState) {
            return;
        }
        mShownState = state;
        stopAll();
        if (state == STATE_RELEASE_TO_REFRESH || state == STATE_REFRESHING) {
            mCarImage.setImageResource(R.drawable.anim_car_travel);
            mTravel = (AnimationDrawable) mCarImage.getDrawable();
            mTravel.start();
        } else {
            mCarImage.setImageDrawable(mLayer);
        }
    }

    @Override
    public void onMove(float delta) {
        super.onMove(delta);
        if (mCarImage != null && !mAssembling && getState() == STATE_NORMAL && getVisibleHeight() > 0) {
            mAssembling = true;
            for (AnimationDrawable layer : mLayers) {
                layer.start();
            }
        }
    }

    @Override
    public void setVisibleHeight(int height) {
        super.setVisibleHeight(height);
        // A short pull closes without a state change; stop the assembly once the header is hidden.
        if (mAssembling && getVisibleHeight() == 0) {
            for (AnimationDrawable layer : mLayers) {
                layer.stop();
            }
            mAssembling = false;
        }
    }

    private void stopAll() {
        if (mAssembling) {
            for (AnimationDrawable layer : mLayers) {
                layer.stop();
            }
            mAssembling = false;
        }
        if (mTravel != null) {
            mTravel.stop();
            mTravel = null;
        }
    }
}
