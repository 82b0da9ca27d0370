/*
 * Base class for pages that draw behind the status bar. On API 19 and later, when
 * customUseSystemBarTint is set, onCreate makes the status bar translucent and creates a
 * SystemBarTintManager to color it. A non-null tintManager then marks tinting as active, and
 * setStatusBar uses it to either size a page's spacer view to the status bar height or hide it. A
 * drawable given to setStatusBarViewDrawable is stored in customStatusBarDrawable, so it applies
 * whether it is set before or after the tint manager exists.
 */
package com.mivanix.maiche.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mivanix.eputils.DeviceUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 沉浸式状态栏页面基类：内容延伸到状态栏下，状态栏区域由SystemBarTintManager着色，
 * 页面自己的占位控件（setStatusBar）留出状态栏高度
 */
public abstract class SystemBarTintMaiCheFragmentActivity extends BaseMaiCheFragmentActivity implements View.OnClickListener {

    /**
     * Null when tinting is off or the API level is below 19.
     */
    private SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏须在创建SystemBarTintManager之前设置
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // Only the status bar is tinted; the navigation bar keeps its system color.
            tintManager.setNavigationBarTintEnabled(false);
            if (customStatusBarDrawable != null) {
                tintManager.setTintDrawable(customStatusBarDrawable);
            }
        }
    }

    /**
     * 设置状态栏背景
     */
    public void setStatusBarViewDrawable(Drawable drawable) {
        customStatusBarDrawable = drawable;
        if (tintManager != null) {
            tintManager.setTintDrawable(drawable);
        }
        // statusBarView is updated only when present, so calling this without the inserted spacer
        // is harmless.
        if (statusBarView != null) {
            statusBarView.setBackground(drawable);
        }
    }

    /**
     * 显示/隐藏基类在4.4上插入的状态栏占位（隐藏时内容顶到最上方）
     */
    @Override
    protected void setStatusBarVisibility(boolean isVisible) {
        if (statusBarView != null && child != null) {
            statusBarView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // The cast requires child's parent to be a FrameLayout. Hiding sets the top margin to
            // zero and showing restores childTopMargin.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            lp.topMargin = isVisible ? childTopMargin : 0;
            child.setLayoutParams(lp);
        }
    }

    /**
     * 页面顶部的状态栏占位控件设为状态栏高度（不支持沉浸时隐藏）
     */
    public void setStatusBar(Activity activity, View layout_statusBar) {
        if (tintManager != null) {
            layout_statusBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = layout_statusBar.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: with a 25 px status bar, the spacer becomes match_parent wide and 25 px
            // tall, which pushes the page content below the translucent bar.
            layoutParams.height = DeviceUtil.getStatusBarHeight(activity);
            layout_statusBar.setLayoutParams(layoutParams);
        } else {
            // Without tinting, content is not drawn under the status bar, so the spacer is hidden.
            layout_statusBar.setVisibility(View.GONE);
        }
    }

    /**
     * Empty default that satisfies View.OnClickListener; subclasses override it.
     */
    @Override
    public void onClick(View v) {
    }
}
