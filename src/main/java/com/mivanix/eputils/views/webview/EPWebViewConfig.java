/*
 * Lists what an EPWebView needs from its host app: a user agent, preference keys for the token and
 * city, an app source code and a ConfigDao.
 */
package com.mivanix.eputils.views.webview;

import android.content.Context;

import com.mivanix.eputils.dao.ConfigDao;

/**
 * Desc: EPWebView的使用依赖
 */

public interface EPWebViewConfig {

    String getUserAgent();

    String getKeyInPreference_UserTokenKey();

    String getKeyInPreference_UserTokenValue();

    String getKeyInPreference_CityId();

    int getAppSource();

    ConfigDao getConfigDao(Context context);
}
