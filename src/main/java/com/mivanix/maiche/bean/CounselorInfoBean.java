package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 顾问信息
 */
public class CounselorInfoBean implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7566786998142986940L;

	private String CounselorId;
	private String CounselorName;
	private String Mobile;
	private String WeiXinCode;
	private String Image;

	private String EvaluationStatus;
	private String ToDoDateTime;
	private String EvaluationScore;
	private String ToDoId;
	private String ToDoStatus;

	public String getCounselorId() {
		return CounselorId;
	}

	public void setCounselorId(String counselorId) {
		CounselorId = counselorId;
	}

	public String getCounselorName() {
		return CounselorName;
	}

	public void setCounselorName(String counselorName) {
		CounselorName = counselorName;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getWeiXinCode() {
		return WeiXinCode;
	}

	public void setWeiXinCode(String weiXinCode) {
		WeiXinCode = weiXinCode;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getEvaluationStatus() {
		return EvaluationStatus;
	}

	public void setEvaluationStatus(String evaluationStatus) {
		EvaluationStatus = evaluationStatus;
	}

	public String getToDoDateTime() {
		return ToDoDateTime;
	}

	public void setToDoDateTime(String toDoDateTime) {
		ToDoDateTime = toDoDateTime;
	}

	public String getEvaluationScore() {
		return EvaluationScore;
	}

	public void setEvaluationScore(String evaluationScore) {
		EvaluationScore = evaluationScore;
	}

	public String getToDoId() {
		return ToDoId;
	}

	public void setToDoId(String toDoId) {
		ToDoId = toDoId;
	}

	public String getToDoStatus() {
		return ToDoStatus;
	}

	public void setToDoStatus(String toDoStatus) {
		ToDoStatus = toDoStatus;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(ToDoId).append("@");
		builder.append(CounselorId).append("@");
		builder.append(CounselorName).append("@");
		builder.append(Mobile).append("@");
		builder.append(WeiXinCode).append("@");
		builder.append(Image).append("@");
		builder.append(ToDoStatus).append("@");
		builder.append(ToDoDescription).append("@");
		builder.append(EvaluationStatus).append("@");
		builder.append(ToDoDateTime).append("@");
		builder.append(EvaluationScore);
		return builder.toString();
	}

	public String getToDoDescription() {
		return ToDoDescription;
	}

	public void setToDoDescription(String toDoDescription) {
		ToDoDescription = toDoDescription;
	}

	/**
	 * Declared after the methods but still an ordinary instance field, so it is serialized and is
	 * the eighth value in toString.
	 */
	private String ToDoDescription;

}
