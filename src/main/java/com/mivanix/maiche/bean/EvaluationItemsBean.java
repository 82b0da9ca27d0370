/*
 * Holds one dimension of a counselor evaluation: an id, a name and a value, all strings stored and
 * returned unchanged. It is Serializable with a fixed version id, so lists of these inside
 * EvaluationInfoBean can be serialized along with it.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 顾问维度评价
 * 
 */
public class EvaluationItemsBean implements Serializable {

	private static final long serialVersionUID = -3865921485914263357L;

	private String EvaluationId;
	private String EvaluationName;
	/**
	 * The value is text; the class sets no range or format for it.
	 */
	private String EvaluationValue;

	public String getEvaluationId() {
		return EvaluationId;
	}

	public void setEvaluationId(String evaluationId) {
		EvaluationId = evaluationId;
	}

	public String getEvaluationName() {
		return EvaluationName;
	}

	public void setEvaluationName(String evaluationName) {
		EvaluationName = evaluationName;
	}

	public String getEvaluationValue() {
		return EvaluationValue;
	}

	public void setEvaluationValue(String evaluationValue) {
		EvaluationValue = evaluationValue;
	}

}
