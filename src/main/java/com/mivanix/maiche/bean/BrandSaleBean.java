/*
 * Wraps a last-update string and a list of BrandSaleItemBean entries. The list is stored and
 * returned as the same reference, not a copy, so callers share it.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

public class BrandSaleBean implements Serializable {
    private String LastUpdateTime;// 最后更新时间
    private List<BrandSaleItemBean> BrandList;// 全部品牌列表

    public void setLastUpdateTime(String LastUpdateTime) {
        this.LastUpdateTime = LastUpdateTime;
    }

    public void setBrandList(List<BrandSaleItemBean> BrandList) {
        this.BrandList = BrandList;
    }

    public String getLastUpdateTime() {
        return this.LastUpdateTime;
    }

    public List<BrandSaleItemBean> getBrandList() {
        return this.BrandList;
    }

}
