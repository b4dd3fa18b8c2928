/*
 * Robolectric tests of MainActivity's home, categories and premium tabs against the stub server.
 * startMain passes through the splash with Persian and all cities, and each tab's fragment is
 * found by its tag, tab0 to tab2. Failures are produced by pointing api_url at a port that refuses
 * connections, then restoring it so a retry or the next scroll succeeds. The premium test changes
 * the stub server's shared store and sets its featured flags back in finally, because the store
 * lives for the whole test class.
 */
package com.sytelor.app.charsoogh.activity;

import static com.sytelor.app.charsoogh.activity.StartTest.nextStarted;
import static com.sytelor.app.charsoogh.activity.StartTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.MainItemsAdapter;
import app.fragment.HomeFragment;
import app.fragment.PremiumFragment;

import com.google.gson.JsonObject;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MainTabsTest extends ServerTest {

    /** The main screen as the app reaches it: language and city chosen, the splash fetches the settings. */
    private static MainActivity startMain() {
        AppSettings session = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        session.setLanguage("fa");
        session.setCityId("-1");
        session.setCityName("همه");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash starts, so it sees the settings the
        // splash kept.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0); // from the top, so that the list moves
        // waitFor with an always-true condition idles the main looper once, so the scroll to the
        // top is applied before the jump to the end, which is what asks for the next page.
        waitFor(() -> true);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void homeShowsCachedFeedAndBannersPagesRefreshesAndSearches() throws Exception {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        waitFor(() -> home.adapter != null);
        RecyclerView list = home.getView().findViewById(R.id.recycler_main);
        // These 10 posts come from the feed kept at start, with no request.
        assertEquals(10, home.adapter.getPostCount()); // the feed kept at start, no request
        assertEquals(2, home.adapter.sliderItems.size());
        waitFor(() -> list.getChildCount() > 0);
        SliderView slider = list.getChildAt(0).findViewById(R.id.slider);
        assertEquals(2, slider.getAdapter().getCount());

        // 23 published posts: pages of 10, 10 and 3; a page that failed is asked again
        System.setProperty("api_url", "http://127.0.0.1:1/none");
        scrollToEnd(list);
        waitFor(() -> ShadowLog.getLogsForTag("aaaa").size() == 1);
        System.setProperty("api_url", server.getApiUrl());
        scrollToEnd(list);
        waitFor(() -> home.adapter.getPostCount() == 20);
        scrollToEnd(list);
        // The third page adds the last 3 posts, and the request after it returns an empty page.
        waitFor(() -> home.adapter.getPostCount() == 23 && home.feed.length() == 0); // the ask past the end is back

        // pull to refresh: the layout's listener, as a pull ends, reloads page 1
        SwipeRefreshLayout pull = home.getView().findViewById(R.id.swipeRefreshLayout);
        // Reflection reads SwipeRefreshLayout's private mListener so the refresh runs as at the
        // end of a pull. This depends on that field name in the library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(pull);
        refresh.onRefresh();
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        // A refresh reloads page 1 only, so the count falls back from 23 to 10.
        assertEquals(10, home.adapter.getPostCount());
        // after the end, paging starts again; a failed pull leaves it where it was
        scrollToEnd(list);
        waitFor(() -> home.adapter.getPostCount() == 20);
        System.setProperty("api_url", "http://127.0.0.1:1/none");
        // A refresh that fails keeps the 20 posts and the paging position, so the next scroll
        // reaches 23.
        refresh.onRefresh();
        waitFor(() -> !pull.isRefreshing());
        System.setProperty("api_url", server.getApiUrl());
        scrollToEnd(list);
        waitFor(() -> home.adapter.getPostCount() == 23);

        // the fixed search bar replaces the toolbar's search button
        assertEquals(View.GONE, main.findViewById(R.id.search_btn).getVisibility());
        ((EditText) home.getView().findViewById(R.id.search_edt)).setText("پراید");
        home.getView().findViewById(R.id.goForSearch).performClick();
        Intent search = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("پراید", search.getStringExtra("term"));
        assertEquals("true", search.getStringExtra("force"));

        // a row bound first to a post without districts, then reused for one with them
        home.adapter.posts.getJSONObject(0).put("city_categories", new JSONArray());
        MainItemsAdapter.MainItemViewHolder row = home.adapter.createViewHolder(list, 0);
        home.adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.districtText.getVisibility());
        home.adapter.bindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.districtText.getVisibility());

        // a kept feed the list can't read: a pull builds the list
        AppSettings.getInstance(main).saveSettings(new JSONObject().put("feed", "{}"));
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment fresh = (HomeFragment) bare.getSupportFragmentManager().findFragmentByTag("tab0");
        waitFor(() -> fresh.getView() != null);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fresh.getView().findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> fresh.adapter != null && fresh.adapter.getPostCount() == 10);
    }

    @Test
    public void categoriesDrillDownBackClimbsAndLeafOpensArchive() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_categories).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab1") != null
                && main.getSupportFragmentManager().findFragmentByTag("tab1").getView() != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        RecyclerView tree = tab.findViewById(R.id.recycler_category);

        // Opening "املاک" shows its 3 children. Back climbs to the 5 root categories instead of
        // closing the screen.
        row(tree, "املاک").performClick();
        assertEquals(3, tree.getAdapter().getItemCount());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(5, ((RecyclerView) tab.findViewById(R.id.recycler_category)).getAdapter().getItemCount());

        row(tree, "املاک").performClick();
        row(tree, "فروش آپارتمان").performClick();
        // A leaf starts the archive with its category id and title as extras.
        Intent archive = nextStarted(main);
        assertEquals(ActivityCatArchive.class.getName(), archive.getComponent().getClassName());
        assertEquals("11", archive.getStringExtra("catId"));
        assertEquals("فروش آپارتمان", archive.getStringExtra("title"));

        // After a leaf has been opened the tree still sits one level down, so one back climbs and
        // the second leaves.
        main.onBackPressed(); // climbs to the root
        assertFalse(main.isFinishing());
        main.onBackPressed(); // at the root: leaves
        assertTrue(main.isFinishing());

        // a category the list can't read: no list, back leaves
        MainActivity other = startMain();
        // Categories carrying only an id: the tab builds no tree, so the first back finishes the
        // screen.
        AppSettings.getInstance(other).saveSettings(new JSONObject().put("categories", "[{\"id\":\"1\"}]"));
        other.findViewById(R.id.tab_categories).performClick();
        waitFor(() -> other.getSupportFragmentManager().findFragmentByTag("tab1") != null
                && other.getSupportFragmentManager().findFragmentByTag("tab1").getView() != null);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void premiumShowsFeaturedPostsPagesAndRetriesAfterAFailure() throws Exception {
        MainActivity main = startMain();
        // Marks every post featured, so the premium list pages as 10, 10 and 3.
        for (JsonObject post : server.getStore().posts()) { // more featured posts than a page
            post.addProperty("featured", true);
        }
        int closed;
        // Binds a free port and closes it at once, leaving a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("api_url", "http://127.0.0.1:" + closed + "/CharsooghApp/api");
        try {
            main.findViewById(R.id.tab_premium).performClick();
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab2") != null
                    && main.getSupportFragmentManager().findFragmentByTag("tab2").getView() != null);
            PremiumFragment premium = (PremiumFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
            View error = premium.getView().findViewById(R.id.error_ll);
            // The first load fails and the error view with retry appears.
            waitFor(() -> error.getVisibility() == View.VISIBLE);

            System.setProperty("api_url", server.getApiUrl());
            premium.getView().findViewById(R.id.retry).performClick();
            waitFor(() -> premium.adapter != null && premium.adapter.items.length() == 10);
            assertEquals(View.GONE, error.getVisibility());
            RecyclerView list = premium.getView().findViewById(R.id.recycler_main);
            scrollToEnd(list);
            // The second page is full, so the last page received holds 10 and the list 20.
            waitFor(() -> premium.posts.length() == 10 && premium.adapter.items.length() == 20);
            System.setProperty("api_url", "http://127.0.0.1:" + closed + "/CharsooghApp/api");
            scrollToEnd(list);
            // A later page that fails also shows the error view, and retry fetches the remaining
            // 3.
            waitFor(() -> error.getVisibility() == View.VISIBLE); // a later page failed: retry
            System.setProperty("api_url", server.getApiUrl());
            premium.getView().findViewById(R.id.retry).performClick();
            waitFor(() -> premium.adapter.items.length() == 23);
        } finally {
            System.setProperty("api_url", server.getApiUrl());
            for (JsonObject post : server.getStore().posts()) {
                // Sets the featured flags back to their seeded set, since the same store serves
                // the class's other tests.
                post.addProperty("featured", post.get("id").getAsString().matches("1001|1005|1010|1016|1021"));
            }
        }
    }
}
