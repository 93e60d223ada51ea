/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
