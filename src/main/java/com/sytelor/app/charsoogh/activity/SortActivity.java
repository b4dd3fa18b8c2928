/*
 * Builds a sort picker and a paged post list for screens that supply their own request fields
 * through listParams. initList wires the sort label and dialog, and onSortSelected stores the
 * chosen id, updates the label and reloads from page 1. loadPage posts page and sort to the API. A
 * first page replaces the adapter through setupAdapter, and later pages are appended when the
 * Paginate callbacks ask for them on scroll. page, loading, endReached and listVersion are shared
 * by these callbacks, so a reply for a list that has since been replaced is dropped. initList must
 * run before loadPage, which uses emptyView.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;

import app.adapters.PostAdapter;
import app.adapters.SortAdapter;

import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;

// The base of the post list screens: the sort dialog and a paged list of posts (PostAdapter) that the screen's
// own request fills (listParams).
public class SortActivity extends BaseActivity {

    /**
     * Empty until onSortSelected runs, and getParams sends it as is, so requests before any choice
     * carry an empty sort.
     */
    String sortId = "";
    TextView sortTv;
    RecyclerView recyclerView;
    View emptyView;
    public JSONArray posts;
    public PostAdapter adapter;
    /**
     * The last page asked for: onLoadMore raises it before loading, and a failed later page lowers
     * it back.
     */
    int page = 1;
    /**
     * True from sending until this list's reply or error. Paginate reads it through isLoading so a
     * second page is not requested while one is out.
     */
    boolean loading = false;
    /**
     * Set when a page comes back with fewer than 10 items; reset on every page-1 load.
     */
    boolean endReached = false;
    /**
     * Raised on every page-1 load, and each request keeps the value it was sent with. Example:
     * page 3 is loading with version 1 and the sort changes, so listVersion becomes 2 and the
     * page-3 reply, still carrying 1, is ignored.
     */
    int listVersion = 0;
    /**
     * The Paginate binding for the current adapter; null until a non-empty first page arrives.
     */
    Paginate scrollController;

    // the orders the server knows: {id, title}
    public List<String[]> sortItems() {
        // Entry [0] is the id sent as "sort" and [1] is the shown title; item 0 is the default
        // label set in initList.
        List<String[]> items = new ArrayList<>();
        items.add(new String[]{"newest", getString(R.string.sort_newest)});
        items.add(new String[]{"price_asc", getString(R.string.sort_price_asc)});
        items.add(new String[]{"price_desc", getString(R.string.sort_price_desc)});
        return items;
    }

    public void initList() {
        recyclerView = findViewById(R.id.recycler_main);
        emptyView = findViewById(R.id.ll_no_item);
        sortTv = findViewById(R.id.sort_tv);
        sortTv.setText(sortItems().get(0)[1]);
        findViewById(R.id.sort_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
    }

    public void showSortDialog() {
        // Reuses the city dialog layout: its text field filters the sort titles and its list shows
        // them.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_city);
        EditText filterEdt = dialog.findViewById(R.id.editText_dialog);
        RecyclerView sortRecycler = dialog.findViewById(R.id.recyclerCity);
        final SortAdapter sortAdapter = new SortAdapter(this, sortItems(), dialog);
        sortRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        sortRecycler.setAdapter(sortAdapter);
        filterEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the adapter filters what it shows, so each text filters the whole list again
                sortAdapter.reset();
                if (s.length() > 0) {
                    sortAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    public void onSortSelected(List<String[]> items, String id) {
        sortId = id;
        // The title comes from the items passed in; an id not among them leaves the label
        // unchanged but still reloads with that id.
        for (String[] item : items) {
            if (item[0].equals(id)) {
                sortTv.setText(item[1]);
            }
        }
        // The reload starts a new list version, so a page still in flight for the old order is
        // discarded.
        loadPage(1);
    }

    // the screen's request for a page: action and its own fields; page and sort are added here
    protected Map<String, String> listParams() {
        // Returns a new mutable map, since getParams puts page and sort into it; an override
        // returning an immutable map would fail on those puts.
        return new HashMap<String, String>();
    }

    public void loadPage(final int pageNum) {
        // Only page 1 starts a fresh list: it bumps the version, resets paging and shows the
        // loader, while later pages leave these alone.
        if (pageNum == 1) {
            listVersion++;
            page = 1;
            endReached = false;
            emptyView.setVisibility(View.GONE);
            showLoading();
        }
        // Captured so the callbacks below can tell whether this list is still the current one.
        final int version = listVersion;
        loading = true;
        Request<String> strReq = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // a reply to a list since replaced by another sort, filter or search
                        if (version != listVersion) {
                            return;
                        }
                        hideLoading();
                        loading = false;
                        try {
                            JSONArray items = new JSONArray(response);
                            // Fewer than 10 items marks the last page. For example, 7 items sets
                            // endReached, while 10 items leaves it false and allows one more
                            // request; an empty page then ends the list.
                            endReached = items.length() < 10;
                            if (pageNum == 1) {
                                setupAdapter(items);
                            } else {
                                // A later page is appended to the existing adapter. When it is the
                                // last page, the controller is also told that nothing more will
                                // load.
                                adapter.addPosts(items);
                                if (endReached) {
                                    scrollController.setHasMoreDataToLoad(false);
                                }
                            }
                        } catch (JSONException e) {
                            // An unreadable reply leaves loading false and the list unchanged. On
                            // page 1 the loader is already hidden and no retry is offered.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors from a replaced list are dropped, just as its replies are.
                if (version != listVersion) {
                    return;
                }
                loading = false;
                if (pageNum == 1) {
                    // Only a first page gets the retry prompt, and a retry restarts at page 1 with
                    // a new version.
                    showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadPage(1);
                        }
                    });
                } else {
                    // the next scroll asks for this page again
                    page--;
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // page and sort are put after the screen's own fields, so they override any page
                // or sort that listParams supplied.
                Map<String, String> params = listParams();
                params.put("page", pageNum + "");
                params.put("sort", sortId);
                return params;
            }

        };
        // Caching is off so every page is fetched fresh.
        strReq.setShouldCache(false);
        General.getInstance().addToRequestQueue(strReq);
    }

    private void setupAdapter(JSONArray items) {
        posts = items;
        // The old controller is unbound before the new adapter replaces it, so scrolling the new
        // list does not fire the old callbacks.
        if (scrollController != null) {
            scrollController.unbind();
            scrollController = null;
        }
        adapter = new PostAdapter(this, posts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // An empty first page shows the empty view and binds no paginator, so scrollController
        // stays null.
        if (posts.length() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        RecyclerPaginate.Builder scrollAttacher = Paginate.with(recyclerView, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                // page is raised before the request; if the request fails, the error path lowers
                // it again, so this same page is asked for next time.
                page++;
                loadPage(page);
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return endReached;
            }
        });
        // Sets the loading trigger to a threshold of 1 item from the end of the list.
        scrollAttacher.setLoadingTriggerThreshold(1);
        scrollAttacher.addLoadingListItem(true);
        scrollController = scrollAttacher.build();
        // A short first page already has everything, so no further loading is offered.
        if (endReached) {
            scrollController.setHasMoreDataToLoad(false);
        }
    }
}
