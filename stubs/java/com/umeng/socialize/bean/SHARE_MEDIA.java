// Stand-in for the Umeng share SDK's platform list, each with the package of its app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    TENCENT("com.tencent.WBlog"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    /** Package name of the platform's app on the device. */
    public final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }
}
