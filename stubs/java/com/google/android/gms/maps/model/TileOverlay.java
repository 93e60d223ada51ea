/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here. One overlay: its visibility, z-index,
 * tile provider and how often its tile cache was cleared.
 */
package com.google.android.gms.maps.model;

public class TileOverlay {

    private final TileOverlayOptions options;
    private boolean visible = true;
    private int cacheClears;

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
        cacheClears++;
    }

    public int getCacheClears() {
        return cacheClears;
    }
}
