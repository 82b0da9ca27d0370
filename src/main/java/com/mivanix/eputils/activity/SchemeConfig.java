/*
 * Keeps a static table from configured URIs to activity names and resolves incoming URLs against
 * it. initSchemeConfig parses each key into a MatchBuffBean, files it under a head string built
 * from scheme, host, port and path, and records the lowercased scheme. isCustomScheme checks a
 * URL's scheme against those schemes, and matchActivity looks up the head and then compares query
 * parameters. When the table is non-empty, matchActivity also passes the URL to saveTracker, which
 * copies tracker_u and tracker_t into TrackerUtils. Before initSchemeConfig runs, matching returns
 * null and isCustomScheme returns false.
 */
package com.mivanix.eputils.activity;

import android.net.Uri;

import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.TrackerUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SchemeConfig {
    /**
     * Keyed by head string; several configured URIs can share a head and differ only in query
     * parameters.
     */
    private static Map<String, Set<MatchBuffBean>> MatchBuffMap = new HashMap<String, Set<MatchBuffBean>>();

    private static Set<String> SchemeHeadSet = new HashSet<String>();
    private static String appMainActivity;

    /**
     * One configured entry: target activity name, parsed URI, head key and the names of its query
     * parameters.
     */
    static class MatchBuffBean {
        String act;
        Uri uri;
        String uriHead;// 只包含除参数之外的部分（scheme、host、port、path）
        Set<String> paramKeys;
    }

    /**
     * 提供uri->activity映射表
     */
    public static void initSchemeConfig(Map<String, String> uri2activity, String mainActivity) {
        // Repeated calls add to the static tables without clearing them, and replace the main
        // activity name.
        appMainActivity = mainActivity;

        for (String key : uri2activity.keySet()) {
            Uri uri = Uri.parse(key);
            MatchBuffBean buffBean = new MatchBuffBean();
            buffBean.act = uri2activity.get(key);
            buffBean.uri = uri;
            buffBean.uriHead = uri.getScheme() + uri.getHost() + uri.getPort() + uri.getPath();
            buffBean.paramKeys = StringUtil.getQueryParameterNames(uri);

            Set<MatchBuffBean> set = MatchBuffMap.get(buffBean.uriHead);
            if (set == null) {
                set = new HashSet<MatchBuffBean>();
                MatchBuffMap.put(buffBean.uriHead, set);
            }
            set.add(buffBean);

            // The scheme is stored lowercased here, but the head key keeps its original case, so
            // matchActivity compares heads case-sensitively.
            if (uri.getScheme() != null)
                SchemeHeadSet.add(uri.getScheme().toLowerCase());
        }
    }

    /**
     * 提供是否自定义协议<br>
     */
    public static boolean isCustomScheme(String url) {
        boolean isCs = false;
        try {
            Uri uri = Uri.parse(url);

            // A URL without a scheme makes getScheme return null. The resulting exception is
            // caught and false is returned.
            isCs = SchemeHeadSet.contains(uri.getScheme().toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCs;
    }

    /**
     * 得到主框架的Activity名字，用于说明清楚调转
     */
    public static String getMainActivity() {
        return appMainActivity;
    }

    /**
     * 根据url去取得Activity，再做下一步操作
     */
    public static String matchActivity(String url) {
        String res = null;
        if (MatchBuffMap != null && MatchBuffMap.size() != 0) {
            Uri mUri = Uri.parse(url);
            // Tracker values are saved before matching, whether or not an activity is found.
            saveTracker(url, mUri);
            // Built the same way as in initSchemeConfig so the key lines up with MatchBuffMap.
            String ath = mUri.getScheme() + mUri.getHost() + mUri.getPort() + mUri.getPath();
            Set<MatchBuffBean> set = MatchBuffMap.get(ath);
            if (set != null && !set.isEmpty()) {
                for (MatchBuffBean buffBean : set) {
                    Uri currentUri = buffBean.uri;

                    Set<String> cpKeys = buffBean.paramKeys;
                    boolean paramIsMatch = false;
                    // An entry with parameters matches when at least one of them has the same
                    // value in the incoming URL. For example, entry "?type=1" accepts
                    // "?type=1&id=5" but not "?type=2" or a URL without type. An entry without
                    // parameters matches any URL with the same head.
                    if (cpKeys != null && cpKeys.size() > 0) {
                        for (String p : cpKeys) {
                            String value = currentUri.getQueryParameter(p);
                            if (mUri.getQueryParameter(p) != null && mUri.getQueryParameter(p).equals(value)) {
                                paramIsMatch = true;
                                break;
                            }
                        }
                        if (!paramIsMatch)
                            continue;
                    }

                    // The first match in HashSet iteration order wins, so when several entries
                    // match, configuration order does not decide which one is returned.
                    res = buffBean.act;
                    break;
                }
            }
        }
        return res;
    }

    public static void saveTracker(String url, Uri uri) {
        String url2 = url.toLowerCase();
        // javascript, http and https URLs are ignored. The substring test is a quick exit that
        // runs on the lowercased URL, while the key comparisons below are exact.
        if (url2.startsWith("javascript:") || url2.startsWith("http://") || url2.startsWith("https://"))
            return;
        if (!url2.contains("tracker_u") && !url2.contains("tracker_t"))
            return;

        Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
        if (pKeys != null) {
            for (String param : pKeys) {
                if (param.equals("tracker_u")) {
                    TrackerUtils.setTracker_u(uri.getQueryParameter(param));
                } else if (param.equals("tracker_t")) {
                    try {
                        // A missing or non-numeric tracker_t value stores 0.
                        TrackerUtils.setTracker_t(Integer.valueOf(uri.getQueryParameter(param)));
                    } catch (Exception e) {
                        TrackerUtils.setTracker_t(0);
                    }
                }
            }
        }
    }
}
