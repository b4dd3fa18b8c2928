/*
 * Lists blog posts page by page, with a horizontal row of categories above them. onCreate loads
 * the categories first; their reply, even one that fails to parse, then starts the first page of
 * posts. Choosing a category resets to page 1 and reloads. Later pages come from Paginate, which
 * calls onLoadMore at the end of the list while the shared loading and endReached flags allow it.
 * Each request records the category it was sent for, and a reply for any other category is
 * dropped.
 */
package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paginate.Paginate;

import app.adapters.BlogAdapter;
import app.adapters.CategoryAdapter;
import app.model.KeyValue;

import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBlog extends BaseActivity {

    /**
     * Horizontal strip; its adapter is set only once the categories have arrived.
     */
    RecyclerView categoriesView;
    RecyclerView postsView;
    View emptyView;
    public BlogAdapter adapter;
    /**
     * Rebuilt with each new first page, because it is bound to the adapter that setupAdapter
     * creates.
     */
    private Paginate scrollController;
    /**
     * Key of the selected category sent as "cat"; "" is the "all" entry.
     */
    private String category = "";
    /**
     * Number of the last page requested; onLoadMore increments it before requesting.
     */
    private int page = 1;
    /**
     * True while a posts request is out; Paginate asks for no more while it is set.
     */
    private boolean loading = false;
    /**
     * Set when a page returns fewer than 10 posts, which stops further paging.
     */
    private boolean endReached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);

        // The toolbar title is the blog title kept in the session.
        setupToolbar(this, session.getBlogTitle(), "");
        setupNavigation();
        initViews();

        categoriesView = findViewById(R.id.categories_rv);
        categoriesView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        postsView = findViewById(R.id.posts_rv);
        postsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        emptyView = findViewById(R.id.empty_tv);

        // Posts load only after the categories reply, so the first screen fills in that order.
        loadCategories();
    }

    /**
     * An empty key is the "all" entry added by loadCategories, so its title is not shown as a
     * subtitle.
     */
    public void selectCategory(String key, String title) {
        category = key;
        ((Toolbar) findViewById(R.id.toolbar)).setSubtitle(key.equals("") ? "" : title);
        // Paging starts again for the new category; loadPosts(1) also replaces the adapter.
        page = 1;
        loadPosts(1);
    }

    private void loadCategories() {
        showLoading();

        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray items = new JSONArray(response);
                    List<KeyValue> categories = new ArrayList<>();
                    // The "all" entry with key "" always comes first, before the server's
                    // categories.
                    categories.add(new KeyValue("", getString(R.string.blog_all)));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);
                        categories.add(new KeyValue(c.getString("id"), c.getString("name")));
                    }
                    categoriesView.setAdapter(new CategoryAdapter(ActivityBlog.this, categories));
                } catch (Exception e) {
                    // A reply that cannot be parsed still falls through to loadPosts(1), so the
                    // posts show even without the category strip.
                    Toast.makeText(ActivityBlog.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
                loadPosts(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadCategories();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getBlogCategories");
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    private void loadPosts(final int pageNum) {
        // The category at the time of the call; the reply listeners compare it with the current
        // one.
        final String cat = category;
        // Only the first page covers the screen with the loading view; later pages use Paginate's
        // loading row.
        if (pageNum == 1) {
            showLoading();
        }
        loading = true;

        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!cat.equals(category)) {
                    // a reply for the category shown before
                    return;
                }
                loading = false;
                hideLoading();
                try {
                    JSONArray posts = new JSONArray(response);
                    // Page 1 replaces the adapter and clears endReached; other pages append to the
                    // existing adapter.
                    if (pageNum == 1) {
                        endReached = false;
                        setupAdapter(posts);
                    } else {
                        adapter.addItems(posts);
                    }
                    // Pages hold at most 10 posts, so a shorter page is the last one; for example
                    // 7 posts on page 3 ends paging after page 3.
                    if (posts.length() < 10) {
                        endReached = true;
                        scrollController.setHasMoreDataToLoad(false);
                    }
                } catch (Exception e) {
                    Toast.makeText(ActivityBlog.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!cat.equals(category)) {
                    return;
                }
                loading = false;
                // A failed first page leaves nothing to show, so the whole screen offers a retry
                // of page 1.
                if (pageNum == 1) {
                    showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadPosts(1);
                        }
                    });
                } else {
                    // the next scroll to the end asks for this page again
                    page--;
                    Toast.makeText(ActivityBlog.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getBlogPosts");
                params.put("cat", cat);
                // Sent as text; for example page 2 goes as "2".
                params.put("page", pageNum + "");
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    private void setupAdapter(JSONArray posts) {
        // The previous Paginate is unbound first so two controllers do not watch the same
        // RecyclerView.
        if (scrollController != null) {
            scrollController.unbind();
        }
        adapter = new BlogAdapter(this, posts);
        postsView.setAdapter(adapter);

        scrollController = Paginate.with(postsView, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                page++;
                loadPosts(page);
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return endReached;
            }
        }).setLoadingTriggerThreshold(1).addLoadingListItem(true).build();

        // The empty text shows only when the first page has no posts.
        emptyView.setVisibility(posts.length() == 0 ? View.VISIBLE : View.GONE);
    }
}
