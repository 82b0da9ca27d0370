/*
 * Reads message rows from a per-user table, named SESSION_ plus the user id with dashes turned
 * into underscores and quoted as an identifier. Each row is wrapped in an
 * IMSDKAdvisorSessionsBean. The user id lives in one field: getTableName(id) stores it, and
 * getTableName() reuses whatever was stored last. A call with an id, or to setUserid, must
 * therefore come first, or the no-argument methods reach the wrong table.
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

public class LastSessionsDao extends BaseLocalDao<IMSDKAdvisorSessionsBean> {
	/**
	 * Starts empty, so before any id is set, getTableName() yields the quoted name "SESSION_".
	 */
	private String userid = "";

	public LastSessionsDao(Context context) {
		super(context, DBConfig.getInstance());
	}

	public void setUserid(String id) {
		this.userid = id;
	}

	@Override
	protected ContentValues bean2Values(IMSDKAdvisorSessionsBean bean) {
		return null;
	}

	@Override
	public String getTableName(String Userid) {
		// Overwrites the stored id as a side effect, so each per-user base call, such as
		// rowIsExist, delete or insertOrModify, also changes the table that later no-argument
		// calls use.
		setUserid(Userid);

		return quoteIdentifier("SESSION_" + userid.replace("-", "_"));
	}

	@Override
	public String getTableName() {
		return quoteIdentifier("SESSION_" + userid.replace("-", "_"));
	}

	/**
	 * Doubling embedded quotes keeps the whole id inside one identifier; for example, a"b gives
	 * "SESSION_a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@Override
	protected IMSDKAdvisorSessionsBean row2Bean(Cursor cur) {
		IMSDKSessionBaseBean bean;
		String MsgType = cur.getString(cur.getColumnIndex("MsgType"));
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

		// Sender and receiver come from the separate IM_To, IM_From and IM_FromName columns,
		// chosen by IsReceived. A value of 0 fills To; any other value fills From and the sender
		// name.
		if (cur.getInt(cur.getColumnIndex("IsReceived")) == 0) {
			bean.setTo(cur.getString(cur.getColumnIndex("IM_To")));
			bean.setFrom("");
			bean.setFrom_name("");
		} else {
			bean.setTo("");
			bean.setFrom(cur.getString(cur.getColumnIndex("IM_From")));
			bean.setFrom_name(cur.getString(cur.getColumnIndex("IM_FromName")));
		}
		bean.setGroup(cur.getString(cur.getColumnIndex("IM_Group")));
		bean.setIsDelete(cur.getInt(cur.getColumnIndex("IsDelete")));
		bean.setIsReceived(cur.getInt(cur.getColumnIndex("IsReceived")));
		bean.setSendStatus(cur.getInt(cur.getColumnIndex("SendStatus")));
		bean.setUserID(cur.getString(cur.getColumnIndex("UserID")));
		bean.setUserName(cur.getString(cur.getColumnIndex("UserName")));
		bean.setInfo(cur.getString(cur.getColumnIndex("Info")));
		// The read flag is taken straight from IsRead, not derived from NoReadNum.
		bean.setIsRead(cur.getInt(cur.getColumnIndex("IsRead")));
		bean.setDataJsons(cur.getString(cur.getColumnIndex("Data")));
		bean.JsonStrToData(bean.getDataJson());

		IMSDKAdvisorSessionsBean ComServerBean = new IMSDKAdvisorSessionsBean();
		ComServerBean.setData(bean);

		// A NULL UserImg or FriendName becomes the empty string; FriendId is passed through as
		// read.
		ComServerBean
				.setUserImg(cur.getString(cur.getColumnIndex("UserImg")) == null ? ""
						: cur.getString(cur.getColumnIndex("UserImg")));

		ComServerBean.setNoReadNum(cur.getInt(cur.getColumnIndex("NoReadNum")));
		ComServerBean.setFriendId(cur.getString(cur.getColumnIndex("FriendId")));
		ComServerBean
				.setFriendName(cur.getString(cur.getColumnIndex("FriendName")) == null ? ""
						: cur.getString(cur.getColumnIndex("FriendName")));
		// Group is set both on the inner message and on the wrapper.
		ComServerBean.setGroup(cur.getString(cur.getColumnIndex("IM_Group")));
		return ComServerBean;
	}
}
