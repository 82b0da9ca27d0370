// Stand-in for the Baidu map SDK 3.x coordinate converter: turns GCJ-02 ("COMMON") coordinates
// into the map's BD-09 system with the published offset formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { COMMON }

    private LatLng coord;
    private CoordType from = CoordType.COMMON;

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public LatLng convert() {
        if (coord == null) {
            return null;
        }
        double[] bd = CoordinateConvert.gcjToBd(coord.latitude, coord.longitude);
        return new LatLng(bd[0], bd[1]);
    }
}
