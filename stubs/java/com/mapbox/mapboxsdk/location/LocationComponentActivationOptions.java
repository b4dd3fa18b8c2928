// Stand-in for the Mapbox maps SDK (a renderer): keeps its state in memory and draws nothing.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private final Context context;
    private final Style style;
    private final boolean useDefaultLocationEngine;

    private LocationComponentActivationOptions(Builder builder) {
        this.context = builder.context;
        this.style = builder.style;
        this.useDefaultLocationEngine = builder.useDefaultLocationEngine;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public static class Builder {

        private final Context context;
        private final Style style;
        private boolean useDefaultLocationEngine = true;

        public Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder useDefaultLocationEngine(boolean useDefaultLocationEngine) {
            this.useDefaultLocationEngine = useDefaultLocationEngine;
            return this;
        }

        /**
         * Checks nothing, unlike the SDK's build(), which throws when the context or style is null
         * or the style is not fully loaded.
         */
        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}
