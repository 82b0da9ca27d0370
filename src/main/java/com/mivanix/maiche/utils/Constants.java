/*
 * Fixed codes used across the app. The confirmation-code send types are strings "1" to "4". The
 * remaining values are integer codes.
 */
package com.mivanix.maiche.utils;

/**
 * Constants
 * 常量类
 *
 */
public class Constants {
    // Register SendConfirmCode Interface SendType
    /**
     * 用户注册
     */
    public static final String SENDCONFIRMCODE_TYPE_REG="1";
    /**
     * 在线支付
     */
    public static final String SENDCONFIRMCODE_TYPE_PAY="2";
    /**
     * 用户登录
     */
    public static final String SENDCONFIRMCODE_TYPE_Login="3";
    /**
     * 修改手机号码
     */
    public static final String SENDCONFIRMCODE_TYPE_UPDATE_PHONE="4";

    /**
     * These are ints rather than strings like the send types above, so compare them with ==
     * against an integer code.
     */
    public static final int RegInfo_PhoneNumberError=213;
    public static final int RegInfo_ConfirmCodeError=214;
    public static final int RegInfo_PhoneNumberExist=215;
    public static final int CarOrder_RepeatCreate=219;

}
