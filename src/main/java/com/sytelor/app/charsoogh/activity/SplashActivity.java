/*
 * Startup screen that fetches the site settings, then makes sure a language and a city are chosen
 * before opening MainActivity. loadSettings posts getSettings, with the stored city if there is
 * one, saves the reply through session and calls nextStep. nextStep moves to the language dialog,
 * the city dialog or continueStartup, in that order. settingsCity records which city the saved
 * settings belong to; continueStartup compares it with the current city and fetches again when
 * they differ. Any failure leads to a retry prompt that reruns loadSettings.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityAdapter;
import app.adapters.LanguageAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the latest dialog from newDialog so that onDestroy can dismiss it.
     */
    private Dialog dialog;
    // the city the kept settings (and their home feed) were fetched for
    private String settingsCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        loadSettings();
    }

    // fetches the site's settings (for the chosen city, if any) and keeps them
    private void loadSettings() {
        showLoading();
        // Read once, so the request and settingsCity both use this value even if the city changes
        // before the reply arrives.
        final String city = session.getCityId();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the screen has started finishing is ignored.
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // A reply that is not a JSON object leads to the retry prompt instead
                            // of moving on.
                            session.saveSettings(new JSONObject(response));
                        } catch (JSONException e) {
                            offerRetry();
                            return;
                        }
                        // Set only after a successful save, so continueStartup compares against
                        // the city the stored settings were fetched for.
                        settingsCity = city;
                        hideLoading();
                        nextStep();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    offerRetry();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getSettings");
                // With no stored city, the request carries no city field.
                if (city.length() > 0) {
                    params.put("city", city);
                }
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    private void offerRetry() {
        showRetry(new Runnable() {
            @Override
            public void run() {
                loadSettings();
            }
        });
    }

    // the language first (when translation is on), then the city, then the main screen
    private void nextStep() {
        // language_enabled is compared as text: only "true", in any case, asks for a language, and
        // only when none is stored yet.
        if (session.getLanguageEnabled().equalsIgnoreCase("true") && session.getLanguage().length() == 0) {
            showLanguageDialog();
        } else if (session.getCityId().length() == 0) {
            showCityDialog();
        } else {
            continueStartup();
        }
    }

    private Dialog newDialog(int layout, int title) {
        dialog = new Dialog(this);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // leaving a choice unanswered leaves the app
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        return dialog;
    }

    // the adapter keeps the chosen language and recreates this screen, which then asks for the city
    private void showLanguageDialog() {
        // Each key of the languages object is a code. Its label is the value's native_name, or the
        // code itself when the value is not an object or has no such name.
        JSONObject languages = session.getLanguages();
        List<String[]> items = new ArrayList<String[]>();
        Iterator<String> codes = languages.keys();
        while (codes.hasNext()) {
            String code = codes.next();
            JSONObject language = languages.optJSONObject(code);
            items.add(new String[]{code, language == null ? code : language.optString("native_name", code)});
        }
        // With no languages, the default language is stored and nextStep runs again, this time
        // passing the language check, so no empty dialog is shown.
        if (items.isEmpty()) {
            session.setLanguage(getString(R.string.DEFULT_LANG));
            nextStep();
            return;
        }
        Dialog dialog = newDialog(R.layout.dialog_language, R.string.choose_language);
        RecyclerView list = dialog.findViewById(R.id.recyclerLang);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new LanguageAdapter(this, items, dialog));
        dialog.show();
    }

    // the adapter keeps the chosen city and calls continueStartup()
    private void showCityDialog() {
        List<String[]> cities = new ArrayList<String[]>();
        // "-1" is always the first choice, titled with all_of, ahead of the cities from the
        // settings.
        cities.add(new String[]{"-1", getString(R.string.all_of)});
        try {
            JSONArray citiesArray = new JSONArray(session.getCitiesJson());
            for (int i = 0; i < citiesArray.length(); i++) {
                JSONObject city = citiesArray.getJSONObject(i);
                cities.add(new String[]{city.get("id").toString(), city.get("name").toString()});
            }
        } catch (JSONException e) {
        }
        Dialog dialog = newDialog(R.layout.dialog_city, R.string.choose_city);
        EditText filter = dialog.findViewById(R.id.editText_dialog);
        final RecyclerView list = dialog.findViewById(R.id.recyclerCity);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(new CityAdapter(this, cities, dialog));
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CityAdapter adapter = (CityAdapter) list.getAdapter();
                // each change filters the whole list again
                adapter.reset();
                if (s.length() > 0) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that no open dialog outlives the destroyed activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    public void continueStartup() {
        // a city chosen after the settings came: fetch them again, for its home feed
        if (settingsCity != null && !settingsCity.equals(session.getCityId())) {
            loadSettings();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so back from MainActivity does not return to it.
        finish();
    }
}
