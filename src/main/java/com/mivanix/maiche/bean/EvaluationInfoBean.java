/*
 * Holds an overall evaluation score and text, plus a list of per-dimension evaluations, each an
 * EvaluationItemsBean.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 评价信息
 * 
 */
public class EvaluationInfoBean implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 3128436285764223882L;

	/**
	 * The score is text, so any numeric display or averaging must parse it.
	 */
	private String EvaluationScore;
	private String EvaluationText;

	/**
	 * The list is stored and returned by reference, so items added through getEvaluationItems
	 * appear in this bean; it is null until set.
	 */
	private List<EvaluationItemsBean> EvaluationItems;

	public String getEvaluationScore() {
		return EvaluationScore;
	}

	public void setEvaluationScore(String evaluationScore) {
		EvaluationScore = evaluationScore;
	}

	public String getEvaluationText() {
		return EvaluationText;
	}

	public void setEvaluationText(String evaluationText) {
		EvaluationText = evaluationText;
	}

	public List<EvaluationItemsBean> getEvaluationItems() {
		return EvaluationItems;
	}

	public void setEvaluationItems(List<EvaluationItemsBean> evaluationItems) {
		EvaluationItems = evaluationItems;
	}

}
