/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here. Gives the URL of each map tile.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {

    /**
     * Keeps neither size, unlike Play services, where they set the tile size.
     */
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
