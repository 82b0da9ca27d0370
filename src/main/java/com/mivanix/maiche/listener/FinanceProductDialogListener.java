/*
 * Callback through which a finance product dialog reports the product the user confirmed.
 */
package com.mivanix.maiche.listener;

import com.mivanix.maiche.bean.FinanceProductBean;

public interface FinanceProductDialogListener {

    /**
     * 金融产品允许点击
     * @param productInfo
     */
    public void onConfirmClicked(FinanceProductBean productInfo);
}
