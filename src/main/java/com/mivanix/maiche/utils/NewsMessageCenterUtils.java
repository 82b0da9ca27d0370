/*
 * Pulls the remote news message list, merges it into the local message store and reports the
 * outcome to a caller-supplied callback. loadRemoteMessageCenterData builds a GET request from the
 * newest stored message id. The LoadMessageCallBack it creates receives the response, keeps each
 * known message's read state, saves the batch, trims the store to 100 messages and then notifies
 * the caller. The store instance is fetched before the request is sent and the callback reads it
 * through the shared field, so the request method must run before any response is handled.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.eputils.download.DownloadManager;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.service.DownloadService;
import com.mivanix.maiche.bean.NewsMessageCenterBean;
import com.mivanix.maiche.impl.MessageCenterImpl;
import com.mivanix.maiche.impl.NewsMessageCenterImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class NewsMessageCenterUtils {

    /**
     * Set while parsing a response and read afterwards to decide whether to post the unread-count
     * change event.
     */
    private boolean hasNewData = false;
    /**
     * Assigned by loadRemoteMessageCenterData and used by the inner callback to look up, save and
     * trim messages.
     */
    private NewsMessageCenterImpl newsMessageCenterImpl;
    /**
     * Callback for the most recent request; each call to loadRemoteMessageCenterData replaces it.
     */
    private LoadMessageCallBack loadRemoteDataCallBack;
    private Context context;

    public NewsMessageCenterUtils(Context context) {
        this.context = context;
    }

    /**
     * 获取远程消息列表数据，该方法只管将远程数据保存到本地
     */
    public void loadRemoteMessageCenterData(ILoadMessageCallBack callBack) {
        newsMessageCenterImpl = NewsMessageCenterImpl.getInstance(context);
        // 获取数据
        loadRemoteDataCallBack = new LoadMessageCallBack(callBack);
        RESTHttp<JSONObject> serialHttp = new RESTHttp<JSONObject>(context, loadRemoteDataCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

        // The newest stored message decides the MaxMsgId parameter below.
        NewsMessageCenterBean bean = newsMessageCenterImpl.getLastNewsMessage();
        // RegId is the device IMEI from DeviceUtil, MsgType is fixed at "0" and clientVer comes
        // from Tool.getVersionCode.
        String url = URLs.GetMsgList_URL;
        // 参数内容条
        values.put("RegId", DeviceUtil.getPhoneImei(context));
        // MaxMsgId falls back to "0" when nothing is stored yet or the newest stored message has
        // an empty id; otherwise that id is sent as is.
        if (bean == null) {
            values.put("MaxMsgId", "0");
        } else {
            if (TextUtils.isEmpty(bean.getMsgId())) {
                values.put("MaxMsgId", "0");
            } else {
                values.put("MaxMsgId", bean.getMsgId());
            }
        }
        values.put("MsgType", "0");
        values.put("clientVer", Tool.getVersionCode());

        // Sent as GET; the response is handled by loadRemoteDataCallBack.
        serialHttp.doSend(url, values, RESTHttp.HttpMethod.GET, false);
    }

    /**
     * 获取远程消息的回调，该callback只处理远程数据保存本地操作，不管刷新界面！
     */
    public class LoadMessageCallBack extends RESTCallBack<JSONObject> {

        private ILoadMessageCallBack callback;

        public LoadMessageCallBack(ILoadMessageCallBack callBack) {
            callback = callBack;
        }

        /**
         * Every entry in MsgList becomes a new bean, with missing fields defaulting to empty
         * strings, and the whole batch is saved in one call.
         */
        @Override
        public void onSuccess(JSONObject responseInfo) {
            List<NewsMessageCenterBean> list = new ArrayList<NewsMessageCenterBean>();
            try {
                // getJSONArray throws when MsgList is absent or not an array; the catch below
                // turns that into onResultError(100, ...).
                JSONArray array = responseInfo.getJSONArray("MsgList");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String MsgId = obj.optString("MsgId", "");
                    String TypeId = obj.optString("TypeId", "");
                    String UserId = obj.optString("UserId", "");
                    String Title = obj.optString("Title", "");
                    String Body = obj.optString("Body", "");
                    String Image = obj.optString("Image", "");
                    String Link = obj.optString("Link", "");
                    String Createtime = obj.optString("Createtime", "");
                    //判断是否有此消息
                    NewsMessageCenterBean newsMessageCenterBean = newsMessageCenterImpl.getNewsMessageByMsgId(MsgId);
                    // A message already stored keeps its read flag, so fetching it again does not
                    // mark it unread; a message not found locally starts as unread "0".
                    NewsMessageCenterBean bean = new NewsMessageCenterBean();
                    bean.setMsgId(MsgId);
                    bean.setTypeId(TypeId);
                    bean.setUserId(UserId);
                    bean.setTitle(Title);
                    bean.setBody(Body);
                    bean.setImage(Image);
                    bean.setLink(Link);
                    bean.setCreatetime(Createtime);
                    if (newsMessageCenterBean == null) {
                        bean.setIsReaded("0");
                        hasNewData = true;
                    } else {
                        bean.setIsReaded(newsMessageCenterBean.getIsReaded());
                        hasNewData = false;
                    }
                    list.add(bean);
                }
                // 将获取到的消息列表保存到本地
                NewsMessageCenterBean[] beans = new NewsMessageCenterBean[list.size()];
                // toArray fills the presized array in list order.
                beans = list.toArray(beans);
                newsMessageCenterImpl.saveMessages(beans);
                // Trimming runs after saving, so the count includes the new batch. With exactly
                // 100 stored nothing is deleted; with 101 the id of the 100th message is passed to
                // deleteAfter100thNewsMessage.
                int allNewsMessageCount = newsMessageCenterImpl.getAllNewsMessageCount();
                // 是否有需要删除的消息(删除第100条消息以后的消息)
                if (allNewsMessageCount > 100) {
                    NewsMessageCenterBean thNewsMessage = newsMessageCenterImpl.get100thNewsMessage();
                    String msgId = thNewsMessage.getMsgId();
                    newsMessageCenterImpl.deleteAfter100thNewsMessage(msgId);
                }

                //广播通知消息中心回到前端刷新数据
                if (hasNewData) {
                    EventBus.getDefault().post(0, "Change_NewsMessageCenter_NoReadNum_Event");
                }

                // The caller hears of success only after saving and trimming finish; an exception
                // in any of these steps lands in the catch instead.
                if (callback != null) {
                    callback.onSucess();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResultError(100, "数据保存错误");
                }
            }
        }

        /**
         * Transport failures are logged and forwarded without a toast, unlike result errors.
         */
        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("MessageCenterUtils.loadRemoteDataCallBack", msg);
            if (callback != null) {
                callback.onFailure();
            }
        }

        /**
         * Result errors show the server message as a toast, then pass the same code and message
         * on.
         */
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.showToast(context, errorMsg);
            if (callback != null) {
                callback.onResultError(errorCode, errorMsg);
            }
        }
    }

    private static void downloadImage(Context context, final String messageId, String downloadUrl) {
        String savePath = VersionUtil.getAPkSavePath(context);
        if (Tool.strIsNull(savePath)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String packageNames = info.packageName;
                savePath = "/data/data/" + packageNames + "/";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String ex = "";
        String saveName = UUID.randomUUID().toString() + ex;
        System.out.println("@@ savePath=" + savePath + ", saveName=" + saveName);
        if (!savePath.contains("/data/data/")) {
            File file = new File(savePath + saveName);
            if (!file.exists()) {
                // 删除非文件夹
                try {
                    File parentFile = file.getParentFile();
                    while (parentFile != null) {
                        if (!parentFile.isDirectory()) {
                            parentFile.delete();
                        }
                        parentFile = parentFile.getParentFile();
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        RESTCallBack<File> callback = new RESTCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(File responseInfo) {
                MessageCenterImpl.getInstance(context).updateLocalImagePath(messageId, responseInfo.getPath());
                Logger.v("MessageCenterUtils", "download success ->" + responseInfo.getPath());
            }

            @Override
            public void onFailure(Exception error, String msg) {
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
            }
        };
        try {
            DownloadManager downloadManager = DownloadService.getDownloadManager(context);
            downloadManager.startDownload(downloadUrl, saveName, savePath + saveName, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers implement this to learn the outcome; a null callback is accepted because every
     * forward checks for null.
     */
    public interface ILoadMessageCallBack {
        void onFailure();

        void onResultError(int errorCode, String errorMsg);

        void onSucess();
    }
}
