// Stand-in for the places plugin's search screen (a front for a geocoding server): lists the places of
// stubs/data/places.json whose name holds the typed text and answers the chosen one as a CarmenFeature.
package com.mapbox.mapboxsdk.plugins.places.autocomplete.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.plugins.places.autocomplete.PlaceAutocomplete;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Unlike the plugin's screen, which sends each typed query to the Mapbox Geocoding API, this one
 * makes no network request and matches names by case-sensitive substring.
 */
public class PlaceAutocompleteActivity extends Activity {

    private JsonArray places;
    private LinearLayout results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/data/places.json"))) {
            places = JsonParser.parseReader(in).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(getIntent().getIntExtra(PlaceAutocomplete.BACKGROUND_COLOR, Color.WHITE));
        EditText search = new EditText(this);
        search.setId(android.R.id.edit);
        search.setHint("Search");
        results = new LinearLayout(this);
        results.setId(android.R.id.list);
        results.setOrientation(LinearLayout.VERTICAL);
        screen.addView(search);
        screen.addView(results);
        setContentView(screen);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString().trim());
            }
        });
        show("");
    }

    private void show(String text) {
        results.removeAllViews();
        int limit = getIntent().getIntExtra(PlaceAutocomplete.LIMIT, 5);
        for (JsonElement e : places) {
            final JsonObject place = e.getAsJsonObject();
            final String name = place.get("name").getAsString();
            if (results.getChildCount() < limit && name.contains(text)) {
                TextView row = new TextView(this);
                row.setText(name);
                row.setPadding(32, 24, 32, 24);
                row.setOnClickListener(v -> answer(place, name));
                results.addView(row);
            }
        }
    }

    private void answer(JsonObject place, String name) {
        // The feature holds only text, place name and a point, while Geocoding API features also
        // carry fields such as id, bbox and context.
        CarmenFeature feature = CarmenFeature.builder()
                .text(name)
                .placeName(name)
                .geometry(Point.fromLngLat(place.get("long").getAsDouble(), place.get("lat").getAsDouble()))
                .build();
        setResult(RESULT_OK, new Intent().putExtra(PlaceAutocomplete.RETURNING_CARMEN_FEATURE, feature.toJson()));
        finish();
    }
}
