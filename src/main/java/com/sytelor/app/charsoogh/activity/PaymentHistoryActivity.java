/*
 * Loads the user's payment records from the API and shows them through PaymentHistoryAdapter, with
 * an empty-state view when there are none. Each record becomes a DatedItem built from its post
 * title, a formatted amount, its date and its title. A network error offers a retry of the same
 * request, while a response that cannot be parsed only shows a connection toast.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapters.PaymentHistoryAdapter;
import app.model.DatedItem;

import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends BaseActivity {

    RecyclerView recyclerView;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        setupToolbar(this, getString(R.string.payment_history), "");
        setupNavigation();
        initViews();

        recyclerView = findViewById(R.id.payments_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        emptyView = findViewById(R.id.empty_tv);

        loadPayments();
    }

    private void loadPayments() {
        showLoading();

        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Loading is cleared before parsing, so an unreadable response leaves the screen
                // idle with just the toast and no retry.
                hideLoading();
                try {
                    JSONArray items = new JSONArray(response);
                    List<DatedItem> payments = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject p = items.getJSONObject(i);
                        // optString gives "" for a missing amount. That value then fails to parse
                        // and is kept as it is.
                        String amount = p.optString("amount");
                        try {
                            // Whole numbers get the default locale's grouping, so "1500000"
                            // becomes "1,500,000" in an English locale. Text that is not a whole
                            // number, or one too large for a long, stays unformatted.
                            amount = String.format("%,d", Long.parseLong(amount));
                        } catch (Exception ex) {
                        }
                        // the server's date is in DatedItem's GMT form; it becomes a Persian date
                        payments.add(new DatedItem(p.optString("post_title"), amount, p.optString("date"),
                                p.optString("title"), true));
                    }
                    recyclerView.setAdapter(new PaymentHistoryAdapter(PaymentHistoryActivity.this, payments));
                    // The empty view shows only when the array held no records.
                    emptyView.setVisibility(payments.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    Toast.makeText(PaymentHistoryActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadPayments();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getPaymentHistory");
                // The user id comes from the session at the moment Volley builds the body.
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // Caching is off so each visit shows current payments. No retry policy is set here, so
        // Volley's default applies.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
