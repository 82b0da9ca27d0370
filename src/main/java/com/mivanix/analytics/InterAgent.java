/*
 * Records app activations, custom events and page visits in a local SQLite adapter and decides
 * when to hand them to UploadAgent. Each record method builds an Info object and copies its fields
 * into an upload-record bean with status 0 and the current insert time, then saves it. If the
 * network is available, it uploads when no record of that kind has been uploaded yet or the newest
 * uploaded one is more than 10 seconds old. createInstance must run first, because it fills the
 * static application, config and device info that the Info classes read. Each instance owns a
 * HandlerThread whose looper backs mInterHandler.
 */
package com.mivanix.analytics;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;

import com.mivanix.analytics.bean.InfoActiveUploadRecordBean;
import com.mivanix.analytics.bean.InfoEventUploadRecordBean;
import com.mivanix.analytics.bean.InfoPageUploadRecordBean;
import com.mivanix.analytics.bean.PageBean;
import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.info.InfoActive;
import com.mivanix.analytics.info.InfoApplication;
import com.mivanix.analytics.info.InfoDevice;
import com.mivanix.analytics.info.InfoEvent;
import com.mivanix.analytics.info.InfoPage;
import com.mivanix.analytics.net.NetworkHelper;
import com.mivanix.analytics.util.Util;

import java.util.Map;

/**
 * 统计的数据采集类
 * 
 */
public class InterAgent {
	/**
	 * Only its null check in createInstance decides whether the static info gets initialized.
	 */
	private static InterAgent mInterAgent = null;
	/**
	 * Null until the first createInstance call stores the activity's Application.
	 */
	private static Application APP = null;

	/**
	 * Used by both onEvent and onPage: the gap in milliseconds between now and the newest uploaded
	 * record's insert time must exceed this value.
	 */
	private static int UPLOAD_INTERVAL_TIME = 10 * 1000;// 上传数据的时间间隔（毫秒）

	protected InterHandler mInterHandler = null;
	private HandlerThread mHandlerThread = null;
	private InterActivity mContext = null;

	/**
	 * The thread is started before getLooper, so the handler is bound to the new thread's looper
	 * and work posted to mInterHandler runs off the caller's thread.
	 */
	public InterAgent(InterActivity context) {
		mContext = context;

		mHandlerThread = new HandlerThread("InterAgent");
		mHandlerThread.start();
		mInterHandler = new InterHandler(mHandlerThread.getLooper());
	}

	public static Application getApplication() {
		return APP;
	}

	/**
	 * Static info is initialized only while no instance is stored. Every call still builds a new
	 * agent with its own handler thread and replaces the stored one.
	 */
	public static InterAgent createInstance(InterActivity context) {
		if (mInterAgent == null)
			initStaticInfo(context);

		mInterAgent = new InterAgent(context);
		return mInterAgent;
	}

	/**
	 * 初始化需要申请的静态信息
	 * 
	 * @param context
	 */
	private static void initStaticInfo(InterActivity context) {
		// Order matters: APP and the application singleton are set before the config and device
		// info are read.
		APP = context.getApplication();
		InfoApplication.initAppInstance(context.getApplication());
		InterConfig.initConfig(context);
		// 获取自动变化的机器信息
		InfoDevice.initMachineInfo(context);
	}

	/**
	 * Quitting the looper ends the handler thread, and messages still queued are discarded, so
	 * nothing posted afterwards runs.
	 */
	public void onDestory() {
		mHandlerThread.getLooper().quit();
	}

	/**
	 * 上传事件信息 .
	 * 
	 * @param context
	 *            the context
	 */
	public static void onEvent(Context context) {
		// Only tries to send records already queued; nothing new is saved, and nothing happens
		// while offline.
		if (NetworkHelper.isAvailable(context))
			uploadInfo(context, OpType.EVENT);
	}

	/**
	 * Init info event.
	 * 
	 * @param context
	 *            the context
	 * @param eventName
	 *            the event name
	 * @param requestId
	 *            the request id
	 * @param extra
	 *            the extra
	 */
	public static void onEvent(Context context, String eventName,
			String requestId, Map<String, String> extra) {
		// Stays false unless the throttle check below allows an upload; the event is saved to the
		// database whether or not the upload happens.
		boolean isDoUpload = false;
		// 保存event相关信息
		InfoEvent currentInfoEvent = new InfoEvent(context, eventName,
				requestId, extra);
		InfoEventUploadRecordBean bean = new InfoEventUploadRecordBean();
		bean.setDeviceId(currentInfoEvent.strDeviceId);
		bean.setSId(currentInfoEvent.strSId);
		bean.setInfoData(currentInfoEvent.toJsonString());
		bean.setRequestId(currentInfoEvent.strRequestId);
		// 0 marks the row as waiting for upload.
		bean.setUploadStatus(0);
		bean.setInsertTime(Util.getCurrentDateTime());

		InfoApplication.getSingleInstance(context).getSqlitAdatper()
				.saveWaitForUploadInfoEvent(bean);

		// 如果当前网络可用并且满足间隔时间则上传数据
		if (NetworkHelper.isAvailable(context)) {
			// For example, if the newest uploaded row's insert time converts to 12:00:00 and it is
			// now 12:00:08, then 8000 ≤ 10000, so no upload happens now and the saved row waits
			// for a later call.
			InfoEventUploadRecordBean latestBean = InfoApplication
					.getSingleInstance(context).getSqlitAdatper()
					.getLatestUploadedInfoEvent();
			if (latestBean == null)
				isDoUpload = true;
			else {
				long lasteesUploadedTime = Util
						.convertDateTimeStringToLong(latestBean.getInsertTime());
				long newestPrepareUploadTime = System.currentTimeMillis();
				if ((newestPrepareUploadTime - lasteesUploadedTime) > UPLOAD_INTERVAL_TIME)
					isDoUpload = true;
			}

			if (isDoUpload)
				uploadInfo(context, OpType.EVENT);
		}
	}

	/**
	 * 页面信息 .
	 * 
	 * @param context
	 *            the context
	 */

	public static void onPage(Context context) {
		if (NetworkHelper.isAvailable(context))
			uploadInfo(context, OpType.PAGE);
	}

	/**
	 * Init info page.
	 * 
	 * @param context
	 *            the context
	 * @param pageName
	 *            the page name
	 * @param enterTime
	 *            the enter time
	 * @param leaveTime
	 *            the leave time
	 * @param requestId
	 *            the request id
	 * @param pageBean
	 *            the page bean
	 */
	public static void onPage(Context context, String pageName,
			long enterTime, long leaveTime, String requestId, PageBean pageBean) {
		boolean isDoUpload = false;
		InfoPageUploadRecordBean oldBean = null;

		// When a leave time is given, an extra record for the same page with leave time 0 is built
		// first, and both records are saved together. Otherwise oldBean stays null and is passed
		// as null.
		if (leaveTime != 0) {
			// 需要保存上一个页面的资料
			InfoPage oldInfoPage = new InfoPage(context, pageName, enterTime,
					0, requestId, pageBean);
			oldBean = new InfoPageUploadRecordBean();
			oldBean.setDeviceId(oldInfoPage.strDeviceId);
			oldBean.setSId(oldInfoPage.strSId);
			oldBean.setInfoData(oldInfoPage.toJsonString());
			oldBean.setRequestId(oldInfoPage.strRequestId);
			oldBean.setUploadStatus(0);
			oldBean.setInsertTime(Util.getCurrentDateTime());
			oldBean.setEnterTime(enterTime);
			oldBean.setLeaveTime(0);
		}

		// 保存当前页面的资料
		InfoPage currentInfoPage = new InfoPage(context, pageName, enterTime,
				leaveTime, requestId, pageBean);
		InfoPageUploadRecordBean bean = new InfoPageUploadRecordBean();
		bean.setDeviceId(currentInfoPage.strDeviceId);
		bean.setSId(currentInfoPage.strSId);
		bean.setInfoData(currentInfoPage.toJsonString());
		bean.setRequestId(currentInfoPage.strRequestId);
		bean.setUploadStatus(0);
		bean.setInsertTime(Util.getCurrentDateTime());
		bean.setEnterTime(enterTime);
		bean.setLeaveTime(leaveTime);

		// The previous-page record and the current record are written in one adapter call.
		InfoApplication.getSingleInstance(context).getSqlitAdatper()
				.saveWaitForUploadInfoPage(oldBean, bean);

		// 如果当前网络可用并且满足间隔时间则上传数据
		if (NetworkHelper.isAvailable(context)) {
			InfoPageUploadRecordBean latestBean = InfoApplication
					.getSingleInstance(context).getSqlitAdatper()
					.getLatestUploadedInfoPage();
			if (latestBean == null)
				isDoUpload = true;
			else {
				long lasteesUploadedTime = Util
						.convertDateTimeStringToLong(latestBean.getInsertTime());
				long newestPrepareUploadTime = System.currentTimeMillis();
				if ((newestPrepareUploadTime - lasteesUploadedTime) > UPLOAD_INTERVAL_TIME)
					isDoUpload = true;
			}

			if (isDoUpload)
				uploadInfo(context, OpType.PAGE);
		}
	}

	/**
	 * 启动&打开信息 .
	 * 
	 * @param context
	 *            the context
	 */

	public static void onActive(Context context) {
		// The current activation is saved only if no activation has been uploaded yet, if its
		// session id differs from the latest one, or if more than 300000 ms have passed since the
		// latest activation time. For example, the same session after 400000 ms is saved again.
		boolean isDoUpload = false;

		// 保存启动&打开的资料
		InfoActive currentinfoActive = new InfoActive(context);

		// 取出最近一条的启动&打开的资料记录
		InfoActiveUploadRecordBean bean = InfoApplication
				.getSingleInstance(context).getSqlitAdatper()
				.getLatestUploadedInfoActive();

		// 如果最近一条的啓動&打开记录为空，需要提交这次的啓動;
		if (bean == null)
			isDoUpload = true;
		// 如果最近一条的啓動&打开记录与当次的啓動&打开记录不一致，要重新提交一次啟動&打開
		else if (!currentinfoActive.strSId.equals(bean.getSId()))
			isDoUpload = true;
		// 如果最近一条的啓動&打开记录与当次的啓動&打开记录一致，但时间已经超过了5分钟(300000毫秒)，仍需要重新提交一次啟動&打開
		else if ((Long.parseLong(currentinfoActive.strActiveTime) - bean
				.getActiveTime()) > 300000)
			isDoUpload = true;

		if (isDoUpload) {
			InfoApplication.getSingleInstance(context).getSqlitAdatper()
					.saveWaitForUploadInfoActive(currentinfoActive);
		}

		// 如果当前网络可用，上传数据
		if (NetworkHelper.isAvailable(context)) {
			// Runs even when nothing new was saved, so activations already pending get another
			// attempt.
			uploadInfo(context, OpType.ACTIVE);
		}
	}

	/**
	 * 枚举所有的记录日志的类型.
	 */
	public enum OpType {
		/** 启动&打开信息. */
		ACTIVE,
		/** 事件信息. */
		EVENT,
		/** 上网信息. */
		PAGE,
		/** 异常信息. */
		EXCEPTION
	}

	/**
	 * 上传信息 .
	 * 
	 * @param context
	 *            the context
	 * @param opType
	 *            the type of the records to upload
	 */
	private static void uploadInfo(Context context, OpType opType) {
		// The per-type UploadAgent applies its own 10 second throttle and running check, so this
		// call may do nothing.
		UploadAgent.getUploadAgent(context, opType).doUpload();
	}
}
