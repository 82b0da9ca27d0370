/*
 * Supplies the app-specific steps that BasePushReceiver calls: checking a message id against
 * stored push history, saving new pushes, reporting receipt to analytics, routing a push through
 * PushProcess, and posting notifications. Subclasses only say how their channel marks a push and
 * where its parts are stored. One static Handler is shared by every instance. It runs posted
 * Runnables and turns Object[] messages into notifications or broadcasts.
 */
package com.mivanix.maiche.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.mivanix.analytics.InterAgent;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.activity.SchemeConfig;
import com.mivanix.eputils.receiver.BasePushReceiver;
import com.mivanix.maiche.R;
import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.bean.PushHistoryBean;
import com.mivanix.maiche.impl.PushHistoryImpl;
import com.mivanix.maiche.utils.StatisticalCollection;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MaicheBasePushReceiver extends BasePushReceiver {

    @Override
    public boolean filter(Context context, String mid) {
        // 根据 mid 过滤消息
        PushHistoryImpl impl = PushHistoryImpl.getInstance(context);
        // Returns true when the store holds at least one record with this mid. A null or empty
        // result gives false.
        List<PushHistoryBean> dbPushList = impl.getList(mid);
        return !(dbPushList == null || dbPushList.isEmpty());
    }

    @Override
    public void savePushHistory(Context context, String mid, String title, String message, String extras) {
        PushHistoryImpl impl = PushHistoryImpl.getInstance(context);
        // Each record is stored with the subclass's channel name, so getui and JPush entries can
        // be told apart.
        impl.add(mid, title, message, extras, getPushChannel());
    }

    @Override
    public void report(Context context, final String mid, final String taskId) {
        //推送回调
        final Map<String, String> map = new HashMap<>();
        String recTime = MaiCheApplication.mApp.getServerTime() + "";
        final String pushChannelName = getPushChannel();
        map.put("mid", mid);
        map.put("tid", taskId);
        map.put("recTime", recTime);
        map.put("pushChannelName", pushChannelName);

        StatisticalCollection.appendBaseInfo(context, map);
        Logger.i("MicheBasePushReceiver", "@@ InterAgent.map=" + map);
        // The event is sent at once with the map. 30000 ms later the Runnable runs on the shared
        // Handler, logs the same map and calls the one-argument InterAgent.onEvent.
        InterAgent.onEvent(MaiCheApplication.mApp, "hmc_c_push_callback",
                "", map);

        // 延迟30秒后尝试上传统计数据
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.i("MaicheBasePushReceiver", "@@ report map=" + String.valueOf(map));
                InterAgent.onEvent(MaiCheApplication.mApp);
            }
        }, 30000);
    }

    /**
     * Posted Runnables, such as the delayed report, carry a callback and go through normal
     * dispatch. Any other message must carry Object[] of Context and message String. A what of 2
     * posts a notification that opens the main activity with isShowDialog and isFromPush set, and
     * a what of 3 broadcasts the new-message action. Any other what, or an obj that is not an
     * array, is dropped.
     */
    public static Handler _Handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.getCallback() != null) {
                super.dispatchMessage(msg);
                return;
            }
            if (null == msg.obj || !(msg.obj instanceof Object[]))
                return;
            Object[] obj = (Object[])msg.obj;
            final Context context = (Context)obj[0];
            String message = (String) obj[1];
            if (2 == msg.what) {
                Intent intent = new Intent();
                intent.setClassName(context, SchemeConfig.getMainActivity());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("isShowDialog",true);
                intent.putExtra("isFromPush",true);
                addNotificaction(context, intent, message);
            } else if (msg.what == 3) {
                Intent intent = new Intent("com.mivanix.maiche.action.newmessage");
                context.sendBroadcast(intent);
            }
        }
    };

    @Override
    public boolean process(Context context, int messageActionId, String orderId, String messageId, String messageTypeId, String message, String page, Handler handler) {

        // The steps run in this order, and the chain stops at the first true. Only the
        // quotation-timeout step can return true, so for action 100401 the counselor,
        // system-message and new-order steps are skipped. Every other push runs all five steps,
        // and process returns false.
        if (PushProcess.processNewQuotation(messageActionId, orderId, context)) return true;

        if (PushProcess.processTimeOutOfNotQuotation(messageActionId, orderId, context)) return true;

        if (PushProcess.processCounselorChange(messageActionId, orderId, message, context)) return true;

        if (PushProcess.processSystemMessage(message, messageId, messageTypeId, context, handler)) return true;

        if (PushProcess.processNewOrderMsg(orderId, page)) return true;

        return false;
    }

    @Override
    public void sendNotificaction(Context context, Intent intent, String message) {
        addNotificaction(context, intent, message);
    }

    @Override
    public Handler getHandler() {
        return _Handler;
    }

    /**
     * 添加推送通知
     *
     * @param context Context
     * @param message message
     */
    private static void addNotificaction(Context context, Intent intent, String message) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Date date = new Date();
        // Gives the milliseconds since local midnight, used as the PendingIntent request code so
        // notifications made at different times get separate PendingIntents instead of overwriting
        // one another through FLAG_UPDATE_CURRENT. For example, 01:00:00 gives 3600000.
        int todayStart = (int)(System.currentTimeMillis() - new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0).getTime());

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                todayStart, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notif = null;

        Notification.Builder builder = new Notification.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        builder.setTicker(message);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);

        // build() is used from Jelly Bean on, and getNotification() from Honeycomb up to Jelly
        // Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notif = builder.build();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notif = builder.getNotification();

        }
        // Casting the current time to int keeps only its low 32 bits. The resulting id changes
        // every millisecond, so each push adds a new notification rather than replacing the last
        // one.
        int notificationId = (int) System.currentTimeMillis();

        nm.notify(notificationId, notif);
    }
}
