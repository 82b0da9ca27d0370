/*
 * Offers overlay-style tap hooks. A tap on the empty map returns false (not handled), while an
 * item tap logs its index and returns true (handled).
 */
package com.mivanix.maiche.view;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivanix.eputils.Logger;

public class OverlayBaidu {
	
    public OverlayBaidu(Drawable mark, MapView mapView) {
    	
    }
    
    public boolean onTap(GeoPoint pt, MapView mapView) {
    	return false;
    }
    
    protected boolean onTap(int index) {
        Logger.v("OverlayBaidu.onTap", "item onTap: " + index);
        return true; // We 'handled' this event
    }
}
