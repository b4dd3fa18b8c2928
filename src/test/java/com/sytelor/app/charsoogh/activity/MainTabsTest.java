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

import app.fragment.HomeFragment;
import app.fragment.PremiumFragment;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.carpetshopping.app.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainTabsTest extends ServerTest {

    /** The main screen as the app reaches it: language and city chosen, the splash fetches the settings. */
    private static MainActivity startMain() {
        AppSettings session = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        session.setLanguage("fa");
        session.setCityId("-1");
        session.setCityName("همه");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void homeShowsCachedFeedAndBannersPagesRefreshesAndSearches() throws Exception {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        waitFor(() -> home.adapter != null);
        RecyclerView list = home.getView().findViewById(R.id.recycler_main);
        assertEquals(10, home.adapter.getPostCount()); // the feed kept at start, no request
        assertEquals(2, home.adapter.sliderItems.size());
        waitFor(() -> list.getChildCount() > 0);
        com.smarteist.autoimageslider.SliderView slider = list.getChildAt(0).findViewById(R.id.slider);
        assertEquals(2, slider.getAdapter().getCount());

        // 23 published posts: pages of 10, 10 and 3
        scrollToEnd(list);
        waitFor(() -> home.adapter.getPostCount() == 20);
        scrollToEnd(list);
        waitFor(() -> home.adapter.getPostCount() == 23);

        // pull to refresh: the layout's listener, as a pull ends, reloads page 1
        SwipeRefreshLayout pull = home.getView().findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
        assertEquals(10, home.adapter.getPostCount());

        // the fixed search bar replaces the toolbar's search button
        assertEquals(View.GONE, main.findViewById(R.id.search_btn).getVisibility());
        ((EditText) home.getView().findViewById(R.id.search_edt)).setText("پراید");
        home.getView().findViewById(R.id.goForSearch).performClick();
        Intent search = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("پراید", search.getStringExtra("term"));
        assertEquals("true", search.getStringExtra("force"));
    }

    @Test
    public void categoriesDrillDownBackClimbsAndLeafOpensArchive() {
        MainActivity main = startMain();
        main.findViewById(R.id.tab_categories).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab1") != null
                && main.getSupportFragmentManager().findFragmentByTag("tab1").getView() != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        RecyclerView tree = tab.findViewById(R.id.recycler_category);

        row(tree, "املاک").performClick();
        assertEquals(3, tree.getAdapter().getItemCount());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(5, ((RecyclerView) tab.findViewById(R.id.recycler_category)).getAdapter().getItemCount());

        row(tree, "املاک").performClick();
        row(tree, "فروش آپارتمان").performClick();
        Intent archive = nextStarted(main);
        assertEquals(ActivityCatArchive.class.getName(), archive.getComponent().getClassName());
        assertEquals("11", archive.getStringExtra("catId"));
        assertEquals("فروش آپارتمان", archive.getStringExtra("title"));

        main.onBackPressed(); // climbs to the root
        assertFalse(main.isFinishing());
        main.onBackPressed(); // at the root: leaves
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumShowsFeaturedPostsPagesAndRetriesAfterAFailure() throws Exception {
        MainActivity main = startMain();
        for (JsonObject post : server.getStore().posts()) { // more featured posts than a page
            post.addProperty("featured", true);
        }
        int closed;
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
            waitFor(() -> error.getVisibility() == View.VISIBLE);

            System.setProperty("api_url", server.getApiUrl());
            premium.getView().findViewById(R.id.retry).performClick();
            waitFor(() -> premium.adapter != null && premium.adapter.items.length() == 10);
            assertEquals(View.GONE, error.getVisibility());
            RecyclerView list = premium.getView().findViewById(R.id.recycler_main);
            scrollToEnd(list);
            waitFor(() -> premium.posts.length() == 10 && premium.adapter.items.length() == 20);
            scrollToEnd(list);
            waitFor(() -> premium.adapter.items.length() == 23);
        } finally {
            System.setProperty("api_url", server.getApiUrl());
            for (JsonObject post : server.getStore().posts()) {
                post.addProperty("featured", post.get("id").getAsString().matches("1001|1005|1010|1016|1021"));
            }
        }
    }
}
