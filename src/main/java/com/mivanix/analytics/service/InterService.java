/*
 * Uploads locally stored analytics records as a JSON array, one request at a time, from a started
 * service. startService passes an op type and an optional record bean as intent extras, and
 * onStartCommand either queues that intent or makes it the current request. doUpload runs upload
 * on a new thread, which builds the JSON through getJsonStringByOpType, sends it through
 * NetworkHelper and reports to the handler with message 1 (nothing sent), 2 (success) or 3
 * (failure). The handler marks the sent records in the database, pages through long event lists
 * 100 at a time, then starts the next queued intent or stops the service. The upload thread and
 * the handler share OP_TYPE, uploadRecordBean, infoEventUploadRecordBeanList and uploadEventCount.
 */
package com.mivanix.analytics.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.mivanix.analytics.InterAgent;
import com.mivanix.analytics.bean.InfoActiveUploadRecordBean;
import com.mivanix.analytics.bean.InfoEventUploadRecordBean;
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

public class InterService extends Service {

	/**
	 * Compared with each running service's class name in isServcieRunning.
	 */
	public static final String SERVICE_NAME = "InterService";// 服务名称

	// 每次上传的事件条数上限
	private static int MAX_UPLOAD_EVENT_NUMBER = 100;

	/**
	 * Static flag set by startService and cleared in onDestroy.
	 */
	private static boolean isRunning = false;

	private boolean threadDisable = false;

 	private InfoApplication mApp = null;
 	
 	/**
 	 * Op type of the request in progress, read by both the upload thread and the handler.
 	 */
 	private InterAgent.OpType OP_TYPE = null;
 	
 	/**
 	 * For EVENT, a non-null bean means that single record is uploaded and marked instead of the
 	 * stored list.
 	 */
 	private UploadRecordBean uploadRecordBean = null;

	/**
	 * Events waiting for upload, loaded once per EVENT request that has no bean and sliced into
	 * pages of MAX_UPLOAD_EVENT_NUMBER.
	 */
	private List<InfoEventUploadRecordBean> infoEventUploadRecordBeanList;
	
	/**
	 * Zero-based page index: reset to 0 for each request and raised by the handler after each
	 * successful page, so 250 events go out as items 0-99, 100-199 and 200-249.
	 */
	private int uploadEventCount = 0;

	/**
	 * True from the moment onStartCommand accepts a request until the handler handles message 1 or
	 * 3; while it is true, new starts are queued.
	 */
	private boolean uploading = false;

	/**
	 * Start intents deferred while an upload runs; the handler replays them one at a time in
	 * arrival order.
	 */
	private final List<Intent> pendingStarts = new ArrayList<Intent>();

	
	/**
	 * 启动上传服务
	 * 
	 * @param context
	 * @param opType
	 * @param uploadRecordBean
	 */
	public static void startService(Context context, InterAgent.OpType opType, UploadRecordBean uploadRecordBean){
		// The service is started unless both the flag and the running-service lookup report it as
		// running; in that case this request is dropped rather than queued.
		if (!isRunning || !isServcieRunning(context)) {
			isRunning = true;
			Intent i = new Intent();
			// onStartCommand reads these back with getSerializableExtra under the same two keys.
			i.putExtra("opType",opType);
			i.putExtra("uploadBean", uploadRecordBean);
			i.setClass(context, InterService.class);
            context.startService(i);
		}
	}

	// Service是否运行
	private static boolean isServcieRunning(Context context) {
		// A local variable that shadows the static field of the same name.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		// Only the first 40 running services reported by the system are examined.
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager
				.getRunningServices(40);
		for (int i = 0; i < runningServiceInfos.size(); i++) {
			if (runningServiceInfos.get(i).service.getClassName().toString()
					.equals(SERVICE_NAME)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 按当前操作类型构造数据并上传
	 * 
	 * @return 是否上传成功
	 */
	private boolean upload() {

		boolean isUploaded = false;
		// Kept for the local cache update after a successful upload.
		mApp = InfoApplication.getSingleInstance();

		String strJSON = "";
		 
		strJSON = getJsonStringByOpType(OP_TYPE);

		// Nothing to send: message 1 ends the request without touching the database.
		if(strJSON==null || strJSON.equals("")){

			Log.v("Service","Empty...");
			handler.sendEmptyMessage(1);
			return isUploaded;

		}

		// Checked after the JSON is built; on failure message 1 ends the request and the records
		// stay pending.
		if (!NetworkHelper.isAvailable(InterService.this)) {
			Log.v("Service","Network Error");
			handler.sendEmptyMessage(1);
			return isUploaded;
		}

		Log.v("Service","Upload...");

		// A blocking network call, which is why upload runs on the worker thread.
		isUploaded = NetworkHelper.uploadEncryptionJSON(this,strJSON);

		// Message 2 lets the handler mark the sent records; message 3 ends the request and leaves
		// them pending.
		if (isUploaded) {
			Log.v("Service","UploadOK...");
			handler.sendEmptyMessage(2);
			mApp.getSqlitAdatper().updateLocalCache(mApp.SyncTimeStamp);
		} else {
			handler.sendEmptyMessage(3);
			Log.v("Service","UploadError...");
		}
		
		return isUploaded;
	}
	
	/**
	 * PAGE and EXCEPTION always yield an empty string, which upload treats as nothing to send.
	 */
	private String getJsonStringByOpType(InterAgent.OpType opType){
		
		String jsonString  = "";
		
		// A null OP_TYPE makes this switch throw NullPointerException, which doUpload catches and
		// logs.
		switch(opType){
		case ACTIVE:
			jsonString = buildInfoActiveJsonString();
			break;
		case EVENT:
			if(uploadRecordBean!=null){
                // A bean of another type throws ClassCastException here, which doUpload catches as
                // a failed request.
                InfoEventUploadRecordBean infoEventUploadRecordBean = (InfoEventUploadRecordBean)uploadRecordBean;
				jsonString = bulidInfoEventJsonString(infoEventUploadRecordBean);
			}else{
				// Null selects the paged mode over infoEventUploadRecordBeanList.
				jsonString = bulidInfoEventJsonString(null);
			}	
			break;
		case PAGE:
			jsonString = "";
			break;
		case EXCEPTION:
			jsonString ="";
			break;
		default:
			break;
		}
		
		return jsonString;
	}

	/**
	 *
	 * 构造jsonString
	 * 
	 * @return
	 */
	private String buildInfoActiveJsonString() {

		// All waiting active records are read and sent in one request, with no paging.
		List<InfoActiveUploadRecordBean> infoList = InfoApplication
		.getSingleInstance(this).getSqlitAdatper().getWaitForUploadInfoActives();
		JSONArray array = new JSONArray();
		try {
			// A JSONException stops the loop, and records added before it are still sent.
			for(InfoActiveUploadRecordBean bean: infoList){
				array.put(new JSONObject(bean.getInfoData()));
			}
		} catch (JSONException e) {
			Log.e("buildInfoActiveJsonStr",e.toString(),e);
		}
		return array.length()>0?array.toString():"";
	}

	/**
	 *
	 * 构造jsonString
	 * 
	 * @param bean
	 * @return
	 */
	private String bulidInfoEventJsonString(InfoEventUploadRecordBean bean) {
		JSONArray array = new JSONArray();

		try {
			if(bean!=null){
				array.put(new JSONObject(bean.getInfoData()));
			}else{
				int maxUploadElementCount = 0;
				// Computes the exclusive end of the current page: with 250 items and
				// uploadEventCount 1, 250-200 > 0 gives 200 (items 100-199); with uploadEventCount
				// 2 the difference is negative, so the end is 250.
				int infoListSize = infoEventUploadRecordBeanList.size();
				if(infoListSize<=MAX_UPLOAD_EVENT_NUMBER) {
                    maxUploadElementCount = infoListSize;
                }else{
					if(infoListSize - (uploadEventCount * MAX_UPLOAD_EVENT_NUMBER + MAX_UPLOAD_EVENT_NUMBER)
							> 0){
						maxUploadElementCount = uploadEventCount * MAX_UPLOAD_EVENT_NUMBER + MAX_UPLOAD_EVENT_NUMBER;
					}else{
						maxUploadElementCount = infoListSize;
					}
				}

                // Starts at the page's first index; with 100 or fewer items that is 0 and the
                // whole list is sent.
                for (int i= uploadEventCount * MAX_UPLOAD_EVENT_NUMBER;i < maxUploadElementCount;i++) {
                    array.put(new JSONObject(infoEventUploadRecordBeanList.get(i).getInfoData()));
                }
			}

		} catch (JSONException e) {
			Log.e("bulidInfoEventJsonStr",e.toString(),e);
		}
		return array.length() > 0 ? array.toString() : "";
	}

	/**
	 * Each call starts a new thread. Exceptions are logged and end the request; the result is only logged.
	 */
	private void doUpload(){
        // A new thread is started for every call, including each further page started by the
        // handler.
        new Thread(new Runnable() {
            public void run() {
                boolean result = false;

                try {
                    result = upload();
                    Log.v("Service","upload result =" +  result);
                } catch (Exception e) {
                    Log.e("Service", e.toString(), e);
                    // An exception counts as a finished request, so queued starts still proceed
                    // and the service can stop.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
	}

	/**
	 * 初始化一些参数
	 */
	@Override
	public void onCreate() {
		// These run before any onStartCommand, so the singletons that upload uses are already set
		// up.
		InfoApplication.initAppInstance(this.getApplication());
		InterConfig.initConfig(this);
		InfoDevice.initMachineInfo(this);
	}

	/**
	 * Bound to the thread that constructs the service, so the status updates below run there, not
	 * on the upload thread. Messages 1 and 3 end the current request, starting the next queued one
	 * or stopping, and 2 follows a successful upload.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {	
			// 停止当前service
			if (msg.what == 1 || msg.what == 3) {
				// Cleared before a queued intent is replayed; otherwise onStartCommand would just
				// queue it again.
				uploading = false;
				if (pendingStarts.isEmpty()) {
					// onDestroy then clears isRunning, so the next startService starts the service
					// again.
					stopSelf();
				} else {
					// The replayed intent is passed with flags and startId 0.
					onStartCommand(pendingStarts.remove(0), 0, 0);
				}
			} else if (msg.what == 2) {

				// Still the op type of the request that sent message 2, since a new request is
				// only accepted after message 1 or 3.
				switch(OP_TYPE){
					case ACTIVE:
                        // Records the current time as the moment active records were uploaded.
                        InfoApplication.getSingleInstance(InterService.this).getSqlitAdatper().saveUploadedInfoActive(Util.getCurrentDateTime());
						break;
					case EVENT:
						if (uploadRecordBean != null) {
                            InfoEventUploadRecordBean infoEventUploadRecordBean = (InfoEventUploadRecordBean) uploadRecordBean;
							List<InfoEventUploadRecordBean>  infoEventlist = new ArrayList<InfoEventUploadRecordBean>();
							infoEventlist.add(infoEventUploadRecordBean);
                            InfoApplication.getSingleInstance(InterService.this).getSqlitAdatper().updateUploadInfoEventStatus(infoEventlist);
						} else {
							if( infoEventUploadRecordBeanList != null){
								List<InfoEventUploadRecordBean> tmpInfoEventlist;
								int startIndex;
								int endIndex;
								// Uses the same page bounds as bulidInfoEventJsonString: with 250
								// items, page 2 spans 200 to 250.
								startIndex = uploadEventCount * MAX_UPLOAD_EVENT_NUMBER;
								if(startIndex + MAX_UPLOAD_EVENT_NUMBER > infoEventUploadRecordBeanList.size()){
									endIndex = infoEventUploadRecordBeanList.size();
								}else{
									endIndex = startIndex + MAX_UPLOAD_EVENT_NUMBER;
								}

								// A view over the loaded list holding exactly the records sent in
								// this page.
								tmpInfoEventlist = infoEventUploadRecordBeanList.subList(startIndex,
										endIndex);

                                InfoApplication.getSingleInstance(InterService.this).getSqlitAdatper().updateUploadInfoEventStatus(tmpInfoEventlist);

								// More pages remain, so the next page is uploaded on a new thread;
								// the return skips message 1, leaving uploading true.
								if( infoEventUploadRecordBeanList.size() - (uploadEventCount * MAX_UPLOAD_EVENT_NUMBER  + MAX_UPLOAD_EVENT_NUMBER)
										> 0){
									uploadEventCount++;
									doUpload();
									return;
								}else{
                                    // Runs only after the last page has been marked.
                                    InfoApplication.getSingleInstance(InterService.this).getSqlitAdatper().saveUploadedInfoEvent();
								}
							}
						}
						break;
					default:
						break;
				}
				// Sent on every success except when the next page was started.
				handler.sendEmptyMessage(1);
			} else if (msg.what == 3) {
			}

		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags,  int startId) {
		// A null intent starts nothing and only returns the default result.
		if(intent!=null){
			// Start commands that arrive while an upload is running wait until it ends.
			if (uploading) {
				pendingStarts.add(intent);
				return super.onStartCommand(intent, flags, startId);
			}
			uploading = true;
			uploadEventCount = 0;
			// Overwritten only here; the queue in front of this keeps it stable while a request is
			// running.
			OP_TYPE = (InterAgent.OpType)intent.getSerializableExtra("opType");
			uploadRecordBean = (UploadRecordBean)intent.getSerializableExtra("uploadBean");
			if(OP_TYPE== InterAgent.OpType.EVENT && uploadRecordBean == null){
                // Loaded once per request; every later page of this request slices this same list.
                infoEventUploadRecordBeanList = (List) InfoApplication.getSingleInstance(this).getSqlitAdatper().getWaitForUploadInfoEvents();
			}
			doUpload();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	/**
	 * 中断程序后执行，释放
	 */
	@Override
	public void onDestroy() {
		// Clearing the static flag lets the next startService call start the service again.
		threadDisable = true;
		isRunning = false;
		super.onDestroy();
	}
}
