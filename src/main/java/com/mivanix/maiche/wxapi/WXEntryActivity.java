package com.mivanix.maiche.wxapi;

import com.mivanix.eputils.wxapi.BaseWXEntryActivity;

/**
 * 微信分享/登录回调页（微信SDK按包名.wxapi.WXEntryActivity查找）
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
