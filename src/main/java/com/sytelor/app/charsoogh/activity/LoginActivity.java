/*
 * Signs a user in by phone number. A tap on the send card checks the number, makes a four-digit
 * code on the device and posts it with the number as action sendRegisterSms. On a true state reply
 * it opens VerifySms with the number, the code and the server's exist flag, then closes itself. A
 * network error shows the retry panel, which resends the same pair. The layout also hosts a
 * RegisterFragment in register_container.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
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

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    EditText phoneInput;
    CardView sendCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupToolbar(this, getString(R.string.account_login_title), getString(R.string.account_login_subtitle));
        setupNavigation();
        initViews();

        phoneInput = findViewById(R.id.login_phone_et);
        sendCard = findViewById(R.id.send_code_card);
        // The stored primary color has no leading #, so one is added, e.g. 3F51B5 becomes #3F51B5;
        // a value parseColor cannot read throws here.
        sendCard.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = General.getInstance().normalizeText(phoneInput.getText().toString());
                // Only 11 digits starting with 0 pass, e.g. 01234567890; matches tests the whole
                // normalized string, so any extra character fails.
                if (number.matches("0\\d{10}")) {
                    // nextInt(9000) gives 0 to 8999, so the code always lies between 1000 and 9999
                    // and has four digits.
                    sendCode(number, "" + (1000 + new SecureRandom().nextInt(9000)));
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.wrong_number_notice), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // the e-mail sign-up below the SMS sign-in
        if (savedInstanceState == null) {
            // Runs only on first creation; after recreation the fragment manager restores the
            // fragment, so adding it again would stack a second copy.
            getSupportFragmentManager().beginTransaction().add(R.id.register_container, new RegisterFragment()).commit();
        }
    }

    // the server sends the code by SMS; VerifySms then checks what the user types against it
    private void sendCode(final String number, final String code) {
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optString("state").equalsIgnoreCase("true")) {
                                Intent intent = new Intent(LoginActivity.this, VerifySms.class);
                                intent.putExtra("number", number);
                                intent.putExtra("code", code);
                                // exist falls back to false when the reply lacks it.
                                intent.putExtra("exist", json.optString("exist", "false"));
                                startActivity(intent);
                                // Closing the login screen keeps back navigation from VerifySms
                                // from returning here.
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        // The retry reuses the same code, so the code sent and the code handed to
                        // VerifySms stay equal.
                        sendCode(number, code);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "sendRegisterSms");
                params.put("username", number);
                params.put("code", code);
                return params;
            }
        };
        request.setShouldCache(false);
        // A negative max-retry count gives Volley no automatic resend, so each tap or retry posts
        // the SMS request only once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        General.getInstance().addToRequestQueue(request);
    }
}
