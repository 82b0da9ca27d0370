// Stand-in for the Baidu map SDK 2.x itemized overlay: holds its items (none are added by the app)
// and ignores taps unless a subclass handles them.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay extends Overlay {
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
    protected final Drawable defaultMarker;
    protected final MapView mapView;

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    public ArrayList<OverlayItem> getAllItem() {
        return new ArrayList<OverlayItem>(items);
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
