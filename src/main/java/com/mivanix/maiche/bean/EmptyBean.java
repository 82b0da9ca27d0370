package com.mivanix.maiche.bean;

/**
 * Filename: EmptyBean.java <br>
 * Description: 此类主要作请求参数空置数据 <br>
 */
public class EmptyBean{
}
