/*
 * Adds nothing to the library's WBShareCallBackActivity; all behaviour is inherited.
 */
package com.mivanix.maiche.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
