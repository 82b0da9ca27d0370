// Stand-in for the Baidu map SDK's inner point type: a latitude/longitude pair in microdegrees.
package com.baidu.mapapi.model.inner;

public class GeoPoint {
    final int latitudeE6;
    final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
