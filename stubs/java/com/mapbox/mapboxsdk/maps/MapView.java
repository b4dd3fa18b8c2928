// Stand-in for the Mapbox maps SDK (a renderer): keeps its state in memory and draws nothing.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap = new MapboxMap(handler);
    private GestureDetector gestureDetector;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mapboxMap.onMapClick(fromScreenLocation(e.getX(), e.getY()));
                return true;
            }
        });
    }

    // The map is "ready" on the next turn of the main looper.
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    // A point of the view, in Web Mercator around the camera's target (512 dp tiles, tilt ignored).
    private LatLng fromScreenLocation(float x, float y) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        float density = getResources().getDisplayMetrics().density;
        double worldSize = 512 * Math.pow(2, camera.zoom);
        double centerX = (camera.target.getLongitude() + 180) / 360 * worldSize;
        double centerY = (180 - Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.getLatitude()) / 2)))) / 360 * worldSize;
        double pointX = centerX + (x - getWidth() / 2f) / density;
        double pointY = centerY + (y - getHeight() / 2f) / density;
        double longitude = pointX / worldSize * 360 - 180;
        double latitude = 2 * Math.toDegrees(Math.atan(Math.exp(Math.toRadians(180 - pointY / worldSize * 360)))) - 90;
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The lifecycle methods have empty bodies here, whereas the Mapbox MapView starts, pauses and
     * stops its renderer through them; only onDestroy acts.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
