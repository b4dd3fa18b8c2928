/*
 * Lists premium posts fetched page by page from the API, with loading, error-with-retry and empty
 * states. onActivityCreated calls loadPage(1), which shows the loading panel, POSTs the request
 * and on success calls setupAdapter to build a fresh PostAdapter and attach Paginate. Paginate's
 * onLoadMore then bumps page and calls loadPage again, whose results are appended. Failed or
 * unparsable responses go to PremiumErrorListener, which shows a retry panel that reloads the same
 * page through RetryRunnable. The fields page, loading and endReached are shared by the request
 * callbacks and the Paginate callbacks.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;
import app.adapters.PostAdapter;

import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;

public class PremiumFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout errorLayout;
    LinearLayout loadingLayout;
    ProgressBar progressBar;
    CardView retryButton;
    public JSONArray posts;
    AppSettings userPrefs;
    View emptyView;
    private int page = 1;
    private Paginate scrollController;

    public PostAdapter adapter;
    /**
     * Set when a request starts and cleared only by a response; after a network failure it stays
     * true, so Paginate asks for no more pages until a retry gets a response.
     */
    private boolean loading = false;
    private boolean endReached = false;

    private void setupAdapter() {

        final Paginate.Callbacks attacherCallback =
                new Paginate.Callbacks() {

                    @Override
                    public boolean hasLoadedAllItems() {
                        return endReached;
                    }

                    @Override
                    public void onLoadMore() {

                        page++;
                        loading = true;
                        loadPage(page);
                    }

                    @Override
                    public boolean isLoading() {
                        return loading;
                    }
                };

        // Any adapter from an earlier page-1 load is detached before the fresh one is installed.
        if (recyclerView.getAdapter() != null)
            recyclerView.setAdapter(null);

        adapter = new PostAdapter(
                getActivity(),
               posts
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        RecyclerPaginate.Builder scrollAttacher = Paginate.with(recyclerView,
                attacherCallback);

        // Paginate calls onLoadMore only once the user scrolls within 1 item of the end.
        scrollAttacher.setLoadingTriggerThreshold(1);

        scrollAttacher.addLoadingListItem(true);

        this.scrollController = scrollAttacher.build();

        // An empty first page unbinds Paginate and shows the empty view; otherwise the list is
        // shown and the empty view hidden, which undoes an earlier empty state on a reload.
        if (this.posts.length() == 0) {
            this.scrollController.unbind();
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadPage(final int pageNum) {

        // Only page 1 shows the full loading panel; later pages rely on Paginate's loading row.
        if (pageNum == 1) {
            //show loading progressBar
            showLoading();
        }

        loading = true;
        Request<String> strReq = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading = false;
                        // Runs before parsing, so the status panels are cleared even when parsing
                        // then fails and the error path shows retry again.
                        hideStatus();
                        try {

                            // Replaced with this page's array only; the adapter keeps the
                            // accumulated list.
                            posts = new JSONArray(response);
                            if (pageNum == 1) {
                                setupAdapter();
                            } else {
                                try {
                                    adapter.addPosts(posts);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            //if all data loaded can't load more
                            if (posts.length() < 10) {
                                scrollController.setHasMoreDataToLoad(false);
                                endReached = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is passed to the same listener as a ParseError,
                            // so it shows the retry panel like a network error.
                            new PremiumErrorListener(PremiumFragment.this, pageNum).onErrorResponse(new ParseError(e));
                        }

                    }
                }, new PremiumErrorListener(this, pageNum)) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getPremiumPosts");
                params.put("page", pageNum + "");
                params.put("city", userPrefs.getCityId());

                return params;
            }

        };
        strReq.setShouldCache(false);

        // Adding String request to request queue
        General.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Exceptions are swallowed, such as an unparsable primary color or views not yet bound.
     */
    public void showRetry(final Runnable refresh) {
        try {
            errorLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            retryButton.setCardBackgroundColor(Color.parseColor("#" + userPrefs.getPrimaryColor()));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh.run();
                }
            });
        } catch (Exception x) {
        }
    }

    public void hideStatus() {
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception x) {
        }
    }

    public void showLoading() {
        try {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // The tint setters need API 21, so older devices keep the default progress color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor("#" + userPrefs.getPrimaryColor())));
                progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#" + userPrefs.getPrimaryColor())));
            }
        } catch (Exception x) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userPrefs = new AppSettings(getActivity());
        // Gives the list a layout manager before the first load; setupAdapter installs another
        // one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        loadPage(page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.premium_fragment, container, false);

        this.recyclerView = v.findViewById(R.id.recycler_main);
        this.errorLayout = v.findViewById(R.id.error_ll);
        this.loadingLayout = v.findViewById(R.id.loading_ll);
        this.progressBar = v.findViewById(R.id.progressBar);
        this.retryButton = v.findViewById(R.id.retry);
        this.emptyView = v.findViewById(R.id.ll_no_item);

        return v;
    }

}
