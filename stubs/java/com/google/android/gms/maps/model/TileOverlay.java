/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here. One overlay: its visibility, z-index
 * and tile provider. It keeps no tiles, so clearing its cache does nothing.
 */
package com.google.android.gms.maps.model;

public class TileOverlay {

    private final TileOverlayOptions options;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public UrlTileProvider getTileProvider() {
        return options.tileProvider;
    }

    public void clearTileCache() {
    }
}
