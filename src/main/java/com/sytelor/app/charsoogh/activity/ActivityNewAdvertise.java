/*
 * Fills the shared ad form for a new ad and submits it. onCreate reads the category from the
 * intent, preselects the session's city when one is stored, then requests the category's fields.
 * loadFields keeps the form covered by the loading view until the fields are set, and offers a
 * retry on any failure. send adds the category id and posts with the submitPost action.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;

// A new ad in the category (catId, title) chosen in ActvitySelectCategory; the server keeps it (submitPost)
public class ActivityNewAdvertise extends AdFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become "" so string calls later do not meet null.
        catId = getIntent().getStringExtra("catId") == null ? "" : getIntent().getStringExtra("catId");
        String title = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
        setupForm(getString(R.string.new_adv_title_), title);

        String city = session.getCityId();
        // A stored city id other than "" or "-1" preselects the city; setCity also starts loading
        // its districts.
        if (city.length() > 0 && !city.equalsIgnoreCase("-1")) {
            setCity(city, session.getCityName());
        }
        loadFields();
    }

    // the category's form fields
    void loadFields() {
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // setFields throws on a malformed row, which falls to the retry below just
                    // like an unparsable reply.
                    setFields(new JSONArray(response));
                    hideLoading();
                } catch (Exception e) {
                    showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadFields();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadFields();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getCategoryFields");
                params.put("catId", catId);
                return params;
            }
        };
        queue(request);
    }

    @Override
    void send(Map<String, String> params) {
        // The category goes with the form here; for an edit it is not sent.
        params.put("catId", catId);
        post("submitPost", params);
    }
}
