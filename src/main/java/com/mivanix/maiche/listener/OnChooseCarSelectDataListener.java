package com.mivanix.maiche.listener;

import com.mivanix.maiche.view.ConditionItem;

/**
 * Passes the chosen condition, and whether the popup should close.
 */
public interface OnChooseCarSelectDataListener {

    /**
     * 选择的回调
     *
     * @param conditionItem 选择条件
     * @param disMisss      是否需要关闭弹出框
     */
    void OnData(ConditionItem conditionItem, boolean disMisss);
}
