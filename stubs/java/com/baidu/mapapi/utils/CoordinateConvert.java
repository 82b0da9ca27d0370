// Stand-in for the Baidu map SDK 2.x coordinate converter: GCJ-02 to BD-09 with the published
// offset formula.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static GeoPoint fromGcjToBaidu(GeoPoint p) {
        double[] bd = gcjToBd(p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6);
        return new GeoPoint((int) Math.round(bd[0] * 1e6), (int) Math.round(bd[1] * 1e6));
    }

    /** Returns {latitude, longitude} in BD-09. */
    static double[] gcjToBd(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
    }
}
