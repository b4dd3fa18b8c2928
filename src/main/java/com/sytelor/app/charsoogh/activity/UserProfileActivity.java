/*
 * Shows an advertiser's profile, fetched by the getUserProfile action for the "id" extra.
 * loadProfile posts the id and on success fills the name, avatar and a PostAdapter list of posts.
 * A false status shows the server's message with the retry control hidden. Any network or parse
 * failure goes to retryLoad, which shows the retry control and reruns loadProfile. The recycler's
 * layout manager is set in onCreate before the first load, and each successful reply replaces its
 * adapter.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PostAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

// the advertiser (id) of SinglePage's author card: name, avatar and published ads
public class UserProfileActivity extends BaseActivity {

    private String userId;
    private RecyclerView recycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        initViews();
        setupToolbar(this, getString(R.string.advertiser_profile), "");
        setupNavigation();

        userId = getIntent().getStringExtra("id");
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        loadProfile();
    }

    private void loadProfile() {
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject reply = new JSONObject(response);
                            // status is compared as text, ignoring case.
                            if (!reply.get("status").toString().equalsIgnoreCase("true")) {
                                // an unknown user: nothing to retry
                                ((TextView) findViewById(R.id.error_tv)).setText(reply.get("msg").toString());
                                findViewById(R.id.retry).setVisibility(View.GONE);
                                findViewById(R.id.error_ll).setVisibility(View.VISIBLE);
                                return;
                            }
                            String name = reply.get("display_name").toString();
                            // A name of exactly 11 digits is partly masked: the first four and
                            // last three digits stay. For example, "09121234567" becomes
                            // "0912XXXX567".
                            if (NumberUtils.isDigits(name) && name.length() == 11) {
                                name = name.substring(0, 4) + "XXXX" + name.substring(8);
                            }
                            ((TextView) findViewById(R.id.advertiser_name)).setText(name);
                            ImageView avatar = findViewById(R.id.profile_avatar);
                            String avatarUrl = reply.get("avatar").toString();
                            // An empty avatar field shows the placeholder image instead of loading
                            // one.
                            if (avatarUrl.length() > 0) {
                                Glide.with(UserProfileActivity.this).load(avatarUrl).into(avatar);
                            } else {
                                avatar.setImageResource(R.drawable.no_image_available);
                            }
                            // A reply without a posts array throws here and is handled like a
                            // network error, through retryLoad.
                            JSONArray posts = reply.getJSONArray("posts");
                            recycler.setAdapter(new PostAdapter(UserProfileActivity.this, posts));
                            // The empty message is shown only when the advertiser has no posts.
                            findViewById(R.id.empty_tv).setVisibility(posts.length() == 0 ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            retryLoad();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        retryLoad();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getUserProfile");
                params.put("id", userId);
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    private void retryLoad() {
        // Restores the retry control and the connection message, which a false-status reply may
        // have hidden or replaced.
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.error_tv)).setText(R.string.connection_problem);
        showRetry(new Runnable() {
            @Override
            public void run() {
                loadProfile();
            }
        });
    }
}
