/*
 * Shows one ad's comments loaded from the API and lets a logged-in user post a new one. onCreate
 * reads the ad id and rating flag from the intent, wires the form and starts loadComments. Each
 * load posts action getComments and rebuilds the list, falling back to the retry panel on any
 * failure. addComment posts action addComment and, when the server reports success, clears the
 * form and reloads. postId and ratingOpen are set once in onCreate and read by both requests.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CommentAdapter;
import app.model.ItemInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

// an ad's comments (postId, title, average, rating_count, rating_is_open as SinglePage sends them); a logged-in
// user adds one, with a rating when the ad's rating is open
public class CommentsActivity extends BaseActivity {

    private String postId;
    private boolean ratingOpen;
    private RecyclerView recycler;
    private TextView averageText;
    private TextView emptyText;
    private View addLayout;
    private View loginButton;
    private EditText commentEdit;
    private RatingBar ratingBar;
    private View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // Must follow setContentView, since the loading and error panels used by loadComments are
        // found in this layout.
        initViews();

        postId = getIntent().getStringExtra("postId");
        // True only for the text yes in any case; a missing extra compares against null and gives
        // false.
        ratingOpen = "yes".equalsIgnoreCase(getIntent().getStringExtra("rating_is_open"));
        String title = getIntent().getStringExtra("title");
        setupToolbar(this, getString(R.string.comments), title == null ? "" : title);
        setupNavigation();

        recycler = findViewById(R.id.recycler);
        averageText = findViewById(R.id.average_tv);
        emptyText = findViewById(R.id.empty_tv);
        addLayout = findViewById(R.id.add_comment_ll);
        loginButton = findViewById(R.id.login_btn);
        commentEdit = findViewById(R.id.comment_et);
        ratingBar = findViewById(R.id.rating_bar);
        sendButton = findViewById(R.id.send_btn);

        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // With rating closed the rating row is hidden, and no rating is required or sent.
        findViewById(R.id.rating_ll).setVisibility(ratingOpen ? View.VISIBLE : View.GONE);
        // Shows the average passed in by the caller at once; loadComments later replaces it with
        // the server's figures.
        showAverage(getIntent().getStringExtra("average"), getIntent().getStringExtra("rating_count"));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = commentEdit.getText().toString().trim();
                // Length is checked after trimming, so "  a " counts as one character and is
                // rejected.
                if (text.length() < 2) {
                    Toast.makeText(CommentsActivity.this, getString(R.string.entered_text_is_too_short), Toast.LENGTH_SHORT).show();
                } else if (ratingOpen && ratingBar.getRating() < 1) {
                    Toast.makeText(CommentsActivity.this, getString(R.string.choose_rating), Toast.LENGTH_SHORT).show();
                } else {
                    // The star value is cut to a whole number, e.g. 3.5 stars is sent as "3"; with
                    // rating closed an empty string is sent.
                    addComment(text, ratingOpen ? String.valueOf((int) ratingBar.getRating()) : "");
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CommentsActivity.this, LoginActivity.class));
            }
        });

        loadComments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the user may have logged in meanwhile
        addLayout.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.GONE);
        loginButton.setVisibility(session.isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    private void showAverage(String average, String ratingCount) {
        // Hidden unless both values exist and the count is non-empty and not "0". For example,
        // average 4.5 with count 2 fills rating_average, while optString's empty result for a
        // missing key hides the line.
        if (average != null && ratingCount != null && !ratingCount.equals("0") && ratingCount.length() > 0) {
            averageText.setText(getString(R.string.rating_average, average, ratingCount));
            averageText.setVisibility(View.VISIBLE);
        } else {
            averageText.setVisibility(View.GONE);
        }
    }

    private void loadComments() {
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject reply = new JSONObject(response);
                            JSONArray array = reply.getJSONArray("comments");
                            // Chooses per load which field of each comment is shown as its date:
                            // date when the setting is normal, otherwise human_diff.
                            boolean normalDate = session.getDateFormat().equalsIgnoreCase("normal");
                            List<ItemInfo> comments = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject c = array.getJSONObject(i);
                                // A missing author, date or content field throws, and the catch
                                // below then shows the retry panel instead of a partial list.
                                comments.add(new ItemInfo("", c.get("author").toString(),
                                        c.get(normalDate ? "date" : "human_diff").toString(), c.get("content").toString(),
                                        c.isNull("rating") ? null : c.get("rating").toString()));
                            }
                            // A fresh adapter per load, so a reload after posting replaces the old
                            // list instead of adding to it.
                            recycler.setAdapter(new CommentAdapter(CommentsActivity.this, comments));
                            emptyText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                            showAverage(reply.optString("average"), reply.optString("rating_count"));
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
                params.put("action", "getComments");
                // Volley calls getParams when building the body, so postId is read at send time.
                params.put("postId", postId);
                return params;
            }
        };
        // Keeps Volley from answering from its cache, so a reload after posting fetches the list
        // again.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    private void retryLoad() {
        // Each tap on retry starts a whole new load, which shows the loading panel again.
        showRetry(new Runnable() {
            @Override
            public void run() {
                loadComments();
            }
        });
    }

    private void addComment(final String text, final String rating) {
        // Stays disabled until a reply or an error arrives, so repeated taps cannot post the same
        // comment twice.
        sendButton.setEnabled(false);
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        sendButton.setEnabled(true);
                        try {
                            JSONObject reply = new JSONObject(response);
                            // The server's msg is shown for success and failure alike; a reply
                            // without msg or status lands in the catch.
                            Toast.makeText(CommentsActivity.this, reply.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            if (reply.get("status").toString().equalsIgnoreCase("true")) {
                                commentEdit.setText("");
                                ratingBar.setRating(0);
                                // The form is reset and the list reloaded only after a true
                                // status, so the new comment shows up.
                                loadComments();
                            }
                        } catch (Exception e) {
                            Toast.makeText(CommentsActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendButton.setEnabled(true);
                        Toast.makeText(CommentsActivity.this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "addComment");
                params.put("postId", postId);
                // userId comes from the session; the form is only visible while logged in, as set
                // in onResume.
                params.put("userId", session.getUserId());
                params.put("content", text);
                params.put("rating", rating);
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }
}
