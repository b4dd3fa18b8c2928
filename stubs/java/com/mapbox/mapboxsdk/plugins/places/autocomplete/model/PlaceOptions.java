// Stand-in for the Mapbox maps SDK's places plugin (a geocoding search screen): keeps its state in memory.
package com.mapbox.mapboxsdk.plugins.places.autocomplete.model;

import android.graphics.Color;

/**
 * Holds only background colour, result limit and view mode; the plugin's PlaceOptions also carries
 * geocoding options such as country and language.
 */
public final class PlaceOptions {

    private final int backgroundColor;
    private final int limit;
    private final int viewMode;

    private PlaceOptions(int backgroundColor, int limit, int viewMode) {
        this.backgroundColor = backgroundColor;
        this.limit = limit;
        this.viewMode = viewMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int backgroundColor() {
        return backgroundColor;
    }

    public int limit() {
        return limit;
    }

    public int viewMode() {
        return viewMode;
    }

    public static final class Builder {

        private int backgroundColor = Color.WHITE;
        private int limit = 5;

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public PlaceOptions build(int viewMode) {
            return new PlaceOptions(backgroundColor, limit, viewMode);
        }
    }
}
