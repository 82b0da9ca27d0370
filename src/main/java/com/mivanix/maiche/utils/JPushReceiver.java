/*
 * Receives broadcasts from the JPush SDK and acts only on custom messages; the other actions fall
 * through without effect. Each message is first checked by validata, which rebuilds an uppercase
 * MD5 over the title, content, several extra fields and a decoded key, then compares it with the
 * Sign field. An accepted message has its extras parsed and is passed down the JPushProcess
 * handlers, each tried only while the earlier ones return false. If it gets past all of them and
 * IsShow is set, a notification opening the page named by Page is posted. The static handler turns
 * background load results into a notification or a broadcast.
 */
package com.mivanix.maiche.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.SchemeConfig;
import com.mivanix.maiche.R;
import com.maichecode.SafeCode;

import java.util.Set;

import org.json.JSONObject;

@Deprecated
public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Built with the no-argument Handler constructor when the class loads, so it runs on the
	 * looper of the loading thread. msg.obj must be an Object[] with a Context at index 0 and a
	 * String at index 1, or the casts throw. Only what values 2 and 3 are handled; the rest are
	 * ignored.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			Object obj[] = (Object[])msg.obj;
			Context context = (Context)obj[0];
			String message = (String)obj[1];
			 if(msg.what == 2){
				 Intent intent = new Intent();
			     // For what 2, the notification opens the main activity named by SchemeConfig,
			     // flagged as coming from a push and as needing a dialog.
			     intent.setClassName(context, SchemeConfig.getMainActivity());
			     intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	             intent.putExtra("isShowDialog", true);
	             intent.putExtra("isFromPush", true);
			     addNotificaction(context, intent, message);
		    }
		    else if (msg.what == 3)
		    {
		     	Intent intent = new Intent("com.mivanix.maiche.action.newmessage");
		     	context.sendBroadcast(intent);
		    }
		}
	};

	@Override
	public void onReceive(Context context,Intent intent) {
		    Bundle bundle = intent.getExtras();
	        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
	        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	            // The signature is checked before any extras are parsed. A failed check is only
	            // logged and the message is dropped.
	            boolean valide = validata(bundle,context);
                if (!valide) {
                    Logger.i("JpushReceiver.onReceive", "推送信息验证失败");
	            }else {
	                String message = null;
	                String MessageId = null;
	                String MessageTypeId = null;
	                String Page = "";
	                int IsShow = 0;
	                boolean bIsShow = false;

	                // -1 matches none of JPushProcess's action ids. orderId defaults to "-1"
	                // rather than null.
	                int MsgAcitonId = -1;
	                String orderId = "-1";
	                if (bundle != null) {
	                    message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
	                    String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	                    if (!TextUtils.isEmpty(extras)) {
	                        try {
	                            JSONObject jsonobject = new JSONObject(extras);
	                            if (jsonobject.has("MsgActionId"))
	                                try {
	                                    // getString turns a JSON number into text, so MsgActionId
	                                    // may arrive as a number or a string. Non-numeric text
	                                    // falls back to -1.
	                                    MsgAcitonId = Integer.parseInt(jsonobject.getString("MsgActionId"));
	                                } catch (NumberFormatException e) {
	                                    MsgAcitonId = -1;
	                                }
	                            if (jsonobject.has("orderId"))
	                                orderId = jsonobject.getString("orderId");

	                            if (jsonobject.has("MessageId"))
	                                MessageId = jsonobject.optString("MessageId");

	                            if (jsonobject.has("MessageTypeId"))
	                                MessageTypeId = jsonobject.optString("MessageTypeId");

	                            if (jsonobject.has("Page"))
	                                Page = jsonobject.optString("Page");
	                            if (jsonobject.has("IsShow")) {
	                                // Read both ways so that either form turns display on. A
	                                // boolean true or the string "true" sets bIsShow, and the
	                                // number 1 sets IsShow; optBoolean gives false for 1, and
	                                // optInt gives 0 for true.
	                                bIsShow = jsonobject.optBoolean("IsShow", false);
	                                IsShow = jsonobject.optInt("IsShow", 0);
	                            }

	                        } catch (Exception e) {
	                            // A JSON error keeps the fields parsed before it and leaves the
	                            // rest at their defaults. Processing then continues with those
	                            // values.
	                            e.printStackTrace();
	                        }
	                    }

	                    // Each handler runs only when every earlier one returned false. Since only
	                    // the quotation-timeout handler can return true, the notification step
	                    // below is reached for every other action id, even one that already sent a
	                    // broadcast.
	                    if (!JPushProcess.processNewQuotation(MsgAcitonId, orderId, context)) {
	                        if (!JPushProcess.processTimeOutOfNotQuotation(MsgAcitonId, orderId, context)) {
	                            if (!JPushProcess.processCounselorChange(MsgAcitonId, orderId, message, context)) {
	                                if (!JPushProcess.processSystemMessage(message, MessageId, MessageTypeId, context)) {
	                                    if (!JPushProcess.processNewOrderMsg(orderId, Page)) {
	                                        if (bIsShow || IsShow == 1) {
	                                            Intent pageIntent = new Intent();
	                                            // The Page string is parsed as a URI. SchemeConfig
	                                            // maps it to an activity class, falling back to the
	                                            // main activity, and each query parameter becomes a
	                                            // string extra. For example, a Page ending in
	                                            // "?orderId=12&tab=2" gives the extras orderId="12"
	                                            // and tab="2".
	                                            if (!TextUtils.isEmpty(Page)) {
	                                                String className = SchemeConfig.matchActivity(Page);
	                                                if (TextUtils.isEmpty(className)) {
	                                                    className = SchemeConfig.getMainActivity();
	                                                }
	                                                Uri uri = Uri.parse(Page);
	                                                Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
	                                                if (pKeys != null) {
	                                                    for (String param : pKeys) {
	                                                        pageIntent.putExtra(param, uri.getQueryParameter(param));
	                                                    }
	                                                }
	                                                pageIntent.setClassName(context, className);
	                                            } else {
	                                                pageIntent.setClassName(context, SchemeConfig.getMainActivity());
	                                            }
	                                            addNotificaction(context, pageIntent, message);
	                                        }
	                                    }
	                                }
	                            }
	                        }
	                    }


	                }
	            }
	        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

	        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
	        } else {

	        }
	}

	/**
	 * setFlags replaces any flags the caller set with SINGLE_TOP and NEW_TASK. The request code is
	 * the millisecond clock cast to int, keeping its low 32 bits, so calls in different
	 * milliseconds get separate pending intents instead of FLAG_UPDATE_CURRENT reusing one.
	 */
	private static void addNotificaction(Context context,Intent intent,String message)
	{
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(),intent,PendingIntent.FLAG_UPDATE_CURRENT);

		Notification note = null;

		Notification.Builder builder = new Notification.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setAutoCancel(true);
		builder.setTicker(context.getResources().getString(R.string.app_name));
		builder.setContentTitle(context.getResources().getString(R.string.app_name));
		builder.setContentText(message);
		builder.setContentIntent(pendingIntent);
		// build() exists from API 16. getNotification() covers API 11 to 15, and on lower levels
		// note stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//for android 4.1.x  , 5.x+
			note = builder.build();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			//for android 3.x , 4.0.x
			note = builder.getNotification();
		}

		//利用时间戳避免通知覆盖
		int nofiticationId = (int)(System.currentTimeMillis());
		manager.notify(nofiticationId, note);
	}


	/**
	 * Rejects a null or empty bundle, extras that do not parse as JSON, and a missing SignKey or
	 * Sign. A SignKey that SafeCode.Decode turns into an empty string is also rejected.
	 */
	private boolean validata(Bundle bundle, Context context) {
			if (bundle != null && !bundle.isEmpty()) {
				String content = bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE);
				String title = bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_TITLE);
				// A missing title or content counts as an empty string in the signature, as do
				// absent extra fields through optString's "" default.
				if (content == null) {
					content = "";
				}
				if(title==null){
					title = "";
				}
				String extra = bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA);
				JSONObject obj;
				try {
					obj = new JSONObject(extra);
					if (obj == null) {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
				String MsgActionId = obj.optString("MsgActionId", "");
				String orderId = obj.optString("orderId", "");
				String MessageId = obj.optString("MessageId", "");
				String MessageTypeId = obj.optString("MessageTypeId", "");
				String Page = obj.optString("Page", "");
				String SignKey = obj.optString("SignKey", "");
				String Sign = obj.optString("Sign", "");

				
				if (TextUtils.isEmpty(SignKey) || TextUtils.isEmpty(Sign)) {
					return false;
				}
				SignKey = SafeCode.Decode(context, SignKey);

				if (TextUtils.isEmpty(SignKey)) {
					return false;
				}
				// The sender must join the fields in exactly this order: title, content,
				// MsgActionId, orderId, MessageId, MessageTypeId, Page, then the decoded key. The
				// whole string is uppercased before hashing, so letter case in the inputs does not
				// change the digest.
				String ret = title + content + MsgActionId + orderId + MessageId + 
							 MessageTypeId + Page + SignKey;
				ret = ret.toUpperCase();
				try {
					// The digest is uppercased and compared with Sign using equals, so Sign must
					// be sent as uppercase hex. Any exception while hashing counts as a failed
					// check.
					String Key = SecurityUtil.md5(ret).toUpperCase();
					if (Key.equals(Sign)) {
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					Logger.e("JpushReceiver.validata", e.toString());
					return false;
				}
			}
			return false;
		}
}
