package com.beltatix.im.sdk.bean;

import com.beltatix.im.sdk.utils.Utils;

import java.io.Serializable;

/**
 * Abstract base for session messages. It adds routing fields (to, from, group), a message time and
 * local-state flags such as sendStatus, isDelete, isReceived and IsRead on top of MsgBaseBean. The
 * instance initializer sets strings to "" and ints to 0. It runs before each constructor body, so
 * constructor arguments override those defaults. Subclasses supply the five payload hooks:
 * getSendObj gives what is sent, getDataObj the payload, DataToJsonStr and JsonStrToData convert
 * it to and from a string, and getDataIsNull reports whether one is held.
 */
public abstract class IMSDKSessionBaseBean extends MsgBaseBean implements Serializable {
	public IMSDKSessionBaseBean(){		
	}	
	/**
	 * Used for outgoing messages: from stays "", so isReceive is false.
	 */
	public IMSDKSessionBaseBean(String Type,String Msg_id,String To,String Group,long Msg_time){
		super(Type,Msg_id);
		this.to=To;
		this.group=Group;
		this.msg_time=Msg_time;
	}
	/**
	 * Variant that also records the sender, which makes isReceive true when From is non-empty.
	 */
	public IMSDKSessionBaseBean(String Type,String Msg_id,String To,String From,String Group,long Msg_time){
		super(Type,Msg_id);
		this.to=To;
		this.from=From;
		this.group=Group;
		this.msg_time=Msg_time;
	}
	
	public boolean isReceive(){
		// Treats any message with a non-empty from as received; a null or "" from means a message
		// created here.
		return this.from!=null&&!this.from.equals("");
	}
	
	public String getTo() {
		// Getters on the string fields return "" in place of null, so callers can compare without
		// a null check.
		if(this.to==null)
			return "";
		return to;
	}
	public void setTo(String To) {
		this.to = To;
	}
	public String getFrom() {
		if(this.from==null)
			return "";
		return from;
	}
	public void setFrom(String From) {
		this.from = From;
	}
	public String getGroup() {
		if(this.group==null)
			return "";
		return group;
	}
	public void setGroup(String Group) {
		this.group = Group;
	}
	public long getMsg_time() {
		// Reading normalises the stored time through Utils.castToMillisTime and writes the result
		// back. The field therefore always holds that converted form after a get or a set.
		this.msg_time=Utils.castToMillisTime(this.msg_time);
		return msg_time;
	}
	public void setMsg_time(long Msg_time) {
		this.msg_time = Utils.castToMillisTime(Msg_time);
	}
	public int getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(int SendStatus) {
		this.sendStatus = SendStatus;
	}
	public String getDataJson() {
		return dataJson;
	}
	/**
	 * Setter for dataJson; its name ends in s, unlike the getter.
	 */
	public void setDataJsons(String DataJson) {
		this.dataJson = DataJson;
	}
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int IsDelete) {
		this.isDelete = IsDelete;
	}
	public int getIsReceived() {
		return isReceived;
	}
	public void setIsReceived(int IsReceived) {
		this.isReceived = IsReceived;
	}
	public String getUserID() {
		if(this.userID==null)
			return "";
		return userID;
	}
	public void setUserID(String UserID) {
		this.userID = UserID;
	}
	 public String getUserName(){
		if(this.userName==null)
				return "";
	        return userName;
	}
	public void setUserName(String UserName){
	        this.userName= UserName;
	}
	public String getInfo(){
		 if(this.info==null)
			return "";
		 return info;
	}
	public void setInfo(String Info){
	        this.info= Info;
	}
	public int getStatus(){
	        return status;
	}
	public void setStatus(int Status){
		this.status= Status;
	}
	
	public String getFrom_name() {
		if(this.from_name==null)
			return "";
		return from_name;
	}
	public void setFrom_name(String fromname) {
		this.from_name = fromname;
	}
	/**
	 * 0 未读  1已读
	 * @return
	 */
	public int getIsRead() {
		return IsRead;
	}
	/**
	 * 0 未读  1已读
	 * @param isRead
	 */
	public void setIsRead(int isRead) {
		IsRead = isRead;
	}
	public String to;
	public String from;
	public String group;
	public long msg_time;
	public int sendStatus;
	public String dataJson;
	public int isDelete;
	public String info;
	public String userID;
	public int isReceived;
	public String userName;
	public int status;
	public String from_name;
	public int IsRead;
	{
		this.sendStatus = 0;
		this.to="";
		this.from="";
		this.group="";
		this.msg_time=0;
		this.sendStatus = 0;
		this.dataJson="";
		this.isDelete = 0;
		this.info = "";
		this.userID = "";
		this.isReceived = 0;
		this.userName= "";
		this.status = 0;
		this.from_name="";
		this.IsRead = 0;
	}
	
	/**
	 * Object placed on the wire for this message; subclasses may return null when nothing is sent.
	 */
	public abstract Object getSendObj();
	
	public abstract Object getDataObj();
	
	/**
	 * Payload as a string; pairs with JsonStrToData, which also replaces the subclass's data
	 * field.
	 */
	public abstract String DataToJsonStr();
	
	public abstract Object JsonStrToData(String json_str);
	
	public abstract boolean getDataIsNull();
}
