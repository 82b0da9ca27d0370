/*
 * Handles an incoming push broadcast in a fixed order. It checks the action, verifies a signature
 * over the message fields, parses the JSON extras, and lets the subclass filter by mid. It then
 * saves history, reports, and offers the message to process. A notification Intent is built only
 * when process declines and the extras ask for display. Subclasses supply every push-specific step
 * through the abstract methods, from reading the bundle to sending the notification.
 */
package com.mivanix.eputils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.SchemeConfig;
import com.maichecode.SafeCode;

import java.util.Set;

import org.json.JSONObject;

/**
 * 推送抽象类
 */
public abstract class BasePushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (isPushMessageAction(intent))
		{
			// Verification comes first, so nothing is parsed, saved or reported for a message
			// whose Sign does not match.
			if (!validata(bundle, context))
			{
				Logger.i("BasePushReceiver.onReceive", "推送信息验证失败");
				return;
			}

			// 自定义推送消息
			String taskId = null;
			String mid = "";
			String MessageId = null;
			String MessageTypeId = null;
			// Defaults kept when the extras lack a key: -1 for the action id and "-1" for the
			// order id.
			int messageActionId=-1;
			String orderId="-1";

			String page = "";
            int isShow = 0;
            boolean bIsShow = false;

			String extras = getPushExtra(bundle);
			String message = getPushMessage(bundle);

			// decode json
			if (!TextUtils.isEmpty(extras))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(extras);
					if (jsonObject.has("MsgActionId"))
					{
						try
						{
							// The value is read as a string and parsed, so both "3" and 3 in the
							// JSON yield 3; a non-numeric value falls back to -1.
							messageActionId = Integer.parseInt(jsonObject.getString("MsgActionId"));
						} catch (NumberFormatException e)
						{
							messageActionId = -1;
						}
					}
					if (jsonObject.has("orderId"))
					{
						orderId = jsonObject.getString("orderId");
					}
					if (jsonObject.has("MessageId"))
					{
						MessageId = jsonObject.optString("MessageId");
					}
					if (jsonObject.has("MessageTypeId"))
					{
						MessageTypeId = jsonObject.optString("MessageTypeId");
					}
					if (jsonObject.has("Page"))
					{
						page = jsonObject.optString("Page");
					}
					if (jsonObject.has("tid"))
					{
						taskId = jsonObject.optString("tid");
					}
					if (jsonObject.has("mid"))
					{
						mid = jsonObject.optString("mid");
					}
                    // IsShow may be a boolean or a number: true sets bIsShow and 1 sets isShow,
                    // and either one later allows the notification.
                    if(jsonObject.has("IsShow")){
                        bIsShow = jsonObject.optBoolean("IsShow", false);
                        isShow = jsonObject.optInt("IsShow", 0);
                    }
				} catch (Exception e)
				{
					// A malformed payload keeps the fields read so far, uses defaults for the
					// rest, and processing continues.
					e.printStackTrace();
				}
			}

			// A true result stops the message before history, report and processing.
			if (filter(context, mid))
			{
				return;
			}

			// 保存push历史
			savePushHistory(context, mid, taskId, message, extras);
			// 回复处理结果
			report(context, mid, taskId);

			// The Page value is passed as the str argument, and the subclass's Handler goes along
			// with it.
			boolean bProcessed = process(
					context,
					messageActionId,
					orderId,
					MessageId, 
					MessageTypeId,message,page,getHandler());

			// 已被处理则不再显示通知
			if (bProcessed)
			{
				return;
			}
			if(!bProcessed && (bIsShow || isShow==1)){
				// 显示通知栏
				Intent pageIntent = new Intent();
				// A page that is not a custom scheme but has a URI scheme, such as an http URI,
				// becomes an ACTION_VIEW intent. Any other page is matched to an activity, falling
				// back to the main activity when no match is found.
				if (!TextUtils.isEmpty(page))
				{
					boolean isCustom = true;
					if (!SchemeConfig.isCustomScheme(page))
					{
						Uri uri = Uri.parse(page);
						if (!TextUtils.isEmpty(uri.getScheme()))
						{
							pageIntent.setAction(Intent.ACTION_VIEW);
							pageIntent.setData(uri);
							isCustom = false;
						}
					}
					if (isCustom)
					{
						String className = SchemeConfig.matchActivity(page);
						if (TextUtils.isEmpty(className))
							className = SchemeConfig.getMainActivity();

						Uri uri = Uri.parse(page);
						// Each query parameter becomes a string extra, e.g. ?id=5&tab=2 yields
						// extra id "5" and extra tab "2".
						Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
						if (pKeys != null)
						{
							for (String param : pKeys)
							{
								pageIntent.putExtra(param, uri.getQueryParameter(param));
							}
						}
						pageIntent.setClassName(context, className);
					}
				} else
				{
					// With no page at all, the notification opens the main activity.
					pageIntent.setClassName(context, SchemeConfig.getMainActivity());
				}
				sendNotificaction(context, pageIntent, message);
			}
		}
	}

	/*
	 * 验证推送的签名
	 */
	private boolean validata(Bundle bundle, Context context)
	{
		// Passing requires a non-empty bundle and parseable extras that carry both SignKey and
		// Sign.
		if (bundle == null || bundle.isEmpty())
			return false;

		String content = getPushMessage(bundle);
		String title = getPushTitle(bundle);

		if (content == null)
			content = "";
		if (title == null)
			title = "";

		String extras = getPushExtra(bundle);

		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(extras);
			if (jsonObject == null)
				return false;
		} catch (Exception e)
		{
			return false;
		}

		// Missing fields become empty strings, so they add nothing to the signed text.
		String MsgActionId = jsonObject.optString("MsgActionId", "");
		String orderId = jsonObject.optString("orderId", "");
		String MessageId = jsonObject.optString("MessageId", "");
		String MessageTypeId = jsonObject.optString("MessageTypeId", "");
		String Page = jsonObject.optString("Page", "");
		String SignKey = jsonObject.optString("SignKey", "");
		String Sign = jsonObject.optString("Sign", "");

		if (TextUtils.isEmpty(SignKey) || TextUtils.isEmpty(Sign))
			return false;

		// SignKey arrives encoded and is decoded with the context; an empty result fails
		// validation.
		SignKey = SafeCode.Decode(context, SignKey);
		if (TextUtils.isEmpty(SignKey))
			return false;

		// The order is fixed: title, content, MsgActionId, orderId, MessageId, MessageTypeId,
		// Page, then the decoded key. For example, title "Hi", content "x", action "3", other
		// fields empty and key "K" give "HIX3K" after upper-casing. Changing this order breaks
		// every existing signature.
		StringBuilder sbSource = new StringBuilder();
		sbSource.append(title);
		sbSource.append(content);
		sbSource.append(MsgActionId);
		sbSource.append(orderId);
		sbSource.append(MessageId);
		sbSource.append(MessageTypeId);
		sbSource.append(Page);
		sbSource.append(SignKey);

		// Upper-casing the source and the digest makes the case of the source irrelevant, but Sign
		// must arrive in upper case to match.
		String source = sbSource.toString().toUpperCase();

		try
		{
			String md5Source = SecurityUtil.md5(source).toUpperCase();
			return md5Source.equals(Sign);
		} catch (Exception e)
		{
			Logger.e("BasePushReceiver.validata", e.toString());
			return false;
		}
	}

	public abstract String getPushChannel();

	public abstract boolean isPushMessageAction(Intent intent);

	public abstract String getPushMessage(Bundle bundle);

	public abstract String getPushExtra(Bundle bundle);

	public abstract String getPushTitle(Bundle bundle);

	public abstract boolean filter(Context context, String mid);

	public abstract void report(Context context, String mid, String taskId);

	public abstract void savePushHistory(Context context, String mid, String taskId, String content, String payload);

	/**
	 * Returning true means the message was handled here and no notification is shown.
	 */
	public abstract boolean process(Context context,
									int messageActionId,
									String orderId,
									String MessageId, String MessageTypeId,String content,
									String str,Handler handler);

	public abstract void sendNotificaction(Context context, Intent intent, String message);
	/**
	 * Supplied fresh to process for each received message.
	 */
	public abstract Handler getHandler();
}
