// Stand-in for the Mapbox maps SDK's places plugin (a geocoding search screen): keeps its state in memory.
package com.mapbox.mapboxsdk.plugins.places.autocomplete;

import android.app.Activity;
import android.content.Intent;

import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.mapboxsdk.plugins.places.autocomplete.model.PlaceOptions;

public final class PlaceAutocomplete {

    // The search screen's class and the extras it reads and answers with.
    static final String ACTIVITY_CLASS = "com.mapbox.mapboxsdk.plugins.places.autocomplete.ui.PlaceAutocompleteActivity";
    static final String ACCESS_TOKEN = "com.mapbox.mapboxsdk.plugins.places.accessToken";
    public static final String BACKGROUND_COLOR = "com.mapbox.mapboxsdk.plugins.places.backgroundColor";
    public static final String LIMIT = "com.mapbox.mapboxsdk.plugins.places.limit";
    static final String VIEW_MODE = "com.mapbox.mapboxsdk.plugins.places.viewMode";
    public static final String RETURNING_CARMEN_FEATURE = "com.mapbox.mapboxsdk.plugins.places.carmenFeature";

    private PlaceAutocomplete() {
    }

    public static CarmenFeature getPlace(Intent data) {
        return CarmenFeature.fromJson(data.getStringExtra(RETURNING_CARMEN_FEATURE));
    }

    public static class IntentBuilder {

        private final Intent intent = new Intent();

        public IntentBuilder accessToken(String accessToken) {
            intent.putExtra(ACCESS_TOKEN, accessToken);
            return this;
        }

        /**
         * Copies the background color, limit and view mode into separate extras, whereas the
         * plugin keeps the whole PlaceOptions and passes it as one extra when building.
         */
        public IntentBuilder placeOptions(PlaceOptions placeOptions) {
            intent.putExtra(BACKGROUND_COLOR, placeOptions.backgroundColor());
            intent.putExtra(LIMIT, placeOptions.limit());
            intent.putExtra(VIEW_MODE, placeOptions.viewMode());
            return this;
        }

        public Intent build(Activity activity) {
            return intent.setClassName(activity, ACTIVITY_CLASS);
        }
    }
}
