/*
 * Holds one page of word-of-mouth results: a total count, category tabs with the selected category
 * id, the page's items, a total page count and the current page number. Items can live in two
 * places, the Data array and a separate List, and each is set on its own. Nothing here fills one
 * from the other. The counts are strings, while CurrPage is an int.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 口碑页接口数据
 */

public class CarWordOfMouthPageListBean implements Serializable {

    private String WordOfMouthTotalCount;
    private ReputationTabBean[] Categories;
    private String CategoryId;
    /**
     * Data and reputationListItemBeanList are independent fields; setting one leaves the other
     * unchanged, possibly null.
     */
    private ReputationListItemBean[] Data;
    private String TotalPageCount;
    private List<ReputationListItemBean> reputationListItemBeanList;

    public int getCurrPage() {
        return CurrPage;
    }

    public void setCurrPage(int currPage) {
        CurrPage = currPage;
    }

    /**
     * CurrPage is declared after its accessors, which Java allows. It reads as 0 until setCurrPage
     * runs.
     */
    private int CurrPage;

    public String getWordOfMouthTotalCount() {
        return WordOfMouthTotalCount;
    }

    public void setWordOfMouthTotalCount(String wordOfMouthTotalCount) {
        WordOfMouthTotalCount = wordOfMouthTotalCount;
    }

    public ReputationTabBean[] getCategories() {
        return Categories;
    }

    public void setCategories(ReputationTabBean[] categories) {
        Categories = categories;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public ReputationListItemBean[] getData() {
        return Data;
    }

    public void setData(ReputationListItemBean[] data) {
        Data = data;
    }

    public String getTotalPageCount() {
        return TotalPageCount;
    }

    public void setTotalPageCount(String totalPageCount) {
        TotalPageCount = totalPageCount;
    }

    public List<ReputationListItemBean> getReputationListItemBeanList() {
        return reputationListItemBeanList;
    }

    public void setReputationListItemBeanList(List<ReputationListItemBean> reputationListItemBeanList) {
        this.reputationListItemBeanList = reputationListItemBeanList;
    }
}
