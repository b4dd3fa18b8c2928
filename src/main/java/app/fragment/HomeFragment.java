/*
 * Shows the home post feed in a paginated list with banners, pull-to-refresh and an optional fixed
 * search bar. On creation the list is first filled from the cached home JSON, then setupAdapter
 * builds the kept adapter and attaches Paginate. Paginate's onLoadMore bumps page and calls
 * loadPage, which POSTs for that page and appends the result. Pull-to-refresh calls
 * refreshPosts(1), which replaces the posts and resets page and endReached. The fields page,
 * loading and endReached are shared by the request callbacks and the Paginate callbacks, which
 * read loading and endReached to decide whether to ask for more.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.paginate.Paginate;
import com.paginate.recycler.RecyclerPaginate;
import app.adapters.MainItemsAdapter;
import app.model.Banner;

import com.baoyz.widget.PullRefreshLayout;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SearchActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.RecyclerTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    RecyclerTouch recyclerView;
    AppSettings userPrefs;
    LinearLayout searchLayout;
    PullRefreshLayout refreshLayout;
    /**
     * Holds only the array from the latest cache read or server response; each response replaces
     * it instead of adding to it, while the adapter keeps the full list.
     */
    public JSONArray feed;
    LinearLayout parentLayout;
    private View emptyView;
    /**
     * Last page number requested; page 1 always comes from the cached home JSON, later pages from
     * the server.
     */
    private int page = 1;
    private Paginate scrollController;

    public MainItemsAdapter adapter;
    /**
     * Paginate reads loading through isLoading and endReached through hasLoadedAllItems, and asks
     * for more only while both are false.
     */
    private boolean loading = false;
    private boolean endReached = false;

    /**
     * Builds the kept adapter from the current feed plus banners from settings, installs it with a
     * vertical layout manager and binds Paginate; feed must already be set and the views bound by
     * onCreateView.
     */
    private void setupAdapter() {

        final Paginate.Callbacks attacherCallback =
                new Paginate.Callbacks() {

                    @Override
                    public boolean hasLoadedAllItems() {
                        return endReached;
                    }

                    @Override
                    public void onLoadMore() {

                        // Example: from page 1 the first trigger sets page to 2 and requests "2";
                        // if that request fails the error listener steps page back to 1, so the
                        // next trigger asks for 2 again.
                        page++;
                        loading = true;
                        loadPage(page);
                    }

                    @Override
                    public boolean isLoading() {
                        return loading;
                    }
                };

        // Entries whose image is empty or "false" in any case are skipped; any exception stops the
        // loop but keeps the banners added so far, and unparsable banner JSON gives an empty list.
        List<Banner> banners = new ArrayList<>();
        try {
            JSONArray bannersArray = new JSONArray(userPrefs.getBannersJson());
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject bannerJson = bannersArray.getJSONObject(i);
                String imageURL = bannerJson.get("image").toString();
                if (!imageURL.equalsIgnoreCase("") && !imageURL.equalsIgnoreCase("false")) {
                    banners.add(new Banner(bannerJson.get("image").toString(), bannerJson.get("link").toString()));
                }
            }
        } catch (Exception x) {
        }

        adapter = new MainItemsAdapter(getActivity(), this.feed, banners);

        adapter.setShowBanners(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        RecyclerPaginate.Builder scrollAttacher = Paginate.with(recyclerView,
                attacherCallback);

        // Paginate calls onLoadMore once the user scrolls within 5 items of the end of the list.
        scrollAttacher.setLoadingTriggerThreshold(5);

        // Paginate shows an extra loading row at the bottom while isLoading returns true.
        scrollAttacher.addLoadingListItem(true);

        this.scrollController = scrollAttacher.build();

        // With an empty feed Paginate is unbound so no load-more fires, and the list is hidden;
        // the empty view is not changed here.
        if (this.feed.length() == 0) {
            this.scrollController.unbind();
            if (adapter.getPostCount() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Page 1 reads only the cached home JSON and makes no network call; any later page is a POST
     * whose result is appended to the adapter.
     */
    public void loadPage(final int pageNum) {

        if (pageNum == 1) {
            try {
                AppSettings appSettings = new AppSettings(getActivity());
                String offlineJSON = appSettings.getCachedHomeJson();
                JSONObject responseObj = new JSONObject(offlineJSON);
                // The cache is expected to be an object with a "feed" array; any failure, such as
                // no cache or bad JSON, leaves setupAdapter uncalled and the adapter field unset.
                feed = responseObj.getJSONArray("feed");
                setupAdapter();
            } catch (Exception e) {
                //we don't have any offline posts
            }
        } else {
            loading = true;
            Request<String> strReq = new StringRequest(Request.Method.POST,
                    General.getInstance().getApiUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Cleared before parsing, so a malformed response still lets Paginate
                            // trigger another load.
                            loading = false;
                            try {
                                feed = new JSONArray(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                // addPosts appends this page to the posts the adapter already
                                // holds.
                                adapter.addPosts(feed);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //if all data loaded can't load more
                            if (feed.length() < 10) {
                                scrollController.setHasMoreDataToLoad(false);
                                endReached = true;
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aaaa", error.toString());
                    loading = false;
                    // Undoes the increment made in onLoadMore, so a failed page is asked for again
                    // on the next trigger.
                    page--;
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "getHomePosts");
                    params.put("page", pageNum + "");
                    params.put("city", userPrefs.getCityId());
                    return params;
                }

            };
            // Volley neither stores nor reuses a cached response for this request, so each load
            // reaches the server.
            strReq.setShouldCache(false);

            // Adding String request to request queue
            General.getInstance().addToRequestQueue(strReq);
        }
    }

    /**
     * Pull-to-refresh path: always fetches from the network, and on success sets page to pageNum
     * so the next Paginate load asks for pageNum + 1.
     */
    void refreshPosts(final int pageNum) {

        loading = true;
        refreshLayout.setRefreshing(true);

        Request<String> strReq = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loading = false;
                        page = pageNum;
                        refreshLayout.setRefreshing(false);
                        try {
                            // If parsing fails the exception is only printed; feed keeps its
                            // previous array and the steps below run with it.
                            feed = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // The adapter is null when the cached page 1 never built one;
                            // setupAdapter then builds both the adapter and Paginate from the new
                            // feed.
                            if (adapter != null) {
                                adapter.setPosts(feed);
                            } else {
                                setupAdapter();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //if all data loaded can't load more

                        if (feed.length() < 10) {
                            scrollController.setHasMoreDataToLoad(false);
                            endReached = true;
                        } else {
                            scrollController.setHasMoreDataToLoad(true);
                            endReached = false;
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure page and endReached stay unchanged; only the loading flag and the
                // refresh spinner are reset.
                Log.e("aaaa", error.toString());
                    loading = false;
                    refreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getHomePosts");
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
     * Runs after onCreateView has bound the views; a temporary adapter from the cache is shown
     * first, the refresh listener is set, and loadPage(1) then swaps in the kept adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userPrefs = new AppSettings(getActivity());

        try {
            AppSettings appSettings = new AppSettings(getActivity());
            String offlineJSON = appSettings.getCachedHomeJson();

            JSONObject responseObj = new JSONObject(offlineJSON);

            JSONArray tempFeed = responseObj.getJSONArray("feed");

            List<Banner> banners = new ArrayList<>();
            try {
                JSONArray bannersArray = new JSONArray(appSettings.getBannersJson());
                for (int i = 0; i < bannersArray.length(); i++) {
                    JSONObject bannerJson = bannersArray.getJSONObject(i);
                    String imageURL = bannerJson.get("image").toString();
                    if (!imageURL.equalsIgnoreCase("") && !imageURL.equalsIgnoreCase("false")) {
                        banners.add(new Banner(bannerJson.get("image").toString(), bannerJson.get("link").toString()));
                    }
                }
            } catch (Exception x) {
            }

            // tempAdapter is not stored in the adapter field; loadPage below replaces it with
            // setupAdapter's adapter built from the same cache, and an empty cached feed shows the
            // empty view instead.
            if (tempFeed.length() > 0) {


                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                MainItemsAdapter tempAdapter = new MainItemsAdapter(getActivity(), tempFeed, banners);
                recyclerView.setAdapter(tempAdapter);

            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPosts(1);
            }
        });

        loadPage(page);

        // The fixed search setting is compared with "on" ignoring case; any other value hides the
        // bar.
        if (userPrefs.getFixedSearch().equalsIgnoreCase("on")) {
            searchLayout.setVisibility(View.VISIBLE);
            // FOCUS_BEFORE_DESCENDANTS makes the parent layout take focus before its children,
            // such as the search field.
            parentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            final EditText searchField = searchLayout.findViewById(R.id.search_edt);
            CardView searchButton = searchLayout.findViewById(R.id.goForSearch);
            // The stored primary color has no "#", so one is added; an unparsable value makes
            // Color.parseColor throw here.
            searchButton.setCardBackgroundColor(Color.parseColor("#" + userPrefs.getPrimaryColor()));

            searchLayout.findViewById(R.id.goForSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                    // SearchActivity receives the typed text as "term" and the string "true" as
                    // "force".
                    searchIntent.putExtra("term", searchField.getText().toString());
                    searchIntent.putExtra("force", "true");
                    startActivity(searchIntent);
                }
            });
            // Tells the host about the shown bar; any exception, such as a host that is not
            // MainActivity, is ignored.
            try {
                ((MainActivity) getContext()).onSearchBarShown();
            } catch (Exception x) {
            }

        } else {
            searchLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the view fields that setupAdapter, the request callbacks and onActivityCreated use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_fragment, container, false);

        this.recyclerView = v.findViewById(R.id.recycler_main);
        this.searchLayout = v.findViewById(R.id.ll_fix_search);
        this.refreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        this.emptyView = v.findViewById(R.id.ll_no_item);
        this.parentLayout = v.findViewById(R.id.parent_layout);

        return v;
    }

}
