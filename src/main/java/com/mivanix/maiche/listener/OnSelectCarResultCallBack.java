package com.mivanix.maiche.listener;

/**
 * Receives the brand, series, model and style picked, each as an id and name pair.
 */
public interface OnSelectCarResultCallBack {
    /**
     * 选择的数据中每个条件的回调数据
     * @param bId 品牌ID
     * @param bName 品牌名称
     * @param sId 车系ID
     * @param sName 车系名称
     * @param mId 车型ID
     * @param mName 车型名称
     * @param styleId 车款ID
     * @param styleName 车款名称
     */
    void onSelected(String bId, String bName, String sId, String sName, String mId, String mName, String styleId, String styleName);
}
