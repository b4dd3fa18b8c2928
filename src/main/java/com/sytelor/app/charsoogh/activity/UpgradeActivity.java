/*
 * Lists the allowed upgrades as radio buttons and posts the chosen one to the API. addChoice
 * builds each button with its upgrade id as its tag, and the pay button reads the checked button's
 * tag and passes it to order. order sends upgradePost with the post and user ids. A "true" status
 * opens the returned url and closes the screen with RESULT_OK; any other reply shows a toast and
 * leaves the screen open.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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

// Upgrades of the user's ad (postId) as the settings' upgrade_mode allows them: "featured" or "ladder" only that
// one, "none" none (no button), else both. Choosing one orders it (upgradePost) and opens the payment page.
public class UpgradeActivity extends BaseActivity {

    /**
     * Empty when the intent has no "postId" extra, and then sent empty.
     */
    String postId = "";
    RadioGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        postId = getIntent().getStringExtra("postId") == null ? "" : getIntent().getStringExtra("postId");
        setupToolbar(this, getString(R.string.posting_upgrade_title), getString(R.string.advertise_id) + postId);
        setupNavigation();

        group = (RadioGroup) findViewById(R.id.upgrade_group);
        String mode = session.getUpgradeMode();
        // Compared ignoring case; for example, "Ladder" adds only ladder, and an empty mode adds
        // featured and then ladder.
        if (!mode.equalsIgnoreCase("none")) {
            if (!mode.equalsIgnoreCase("ladder")) {
                addChoice("featured", R.string.posting_upgrade_featured);
            }
            if (!mode.equalsIgnoreCase("featured")) {
                addChoice("ladder", R.string.posting_upgrade_ladder);
            }
        }
        View payButton = findViewById(R.id.pay_btn);
        // With no choices the description is replaced and the button hidden, so the click listener
        // below cannot run.
        if (group.getChildCount() == 0) {
            ((TextView) findViewById(R.id.desc_tv)).setText(R.string.posting_upgrade_none);
            payButton.setVisibility(View.GONE);
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing checked the id is -1 and the lookup returns null, so no order is
                // sent.
                View chosen = group.findViewById(group.getCheckedRadioButtonId());
                if (chosen != null) {
                    order(chosen.getTag().toString());
                }
            }
        });
    }

    void addChoice(String upgrade, int text) {
        RadioButton button = new RadioButton(this);
        // A generated unique id lets the RadioGroup track which button is checked.
        button.setId(View.generateViewId());
        button.setTag(upgrade);
        button.setText(text);
        button.setPadding(8, 16, 8, 16);
        group.addView(button);
        // The first button added is checked, so whenever there are choices there is a selection.
        if (group.getChildCount() == 1) {
            group.check(button.getId());
        }
    }

    void order(final String upgrade) {
        showLoading();
        // Method 1 is Request.Method.POST.
        Request<String> request = new StringRequest(1, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.get("status").toString().equalsIgnoreCase("true")) {
                        try {
                            // If no app can open the url, the url is shown as a toast instead; the
                            // screen still finishes with RESULT_OK because the order succeeded.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reply.get("url").toString())));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(UpgradeActivity.this, reply.get("url").toString(), Toast.LENGTH_LONG).show();
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(UpgradeActivity.this, reply.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(UpgradeActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(UpgradeActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "upgradePost");
                params.put("postId", postId);
                params.put("userId", session.getUserId());
                params.put("upgrade", upgrade);
                return params;
            }
        };
        request.setShouldCache(false);
        // Initial timeout 0 ms, -1 retries and backoff 1: Volley never resends the order on its
        // own.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        General.getInstance().addToRequestQueue(request);
    }
}
