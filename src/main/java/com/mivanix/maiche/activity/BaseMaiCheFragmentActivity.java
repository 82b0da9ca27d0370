/*
 * Base activity for app screens that colors the status bar and tracks whether one of these screens
 * is in the foreground. On Lollipop and later the window draws its own bar background in the
 * custom color. On KitKat the window turns translucent, and setContentView inserts a view of
 * status bar height above the content and pushes the layout down by the same margin. onResume and
 * onPause set the application's isTop flag.
 */
package com.mivanix.maiche.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.activity.BaseFragmentActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.maiche.utils.AndroidBug5497Workaround;

@ViewContainer(useIoc = false, useInitingDialog = false, useDelayModel = false)
public abstract class BaseMaiCheFragmentActivity extends BaseFragmentActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs both customUseSystemBarTint and at least KitKat; below KitKat the window is left
        // unchanged.
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Only a ColorDrawable yields a color for setStatusBarColor; any other drawable
                // leaves the bar color untouched.
                if (customStatusBarDrawable instanceof ColorDrawable)
                    window.setStatusBarColor(((ColorDrawable) customStatusBarDrawable).getColor());
            } else
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only KitKat up to, but not including, Lollipop takes this path, because Lollipop and
        // later color the bar in onCreate.
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AndroidBug5497Workaround.assistActivity(this);
            // The status bar height serves as both the filler view's height and the content's top
            // margin.
            this.childTopMargin = DeviceUtil.getStatusBarHeight(this);

            //设置状态条
            statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this), childTopMargin);
            this.statusBarView.setLayoutParams(layoutParams);
            this.statusBarView.setBackground(customStatusBarDrawable);
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout contentLayout = (FrameLayout) contentView;
            // Inserting at index 0 moves the inflated layout to index 1, which is why
            // getChildAt(1) is read below.
            contentLayout.addView(this.statusBarView, 0);

            //子控件设置top

            this.child = contentLayout.getChildAt(1);
            // The cast relies on the child living in the FrameLayout content root, so its params
            // are FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.child.getLayoutParams();
            params.topMargin = childTopMargin;
            this.child.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each subclass sets isTop to true on resume and back to false on pause.
        MaiCheApplication.mApp.isTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MaiCheApplication.mApp.isTop = false;
    }

    @Override
    public boolean isCoverStatusBar(int type) {

        // Type 0 always reports covering the status bar; every other type defers to the base
        // class.
        return type == 0 || super.isCoverStatusBar(type);
    }
}
