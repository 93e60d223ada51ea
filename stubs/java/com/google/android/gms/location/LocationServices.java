/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here.
 */
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
