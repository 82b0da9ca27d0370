/*
 * Pairs an array of keyword entries with the time they were last fetched, so both travel together
 * as one serializable result.
 */
package com.mivanix.maiche.bean;

import java.io.Serializable;

/**
 * 提供选车关键字回调方法中的result
 */
public class ChooseCarKeywordsCallBackBeanInfo implements Serializable {

    private static final long serialVersionUID = -5208646347406456666L;
    private String LastGetTime;	//最后更新时间
    /**
     * getKeywords returns this array itself, so a caller that replaces its elements changes the
     * bean's data.
     */
    private ChooseCarKeywordsBean[] Keywords; //选车关键字数据集合

    public void setLastGetTime(String _lastGetTime){
        this.LastGetTime =  _lastGetTime;
    }

    public void setKeywords (ChooseCarKeywordsBean[] _Keywords){
        this.Keywords =  _Keywords;
    }

    public String getLastGetTime(){
        return this.LastGetTime;
    }

    public ChooseCarKeywordsBean[] getKeywords(){
        return this.Keywords;
    }
}
