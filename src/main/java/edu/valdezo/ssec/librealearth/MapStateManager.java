/*
 * Writes the map camera into a private preferences file on save and rebuilds a CameraPosition from
 * it on read, so a caller can store the camera when the map goes away and restore it later.
 */
package edu.valdezo.ssec.librealearth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps the map's camera (target, zoom, tilt and bearing) in preferences across runs.
 */
public class MapStateManager {

    private static final String PREFS_NAME = "mapCameraState";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";
    private static final String BEARING = "bearing";

    private SharedPreferences mapStatePrefs;

    public MapStateManager(Context context) {
        mapStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveMapState(GoogleMap map) {
        CameraPosition position = map.getCameraPosition();

        SharedPreferences.Editor editor = mapStatePrefs.edit();
        // The LatLng doubles are narrowed to float, which keeps about seven significant digits, so
        // a latitude like 43.0731234 comes back slightly rounded.
        editor.putFloat(LATITUDE, (float) position.target.latitude);
        editor.putFloat(LONGITUDE, (float) position.target.longitude);
        editor.putFloat(ZOOM, position.zoom);
        editor.putFloat(TILT, position.tilt);
        editor.putFloat(BEARING, position.bearing);
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Returns the saved camera, or null when none has been saved.
     */
    public CameraPosition getSavedCameraPosition() {
        // Every save writes latitude, so its presence marks a saved state; after a save the zero
        // defaults below never apply.
        if (!mapStatePrefs.contains(LATITUDE)) {
            return null;
        }
        LatLng target = new LatLng(mapStatePrefs.getFloat(LATITUDE, 0), mapStatePrefs.getFloat(LONGITUDE, 0));
        return new CameraPosition(target, mapStatePrefs.getFloat(ZOOM, 0),
                mapStatePrefs.getFloat(TILT, 0), mapStatePrefs.getFloat(BEARING, 0));
    }
}
