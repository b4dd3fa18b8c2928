/*
 * Lets the user pick one map location and returns it to the caller as the string extras "lat" and
 * "long". onCreate applies the stored or default locale, initialises Mapbox and starts the MapView
 * loading. onMapReady then loads the style, wires the buttons, places the starting marker and
 * starts device-location tracking. Map taps and location fixes replace the marker, a place-search
 * result only moves the camera, and the success button returns the first marker's position. The
 * flags cameraInitialized and locationComponentEnabled are shared with the static
 * LocationUpdateCallback so that only the first fix after a start or a location-button press moves
 * the camera.
 */
package com.sytelor.app.charsoogh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.places.autocomplete.PlaceAutocomplete;
import com.mapbox.mapboxsdk.plugins.places.autocomplete.model.PlaceOptions;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.carpetshopping.app.android.R;

public class ActivityMapPicker extends AppCompatActivity implements OnMapReadyCallback, PermissionsListener {
    /**
     * Coordinates passed in by the caller. An empty string means none was given, and onMapReady
     * then falls back to the stored or hard-coded default.
     */
    String longitude = "";
    String latitude = "";

    private MapView mapView;
    private MapboxMap mapboxMap;
    private PermissionsManager permissionsManager;
    private LocationEngine locationEngine;
    private long updateInterval = 1000;
    /**
     * One instance for the activity's lifetime, so the same callback can be removed from the
     * engine in startLocationUpdates and onDestroy.
     */
    private LocationUpdateCallback locationCallback = new LocationUpdateCallback(this);
    /**
     * Becomes true once the camera has been placed, either by a caller-supplied latitude or by the
     * first location fix. While it is true, fixes no longer move the camera or replace the marker.
     */
    public boolean cameraInitialized = false;
    /**
     * Becomes true after the first fix is pushed into the LocationComponent, so later callbacks
     * skip that push. The location button resets both flags.
     */
    public boolean locationComponentEnabled = false;
    FloatingActionButton locationFab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource configuration is switched before any layout is inflated. With the language
        // override enabled and a stored language, that language is used, and "en" maps to
        // Locale.ENGLISH. Otherwise DEFULT_LANG picks English when it is "en" and "fa" for any
        // other value. The layout direction follows the chosen locale. On devices below API 17 the
        // system locale is kept.
        AppSettings settings = AppSettings.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (settings.getLanguageEnabled().equalsIgnoreCase("true")) {
                if (!settings.getLanguage().equalsIgnoreCase("")) {
                    Configuration config = getResources().getConfiguration();
                    if (settings.getLanguage().equalsIgnoreCase("en")) {
                        config.setLayoutDirection(Locale.ENGLISH);
                        config.setLocale(Locale.ENGLISH); // API 17+ only.
                    } else {
                        config.setLayoutDirection(new Locale(settings.getLanguage()));
                        config.setLocale(new Locale(settings.getLanguage())); // API 17+ only.
                    }

                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                } else {
                    if (!getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
                        Configuration config = getResources().getConfiguration();
                        config.setLayoutDirection(new Locale("fa"));
                        config.setLocale(new Locale("fa")); // API 17+ only.

                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    } else {
                        Configuration config = getResources().getConfiguration();
                        config.setLayoutDirection(Locale.ENGLISH);
                        config.setLocale(Locale.ENGLISH); // API 17+ only.
                        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    }
                }
            } else {
                if (!getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
                    Configuration config = getResources().getConfiguration();
                    config.setLayoutDirection(new Locale("fa"));
                    config.setLocale(new Locale("fa")); // API 17+ only.

                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                } else {
                    Configuration config = getResources().getConfiguration();
                    config.setLayoutDirection(Locale.ENGLISH);
                    config.setLocale(Locale.ENGLISH); // API 17+ only.
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                }
            }

        }
        // Window features must be requested before setContentView, so the title removal and
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Mapbox is initialised with the stored access token before the layout containing the
        // MapView is inflated.
        Mapbox.getInstance(this, AppSettings.getInstance(ActivityMapPicker.this).getMapboxToken());
        setContentView(R.layout.activity_map_picker);
        // Only the presence of "lat" is checked, and "long" is read together with it.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("lat") != null) {
            latitude = getIntent().getExtras().getString("lat");
            longitude = getIntent().getExtras().getString("long");
        }

        mapView = findViewById(R.id.mapView);
        // The MapView needs every activity lifecycle call forwarded to it, starting here.
        // getMapAsync later calls onMapReady on this activity.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    /**
     * Called from the style-loaded callback, so the button handlers run only after mapboxMap is
     * set and has a style.
     */
    private void setupButtons() {
        FloatingActionButton fab = findViewById(R.id.fab);
        FloatingActionButton fabSuccess = findViewById(R.id.fab_success);

        // The stored primary color is a hex string without '#', so the '#' is added before
        // parsing.
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + new AppSettings(ActivityMapPicker.this).getPrimaryColor())));
        fabSuccess.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + new AppSettings(ActivityMapPicker.this).getPrimaryColor())));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the place-search screen with at most 10 results. Its answer comes back
                // through onActivityResult under request code 1.
                Intent intent = new PlaceAutocomplete.IntentBuilder()
                        .accessToken(Mapbox.getAccessToken())
                        .placeOptions(PlaceOptions.builder().backgroundColor(Color.parseColor("#EEEEEE")).limit(10).build(2))
                        .build(ActivityMapPicker.this);
                startActivityForResult(intent, 1);
            }
        });

        fabSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps and location fixes clear the map before adding their marker, so the first
                // marker is the chosen point. Coordinates are returned as strings, in the same
                // form that onCreate reads from the "lat" and "long" extras.
                if (mapboxMap != null && mapboxMap.getMarkers().size() > 0) {
                    Marker m = mapboxMap.getMarkers().get(0);

                    Intent data = new Intent();
                    data.putExtra("lat", (m.getPosition().getLatitude()) + "");
                    data.putExtra("long", m.getPosition().getLongitude() + "");
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(ActivityMapPicker.this, getString(R.string.please_select_location), Toast.LENGTH_SHORT).show();
                }
            }
        });

        locationFab = findViewById(R.id.get_location);
        locationFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + new AppSettings(ActivityMapPicker.this).getPrimaryColor())));
        findViewById(R.id.get_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting both flags makes the next location callback recentre the camera,
                // replace the marker and push the fix again, just as on first start.
                if (mapboxMap.getStyle() != null) {
                    cameraInitialized = false;
                    locationComponentEnabled = false;
                    enableLocationComponent(mapboxMap.getStyle());
                }
            }
        });
    }

    @Override
    public void onMapReady(final MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        // Everything that needs a loaded style runs inside this callback: the buttons, the
        // starting camera and marker, and the location component.
        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {

                setupButtons();

                // Fallback order: start from the hard-coded pair, then the stored defaults when
                // they parse, then any caller-supplied extras per coordinate. If the stored
                // latitude is "12.5" and the longitude fails to parse, lati becomes 12.5 while
                // longi keeps its hard-coded value.
                Double lati = 35.6988092;
                Double longi = 51.3234676;
                try {
                    lati = Double.parseDouble(AppSettings.getInstance(ActivityMapPicker.this).getDefaultLatitude());
                    longi = Double.parseDouble(AppSettings.getInstance(ActivityMapPicker.this).getDefaultLongitude());
                } catch (Exception e) {
                }

                if (!latitude.equalsIgnoreCase("")) {
                    lati = Double.parseDouble(latitude);
                    // A caller-supplied latitude marks the camera as placed, so the first device
                    // fix neither recentres on the device nor replaces the caller's marker.
                    cameraInitialized = true;
                }
                if (!longitude.equalsIgnoreCase("")) {
                    longi = Double.parseDouble(longitude);
                }
                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(new LatLng(lati, longi))
                        .zoom(14)
                        .tilt(10);

                // Move the map camera to the given or default location
                mapboxMap.setCameraPosition(builder.build());
                // Tracking starts after the camera is set. When no coordinates were passed in, the
                // first fix will move the camera away from the default and replace this marker.
                enableLocationComponent(style);

                // Only this starting marker carries a title. Markers added later by taps or fixes
                // have none.
                mapboxMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lati, longi)).title(getString(R.string.ad_location_title)));
            }
        });

        mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public boolean onMapClick(LatLng point) {

                // Clearing first leaves only the tapped point's marker, which is what the success
                // button reads. Returning true consumes the click.
                mapboxMap.clear();
                mapboxMap.addMarker(new MarkerOptions()
                        .position(new LatLng(point.getLatitude(), point.getLongitude())));
                return true;
            }
        });
    }


    /**
     * Activates the LocationComponent with its default engine switched off, because
     * startLocationUpdates creates its own engine and the callback pushes the first fix with
     * forceLocationUpdate. Without permission, it asks for it instead, and onPermissionResult
     * calls back here if the user grants it.
     */
    private void enableLocationComponent(Style style) {
        // Check if permissions are enabled and if not request
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            // Get an instance of the component

            LocationComponent locationComponent = mapboxMap.getLocationComponent();

            // Set the LocationComponent activation options
            LocationComponentActivationOptions.Builder builder = LocationComponentActivationOptions.builder(this, style);
            builder.useDefaultLocationEngine(false);
            locationComponent.activateLocationComponent(builder.build());
            // Enable to make component visible
            locationComponent.setLocationComponentEnabled(true);
            // Set the component's camera mode
            locationComponent.setCameraMode(24);
            // Set the component's render mode
            locationComponent.setRenderMode(4);
            startLocationUpdates();
        } else {
            permissionsManager = new PermissionsManager(this);
            permissionsManager.requestLocationPermissions(this);
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Updates from any earlier engine are removed first, so repeated presses of the location
        // button don't stack callbacks.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(locationCallback);
        }
        locationEngine = LocationEngineProvider.getBestLocationEngine(this);

        // Requests updates every 5 seconds at high accuracy, batched for at most 5 seconds.
        // getLastLocation also sends any cached fix to the same callback, so the camera can move
        // before the first live update.
        LocationEngineRequest.Builder builder = new LocationEngineRequest.Builder(5 * 1000);
        builder.setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY);
        builder.setMaxWaitTime(5 * 1000);
        locationEngine.requestLocationUpdates(builder.build(), locationCallback, getMainLooper());
        locationEngine.getLastLocation(locationCallback);
    }

    /**
     * Static and holding only a weak reference, so the location engine doesn't keep a finished
     * activity alive. Once the reference is cleared, both callbacks skip their UI work, and
     * onFailure still logs.
     */
    private static class LocationUpdateCallback implements LocationEngineCallback<LocationEngineResult> {
        private final WeakReference<ActivityMapPicker> activityRef;

        LocationUpdateCallback(ActivityMapPicker activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(LocationEngineResult result) {
            ActivityMapPicker activity = activityRef.get();
            if (activity != null) {
                // Pass the new location to the Maps SDK's LocationComponent
                if (result.getLastLocation() != null) {
                    // Only the first fix while cameraInitialized is false recentres at zoom 14 and
                    // replaces every marker with one at the fix. Setting the flag afterwards stops
                    // later fixes from pulling the camera back after the user pans.
                    if (activity.mapboxMap != null && result.getLastLocation() != null && activity.cameraInitialized == false) {

                        Double lati = result.getLastLocation().getLatitude();
                        Double longi = result.getLastLocation().getLongitude();

                        CameraPosition.Builder builder = new CameraPosition.Builder()
                                .target(new LatLng(lati, longi))
                                .zoom(14)
                                .tilt(10);

                        // Move the map camera to where the user location is
                        activity.mapboxMap.setCameraPosition(builder.build());
                        activity.mapboxMap.clear();
                        activity.mapboxMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lati, longi)));
                        activity.cameraInitialized = true;
                    }

                    // Because the component's own engine is disabled, the fix is pushed into it
                    // here, once per start.
                    if (activity.mapboxMap != null && result.getLastLocation() != null && activity.locationComponentEnabled == false) {
                        activity.mapboxMap.getLocationComponent().forceLocationUpdate(result.getLastLocation());
                        activity.locationComponentEnabled = true;
                    }


                }

            }
        }

        @Override
        public void onFailure(Exception exception) {
            // Failures are logged and, while the activity exists, shown as a short toast. Tracking
            // is not restarted here.
            Log.d("LocationChangeActivity", "" + exception.getLocalizedMessage());
            ActivityMapPicker activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.location_not_recived_yet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
        Toast.makeText(this, getString(R.string.should_allow_permission), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // Runs enableLocationComponent again now that permission has been granted, using the
            // map's current style.
            enableLocationComponent(mapboxMap.getStyle());
        } else {
            Toast.makeText(this, getString(R.string.really_should_allow_perission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the place search started in setupButtons. A cancelled search or any
        // other code leaves the map unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            // Retrieve selected location's CarmenFeature
            CarmenFeature selectedCarmenFeature = PlaceAutocomplete.getPlace(data);
            // The chosen place only animates the camera over 2000 ms, and its geometry is read as
            // a Point. No marker is placed, so the user still taps to choose the point.
            if (mapboxMap != null && mapboxMap.getStyle() != null) {

                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(new LatLng(((Point) selectedCarmenFeature.geometry()).latitude(),
                                ((Point) selectedCarmenFeature.geometry()).longitude()))
                        .zoom(14);

                // Animate the camera to the selected place
                mapboxMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(builder.build()), 2000);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are removed before the MapView is destroyed, so no callback touches a
        // destroyed map.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(locationCallback);
        }
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that PermissionsManager can call onPermissionResult or onExplanationNeeded
        // on this activity.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
