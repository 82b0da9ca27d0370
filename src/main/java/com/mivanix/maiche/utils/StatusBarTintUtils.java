/*
 * Moves a title bar below the status bar on Android 4.4 and later by giving it a fixed height and
 * a top margin equal to the status bar height.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.maiche.R;

public class StatusBarTintUtils {
    /**
     * 如果需要下面用的tinkBar兼容
     * Android 4.4以上版本 标题栏延伸到状态栏
     *
     * @param context
     * @param title
     */
    public static void TitalBarMoveDown(Context context, View title) {
        // 标题栏整体下移,为状态栏留出空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces the view's layout params outright, so the parent must be a RelativeLayout,
            // and any earlier rules or margins are lost. Below KITKAT nothing changes.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.titlebar_height));
            lp.setMargins(0, DeviceUtil.getStatusBarHeight(context), 0, 0);
            title.setLayoutParams(lp);
        }
    }
}
