// Stand-in for the Mapbox maps SDK (a renderer): keeps its state in memory and draws nothing.
package com.mapbox.mapboxsdk.location;

import android.location.Location;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class LocationComponent {

    // CameraMode values from TRACKING (24) up follow the user's location.
    private static final int CAMERA_MODE_TRACKING = 24;

    private final MapboxMap mapboxMap;
    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int cameraMode = 8;
    private int renderMode = 18;
    private Location lastKnownLocation;

    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        this.options = options;
    }

    /**
     * Nothing here checks that activateLocationComponent ran first, whereas the Mapbox SDK throws
     * LocationComponentNotInitializedException from these calls before activation.
     */
    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void forceLocationUpdate(Location location) {
        lastKnownLocation = location;
        if (enabled && cameraMode >= CAMERA_MODE_TRACKING && location != null) {
            mapboxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .build());
        }
    }
}
