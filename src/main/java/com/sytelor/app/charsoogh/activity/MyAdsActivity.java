/*
 * Fetches the signed-in user's posts from the API and lists them in a vertical RecyclerView,
 * showing an empty-state view when none come back. loadPosts is the single way in. onCreate calls
 * it first, and a failed or unreadable response offers it again as the retry action. A RESULT_OK
 * from request 12 calls it once more.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MyAdsAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;

// The user's ads (MyAdsAdapter: show, edit, upgrade, delete); reloads when the edit or upgrade screen (request 12)
// comes back done, and after a delete (the adapter recreates it)
public class MyAdsActivity extends BaseActivity {

    RecyclerView recycler;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);
        setupToolbar(this, getString(R.string.my_ads), "");
        setupNavigation();
        recycler = findViewById(R.id.recycler_my_ads);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        emptyView = findViewById(R.id.empty_tv);
        loadPosts();
    }

    void loadPosts() {
        // The loading state is cleared only after a good parse; every failure path hands over to
        // showRetry instead.
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response must be a JSON array of posts; anything else lands in the catch
                    // and offers a retry.
                    JSONArray posts = new JSONArray(response);
                    // Each load builds a fresh adapter over the new array rather than updating the
                    // old one.
                    recycler.setAdapter(new MyAdsAdapter(MyAdsActivity.this, posts));
                    emptyView.setVisibility(posts.length() == 0 ? View.VISIBLE : View.GONE);
                    hideLoading();
                } catch (Exception e) {
                    showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadPosts();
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
                        loadPosts();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getMyPosts");
                // The user id is read from the session when Volley asks for the body, not when the
                // request is built.
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // Caching is off, so a reload fetches current data rather than a stored copy.
        request.setShouldCache(false);
        // Volley's arguments are timeout, retry count and backoff. A retry count of -1 leaves no
        // automatic resend, so a failure goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        General.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled screen, leaves the list as it is.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            loadPosts();
        }
    }
}
