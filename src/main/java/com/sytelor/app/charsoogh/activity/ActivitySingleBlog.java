/*
 * Shows one blog post by rendering its HTML content in a text view. onCreate takes the post id and
 * title from the intent and starts loadPost. The reply's "content" is turned into styled text,
 * with HtmlImageGetter supplying its pictures and links made tappable. A network failure offers a
 * retry, while a reply without content or one that cannot be parsed is reported in the text view
 * itself.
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

public class ActivitySingleBlog extends BaseActivity {

    String postId;
    /**
     * Holds the rendered post or, on failure, the message in its place.
     */
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_blog);

        postId = getIntent().getStringExtra("postId");
        setupToolbar(this, getIntent().getStringExtra("title"), "");
        setupNavigation();
        initViews();

        contentView = findViewById(R.id.content_tv);
        // Without a LinkMovementMethod, links in the rendered HTML would not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        loadPost();
    }

    private void loadPost() {
        showLoading();

        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the text view shows whichever result follows.
                hideLoading();
                try {
                    JSONObject post = new JSONObject(response);
                    // A reply object without "content" is shown as "no item found" rather than as
                    // an error.
                    if (post.has("content")) {
                        // The image getter is given the view it draws into.
                        contentView.setText(Html.fromHtml(post.getString("content"),
                                new HtmlImageGetter(contentView, ActivitySingleBlog.this), null));
                    } else {
                        contentView.setText(R.string.no_item_found);
                    }
                } catch (Exception e) {
                    contentView.setText(R.string.error_connection);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadPost();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getBlogPost");
                params.put("postId", postId);
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
