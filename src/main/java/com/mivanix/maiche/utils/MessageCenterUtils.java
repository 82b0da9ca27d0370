/*
 * Fetches message-center entries newer than the latest stored one and saves them locally through
 * MessageCenterImpl. loadRemoteMessageCenterData builds a GET request from the saved city ID, the
 * last message's update time and the client version. RESTHttp then calls back into a
 * LoadMessageCallBack, which parses the MessageList array into MessageCenterBean objects, stores
 * them in one batch and passes the outcome to the caller's ILoadMessageCallBack. downloadImage
 * separately fetches a file under a random name and records its local path against a message ID.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.eputils.download.DownloadManager;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.service.DownloadService;
import com.mivanix.maiche.bean.MessageCenterBean;
import com.mivanix.maiche.impl.MessageCenterImpl;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterUtils {
    
    /**
     * 接口回调，表示是否从服务端获取数据并成功将数据保存在数据库
     */
    public interface ILoadMessageCallBack {
        /**
         * Called after the parsed messages were saved; onFailure covers a failed request, and
         * onResultError covers a server-reported error or a parse or save failure.
         */
        public void onSucess();

        public void onFailure();

        /***
         * @param errorCode
         * @param errorMsg
         */
        public void onResultError(int errorCode, String errorMsg);
    }
    
    private Context context;

    public MessageCenterUtils(Context context) {
        this.context = context;
    }

    public void loadRemoteMessageCenterData(ILoadMessageCallBack callBack) {
        LoadMessageCallBack loadRemoteDataCallBack = new LoadMessageCallBack(callBack);
        RESTHttp<JSONObject> serialHttp = new RESTHttp<JSONObject>(context, loadRemoteDataCallBack, JSONObject.class);

        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        String cityId = PreferenceTool.get("CITY_ID", "201");
        // The newest stored message sets the lower time bound, so only newer messages are
        // requested; when none is stored, the fixed default below is sent.
        MessageCenterBean bean = MessageCenterImpl.getInstance(context).getLastMessage();
        String lastGetTime = "19000101000000000";
        if (bean != null) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            try {
                // Reformats the stored "yyyy-MM-dd HH:mm:ss.SSS" time into 17 compact digits by
                // dropping the separators; if parsing fails, the default stays and the request
                // still goes out.
                lastGetTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(dateFormat.parse(bean.getUpdateTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String url = URLs.GetMessageCenter_URL;
        values.put("cityId", cityId);
        values.put("lastGetTime", lastGetTime);
        values.put("clientVer", Tool.getVersionCode());

        // Results arrive in loadRemoteDataCallBack, which forwards them to the callBack given
        // here.
        serialHttp.doSend(url, values, RESTHttp.HttpMethod.GET, false);
    }

    private static void downloadImage(final Context context, final String messageId, String downloadUrl) {
        String savePath = VersionUtil.getAPkSavePath(context);

        // When no save path is configured, falls back to the app's private data directory, built
        // from its package name.
        if (Tool.strIsNull(savePath)) {
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String packageNames = packInfo.packageName;
                savePath = "/data/data/" + packageNames + "/";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A random UUID gives every download its own file name, so repeated downloads for one
        // message never overwrite each other.
        final String saveName = UUID.randomUUID().toString() + "";
        System.out.println("@@ savePath=" + savePath + ", saveName=" + saveName);

		/*如果不存在则新建文件夹*/
        if (!savePath.contains("/data/data/")) {
            File f = new File(savePath + saveName);
            if (!f.exists()) {
                try {
                    File newFile = f.getParentFile();
                    while (newFile != null) {
                        if (!newFile.isDirectory()) {
                            newFile.delete();
                        }
                        newFile = newFile.getParentFile();
                    }
                    if (f.getParentFile() != null) {
                        f.getParentFile().mkdirs();
                    }
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        RESTCallBack<File> myCallBack = new RESTCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(File t) {
                // Links the downloaded file to its message so the stored bean points at the local
                // copy; failures and errors are ignored, and then no local path is recorded.
                MessageCenterImpl.getInstance(context).updateLocalImagePath(messageId, t.getPath());
                Logger.v("MessageCenterUtils", "download success ->" + t.getPath());
            }

            @Override
            public void onFailure(Exception e, String encodeStr) {
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
            }
        };

        try {
            DownloadManager downloadManager = DownloadService.getDownloadManager(context);
            downloadManager.startDownload(downloadUrl, saveName, savePath + saveName, myCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it can use the outer context for saving and for toasts; a null callback
     * is allowed because each handler checks for it.
     */
    public class LoadMessageCallBack extends RESTCallBack<JSONObject> {

        private ILoadMessageCallBack callback;

        public LoadMessageCallBack(ILoadMessageCallBack callBack) {
            this.callback = callBack;
        }

        @Override
        public void onSuccess(JSONObject responseInfo) {
            List<MessageCenterBean> list = new ArrayList<>();
            try {
                // getJSONArray throws when MessageList is missing, which lands in the catch and
                // reports error code 100; an empty array saves a zero-length batch and still
                // reports success.
                JSONArray messageArray = responseInfo.getJSONArray("MessageList");

                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject obj = messageArray.getJSONObject(i);
                    // optString returns an empty string for a missing field, so absent values
                    // never stop the parse.
                    String MessageId = obj.optString("MessageId", "");
                    String OrderNum = obj.optString("OrderNum", "");//orderNum
                    String MessageTypeId = obj.optString("MessageTypeId", "");
                    String MessageTitle = obj.optString("MessageTitle", "");
                    String MessageSummary = obj.optString("MessageSummary", "");
                    String ShowLocationString = obj.optString("ShowLocationString", "");
                    String ImageUrl = obj.optString("ImageUrl", "");
                    String BeginTime = obj.optString("BeginTime", "");
                    String EndTime = obj.optString("EndTime", "");
                    String CanDelete = obj.optString("CanDelete", "");
                    String UpdateTime = obj.optString("UpdateTime", "");
                    String Url = obj.optString("Url", "");

                    MessageCenterBean bean = new MessageCenterBean();
                    bean.setMessageId(MessageId);
                    bean.setOrderNum(OrderNum);
                    bean.setMessageTypeId(MessageTypeId);
                    bean.setMessageTitle(MessageTitle);
                    bean.setMessageSummary(MessageSummary);
                    bean.setShowLocationString(ShowLocationString);
                    bean.setImageUrl(ImageUrl);
                    bean.setBeginTime(BeginTime);
                    bean.setEndTime(EndTime);
                    bean.setCanDelete(CanDelete);
                    bean.setUpdateTime(UpdateTime);
                    bean.setUrl(Url);
                    list.add(bean);
                }
                MessageCenterBean[] arr = new MessageCenterBean[list.size()];
                arr = list.toArray(arr);
                // All beans are saved in one call after the loop, so a parse error on any element
                // saves none of the batch.
                MessageCenterImpl.getInstance(context).saveMessages(arr);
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

        @Override
        public void onFailure(Exception e, String encodeStr) {
            Logger.e("MessageCenterUtils.loadRemoteDataCallBack", encodeStr);
            if (callback != null) {
                callback.onFailure();
            }
        }
        
        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Shows the server's message as a toast, then passes the same code and text to the
            // caller.
            PopupUtil.showToast(context,errorMsg);
            if(callback != null){
                callback.onResultError(errorCode, errorMsg);
            }
        }
    }
}
