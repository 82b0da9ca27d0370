// Stand-in for the Baidu map SDK 2.x map controller: keeps the click flag, zoom and centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private boolean clickEnabled;
    private int zoom;
    private GeoPoint center;

    public void enableClick(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }
}
