/*
 * Uploads queued analytics records, with one lazily created shared agent per record type. doUpload
 * takes a snapshot of the pending event or page rows and starts a background thread. That thread
 * builds a JSON array for the current batch of at most 100 rows and posts it through
 * NetworkHelper. On success, sendNextPageOrFinish marks that batch in the database and calls
 * upload again for the next batch. isRun, lastRunTime and uploadCount are shared between the
 * calling thread and the upload thread.
 */
package com.mivanix.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mivanix.analytics.InterAgent.OpType;
import com.mivanix.analytics.bean.InfoActiveUploadRecordBean;
import com.mivanix.analytics.bean.InfoEventUploadRecordBean;
import com.mivanix.analytics.bean.InfoPageUploadRecordBean;
import com.mivanix.analytics.bean.UploadRecordBean;
import com.mivanix.analytics.info.InfoApplication;
import com.mivanix.analytics.net.NetworkHelper;
import com.mivanix.analytics.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据功能
 */
public class UploadAgent {

	/**
	 * Only the context of the first caller for each type is kept, because later getUploadAgent
	 * calls return the existing agent.
	 */
	private Context mContext;
	// 记录从本地读到的需要上传的数据
	private List<UploadRecordBean> uploadRecordBeanList;
	// 次数
	private int uploadCount = 0;
	// 用于检测是否有上传的线程正在执行
	private volatile boolean isRun = false;
	// lastRunTime为记录上一次执行上传的时间
	private long lastRunTime = 0;
	/**
	 * Fixed at construction; it selects which JSON builder and which database updates run.
	 */
	private OpType type;
	// 一次最多上传100条数据
	private static int MAX_UPLOAD_NUMBER = 100;
	/**
	 * Insert time of the first pending activation read by the last build; after a successful
	 * upload it is saved as the uploaded marker.
	 */
	private String lastActiveInsertTime;

	/**
	 * One shared agent for each branch of getUploadAgent.
	 */
	private static UploadAgent activeAgent;
	private static UploadAgent eventAgent;
	private static UploadAgent pageAgent;

	/**
	 * 构造一个UploadAgent
	 * 
	 * @param context
	 * @param type
	 */
	public UploadAgent(Context context, OpType type) {
		mContext = context;
		this.type = type;
	}

	/**
	 * 获取一个UploadAgent
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public synchronized static UploadAgent getUploadAgent(Context context,
			OpType type) {
		// EXCEPTION and any other type fall through to the page agent.
		if (type == OpType.ACTIVE) {
			if (activeAgent == null) {
				activeAgent = new UploadAgent(context, type);
			}
			return activeAgent;
		} else if (type == OpType.EVENT) {
			if (eventAgent == null) {
				eventAgent = new UploadAgent(context, type);
			}
			return eventAgent;
		} else {
			if (pageAgent == null) {
				pageAgent = new UploadAgent(context, type);
			}
			return pageAgent;
		}
	}

	/**
	 * 启动一个线程执行上传记录的动作
	 */
	public synchronized void doUpload() {
		System.out.println("isRun=" + isRun);
		if (!isRun) {
			// Returns if a run started less than 10 seconds ago, even when no upload is running.
			// For example, a run started at t=0 makes a call at t=9.5s return, while a call at
			// t=10s proceeds.
			if (System.currentTimeMillis() - lastRunTime < 10 * 1000) {
				return;
			}
			lastRunTime = System.currentTimeMillis();
			// Resets the batch index so paging starts at row 0 of the new snapshot.
			uploadCount = 0;
			isRun = true;
			// For ACTIVE no snapshot is taken here; buildInfoActiveJsonString queries the database
			// itself.
			if (type == OpType.EVENT) {
				uploadRecordBeanList = InfoApplication.getSingleInstance(
						mContext).getSqlitAdatper().getWaitForUploadInfoEvents();
			} else if (type == OpType.PAGE) {
				uploadRecordBeanList = InfoApplication.getSingleInstance(
						mContext).getSqlitAdatper().getWaitForUploadInfoPages();
			}
			// The synchronized method only covers the launch; the upload and all its batches run
			// on this thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						isRun = true;
						upload();
					} catch (Exception e) {
						Log.e("UploadAgent", e.toString(), e);
					} finally {
						// This is cleared however upload ends; any exception is logged.
						isRun = false;
					}
				}
			}).start();
		}
	}

	/**
	 * 执行上传动作
	 * 
	 * @return
	 */
	private boolean upload() {
		// Returns true only when non-empty JSON was produced and the upload succeeded. The first
		// failed batch ends the chain without marking its rows.
		boolean result = false;
		InfoApplication.getSingleInstance();
		String strJSON = getJsonStringByOpType(type);
		if (strJSON != null && !strJSON.equals("")) {
			if (NetworkHelper.isAvailable(mContext)) {
				Log.v("Service", "Upload...");
				result = NetworkHelper.uploadEncryptionJSON(mContext, strJSON);

				if (result) {
					Log.v("Service", "UploadOK...");
					Util.printDebugLog("Analytics", "有效------> 上传成功的数据 "
							+ strJSON);
					sendNextPageOrFinish();
				}
			}
		}
		return result;
	}

	/**
	 * 根据OPType构造出上传的json字符串
	 * 
	 * @param opType
	 * @return
	 */
	private String getJsonStringByOpType(OpType opType) {
		// EXCEPTION and any unmatched type produce an empty string, and upload treats that as
		// nothing to send.
		String jsonString = "";
		switch (opType) {
		case ACTIVE:
			jsonString = buildInfoActiveJsonString();
			break;
		case EVENT:
			jsonString = buildInfoEventJsonString();
			break;
		case PAGE:
			jsonString = buildInfoPageJsonString();
			Util.printDebugLog("Analytics", "有效------> 待上传数据 " + jsonString);
			break;
		case EXCEPTION:
			jsonString = "";
			break;
		default:
			break;
		}
		return jsonString;
	}

	/**
	 * 构造上传所需要的activejson字符串
	 * 
	 * @return
	 */
	private String buildInfoActiveJsonString() {
		List<InfoActiveUploadRecordBean> list = InfoApplication
				.getSingleInstance(mContext).getSqlitAdatper()
				.getWaitForUploadInfoActives();
		JSONArray jsonArray = new JSONArray();
		if (list != null && list.size() > 0) {
			lastActiveInsertTime = list.get(0).getInsertTime();
		}
		try {
			for (InfoActiveUploadRecordBean bean : list) {
				// A JSONException on one row ends the loop, and only the rows already added are
				// sent.
				jsonArray.put(new JSONObject(bean.getInfoData()));
			}
		} catch (JSONException e) {
			Log.e("buildInfoActiveJsonStr", e.toString(), e);
		}
			return jsonArray.length() > 0 ? jsonArray.toString() : "";
	}

	/**
	 * 构造上传所需要的eventjson字符串
	 * 
	 * @return
	 */
	private String buildInfoEventJsonString() {
		JSONArray jsonArray = new JSONArray();
		try {
			// Worked bounds for 250 rows: uploadCount 0 gives size 100 (rows 0–99), 1 gives 200
			// (rows 100–199), and 2 leaves 250 because 250−300 is not positive (rows 200–249).
			int size = uploadRecordBeanList.size();
			if (size <= MAX_UPLOAD_NUMBER) {
				size = uploadRecordBeanList.size();
			} else if (size
					- (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER) > 0) {
				size = uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER;
			}

			for (int i = uploadCount * MAX_UPLOAD_NUMBER; i < size; i++) {
				InfoEventUploadRecordBean bean = (InfoEventUploadRecordBean) uploadRecordBeanList
						.get(i);
				jsonArray.put(new JSONObject(bean.getInfoData()));
			}
		} catch (JSONException e) {
			Log.e("bulidInfoEventJsonStr", e.toString(), e);
		}
		return jsonArray.length() > 0 ? jsonArray.toString() : "";
	}

	/**
	 * 构造上传所需要的pagejson字符串
	 * 
	 * @return
	 */
	private String buildInfoPageJsonString() {
		// Paging works the same way as for events, but on page rows.
		JSONArray jsonArray = new JSONArray();
		try {
			int size = uploadRecordBeanList.size();
			if (size <= MAX_UPLOAD_NUMBER) {
				size = uploadRecordBeanList.size();
			} else if (size
					- (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER) > 0) {
				size = uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER;
			}

			for (int i = uploadCount * MAX_UPLOAD_NUMBER; i < size; i++) {
				InfoPageUploadRecordBean bean = (InfoPageUploadRecordBean) uploadRecordBeanList
						.get(i);
				jsonArray.put(new JSONObject(bean.getInfoData()));
			}
		} catch (JSONException e) {
			Log.e("bulidInfoPageJsonStr", e.toString(), e);
		}
		return jsonArray.length() > 0 ? jsonArray.toString() : "";
	}

	/**
	 * 检测是否还有数据 如果还有下一页，就执行上传 如果没有下一页，就更新本地数据库
	 */
	private void sendNextPageOrFinish() {
		switch (type) {
		case ACTIVE:
			// 保存当前启动&打开的资料TimeStamp
			if (!TextUtils.isEmpty(lastActiveInsertTime)) {
				InfoApplication
						.getSingleInstance(mContext)
						.getSqlitAdatper()
						.saveUploadedInfoActive(
								lastActiveInsertTime);
			}
			break;
		case EVENT:
			List<UploadRecordBean> uploadRecordBeans = null;
			if (uploadRecordBeanList != null) {
				int start , end;
				// These bounds match the builder's: for 250 rows and batch 2, start is 200 and end
				// is 250, so the rows just sent are the ones updated.
				start = uploadCount * MAX_UPLOAD_NUMBER;
				if (start + MAX_UPLOAD_NUMBER > uploadRecordBeanList.size()) {
					end = uploadRecordBeanList.size();
				} else {
					end = start + MAX_UPLOAD_NUMBER;
				}
				uploadRecordBeans = uploadRecordBeanList
						.subList(start, end);
				// 根据提交状态，更新db
				InfoApplication.getSingleInstance(mContext).getSqlitAdatper()
						.updateUploadInfoEventStatus(uploadRecordBeans);
				// If rows remain beyond this batch, the next batch is sent by recursion on the
				// same thread. Otherwise saveUploadedInfoEvent records that the run is complete.
				if (uploadRecordBeanList.size()
						- (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER) > 0) {
					uploadCount++;
					upload();
				} else {
					InfoApplication.getSingleInstance(mContext)
							.getSqlitAdatper().saveUploadedInfoEvent();
				}
			}
			break;
		case PAGE:
			List<UploadRecordBean> uploadRecordBeans2 = null;
			if (uploadRecordBeanList != null) {
				int start , end;
				start = uploadCount * MAX_UPLOAD_NUMBER;
				if (start
						+ MAX_UPLOAD_NUMBER > uploadRecordBeanList
								.size()) {
					end = uploadRecordBeanList.size();
				} else {
					end = start
							+ MAX_UPLOAD_NUMBER;
				}
				uploadRecordBeans2 = uploadRecordBeanList
						.subList(start, end);
				// 根据提交状态，更新db
				InfoApplication.getSingleInstance(mContext).getSqlitAdatper()
						.updateUploadInfoPageStatus(uploadRecordBeans2);
				// Same continuation rule as for events, ending with saveUploadedInfoPage.
				if (uploadRecordBeanList.size()
						- (uploadCount * MAX_UPLOAD_NUMBER + MAX_UPLOAD_NUMBER) > 0) {
					uploadCount++;
					upload();
				} else {
					InfoApplication.getSingleInstance(mContext)
							.getSqlitAdatper().saveUploadedInfoPage();
				}
			}
			break;
		default:
			break;
		}
	}

}
