/*
 * Empty subclass that takes all Weibo share callback handling from WBShareCallBackActivity.
 */
package com.mivanix.maiche;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
