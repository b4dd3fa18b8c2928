/*
 * Fetches the membership plans from the API, packs each into a DetailInfo and lists them through
 * PlansAdapter. When the session's market is bazaar, onCreate creates and connects a
 * BazaarBilling. buyWithBazaar later starts a purchase of the plan at a list position, passing
 * that plan's index field and toasting the outcome.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapters.PlansAdapter;
import app.model.DetailInfo;
import bazaar.BazaarBilling;

import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlansActivity extends BaseActivity {

    /**
     * Set once in onCreate from isConnected, read right after connect(). It stays false when the
     * market is not bazaar.
     */
    public boolean bazaarConnected = false;

    RecyclerView recyclerView;
    /**
     * Replaced on every successful load and handed to the adapter, so a position from the list
     * indexes this same list.
     */
    List<DetailInfo> plans = new ArrayList<>();
    /**
     * Created only when the market is bazaar, compared without regard to case; buyWithBazaar
     * relies on it.
     */
    BazaarBilling billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        setupToolbar(this, getString(R.string.membership_plans), "");
        setupNavigation();
        initViews();

        recyclerView = findViewById(R.id.plans_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        if (session.getMarket().equalsIgnoreCase("bazaar")) {
            billing = new BazaarBilling(this);
            billing.connect();
            bazaarConnected = billing.isConnected();
        }

        loadPlans();
    }

    private void loadPlans() {
        showLoading();

        // Method 1 is Volley's Request.Method.POST.
        Request<String> request = new StringRequest(1, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Loading is cleared before parsing. An unreadable response only shows a toast,
                // whereas a network error offers a retry.
                hideLoading();
                try {
                    JSONArray items = new JSONArray(response);
                    plans = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject p = items.getJSONObject(i);
                        // DetailInfo as PlansAdapter reads it: phone = profile, address = plan index, category = days,
                        // date = description, author = price, title = name, description = contact,
                        // image = submitting ads, link = number of ads
                        plans.add(new DetailInfo(p.optString("plan_profile_status"), p.optString("index"),
                                p.optString("days"), p.optString("desc"), p.optString("price"), p.optString("name"),
                                p.optString("visit_contact_status"), p.optString("submit_ad_status"),
                                p.optString("ad_amount")));
                    }
                    recyclerView.setAdapter(new PlansAdapter(PlansActivity.this, plans));
                } catch (Exception e) {
                    Toast.makeText(PlansActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadPlans();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the action is sent; the plan list needs no user id.
                params.put("action", "getPlans");
                return params;
            }
        };
        // Caching is off, so plans and prices are fetched fresh on each visit.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    public void buyWithBazaar(int position) {
        // getAddress holds the plan's "index" field, per the mapping above, and is passed to
        // purchase as the item to buy.
        billing.purchase(this, plans.get(position).getAddress(), new BazaarBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean purchased, String sku) {
                // Only a toast reports the outcome; nothing in this listener reloads plans or
                // changes the session.
                Toast.makeText(PlansActivity.this, purchased ? R.string.bazaar_paid : R.string.bazaar_not_paid,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
