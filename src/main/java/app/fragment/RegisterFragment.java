/*
 * Registration form on the login screen: validates phone, email and password, then POSTs a
 * registerWithEmail request. The button listener set in onActivityCreated runs validateInput and
 * calls register only when it passes; register drives the host LoginActivity's loading indicator.
 * A successful reply stores the phone, email and returned user id in AppSettings, opens
 * MainActivity and finishes the login screen; failures are shown as toasts.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

public class RegisterFragment extends Fragment  {
    EditText phoneField;
    EditText emailField;
    EditText passwordField;
    CardView registerButton;
    LoginActivity loginActivity;

    /**
     * Hides the soft keyboard first, using the focused view or a new View when nothing has focus;
     * any failure there is ignored so the toast still shows.
     */
    private void showToast(String message){
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view == null) {
                view = new View(getActivity());
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        catch (Exception x) {
        }
        Toast.makeText(getActivity(), message , Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(final CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void register() {
        loginActivity.showLoading();
        Request<String> strReq = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(), new Response.Listener<String>() {
            public void onResponse(String response) {
                loginActivity.hideLoading();
                try {
                    JSONObject responseObj = new JSONObject(response);

                    // The reply is JSON with "state": "false" in any case means refusal with a
                    // "msg" to show, and any other value means success with a "userId". Any
                    // exception, including a missing key, shows the connection-problem toast.
                    if (responseObj.get("state").toString().equalsIgnoreCase("false")) {
                        showToast(responseObj.get("msg").toString());
                    } else {
                        showToast(getString(R.string.registered_successfully));
                        AppSettings appSettings = AppSettings.getInstance(getActivity());
                        appSettings.setPhone(phoneField.getText().toString());
                        appSettings.setUserId(responseObj.get("userId").toString());
                        appSettings.setEmail(emailField.getText().toString());
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        loginActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(getString(R.string.connection_problem));
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showToast(getString(R.string.connection_problem));
                loginActivity.hideLoading();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("action", "registerWithEmail");
                params.put("email", emailField.getText().toString());
                params.put("phone", phoneField.getText().toString());
                params.put("password", passwordField.getText().toString());
                return params;
            }
        };
        strReq.setShouldCache(false);
        // Volley's DefaultRetryPolicy takes a timeout, a maximum retry count and a backoff
        // multiplier; with -1 retries the first retry check fails, so the POST is sent once with
        // no retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0F));
        General.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Checks run in order and only the first failure is shown. Example: "0123456789" starts with
     * "0" and has 10 characters, so it passes, while "012345678" has 9 and fails; the password
     * needs at least 6 characters.
     */
    private boolean validateInput() {
        int err;
        if (!phoneField.getText().toString().startsWith("0") || phoneField.getText().toString().length() <= 9) {
            err = R.string.wrong_number_notice;
        } else if (!isValidEmail(emailField.getText().toString())) {
            err = R.string.wrong_email;
        } else if (passwordField.getText().toString().length() <= 5) {
            err = R.string.password_should_be_at_least_6;
        } else {
            return true;
        }

        showToast(getString(err));
        return false;
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be LoginActivity, otherwise this cast throws.
        loginActivity = (LoginActivity)getActivity();
        registerButton.setCardBackgroundColor(Color.parseColor("#" + AppSettings.getInstance(getActivity()).getPrimaryColor()));
        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInput()) {
                    register();
                }
            }
        });
    }

    /**
     * Binds the fields that validateInput, register and the button listener read.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.register_frag, container, false);
        this.phoneField = v.findViewById(R.id.phone_et);
        this.emailField = v.findViewById(R.id.email_et);
        this.passwordField = v.findViewById(R.id.pass_et);
        this.registerButton = v.findViewById(R.id.sendRegisterToServer);
        return v;
    }

}
