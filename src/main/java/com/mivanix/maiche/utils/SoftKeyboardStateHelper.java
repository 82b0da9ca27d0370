/*
 * Registers itself on the root view's layout observer and compares the visible window height with
 * the root height on each layout pass. When the state flips between open and closed, it notifies
 * every registered listener once and passes the keyboard height on open.
 */
package com.mivanix.maiche.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的弹出与收起：根布局可见区域比根视图高度少于一定值时视为键盘弹出
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    private final View activityRootView;
    /**
     * Starts false, so a keyboard already open at construction is reported on the first layout.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // For example, root 1920 and a visible frame 1080 tall give 840, which is above 480, so
        // listeners get onSoftKeyboardOpened(840).
        final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // 超过根视图高度的1/4才算键盘，排除状态栏和导航栏
        boolean opened = heightDiff > activityRootView.getRootView().getHeight() / 4;
        // Only changes of state are reported; repeated layouts in the same state notify nobody.
        if (!isSoftKeyboardOpened && opened) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (isSoftKeyboardOpened && !opened) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
