/*
 * Lets a screen decide whether a typed message may show as a pull box, show it, and choose whether
 * it covers the status bar.
 */
package com.mivanix.eputils.messagebox;

import android.content.Context;
import android.view.View;

public interface PullMessageBoxContainer {
    boolean isPullable(final int messageType, Object msgContent);

    void showPullMessageBox(final Context context, final View view, final int messageType);

    boolean isCoverStatusBar(final int messageType);
}
