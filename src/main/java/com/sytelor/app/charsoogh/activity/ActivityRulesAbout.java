/*
 * Shows a rules or about page whose HTML body is fetched from the API. onCreate reads the "title"
 * and "pageId" extras, sets up the toolbar and navigation, and calls loadRulesAbout. That method
 * POSTs action getRulesAbout with the page id as "type" and renders the reply's "desc" field as
 * HTML with images and clickable links. A network or parsing failure offers a retry that reruns
 * the same request.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.HtmlImageGetter;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

public class ActivityRulesAbout extends BaseActivity {
    String pageId;
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rules_about);
        descriptionView = findViewById(R.id.textView);

        // The launching intent is expected to carry both extras. pageId is kept in a field because
        // getParams reads it when the request is sent.
        String title = getIntent().getExtras().getString("title");
        pageId = getIntent().getExtras().getString("pageId");

        setupToolbar(this,title,getString(R.string.full_text));
        setupNavigation();
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadRulesAbout();
    }

    private void loadRulesAbout() {

        showLoading();

        Request<String> request = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Loading is hidden as soon as any reply arrives, before parsing. A reply without
                // "desc" or with invalid JSON goes to the retry path.
                hideLoading();
                try {
                    JSONObject reply = new JSONObject(response);
                    String desc = reply.get("desc").toString();
                    // HtmlImageGetter supplies the images referenced in the HTML, and
                    // LinkMovementMethod makes its links clickable.
                    descriptionView.setText(Html.fromHtml(desc, new HtmlImageGetter(descriptionView, ActivityRulesAbout.this), null));
                    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadRulesAbout();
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
                        loadRulesAbout();
                    }
                });

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getRulesAbout");
                params.put("type", pageId);
                return params;
            }

        };
        // Caching is turned off, so each load and each retry fetches the current text from the
        // server.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);

    }
}
