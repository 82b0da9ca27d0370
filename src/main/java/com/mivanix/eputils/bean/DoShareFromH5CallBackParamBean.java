/*
 * Plain holder of six public string fields, with no methods or behaviour of its own.
 */
package com.mivanix.eputils.bean;

public class DoShareFromH5CallBackParamBean {
    public String callBackJS;//回调提交数据
    public String eventName;
    public String eventTagKeys;
    public String eventTagValues;
    public String shareId;
    public String sucess;

}
