/*
 * Checks whether a newer build of the app exists and drives the download and install of the update
 * APK. getVersion picks a checker by distribution channel: Baidu, S91, HiApk and S360 have their
 * own checkers, and any other non-empty channel sends a GET request whose VersionInfoBean reply
 * selects a confirmation, an optional-update dialog or a forced-update dialog. Accepting an update
 * calls executUpdate, which resolves a save path, shows a progress dialog and a notification, and
 * starts the download; the download callback updates both and then installs the file. Static
 * fields hold the activity, dialog, target file, finish flag, notification objects and both
 * callbacks, so every screen shares one download state.
 */
package com.mivanix.eputils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.mivanix.eputils.download.DownloadManager;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.service.DownloadService;
import com.mivanix.eputils.update.BaiduVersionChecker;
import com.mivanix.eputils.update.S360VersionChecker;
import com.mivanix.eputils.update.VersionCheckable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

public class VersionUtil {

	/**
	 * Held through a SoftReference, so the activity can still be collected while a request is
	 * pending; every use checks both the reference and its referent for null.
	 */
	private static SoftReference<Activity> sContext;
	/**
	 * At most one progress dialog is tracked; executUpdate dismisses the previous one before
	 * creating the next, and the download callback always updates the current one.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * 最新版本文件
	 */
	private static File file;
	/**
	 * Set only by a successful download and never cleared here; with a callback already present,
	 * executUpdate installs the saved file when this is true and returns early when it is false.
	 */
	private static boolean isFinish = false;

	private static NotificationManager sNotificationManager;
	private static Notification.Builder sNotificationBuilder;
	/**
	 * A fixed id, so the progress, success and failure notifications replace one entry instead of
	 * stacking.
	 */
	private static int sNotificationId = 2048;

	/**
	 * Uses the launcher icon as the notification small icon.
	 */
	public static void getVersion(Activity context, boolean isSettingUpdateVersion, String getVersionUrl)
	{
		getVersion(context, isSettingUpdateVersion, getVersionUrl, R.drawable.ic_launcher);
	}

	public static void getVersion(Activity context, final boolean isSettingUpdateVersion,
	    final String getVersionUrl, final int smallIconId) 
{
		sContext = new SoftReference<Activity>(context);
		String umengChannel = MutiChannelConfigUtil.getChannel(context);
		// A null or empty channel skips the check entirely: no request, no dialog, no event.
		if (!TextUtils.isEmpty(umengChannel))
{
			// Baidu, S91 and HiApk are matched case-sensitively, while S360 ignores case.
			if ("Baidu".equals(umengChannel) || "S91".equals(umengChannel) || "HiApk".equals(umengChannel)) 
{
				VersionCheckable versionchecker = new BaiduVersionChecker();
				versionchecker.doCheckVersion(context, isSettingUpdateVersion);
			}
else if ("S360".equalsIgnoreCase(umengChannel)) 
{
				VersionCheckable versionchecker = new S360VersionChecker();
				versionchecker.doCheckVersion(context, isSettingUpdateVersion);
			}
else
{
				final String clentVer = AppUtils.getVersionCode(context);
				Logger.v("Tool.getVersion", "@@ 执行getVersion-" + clentVer);
				// The new callback replaces any earlier one in the static field; it reaches the
				// activity only through sContext, not through the context parameter.
				GetVersionRestCallBack = new RESTCallBack<VersionInfoBean>()
{
					@Override
					public void onSuccess(final VersionInfoBean versionInfo)
{
						Logger.v("Tool.getVersion", "@@ onSuccess-" + versionInfo.getPushType());
						// Type 1 means the client is current: status code 0 is stored, and the
						// alert appears only for a user-started check. Types 1, 2 and 3 each post
						// 0 on CheckVersion_EventTag; any other type posts nothing.
						if ("1".equals(versionInfo.getPushType())) 
{
							if (isSettingUpdateVersion && sContext != null && sContext.get() != null) {
								PopupUtil.createAlertDialog(sContext.get(),
								    ResourceUtil.getString(sContext.get(), R.string.getVersion_title),
								    ResourceUtil.getString(sContext.get(), R.string.isNewVersion), "好");
							}
							if (sContext != null && sContext.get() != null)
								currentIsNewVersion(sContext.get(), true);
							EventBus.getDefault().post(0, "CheckVersion_EventTag");
						}
else if ("2".equals(versionInfo.getPushType()))
{
							// 建议更新
							if (sContext != null && sContext.get() != null)
							PopupUtil.createConfirmDialog(
							    sContext.get(),
							    sContext.get().getResources().getString(R.string.getVersion_title),
							    versionInfo.getAlertMsg(),
							    ResourceUtil.getString(sContext.get(), R.string.getVersion_cancelbtn),
							    new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Declining stores status code 1, so the update stays
											// marked as available.
											currentIsNewVersion(sContext.get(), false);
										}
									},
							    ResourceUtil.getString(sContext.get(), R.string.getVersion_confirmbtn),
							    new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											executUpdate(sContext.get(), versionInfo.getNewVer(),
											    versionInfo.getURL(), smallIconId);
										}
									});
							// The preceding if has no braces and guards only the dialog, so the
							// event is posted even when the activity is gone.
							EventBus.getDefault().post(0, "CheckVersion_EventTag");
						}
else if ("3".equals(versionInfo.getPushType()))
{// 强制更新
							// Forced update: the negative button stores code 1 and then ends the
							// whole process with System.exit.
							if (sContext != null && sContext.get() != null)
							PopupUtil.createConfirmDialog(
							    sContext.get(),
							    ResourceUtil.getString(sContext.get(), R.string.getVersion_title),
							    versionInfo.getAlertMsg(),
							    ResourceUtil.getString(sContext.get(), R.string.getVersion_exitbtn),
							    new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											currentIsNewVersion(sContext.get(), false);
											System.exit(0);
										}
									},
							    ResourceUtil.getString(sContext.get(), R.string.getVersion_confirmbtn),
							    new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											executUpdate(sContext.get(), versionInfo.getNewVer(),
											    versionInfo.getURL(), smallIconId);
										}
									}, false);
							EventBus.getDefault().post(0, "CheckVersion_EventTag");
						}
					}

					@Override
					public void onFailure(Exception error, String msg)
{
						// Failures are toasted only for a user-started check; an automatic check
						// fails with just the log line.
						Logger.v("Tool.getVersion.onFailure", "@@ onFailure-" + msg + "," + error);
						if (isSettingUpdateVersion && sContext != null && sContext.get() != null) 
{
							PopupUtil.showToast(sContext.get(), msg);
						}
					}

					@Override
					public void onResultError(int errorCode, String errorMsg)
{
						if (isSettingUpdateVersion && sContext != null && sContext.get() != null) 
{
							Logger.v("Tool.getVersion.onFailure", "@@ onFailure-" + errorMsg + "," + errorCode);
							PopupUtil.showToast(sContext.get(), errorMsg);
						}
					}
				};
				RESTHttp<VersionInfoBean> restHttp = new RESTHttp<VersionInfoBean>(context, GetVersionRestCallBack,
				    VersionInfoBean.class);
				LinkedHashMap<String, String> dic = new LinkedHashMap<String, String>();
				// Query parameters: device IMEI, push code, the stored push switch (default "1")
				// and the client version code.
				dic.put("machineCode", DeviceUtil.getPhoneImei(context));
				dic.put("pushCode", PushUtil.getPushCode(context));
				dic.put("pushSwitch", PreferenceTool.get("pushSwitch", "1"));
				dic.put("clentVer", clentVer);
				restHttp.doSend(getVersionUrl, dic, RESTHttp.HttpMethod.GET, false);
			}
		}
	}

	public static void executUpdate(final Activity activity, String newVer, String url, int smallIconId)
	{
		String savePath = getAPkSavePath(activity);
		// Without an external storage path, falls back to the app's private directory
		// /data/data/<package>/.
		if (StringUtil.strIsNull(savePath))
		{
			PackageInfo pi;
			try
			{
				pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				String packageNames = pi.packageName;
				savePath = "/data/data/" + packageNames + "/";
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		// Only the last path segment of newVer is kept: if the resource reads update and newVer is
		// "v/2.1", the name is update_2.1.apk; a null newVer yields update_null.apk.
		String saveName = activity.getResources().getString(R.string.getVersion_filename) + "_"
		    + (newVer == null ? null : new File(newVer).getName()) + ".apk";// 保存的文件名称

		// The file is pre-created only on external storage; for the private directory the download
		// manager writes it.
		if (!savePath.contains("/data/data/"))
		{
			file = new File(savePath + saveName);
			if (!file.exists())
			{
				try
				{
					File parentFile = file.getParentFile();
					// Walks up every ancestor and deletes any that is not a directory, such as a
					// plain file named download, so mkdirs can then build the directory chain.
					while (parentFile != null)
					{
						if (!parentFile.isDirectory())
							parentFile.delete();
						parentFile = parentFile.getParentFile();
					}
					if (file.getParentFile() != null)
					{
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}

		// Any earlier dialog is dismissed before a fresh one is shown at zero.
		PopupUtil.dismissDialog(activity, progressDialog);
		progressDialog = getProgress(activity);

		sNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		sNotificationBuilder = getNotificationBuilder(activity, smallIconId);

		try
		{
			// Only the first call creates a callback and starts a download; the failure handlers
			// null the field again so a later call can retry.
			if (ExecutUpdateRESTCallBack == null)
			{
				ExecutUpdateRESTCallBack = new RESTCallBack<File>()
{

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						// 更新进度条
						if (progressDialog != null && progressDialog.isShowing())
						{
							// Multiplying before dividing keeps integer precision: current 512 of
							// total 2048 gives 25. A total of 0 makes this long division throw
							// ArithmeticException.
							int currProgress = (int) ((current * 100) / total);
							// ProgressDialog is advanced by the difference: going from 25 shown to
							// 40 adds 15.
							int gapProgress = currProgress - progressDialog.getProgress();
							progressDialog.incrementProgressBy(gapProgress);
						}

						// The notification gets the same percentage independently, so it keeps
						// updating after the dialog is closed.
						sNotificationBuilder.setProgress(100, (int) (100 * current / total), false);
						// build() is used from API 16, getNotification() on API 11 to 15; below 11
						// nothing is posted.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							sNotificationManager.notify(sNotificationId, sNotificationBuilder.build());
						}
						else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{

							sNotificationManager.notify(sNotificationId, sNotificationBuilder.getNotification());
						}
					}

					@Override
					public void onSuccess(File result)
					{
						// Recording the finish and the file lets a later executUpdate call install
						// without downloading again.
						isFinish = true;
						file = result;
						PopupUtil.dismissDialog(activity, progressDialog);
						showSuccessNotification(activity, result);
						// A file in the private directory gets mode 755 through a shell chmod, and
						// is installed only when chmod exits with 0; otherwise, or on an
						// exception, nothing is installed.
						if (result.getPath().contains("/data/data/"))
						{
							try
							{
								Process sh = Runtime.getRuntime().exec(new String[] { "chmod", "755", result.getPath() });
								int status = sh.waitFor();
								if (status == 0)
								{
									AppUtils.installApk(activity, result);
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							AppUtils.installApk(activity, result);
						}
					}

					@Override
					public void onFailure(Exception ex, String result)
					{
						showFailedNotification();
						PopupUtil.dismissDialog(activity, progressDialog);
						PopupUtil.createAlertDialog(activity, "", "下载文件失败！", "好");
						// Clearing the callback lets the next executUpdate start a new download.
						ExecutUpdateRESTCallBack = null;
					}

					@Override
					public void onResultError(int errorCode, String errorMsg)
					{
						showFailedNotification();
						PopupUtil.dismissDialog(activity, progressDialog);
						PopupUtil.createAlertDialog(activity, "", "下载文件失败！", "好");
						ExecutUpdateRESTCallBack = null;
					}

				};
				downloadFile(activity, url, savePath, saveName, ExecutUpdateRESTCallBack);
			}
else
{
				// A download is still running, so this call does nothing more and skips the
				// preference write at the end.
				if (!isFinish)
					return;

				PopupUtil.dismissDialog(activity, progressDialog);
				if (file.getPath().contains("/data/data/"))
				{
					try
					{
						Process sh = Runtime.getRuntime().exec(new String[] { "chmod", "755", file.getPath() });
						int status = sh.waitFor();
						if (status == 0)
						{
							AppUtils.installApk(activity, file);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					AppUtils.installApk(activity, file);
				}
			}
		}
		catch (Exception ep)
		{
			showFailedNotification();
			PopupUtil.createAlertDialog(activity, "", "下载文件失败!\n" + ep.getMessage(), "好");
		}
		// Reached after a download starts, after a reinstall, or after an error, and each time
		// stores status code 1 (update available).
		PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.hasNewVersion));
		PreferenceTool.put("newVersion_code", 1);
		PreferenceTool.commit();
	}

	/**
	 * Appends /download/ to the external storage directory; an empty or null result is returned
	 * unchanged so executUpdate can fall back.
	 */
	public static String getAPkSavePath(Context context)
	{
		String apkSavePath = AppUtils.getExternalStorageDir();
		if (!TextUtils.isEmpty(apkSavePath))
		{
			apkSavePath += "/download/";
		}
		return apkSavePath;
	}

	private static void downloadFile(Context context, String updateURL, String savePath, String saveName,
	    RESTCallBack<File> cb)throws Exception
	{
		
		// The download goes through the shared manager from DownloadService, with saveName as its
		// name and savePath + saveName as the target.
		DownloadManager downloadManager = DownloadService.getDownloadManager(context);
		downloadManager.startDownload(updateURL, saveName,
		    savePath + saveName, cb);
	}

	/**
	 * Builds and shows a determinate horizontal dialog from 0 to 100; the caller stores it in
	 * progressDialog.
	 */
	public static ProgressDialog getProgress(Activity activity)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setTitle(ResourceUtil.getString(activity, R.string.getVersion_download_progress));
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);// 进度条的最大值
		PopupUtil.showDialog(activity, progressDialog);
		return progressDialog;
	}

	/**
	 * The message and code are written as a pair and committed together: code 0 with the
	 * isNewVersion text, code 1 with the hasNewVersion text.
	 */
	public static void currentIsNewVersion(Activity activity, boolean isCurrentNewVer)
	{
		if (isCurrentNewVer)
		{
			PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.isNewVersion));
			PreferenceTool.put("newVersion_code", 0);
		}
else
		{
			PreferenceTool.put("newVersion_info", activity.getResources().getString(R.string.hasNewVersion));
			PreferenceTool.put("newVersion_code", 1);
		}
		PreferenceTool.commit();
	}

	/**
	 * Assigns the static builder as well as returning it, so a new builder is made on each
	 * executUpdate call; auto-cancel removes the notification once it is tapped.
	 */
	@SuppressLint("NewApi")
	private static Notification.Builder getNotificationBuilder(Context context, int smallIconId)
	{
		sNotificationBuilder = new Notification.Builder(context);
		sNotificationBuilder.setWhen(System.currentTimeMillis());
		sNotificationBuilder.setSmallIcon(smallIconId);
		sNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		sNotificationBuilder.setAutoCancel(true);
		sNotificationBuilder.setTicker(context.getResources().getString(R.string.app_name));
		sNotificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
		sNotificationBuilder.setContentText(ResourceUtil.getString(context, R.string.getVersion_download_progress));

		return sNotificationBuilder;
	}

	/**
	 * setProgress(0, 0, false) removes the bar, and tapping the notification opens the install
	 * intent for the downloaded file.
	 */
	@SuppressLint("NewApi")
	private static void showSuccessNotification(Context context, File file)
	{
		sNotificationBuilder.setProgress(0, 0, false);
		sNotificationBuilder.setContentText("文件下载成功");

		PendingIntent pi = PendingIntent.getActivity(context, 0, AppUtils.getInstallIntent(context, file), 0);
		sNotificationBuilder.setContentIntent(pi);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			sNotificationManager.notify(sNotificationId, sNotificationBuilder.build());
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			sNotificationManager.notify(sNotificationId, sNotificationBuilder.getNotification());
		}
	}

	/**
	 * Unlike the success notification, this sets no tap action.
	 */
	@SuppressLint("NewApi")
	private static void showFailedNotification()
	{
		sNotificationBuilder.setProgress(0, 0, false);
		sNotificationBuilder.setContentText("文件下载失败");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			sNotificationManager.notify(sNotificationId, sNotificationBuilder.build());
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			sNotificationManager.notify(sNotificationId, sNotificationBuilder.getNotification());
		}
	}

	/**
	 * Both are public and static; the update callback also marks that a download was started, so
	 * executUpdate reuses it instead of downloading again.
	 */
	public static RESTCallBack<VersionInfoBean> GetVersionRestCallBack;
	public static RESTCallBack<File> ExecutUpdateRESTCallBack;

	/**
	 * Reply body of the version request: PushType "1", "2" and "3" select current, optional and
	 * forced; NewVer names the saved file, URL is the download address and AlertMsg is the dialog
	 * text.
	 */
	public static class VersionInfoBean
	{
		private String PushType;

		private String NewVer;

		private String URL;

		private String AlertMsg;

		public String getPushType()
		{
			return PushType;
		}

		public void setPushType(String pushType)
		{
			PushType = pushType;
		}

		public String getNewVer()
		{
			return NewVer;
		}

		public void setNewVer(String newVer)
		{
			NewVer = newVer;
		}

		public String getURL()
		{
			return URL;
		}

		public void setURL(String uRL)
		{
			URL = uRL;
		}

		public String getAlertMsg()
		{
			return AlertMsg;
		}

		public void setAlertMsg(String alertMsg)
		{
			AlertMsg = alertMsg;
		}
	}
}
