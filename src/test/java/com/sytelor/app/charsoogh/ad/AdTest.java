/*
 * Base for the ad-screen tests. Before each test it fetches the settings from the test server for
 * city 1 and stores them through AppSettings. It also provides helpers that open SinglePage for a
 * post id or any intent and read the text and visibility of views.
 */
package com.sytelor.app.charsoogh.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.activity.SinglePage;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The settings as SplashActivity keeps them (the user in Tehran); SinglePage opened as the lists open it. */
public abstract class AdTest extends ServerTest {

    protected AppSettings settings;

    @Before
    public void keepSettings() throws Exception {
        // The settings come from a real POST to the API, so the test server must already be
        // running when this method runs.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("action=getSettings&city=1".getBytes("UTF-8"));
        }
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.saveSettings(new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")));
        settings.setCityId("1");
    }

    protected static SinglePage open(String postId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SinglePage.class).putExtra("postId", postId));
    }

    protected static SinglePage open(Intent intent) {
        SinglePage page = Robolectric.buildActivity(SinglePage.class, intent).setup().get();
        // A page counts as loaded once it shows a title or the not-available view, so open also
        // works for posts that do not exist.
        waitFor(() -> text(page, R.id.title_tv).length() > 0 || shown(page, R.id.not_available_ll));
        return page;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
