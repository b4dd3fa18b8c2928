/*
 * Lets the user view and edit their display name and email. loadProfile fills both fields from the
 * API when the screen opens. The save card sends them back through saveProfile after checking any
 * non-empty email. Both calls go through send, which shows loading and posts the given parameters.
 * On a network error, send offers a Runnable that repeats the same call with the same arguments.
 * Each response listener clears the loading state itself.
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.fragment.RegisterFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    EditText nameInput;
    EditText emailInput;
    CardView saveCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar(this, getString(R.string.profile), getString(R.string.account_edit_profile));
        setupNavigation();
        initViews();

        nameInput = findViewById(R.id.display_name_et);
        emailInput = findViewById(R.id.profile_email_et);
        saveCard = findViewById(R.id.save_profile_card);
        // The session colour is stored without its #, so it is prefixed here as in MainActivity.
        saveCard.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                // An empty email passes straight through; only a non-empty one must satisfy
                // RegisterFragment's check. The name is trimmed but not checked.
                if (email.length() > 0 && !RegisterFragment.isValidEmail(email)) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.wrong_email), Toast.LENGTH_SHORT).show();
                } else {
                    saveProfile(nameInput.getText().toString().trim(), email);
                }
            }
        });

        loadProfile();
    }

    private void loadProfile() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getProfile");
        params.put("userId", session.getUserId());
        // send does not hide loading, so this listener starts with hideLoading.
        send(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                try {
                    JSONObject json = new JSONObject(response);
                    // Success means a "state" field equal to "true" in any case. A missing field
                    // gives "" and counts as failure.
                    if (json.optString("state").equalsIgnoreCase("true")) {
                        nameInput.setText(json.optString("display_name"));
                        emailInput.setText(json.optString("email"));
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.failed_getting_user_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.failed_getting_user_data), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The retry repeats the whole load.
                loadProfile();
            }
        });
    }

    private void saveProfile(final String name, final String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveProfile");
        params.put("userId", session.getUserId());
        params.put("display_name", name);
        params.put("email", email);
        send(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optString("state").equalsIgnoreCase("true")) {
                        // Only the email is copied into the session; the display name is not
                        // stored there.
                        session.setEmail(email);
                        Toast.makeText(ProfileActivity.this, getString(R.string.account_profile_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        // On refusal, the server's own msg text is shown.
                        Toast.makeText(ProfileActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The retry resends the name and email captured at the first attempt, not what the
                // fields hold now.
                saveProfile(name, email);
            }
        });
    }

    // posts the fields; a failed request offers retry
    private void send(final Map<String, String> params, Response.Listener<String> listener, final Runnable retry) {
        // Loading starts here, and the caller's listener is responsible for hiding it.
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showRetry(retry);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is sent as the form body when Volley asks for it.
                return params;
            }
        };
        request.setShouldCache(false);
        // A retry count of -1 gives no automatic resend, so a failure reaches showRetry right
        // away.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        General.getInstance().addToRequestQueue(request);
    }
}
