/*
 * Builds a search screen on SortActivity with a text field, a city spinner and a search button.
 * The term and city are kept in fields that listParams reads. search takes the trimmed text and
 * asks loadPage for page 1. The button, the keyboard's search action and a "force" extra of "true"
 * all call it. The spinner starts on the session's city, and its "-1" entry is the "all" choice.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapters.CitySpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

// Posts whose text holds a term, in a city or all of them; "force" searches the given term at once.
public class SearchActivity extends SortActivity {

    EditText searchField;
    Spinner citySpinner;
    List<String[]> cities = new ArrayList<>();
    /**
     * Stays empty until search runs, so any page loaded before that sends an empty term.
     */
    String term = "";
    /**
     * -1 is the "all" entry; it stays so when the session's city is not found in the list.
     */
    String cityId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        setupToolbar(this, getString(R.string.search), "");
        setupNavigation();
        initViews();
        initList();

        searchField = findViewById(R.id.search_edt);
        citySpinner = findViewById(R.id.city_spinner);
        setupCitySpinner();

        Bundle extras = getIntent().getExtras();
        // extras.get returns an Object, so toString turns it into text; MainActivity passes an
        // empty term here.
        if (extras != null && extras.get("term") != null) {
            searchField.setText(extras.get("term").toString());
        }

        findViewById(R.id.goForSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        // Only a force of "true", in any case, searches at once. MainActivity's "false" leaves the
        // screen waiting for input.
        if (extras != null && extras.get("force") != null && extras.get("force").toString().equalsIgnoreCase("true")) {
            search();
        }
    }

    // the settings' cities after "all", the user's city chosen
    private void setupCitySpinner() {
        cities.add(new String[]{"-1", getString(R.string.all_of)});
        try {
            // Unreadable cities JSON, or a city without "id" or "name", ends in the catch. That
            // leaves "all" plus any cities read before the failure.
            JSONArray citiesArray = new JSONArray(session.getCitiesJson());
            for (int i = 0; i < citiesArray.length(); i++) {
                JSONObject city = citiesArray.getJSONObject(i);
                cities.add(new String[]{city.get("id").toString(), city.get("name").toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        citySpinner.setAdapter(new CitySpinnerAdapter(this, R.layout.spinner_row_arrow, cities));
        // The loop does not stop at a match, so with a repeated id the last one wins. No match
        // leaves position 0 and a cityId of -1.
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i)[0].equals(session.getCityId())) {
                citySpinner.setSelection(i);
                cityId = cities.get(i)[0];
            }
        }
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match the cities list, since the adapter was built on it.
                cityId = cities.get(position)[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void search() {
        // The trimmed text is stored before loading so that listParams can send it.
        term = searchField.getText().toString().trim();
        loadPage(1);
    }

    @Override
    protected Map<String, String> listParams() {
        // A fresh map on each call carries the term and city as they stand at that moment. For
        // example, term "rug" with city "-1" searches the "all" choice.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "searchPosts");
        params.put("term", term);
        params.put("city", cityId);
        return params;
    }
}
