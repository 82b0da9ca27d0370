package com.mivanix.eputils.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PopupUtil;

/**
 * Network check made before a request is sent.
 */
public class NetWorkDialog {

	private static Dialog dialog;

	/**
	 * Returns whether a network is connected. When none is, an activity gets a dialog offering the
	 * network settings (one at a time) and any other context a toast.
	 */
	public static boolean showNetWorkDialog(final Context context) {
		if (NetworkUtil.isNetworkConnected(context)) {
			return true;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!(context instanceof Activity)) {
					PopupUtil.showToast(context, "网络不可用，请检查网络设置");
					return;
				}
				final Activity activity = (Activity) context;
				Activity owner = dialog == null ? null : dialog.getOwnerActivity();
				if (activity.isFinishing() || (dialog != null && dialog.isShowing() && owner != null
						&& !owner.isFinishing() && !owner.isDestroyed())) {
					return;
				}
				dialog = PopupUtil.createConfirmDialog2(activity, "提示", "您的网络连接出现问题,是否现在进行设置？", "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
							}
						}, "去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								d.dismiss();
								activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}, true);
				if (dialog != null) {
					dialog.setOwnerActivity(activity);
				}
			}
		});
		return false;
	}
}
