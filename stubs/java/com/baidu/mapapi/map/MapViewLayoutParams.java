// Stand-in for the Baidu map SDK 3.x layout params of a view pinned to a map position.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public final class MapViewLayoutParams extends ViewGroup.LayoutParams {
    /**
     * Only mapMode exists here; the SDK's enum also has absoluteMode, which places the view at a
     * screen point instead of a map position.
     */
    public enum ELayoutMode { mapMode }

    public final ELayoutMode layoutMode;
    public final LatLng position;

    MapViewLayoutParams(int width, int height, ELayoutMode layoutMode, LatLng position) {
        super(width, height);
        this.layoutMode = layoutMode;
        this.position = position;
    }

    public static final class Builder {
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private ELayoutMode layoutMode = ELayoutMode.mapMode;
        private LatLng position;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder layoutMode(ELayoutMode mode) {
            this.layoutMode = mode;
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(width, height, layoutMode, position);
        }
    }
}
