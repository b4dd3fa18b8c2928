/*
 * Robolectric tests cover start-up through SplashActivity against the test server. The first test
 * chooses a language, filters and picks a city, and opens MainActivity with that city's feed. The
 * second test shows the error panel and retry while the API can't be reached. The helpers wait on
 * asynchronous UI: row finds a laid-out row by its title, shownDialog waits for a showing dialog
 * that holds a given list, and nextStarted waits for a started activity. The second test points
 * the api_url system property at a port with nothing listening and restores it in a finally block.
 */
package com.sytelor.app.charsoogh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.HomeFragment;

import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.net.ServerSocket;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends ServerTest {

    /** The row of a list showing the text, once the list has laid it out. */
    static View row(RecyclerView list, String text) {
        // Waits until the row appears, then searches again to return it, since the lambda can't
        // hand out its result.
        waitFor(() -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(RecyclerView list, String text) {
        // Only rows laid out as children are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Checks both title ids because the language, city and category lists use different
            // row layouts.
            for (int id : new int[]{R.id.title_tv, R.id.title_cat}) {
                TextView title = row.findViewById(id);
                if (title != null && title.getText().toString().equals(text)) {
                    return row;
                }
            }
        }
        return null;
    }

    static Dialog shownDialog(int listId) {
        // Requiring the list id stops an earlier dialog that is still showing from satisfying the
        // wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(listId) != null);
        return ShadowDialog.getLatestDialog();
    }

    static Intent nextStarted(Activity activity) {
        // Peeking doesn't consume the intent, so the later get still returns it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksLanguageThenCityWithFilterThenOpensMainWithThatCitysFeed() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog languages = shownDialog(R.id.recyclerLang);
        // Only checks that English is offered; Persian is the one chosen.
        row(languages.findViewById(R.id.recyclerLang), "English");
        row(languages.findViewById(R.id.recyclerLang), "فارسی").performClick();

        // the adapter recreates the screen, which fetches the settings again and asks for the city
        Dialog cities = shownDialog(R.id.recyclerCity);
        AppSettings session = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("fa", session.getLanguage());
        RecyclerView list = cities.findViewById(R.id.recyclerCity);
        EditText filter = cities.findViewById(R.id.editText_dialog);
        assertEquals(5, list.getAdapter().getItemCount()); // "all" and the four cities
        filter.setText("ش");
        assertEquals(2, list.getAdapter().getItemCount()); // مشهد، شیراز
        filter.setText("مشه");
        assertEquals(1, list.getAdapter().getItemCount());
        filter.setText("");
        assertEquals(5, list.getAdapter().getItemCount());
        // Filtering to one city before clicking ensures its row is among the laid-out children.
        filter.setText("مشهد");
        row(list, "مشهد").performClick();

        Intent main = nextStarted(splash.get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Choosing the city starts the main screen and finishes the splash screen.
        assertTrue(splash.get().isFinishing());
        assertEquals("2", session.getCityId());
        assertEquals("مشهد", session.getCityName());
        // the feed kept for the home tab is the chosen city's, not the one fetched before the choice
        JSONArray feed = new JSONObject(session.getCachedHomeJson()).getJSONArray("feed");
        assertEquals(server.getStore().published("2").size(), feed.length());
        assertEquals(server.getStore().published("2").get(0).get("id").getAsString(),
                feed.getJSONObject(0).get("id").toString());

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The home tab's adapter is set once its feed has been loaded.
        waitFor(() -> ((HomeFragment) screen.getSupportFragmentManager().findFragmentByTag("tab0")).adapter != null);
        // The toolbar subtitle shows the chosen city's name.
        assertEquals("مشهد", ((Toolbar) screen.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void serverDownAtStartOffersRetryThatWorksOnceItIsUp() throws Exception {
        AppSettings session = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // Language and city are preset so start-up shows no dialogs and goes straight to fetching.
        session.setLanguage("fa");
        session.setCityId("1");
        session.setCityName("تهران");
        int closed;
        // Port 0 takes a free port; closing the socket leaves nothing listening there, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("api_url", "http://127.0.0.1:" + closed + "/CharsooghApp/api");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View error = splash.findViewById(R.id.error_ll);
            waitFor(() -> error.getVisibility() == View.VISIBLE);
            // The loading panel is hidden while the error panel is shown.
            assertEquals(View.GONE, splash.findViewById(R.id.loading_ll).getVisibility());

            // still down: retry fails again
            splash.findViewById(R.id.retry).performClick();
            // Retry shows the loading panel at once, before the new request fails.
            assertEquals(View.VISIBLE, splash.findViewById(R.id.loading_ll).getVisibility());
            waitFor(() -> error.getVisibility() == View.VISIBLE);

            System.setProperty("api_url", server.getApiUrl());
            // With the real address restored, the next retry succeeds and opens the main screen.
            splash.findViewById(R.id.retry).performClick();
            Intent main = nextStarted(splash);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("تهران", session.getCityName());
            // The categories fetched on the successful retry are cached, among them the
            // real-estate category.
            assertTrue(session.getCategoriesJson().contains("املاک"));
        } finally {
            // Restored even if an assertion fails, so later tests reach the server.
            System.setProperty("api_url", server.getApiUrl());
        }
    }
}
