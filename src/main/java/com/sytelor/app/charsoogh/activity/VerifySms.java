/*
 * Screen where the user types the SMS code for a phone number and is then logged in or registered.
 * onCreate reads the number, expected code and exist flag from the intent and starts
 * ResendCountdown, which unlocks resending after 60 one-second ticks; a resend calls
 * sendVerificationCode to pick and send a fresh code. A matching entry calls registerOrLogin,
 * which opens MainActivity on success. Network and parse failures go to showRetry with an action
 * that reruns the same call.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class VerifySms extends BaseActivity {
    EditText codeInput;
    TextView numberText;
    CardView card_submit;
    TextView resendText;
    CardView change_num;
    String phoneNumber;
    /**
     * Expected code; starts as the intent's code and each resend replaces it.
     */
    String code;
    /**
     * "true", ignoring case and outer spaces, selects login; any other text selects registration.
     */
    String userExists;
    /**
     * Shared with ResendCountdown and ResendClickListener, which count it down and reset it.
     */
    int remainingSeconds = 60;

    final void sendVerificationCode() {
        // nextInt(8999) gives 0..8998, so codes run from 1000 to 9998; storing it before the
        // request makes the submit check expect the new code at once.
        this.code = "" + (1000 + new SecureRandom().nextInt(8999));

        this.showLoading();

        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            public void onResponse(String response) {
                VerifySms.this.hideLoading();

                try {
                    JSONObject json = new JSONObject(response);
                    String message;
                    // A missing state or msg key throws and lands in the retry path below.
                    if(json.get("state").toString().equalsIgnoreCase("true")) {
                        message = VerifySms.this.getString(R.string.new_code_sent);
                    } else {
                        message = json.get("msg").toString();
                    }

                    Toast.makeText(VerifySms.this, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // The retry calls sendVerificationCode again, so yet another code is
                    // generated.
                    VerifySms.this.showRetry(new Runnable() {
                        public void run() {
                            VerifySms.this.sendVerificationCode();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                VerifySms.this.showRetry(new Runnable() {
                    public void run() {
                        VerifySms.this.sendVerificationCode();
                    }
                });
            }
        }) {
            protected Map<String, String> getParams() {
                HashMap params = new HashMap();
                params.put("action", "sendRegisterSms");
                params.put("username", "" + VerifySms.this.phoneNumber);
                params.put("code", "" + VerifySms.this.code);
                return params;
            }
        };
        request.setShouldCache(false);
        // A retry count of -1 keeps Volley from resending on its own, so repeats come from the
        // showRetry prompt; caching is off so no cached reply is used.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the typed code for username. A true state stores username and the returned userId in
     * the session, opens MainActivity and closes this screen; a false state shows the
     * registration-failed text with any server msg appended after " : ". Unparsable replies and
     * network failures go to LoginErrorListener, whose retry calls this method again with the same
     * username.
     */
    public void registerOrLogin(final String username) {
        this.showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            public void onResponse(String response) {
                VerifySms.this.hideLoading();

                try {
                    JSONObject json = new JSONObject(response);
                    if(json.get("state").toString().equalsIgnoreCase("true")) {
                        VerifySms.this.session.setUsername(username);
                        // A reply without userId throws after username is already saved, and the
                        // user is sent to the retry prompt.
                        VerifySms.this.session.setUserId(json.get("userId").toString());
                        VerifySms.this.startActivity(new Intent(VerifySms.this, MainActivity.class));
                        VerifySms.this.finish();
                    } else {
                        String message = VerifySms.this.getString(R.string.registeration_failed);
                        if(!json.isNull("msg")) {
                            message = message + " : " + json.get("msg").toString();
                        }

                        Toast.makeText(VerifySms.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses the network-failure path; the listener never reads its argument, so
                    // null is accepted.
                    new LoginErrorListener(VerifySms.this, username).onErrorResponse(null);
                }

            }
        }, new LoginErrorListener(this, username)) {
            // Built when Volley sends, so the code comes from the input field at that moment;
            // userExists must be non-null because trim is called on it.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", VerifySms.this.codeInput.getText().toString());
                if(VerifySms.this.userExists.trim().equalsIgnoreCase("true")) {
                    params.put("action", "loginUser");
                    params.put("username", username);
                } else {
                    params.put("action", "registerUser");
                    params.put("username", username);
                    params.put("password", "");
                }

                return params;
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        General.getInstance().addToRequestQueue(request);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.verify_activity);
        this.card_submit = this.findViewById(R.id.submit_card);
        this.codeInput = this.findViewById(R.id.code_et);
        this.numberText = this.findViewById(R.id.show_number_tv);
        this.resendText = this.findViewById(R.id.send_again_tv);
        this.change_num = this.findViewById(R.id.change_number_card);
        // The session color is expected without a leading #; Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        this.card_submit.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        this.change_num.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        this.setupToolbar(this, this.getString(R.string.sms_verification), this.getString(R.string.verify_the_code));
        // The launching intent must carry extras with number, code and exist; getExtras()
        // returning null would throw here.
        this.phoneNumber = this.getIntent().getExtras().getString("number");
        this.code = this.getIntent().getExtras().getString("code");
        this.userExists = this.getIntent().getExtras().getString("exist");
        this.card_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Case is ignored; a mismatch only shows the wrong-code toast and sends nothing.
                if(VerifySms.this.codeInput.getText().toString().equalsIgnoreCase(VerifySms.this.code)) {
                    VerifySms.this.registerOrLogin(VerifySms.this.phoneNumber);
                } else {
                    Toast.makeText(VerifySms.this, VerifySms.this.getString(R.string.wrong_code), Toast.LENGTH_SHORT).show();
                }

            }
        });
        this.initViews();
        this.numberText.setText(this.getString(R.string.sent_code_template).replace("xxx", this.phoneNumber));
        this.change_num.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(VerifySms.this, LoginActivity.class);
                VerifySms.this.startActivity(intent);
                VerifySms.this.finish();
            }
        });
        // Same starting state ResendClickListener restores: 60 shown, grey and disabled until the
        // countdown reaches zero.
        this.resendText.setText(this.getString(R.string.resend_code_template).replace("xx", "" + this.remainingSeconds));
        this.resendText.setTextColor(Color.DKGRAY);
        this.resendText.setClickable(false);
        this.resendText.setEnabled(false);
        // Created on the main thread in onCreate, so ResendCountdown can update views directly;
        // the first tick runs one second later.
        Handler handler = new Handler();
        handler.postDelayed(new ResendCountdown(this, handler), 1000L);
    }

}
