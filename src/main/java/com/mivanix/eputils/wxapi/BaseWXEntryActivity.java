/*
 * Empty subclass that takes all WeChat callback handling from WXCallbackActivity.
 */
package com.mivanix.eputils.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class BaseWXEntryActivity extends WXCallbackActivity {
}
