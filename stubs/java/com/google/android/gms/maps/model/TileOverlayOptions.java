/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here.
 */
package com.google.android.gms.maps.model;

public class TileOverlayOptions {

    float zIndex;
    UrlTileProvider tileProvider;

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }

    /**
     * Drops the value, unlike Play services, which keeps it and rejects values outside 0 to 1.
     */
    public TileOverlayOptions transparency(float transparency) {
        return this;
    }

    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
