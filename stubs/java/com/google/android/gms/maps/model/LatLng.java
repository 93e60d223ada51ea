/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; the real LatLng clamps latitude to ±90 and wraps longitude into -180 up to
     * 180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
