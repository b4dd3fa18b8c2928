// Stand-in for the Mapbox maps SDK (a renderer): keeps its state in memory and draws nothing.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    private final Handler handler;
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0);
    private Style style;
    private LocationComponent locationComponent;

    MapboxMap(Handler handler) {
        this.handler = handler;
    }

    // The style "loads" on the next turn of the main looper.
    public void setStyle(final String url, final Style.OnStyleLoaded callback) {
        style = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                style = new Style(url);
                if (callback != null) {
                    callback.onStyleLoaded(style);
                }
            }
        });
    }

    public Style getStyle() {
        return style;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition position) {
        cameraPosition = new CameraPosition(
                position.target != null ? position.target : cameraPosition.target,
                position.zoom >= 0 ? position.zoom : cameraPosition.zoom,
                position.tilt >= 0 ? position.tilt : cameraPosition.tilt);
    }

    // Nothing is drawn, so the camera moves at once.
    public void animateCamera(CameraUpdate update, int durationMs) {
        // The duration is ignored, even when zero or negative, which the SDK refuses with an
        // IllegalArgumentException.
        setCameraPosition(update.getCameraPosition(this));
    }

    public LocationComponent getLocationComponent() {
        if (locationComponent == null) {
            locationComponent = new LocationComponent(this);
        }
        return locationComponent;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    void onMapClick(LatLng point) {
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    public interface OnMapClickListener {

        boolean onMapClick(LatLng point);
    }
}
