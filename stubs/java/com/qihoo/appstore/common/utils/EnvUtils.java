// Stand-in for the 360 update SDK's environment switch: always the production environment.
package com.qihoo.appstore.common.utils;

public class EnvUtils {
    public static boolean isTestEnv() {
        return false;
    }
}
