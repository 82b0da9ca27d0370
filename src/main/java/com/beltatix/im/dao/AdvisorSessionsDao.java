/*
 * Converts IMSDKAdvisorSessionsBean objects to and from rows of one fixed table,
 * TABLE_TEMP_SESSION. Any user id passed to the base class's per-user methods therefore reaches
 * that same table. bean2Values flattens the wrapped message and its unread count into columns and
 * stores the message payload as JSON in Data. row2Bean picks a concrete message class from
 * MsgType, fills it from the row, parses Data back into it, and wraps it with the row's friend and
 * unread fields.
 */
package com.beltatix.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beltatix.im.db.DBConfig;
import com.beltatix.im.sdk.bean.IMSDKAdvisorSessionsBean;
import com.beltatix.im.sdk.bean.IMSDKSessionBaseBean;
import com.beltatix.im.sdk.bean.IMSDKSessionCustomBean;
import com.beltatix.im.sdk.bean.IMSDKSessionFileBean;
import com.beltatix.im.sdk.bean.IMSDKSessionImgBean;
import com.beltatix.im.sdk.bean.IMSDKSessionLinkBean;
import com.beltatix.im.sdk.bean.IMSDKSessionTxtBean;
import com.beltatix.im.sdk.bean.IMSDKSessionVoiceBean;
import com.beltatix.im.sdk.utils.Utils;

public class AdvisorSessionsDao extends BaseLocalDao<IMSDKAdvisorSessionsBean> {
	public AdvisorSessionsDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	@Override
	protected ContentValues bean2Values(IMSDKAdvisorSessionsBean bean) {
		ContentValues values = new ContentValues();
		IMSDKSessionBaseBean sessionBase = bean.getData();
		values.put("MsgType", sessionBase.getType());
		values.put("MsgID", sessionBase.getMsg_id());
		values.put("SendStatus", sessionBase.getSendStatus());
		values.put("OwnerID", sessionBase.getUserID());
		values.put("OwnerName", sessionBase.getUserName());
		// 有发送方时记为发送方，否则记为接收方
		if (sessionBase.getFrom() != null && !sessionBase.getFrom().equals(""))
			values.put("FriendId", sessionBase.getFrom());
		else
			values.put("FriendId", sessionBase.getTo());

		values.put("IM_Group", sessionBase.getGroup());
		values.put("IsDelete", sessionBase.getIsDelete());
		values.put("Info", sessionBase.getInfo());
		values.put("IsReceived", sessionBase.isReceive());

		// FriendName is never stored as null: a null or empty sender name is written as the empty
		// string.
		if (sessionBase.getFrom_name() != null
				&& !sessionBase.getFrom_name().equals("")) {
			values.put("FriendName", sessionBase.getFrom_name());
		} else
			values.put("FriendName", "");
		// Only the unread count comes from the wrapper itself. row2Bean later derives the
		// message's read flag from this column.
		values.put("NoReadNum", bean.getUnReadNum());

		// 没有消息时间时使用当前时间（GMT+8）
		if (sessionBase.getMsg_time() == 0
				|| sessionBase.getMsg_time() == -1L) {
			long time = System.currentTimeMillis();
			long GMT8 = Utils.getTimeGMT8(time);
			sessionBase.setMsg_time(GMT8);
		}
		values.put("MsgTime", sessionBase.getMsg_time());

		values.put("Data", sessionBase.DataToJsonStr());

		return values;
	}

	@Override
	public String getTableName(String userid) {
		return "TABLE_TEMP_SESSION";
	}

	@Override
	public String getTableName() {
		return "TABLE_TEMP_SESSION";
	}

	@Override
	protected IMSDKAdvisorSessionsBean row2Bean(Cursor cur) {
		IMSDKSessionBaseBean bean;
		String MsgType = cur.getString(cur.getColumnIndex("MsgType"));
		// The class chosen here decides how Data is parsed. Any other type, such as "card", falls
		// through to IMSDKSessionCustomBean.
		if (MsgType.equals("text")) {
			bean = new IMSDKSessionTxtBean();
		} else if (MsgType.equals("image")) {
			bean = new IMSDKSessionImgBean();
		} else if (MsgType.equals("voice")) {
			bean = new IMSDKSessionVoiceBean();
		} else if (MsgType.equals("file")) {
			bean = new IMSDKSessionFileBean();
		} else if (MsgType.equals("link")) {
			bean = new IMSDKSessionLinkBean();
		} else {
			bean = new IMSDKSessionCustomBean();
		}
		bean.setMsg_id(cur.getString(cur.getColumnIndex("MsgID")));
		bean.setMsg_time(cur.getLong(cur.getColumnIndex("MsgTime")));
		bean.setDataJsons(cur.getString(cur.getColumnIndex("Data")));

		// FriendId holds whichever party bean2Values stored. If IsReceived is 0, it goes back into
		// To and the sender fields are empty. Any other value puts it in From, with FriendName as
		// the sender name.
		if (cur.getInt(cur.getColumnIndex("IsReceived")) == 0) {
			bean.setTo(cur.getString(cur.getColumnIndex("FriendId")));
			bean.setFrom("");
			bean.setFrom_name("");
		} else {
			bean.setTo("");
			bean.setFrom(cur.getString(cur.getColumnIndex("FriendId")));
			bean.setFrom_name(cur.getString(cur.getColumnIndex("FriendName")));
		}
		bean.setGroup(cur.getString(cur.getColumnIndex("IM_Group")));
		bean.setIsDelete(cur.getInt(cur.getColumnIndex("IsDelete")));
		bean.setIsReceived(cur.getInt(cur.getColumnIndex("IsReceived")));
		bean.setSendStatus(cur.getInt(cur.getColumnIndex("SendStatus")));
		bean.setUserID(cur.getString(cur.getColumnIndex("OwnerID")));
		bean.setUserName(cur.getString(cur.getColumnIndex("OwnerName")));
		bean.setInfo(cur.getString(cur.getColumnIndex("Info")));

		// The read flag is derived, not stored: NoReadNum 3 gives IsRead 0, while 0 or a negative
		// count gives IsRead 1.
		if (cur.getInt(cur.getColumnIndex("NoReadNum")) > 0)
			bean.setIsRead(0);
		else
			bean.setIsRead(1);

		bean.setDataJsons(cur.getString(cur.getColumnIndex("Data")));
		bean.JsonStrToData(bean.getDataJson());

		// The wrapper repeats FriendId, FriendName and NoReadNum from the same row, and adds
		// UserImg, a column that bean2Values does not write.
		IMSDKAdvisorSessionsBean advisorBean = new IMSDKAdvisorSessionsBean();
		advisorBean.setData(bean);
		advisorBean.setUserImg(cur.getString(cur.getColumnIndex("UserImg")));
		advisorBean.setNoReadNum(cur.getInt(cur.getColumnIndex("NoReadNum")));
		advisorBean.setFriendId(cur.getString(cur.getColumnIndex("FriendId")));
		advisorBean.setFriendName(cur
				.getString(cur.getColumnIndex("FriendName")));

		return advisorBean;
	}
}
