/*
 * Uploads locally stored analytics records (active, event or page entries) to a server from a
 * background service, then marks them as uploaded in the local database. startService throttles
 * calls and starts the service. onStartCommand reads the operation type and an optional single
 * record from the intent, loads pending event or page rows when no record is given, and calls
 * doUpload, which runs upload on a new thread. upload builds a JSON array and posts message 2 on
 * success or 3 on failure. The handler writes the upload status back, sends the next 100-record
 * batch if rows remain, and otherwise stops the service with message 1.
 */
package com.mivanix.analytics.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.InfoActiveUploadRecordBean;
import com.mivanix.analytics.bean.InfoEventUploadRecordBean;
import com.mivanix.analytics.bean.InfoPageUploadRecordBean;
import com.mivanix.analytics.bean.UploadRecordBean;
import com.mivanix.analytics.config.InterConfig;
import com.mivanix.analytics.info.InfoApplication;
import com.mivanix.analytics.info.InfoDevice;
import com.mivanix.analytics.net.NetworkHelper;
import com.mivanix.analytics.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterService_Old extends Service {

	private boolean threadDisable = false;
	private InfoApplication mApp = null;

	/**
	 * Operation type of the latest start command, read by upload and by the handler's message 2
	 * branch.
	 */
	private InterAgent.OpType OP_TYPE = null;
	/**
	 * Single record passed by the caller; when non-null, batch mode is skipped for EVENT and PAGE.
	 */
	private UploadRecordBean uploadRecordBean = null;
	/**
	 * Pending event or page rows for batch mode, sent in windows of MAX_UPLOAD_NUMBER selected by
	 * uploadCount.
	 */
	private List<UploadRecordBean> uploadRecordBeanList;
	/**
	 * Static so startService can read it without an instance; set when a start is requested and
	 * cleared by messages 1 and 3 and by onDestroy.
	 */
	private static boolean isRunning = false;
	private static int MAX_UPLOAD_NUMBER = 100;
	private String lastActiveInsertTime;
	private int uploadCount = 0;
	/**
	 * Time in milliseconds of the last accepted startService call, read and written under the
	 * class lock.
	 */
	private static long lastRunServiceTime = 0;

	/**
	 * Created without a Looper argument while the service is constructed, so it handles messages
	 * on the main thread; the upload thread uses it to hand back results.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Message 1 ends the cycle: it clears the shared flag so a later startService call can
			// launch the service again, then stops the service.
			if (msg.what == 1) {
				isRunning = false;
				InterService_Old.this.stopSelf();
			} else if (msg.what == 2) {
				// Message 2 follows a successful upload, and the switch records what was sent for
				// the current operation type.
				switch (OP_TYPE) {
				case ACTIVE:
					// lastActiveInsertTime is the first pending row's insert time, set in
					// buildInfoActiveJsonString; when it is empty the database is not updated.
					if(!TextUtils.isEmpty(lastActiveInsertTime)){
						InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper()
							.saveUploadedInfoActive(lastActiveInsertTime);
					}
					break;
				case EVENT:
					if(uploadRecordBean!=null){
						InfoEventUploadRecordBean info = ((InfoEventUploadRecordBean) uploadRecordBean);
						List<UploadRecordBean> list = new ArrayList<>();
						list.add(info);

						InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper()
							.updateUploadInfoEventStatus(list);
					}
					else if(uploadRecordBeanList!=null){
						// start and end pick the same window that buildInfoEventJsonString sent:
						// with 250 rows and uploadCount 1, start is 100 and end is min(200, 250) =
						// 200.
						int start = uploadCount * MAX_UPLOAD_NUMBER;
						int end = start + MAX_UPLOAD_NUMBER > uploadRecordBeanList.size() ? uploadRecordBeanList.size(): start + MAX_UPLOAD_NUMBER;
						List<UploadRecordBean> list = uploadRecordBeanList.subList(
								start,end);
						InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper()
								.updateUploadInfoEventStatus(list);
						
						//循环分次上传
						int location = uploadRecordBeanList.size() - (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER);
						// location counts the rows beyond this batch. With 250 rows at uploadCount
						// 1 it is 250 - 200 = 50, so uploadCount becomes 2 and a new thread sends
						// rows 200 to 249, and the return skips message 1. At uploadCount 2 it is
						// -50, so the rows are saved as uploaded and the service stops.
						if(location>0){
							uploadCount++;
							doUpload();
							return;
						}else{
							InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper().saveUploadedInfoEvent();
						}
					}
					break;
				case PAGE:
					if (uploadRecordBean != null) {
						InfoPageUploadRecordBean info = (InfoPageUploadRecordBean) uploadRecordBean;
						List<UploadRecordBean> list = new ArrayList<>();
						list.add(info);
						InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper()
								.updateUploadInfoPageStatus(list);
					}
					else if(uploadRecordBeanList!=null) {
						// Same batching as the event branch, applied to page rows and the page
						// status methods.
						int start = uploadCount * MAX_UPLOAD_NUMBER;
						int end = start + MAX_UPLOAD_NUMBER > uploadRecordBeanList.size() ? uploadRecordBeanList.size(): start + MAX_UPLOAD_NUMBER;
						List<UploadRecordBean> list = uploadRecordBeanList.subList(
								start,end);
						InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper().updateUploadInfoPageStatus(list);
						
						//循环分次上传
						int location = uploadRecordBeanList.size() - (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER);
						if(location>0){
							uploadCount++;
							doUpload();
							return;
						}else{
							InfoApplication.getSingleInstance(InterService_Old.this).getSqlitAdatper().saveUploadedInfoPage();
						}
					}
					break;
				}

				// Queued after a successful upload that leaves no further batch to send.
				handler.sendEmptyMessage(1);
			} else if (msg.what == 3) {
				// Message 3 marks a failed or empty upload: it clears the flag but does not call
				// stopSelf.
				isRunning = false;
			}
		}
	};


	
	/**
	 * Accepts at most one call per 10 seconds across all callers, whatever its opType or bean. A
	 * call within 10,000 ms of the last accepted one returns without starting anything. The
	 * timestamp is recorded even when the service then turns out to be running already.
	 */
	public static void startService(Context ctx, InterAgent.OpType opType, UploadRecordBean uploadBean){
		synchronized (InterService_Old.class){
			long time = System.currentTimeMillis();
			if(time - lastRunServiceTime <= 10*1000){
				return;
			}
			else{
				lastRunServiceTime = time;
			}
		}
		// Starts the service if the flag is clear, or if the flag is set but the activity manager
		// lists no matching service; the flag is set before the start request.
		if (!isRunning || !isServcieRunning(ctx)) {
			isRunning = true;
			Intent i = new Intent();
			// Both extras are read back under the same keys with getSerializableExtra in
			// onStartCommand.
			i.putExtra("opType", opType);
			i.putExtra("uploadBean", uploadBean);
			i.setClass(ctx, InterService_Old.class);
			ctx.startService(i);
		}
	}
	
	/**
	 * Returns true when a scanned running service matches; an empty list gives false.
	 */
	private static boolean isServcieRunning(Context ctx) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(ACTIVITY_SERVICE);
		// Only the first 40 running services are scanned, and a match needs a class name ending in
		// ".InterService_Old".
		ArrayList<ActivityManager.RunningServiceInfo> serviceList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager
				.getRunningServices(40);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString()
					.endsWith(".InterService_Old")) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Runs on the worker thread from doUpload and reports only through the handler: 2 after a
	 * successful upload, 3 when the JSON is empty, the network is unavailable or the upload
	 * returns false. mApp is fetched without a context, relying on the instance set up in
	 * onCreate.
	 */
	private boolean upload() {
		boolean result = false;
		mApp = InfoApplication.getSingleInstance();

		String strJSON = getJsonStringByOpType(OP_TYPE);
		if (strJSON != null && !strJSON.equals("")) {
			if (NetworkHelper.isAvailable(this)) {
				Log.v("Service", "Upload...");
				result = NetworkHelper.uploadEncryptionJSON(this, strJSON);
				if (result) {
					Log.v("Service", "UploadOK...");
					Util.printDebugLog("Analytics", "有效------> 上传成功的数据 " + strJSON);
					handler.sendEmptyMessage(2);
					// Runs only after a successful upload, on this worker thread, while the main
					// thread may already be handling message 2.
					mApp.getSqlitAdatper().updateLocalCache(mApp.SyncTimeStamp);
				} else {
					handler.sendEmptyMessage(3);
					Log.v("Service", "UploadError...");
				}
			} else {
				handler.sendEmptyMessage(3);
				Log.v("Service", "Network Error");
			}
		} else {
			handler.sendEmptyMessage(3);
			Log.v("Service", "Empty...");
		}
		return result;
	}

	/**
	 * EXCEPTION always yields an empty string, which upload treats as nothing to send. For EVENT
	 * and PAGE a non-null bean sends only that record; otherwise the current batch window is used.
	 */
	private String getJsonStringByOpType(InterAgent.OpType opType) {
		String jsonString = "";
		switch (opType) {
		case ACTIVE:
			jsonString = buildInfoActiveJsonString();
			break;
		case EVENT:
			if (uploadRecordBean != null) {
				InfoEventUploadRecordBean bean = (InfoEventUploadRecordBean) uploadRecordBean;
				jsonString = buildInfoEventJsonString(bean);
			} else {
				jsonString = buildInfoEventJsonString(null);
			}
			
			break;
		case PAGE:
			if (uploadRecordBean != null) {
				InfoPageUploadRecordBean bean = (InfoPageUploadRecordBean) uploadRecordBean;
				jsonString = buildInfoPageJsonString(bean);

			} else {
				jsonString = buildInfoPageJsonString(null);
				
			}
			Util.printDebugLog("Analytics", "有效------> 待上传数据 " + jsonString);
			break;
		case EXCEPTION:
			jsonString = "";
			break;
		}

		return jsonString;
	}

	/**
	 * Reads all pending active rows and keeps the first row's insert time for the handler. A
	 * JSONException stops the loop but keeps the objects parsed before it, and an empty array
	 * becomes an empty string.
	 */
	private String buildInfoActiveJsonString() {
		List<InfoActiveUploadRecordBean> list = InfoApplication
				.getSingleInstance(this).getSqlitAdatper()
				.getWaitForUploadInfoActives();
		JSONArray jsonArray = new JSONArray();
		if (list != null && list.size() > 0) {
			lastActiveInsertTime = list.get(0).getInsertTime();
		}
		try {
			for (InfoActiveUploadRecordBean bean : list) {
				JSONObject json = new JSONObject(bean.getInfoData());
				jsonArray.put(json);
			}
		} catch (JSONException e) {
			Log.e("buildInfoActiveJsonStr", e.toString(),e);
		}
		return jsonArray.length()>0?jsonArray.toString():"";
	}

	/**
	 * A parse failure stops the loop and returns the objects built so far.
	 */
	private String buildInfoEventJsonString(InfoEventUploadRecordBean bean) {
		JSONArray jsonArray = new JSONArray();
		try {
			if (bean != null) {
				JSONObject json = new JSONObject(bean.getInfoData());
				jsonArray.put(json);
			} else {
				int listSize = uploadRecordBeanList.size();
				int startLocation = uploadCount * MAX_UPLOAD_NUMBER;
				// endLocation is min((uploadCount + 1) * 100, listSize): for 250 rows, uploadCount
				// 0, 1 and 2 give 100, 200 and 250. An empty list gives 0, so an empty string is
				// returned.
				int endLocation = listSize <= MAX_UPLOAD_NUMBER?listSize:(listSize - (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER)) > 0?(uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER):listSize;

				for (int i = startLocation; i < endLocation; i++) {

					InfoEventUploadRecordBean infoBean = (InfoEventUploadRecordBean) uploadRecordBeanList.get(i);
					JSONObject json = new JSONObject(infoBean.getInfoData());
					jsonArray.put(json);
				}

			}
		} catch (JSONException e) {
			Log.e("bulidInfoEventJsonStr", e.toString(),e);
		}

		return  jsonArray.length()>0?jsonArray.toString():"";

	}

	/**
	 * Uses the same batch window as buildInfoEventJsonString, over page records.
	 */
	private String buildInfoPageJsonString(InfoPageUploadRecordBean bean) {
		JSONArray jsonArray = new JSONArray();
		try {
			if (bean != null) {
				JSONObject json = new JSONObject(bean.getInfoData());
				jsonArray.put(json);
			} else {
				int listSize = uploadRecordBeanList.size();
				int startLocation = uploadCount * MAX_UPLOAD_NUMBER;
				int endLocation = listSize <= MAX_UPLOAD_NUMBER?listSize:(listSize - (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER)) > 0?(uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER):listSize;

				for (int i = startLocation; i < endLocation; i++) {

					InfoPageUploadRecordBean infoBean = (InfoPageUploadRecordBean) uploadRecordBeanList.get(i);
					JSONObject json = new JSONObject(infoBean.getInfoData());
					jsonArray.put(json);
				}
			}
		} catch (JSONException e) {
			Log.e("bulidInfoPageJsonStr", e.toString(),e);
		}

		return jsonArray.length()>0?jsonArray.toString():"";
	}

	private void doUpload() {

		// upload does network work, so it runs on a new thread; any exception is logged and
		// reported as message 3 so the running flag is cleared.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					boolean result = upload();
					Log.v("Service", "upload result =" + result);

				} catch (Exception e) {
					Log.e("Service", e.toString(), e);
					handler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// Runs once per service instance before any start command, so upload and the builders can
		// use the shared InfoApplication instance.
		InfoApplication.initAppInstance(getApplication());
		InterConfig.initConfig(this);
		InfoDevice.initMachineInfo(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart, starts no upload.
		if (intent != null) {
			OP_TYPE = (InterAgent.OpType) intent.getSerializableExtra("opType");
			uploadRecordBean = (UploadRecordBean) intent
					.getSerializableExtra("uploadBean");
			// Each start command resets the batch counter and replaces the operation type and bean
			// that the worker thread and handler then read.
			uploadCount = 0;
			// The pending list is loaded only for EVENT or PAGE without a single bean; otherwise
			// uploadRecordBeanList keeps its earlier value.
			if(OP_TYPE == InterAgent.OpType.EVENT && uploadRecordBean==null){
				uploadRecordBeanList = InfoApplication
						.getSingleInstance(this).getSqlitAdatper()
						.getWaitForUploadInfoEvents();
			}
			else if(OP_TYPE == InterAgent.OpType.PAGE && uploadRecordBean == null){
				uploadRecordBeanList = InfoApplication
						.getSingleInstance(this).getSqlitAdatper()
						.getWaitForUploadInfoPages();
			}
			doUpload();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		threadDisable = true;
		// Clearing the flag here lets a later startService call start the service even when no
		// message 1 was handled.
		isRunning = false;
		super.onDestroy();
	}
}
