/*
 * Holds the handlers that JPushReceiver calls in a fixed chain for each accepted push message.
 * Each handler checks the action id or the fields it cares about. On a match it sends the event on
 * as a broadcast, an EventBus post, a stored-order update, or a background message-centre load.
 * processTimeOutOfNotQuotation is the only one that can return true and stop the chain; the others
 * return false even after acting.
 */
package com.mivanix.maiche.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivanix.maiche.activity.MaiCheApplication;
import com.mivanix.maiche.impl.OrderImpl;

import org.simple.eventbus.EventBus;

@Deprecated
public class JPushProcess {

	private final static int ACT_ID_NEWSUBMINT =1002;
	private final static int ACT_ID_NEWSUBMINTEND =1003;
	private final static int ACT_ID_NEWSUBMINTEND_NB =100202;  //需求单终止(buy)
	private final static int ACT_ID_NEWSUBMINT_NB =100201;     //新需求单(buy)
	private final static int ACT_ID_QUOTATION_TIMEOUT_NB =100401;  //未报价(buy)
	private final static int ACT_ID_SUBMITING =1017;
	private final static int ACT_ID_COUNSELOR_MAKEAPPOINTEMENT =1022;
	private final static int ACT_ID_COUNSELOR_CHANGECOUNSELOR =1023;


	/**
	 * Acts only when both ids are non-empty. It always returns false, so the receiver still tries
	 * the later handlers.
	 */
	public static boolean processSystemMessage(String message,String MessageId,String MessageTypeId,Context context)
	{
		if(!TextUtils.isEmpty(MessageId)&&!TextUtils.isEmpty(MessageTypeId))
		{
			newSystemMessage(context,message,MessageId,MessageTypeId,true);
		}


		return false;
	}

	public static boolean processNewQuotation(int messageActionId,String orderId,Context context)
	{
		// Any of these seven action ids sends the quotation-status broadcast with the order id.
		// Other ids, including the receiver's default of -1, do nothing here.
		if( messageActionId ==  ACT_ID_SUBMITING
				|| messageActionId ==  ACT_ID_NEWSUBMINT
				|| messageActionId ==  ACT_ID_NEWSUBMINTEND
				|| messageActionId ==  ACT_ID_NEWSUBMINT_NB
				|| messageActionId ==  ACT_ID_NEWSUBMINTEND_NB
				|| messageActionId ==  100301
				|| messageActionId ==  100302)
		{
			Intent  bIntent = new Intent("com.mivanix.maiche.action.quotationStatueChange");
			bIntent.putExtra("orderId", orderId);
			context.sendBroadcast(bIntent);
		}

		return false;
	}



	public static boolean processTimeOutOfNotQuotation(int messageActionId,String orderId,Context context)
	{
		boolean isProcess = false;
		// Only this id matches. It marks the order's quotation as timed out through OrderImpl,
		// then posts the order id under the "Quotation_TimeOut_NB" tag. Returning true ends the
		// receiver's chain.
		if( messageActionId ==  ACT_ID_QUOTATION_TIMEOUT_NB)
		{
			isProcess = true;
			OrderImpl.getInstance(MaiCheApplication.mApp).updateOrderNBQuotationTimeOut(orderId);
			EventBus.getDefault().post(orderId,"Quotation_TimeOut_NB");
		}

		return isProcess;
	}

	public static boolean processCounselorChange(int messageActionId,String orderId,String message,Context context)
	{
		// Both counselor action ids send the same counselor-info broadcast keyed by order id.
		if ( messageActionId ==  ACT_ID_COUNSELOR_CHANGECOUNSELOR
				|| messageActionId ==  ACT_ID_COUNSELOR_MAKEAPPOINTEMENT)
		{
			Intent  bIntent = new Intent("com.mivanix.maiche.action.counselorInfoChange");
			bIntent.putExtra("orderId", orderId);
			context.sendBroadcast(bIntent);
		}

		return false;
	}

	public static boolean processNewOrderMsg(String orderId,String page)
	{
		// Needs both values non-empty. The receiver's default order id of "-1" is non-empty, so a
		// non-empty Page alone triggers the "LoadServerMessages" post.
		if(!TextUtils.isEmpty(orderId)&&!TextUtils.isEmpty(page))
		{
			EventBus.getDefault().post(orderId,"LoadServerMessages");
		}


		return false;
	}

	private static void newSystemMessage(final Context context,final String message,final String messageId,final String messageTypeId,final boolean isTop)
	{
		// Loads on a new thread so the network work runs outside onReceive. The callback gets
		// JPushReceiver.handler so its results reach that handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageCenterUtils mUtils = new MessageCenterUtils(context);
				MessageDownLoadCallBack callBack = new MessageDownLoadCallBack(context,message,messageId,messageTypeId,isTop, JPushReceiver.handler);
				mUtils.loadRemoteMessageCenterData(callBack);

			}
		}).start();
	}
}
