/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here. It keeps the map type, the camera, the
 * my-location layer and its button's listener, and the tile overlays it was given until clear();
 * it draws nothing. clickMyLocationButton() stands for a tap on that button.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonListener;
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Zoom is not clamped to the map's limits here, as the real map does.
        camera = update.change.apply(camera);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * No permission check here; the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    public boolean clickMyLocationButton() {
        return myLocationButtonListener != null && myLocationButtonListener.onMyLocationButtonClick();
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        tileOverlays.clear();
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }
}
