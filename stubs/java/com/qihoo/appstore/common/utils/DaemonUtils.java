// Stand-in for the 360 update SDK's daemon check: available when the daemon's package is installed.
package com.qihoo.appstore.common.utils;

public class DaemonUtils {
    public static boolean isAvailable(String daemonPackage) {
        return PackageUtils.isInstalled(ContextUtils.getAppContext(), daemonPackage);
    }
}
