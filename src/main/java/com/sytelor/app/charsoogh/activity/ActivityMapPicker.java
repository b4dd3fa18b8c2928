package com.sytelor.app.charsoogh.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import androidx.appcompat.app.d_2;

import b.g.a.a.d.c_2;
import b.g.a.a.d.h_2;
import b.g.b.b.a.d.i_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.k;
import com.mapbox.mapboxsdk.location.l;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.n;
import com.mapbox.mapboxsdk.maps.r;
import com.mapbox.mapboxsdk.maps.z;
import com.mapbox.mapboxsdk.plugins.places.autocomplete.model.PlaceOptions;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import org.carpetshopping.app.android.R;

public class ActivityMapPicker extends d_2 implements r, b.g.a.a.e.a_2 {
    String longitude = "";
    String latitude = "";

    private MapView mapView;
    private n mapboxMap;
    private b.g.a.a.e.b_2 permissionsManager;
    private c_2 locationEngine;
    private long updateInterval = 1000;
    private LocationUpdateCallback locationCallback = new LocationUpdateCallback(this);
    public boolean cameraInitialized = false;
    public boolean locationComponentEnabled = false;
    FloatingActionButton locationFab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Mapbox.getInstance(this, AppSettings.getInstance(ActivityMapPicker.this).getMapboxToken());
        setContentView(R.layout.activity_map_picker);
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("lat") != null) {
            latitude = getIntent().getExtras().getString("lat");
            longitude = getIntent().getExtras().getString("long");
        }

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.a(savedInstanceState);
        mapView.a(this);
    }

    private void setupButtons() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        FloatingActionButton fabSuccess = (FloatingActionButton) findViewById(R.id.fab_success);

        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + new AppSettings(ActivityMapPicker.this).getThemeColor())));
        fabSuccess.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + new AppSettings(ActivityMapPicker.this).getThemeColor())));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new com.mapbox.mapboxsdk.u.a.a.b_2.a_2()
                        .a(Mapbox.getAccessToken())
                        .a(PlaceOptions.o().a(Color.parseColor("#EEEEEE")).c(10).b(2))
                        .a(ActivityMapPicker.this);
                startActivityForResult(intent, 1);
            }
        });

        fabSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapboxMap != null && mapboxMap.h().size() > 0) {
                    Marker m = mapboxMap.h().get(0);

                    Intent data = new Intent();
                    data.putExtra("lat", (m.h().a()) + "");
                    data.putExtra("long", m.h().b() + "");
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(ActivityMapPicker.this, getString(R.string.please_select_location), Toast.LENGTH_SHORT).show();
                }
            }
        });

        locationFab = (FloatingActionButton) findViewById(R.id.get_location);
        locationFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + new AppSettings(ActivityMapPicker.this).getThemeColor())));
        findViewById(R.id.get_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapboxMap.o() != null) {
                    cameraInitialized = false;
                    locationComponentEnabled = false;
                    enableLocationComponent(mapboxMap.o());
                }
            }
        });
    }

    @Override
    public void a(final n mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.a("mapbox://styles/mapbox/streets-v11", new z.c_2() {
            @Override
            public void a(z style) {

                setupButtons();

                Double lati = 35.6988092;
                Double longi = 51.3234676;
                try {
                    lati = Double.parseDouble(AppSettings.getInstance(ActivityMapPicker.this).getDefaultLatitude());
                    longi = Double.parseDouble(AppSettings.getInstance(ActivityMapPicker.this).getDefaultLongitude());
                } catch (Exception e) {
                }

                if (!latitude.equalsIgnoreCase("")) {
                    lati = Double.parseDouble(latitude);
                }
                if (!longitude.equalsIgnoreCase("")) {
                    longi = Double.parseDouble(longitude);
                }
                CameraPosition.b_2 builder = new CameraPosition.b_2()
                        .a(new LatLng(lati, longi))
                        .c(14)
                        .b(10);

                // Move the map camera to the given or default location
                mapboxMap.a(builder.a());
                enableLocationComponent(style);

                mapboxMap.a(new MarkerOptions()
                        .a(new LatLng(lati, longi)).b(getString(R.string.ad_location_title)));
            }
        });

        mapboxMap.a(new n.o() {
            @Override
            public boolean a(LatLng point) {

                mapboxMap.b();
                MarkerOptions markerViewOptions = new MarkerOptions()
                        .a(new LatLng(point.a(), point.b()));
                mapboxMap.a(markerViewOptions);
                return true;
            }
        });
    }


    private void enableLocationComponent(z style) {
        // Check if permissions are enabled and if not request
        if (b.g.a.a.e.b_2.a((Context) this)) {
            // Get an instance of the component

            k locationComponent = mapboxMap.g();

            // Set the LocationComponent activation options
            l.b_2 builder = l.a(this, style);
            builder.a(false);
            locationComponent.a(builder.a());
            // Enable to make component visible
            locationComponent.a(true);
            // Set the component's camera mode
            locationComponent.a(24);
            // Set the component's render mode
            locationComponent.b(4);
            startLocationUpdates();
        } else {
            permissionsManager = new b.g.a.a.e.b_2(this);
            permissionsManager.a(this);
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        locationEngine = b.g.a.a.d.f_2.a(this);

        h_2.b_2 builder = new h_2.b_2(5 * 1000);
        builder.a(0);
        builder.b(5 * 1000);
        h_2 request = builder.a();
        locationEngine.a(request, locationCallback, getMainLooper());
        locationEngine.a(locationCallback);
    }

    private static class LocationUpdateCallback implements b.g.a.a.d.d_2<b.g.a.a.d.i_2> {
        private final WeakReference<ActivityMapPicker> activityRef;

        LocationUpdateCallback(ActivityMapPicker activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void a(b.g.a.a.d.i_2 result) {
            ActivityMapPicker activity = activityRef.get();
            if (activity != null) {
                // Pass the new location to the Maps SDK's LocationComponent
                if (result.a() != null) {
                    if (activity.mapboxMap != null && result.a() != null && activity.cameraInitialized == false) {

                        Double lati = result.a().getLatitude();
                        Double longi = result.a().getLongitude();

                        CameraPosition.b_2 builder = new CameraPosition.b_2()
                                .a(new LatLng(lati, longi))
                                .c(14)
                                .b(10);

                        // Move the map camera to where the user location is
                        activity.mapboxMap.a(builder.a());
                        activity.mapboxMap.b();
                        activity.mapboxMap.a(new MarkerOptions()
                                .a(new LatLng(lati, longi)));
                        activity.cameraInitialized = true;
                    }

                    if (activity.mapboxMap != null && result.a() != null && activity.locationComponentEnabled == false) {
                        activity.mapboxMap.g().a(result.a());
                        activity.locationComponentEnabled = true;
                    }


                }

            }
        }

        @Override
        public void onFailure(Exception exception) {
            Log.d("LocationChangeActivity", exception.getLocalizedMessage());
            ActivityMapPicker activity = activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.location_not_recived_yet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void a(List<String> permissionsToExplain) {
        Toast.makeText(this, getString(R.string.should_allow_permission), Toast.LENGTH_LONG).show();
    }

    @Override
    public void a(boolean granted) {
        if (granted) {
            enableLocationComponent(mapboxMap.o());
        } else {
            Toast.makeText(this, getString(R.string.really_should_allow_perission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            // Retrieve selected location's CarmenFeature
            i_2 selectedCarmenFeature = com.mapbox.mapboxsdk.u.a.a.b_2.a(data);
            if (mapboxMap != null && mapboxMap.o() != null) {
                n mapboxMap = this.mapboxMap;

                CameraPosition.b_2 builder = new CameraPosition.b_2()
                        .a(new LatLng(((Point) selectedCarmenFeature.c()).latitude(),
                                ((Point) selectedCarmenFeature.c()).longitude()))
                        .c(14);

                // Animate the camera to the selected place
                mapboxMap.a(
                        com.mapbox.mapboxsdk.camera.b_2.a(builder.a()), 2000);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.g();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.h();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.f();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.i();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.e();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationEngine != null) {
            locationEngine.b(locationCallback);
        }
        mapView.d();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.b(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsManager.a(requestCode, permissions, grantResults);
    }
}
