/*
 * Holds app-wide helpers on the Application object: onCreate stores the instance for static access
 * through getInstance, and one Volley request queue, made on first use, serves every
 * addToRequestQueue call. The text helpers normalize Persian and Arabic input before a
 * case-insensitive match, while the static isPriceHidden reads its category list from AppSettings
 * rather than from this instance.
 */
package com.sytelor.app.charsoogh.utils;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;

public class General extends Application {

    private static General instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until the platform has run this onCreate, so nothing may call
        // it earlier.
        instance = this;
    }

    public static General getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue is not tied to any activity; later
            // calls return this same queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    // the api_url setting; a run against a server on another port names it in the system property api_url
    public String getApiUrl() {
        return System.getProperty("api_url", getString(R.string.api_url));
    }

    // Persian and Arabic digits become Latin ones, Arabic yeh and kaf their Persian forms; trimmed
    public String normalizeText(String text) {
        // The text must not be null; each char maps to exactly one char, so the length only
        // changes at the final trim.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            } else if (c == '\u064A') {
                c = '\u06CC';
            } else if (c == '\u0643') {
                c = '\u06A9';
            }
            out.append(c);
        }
        return out.toString().trim();
    }

    /**
     * Both sides are normalized and lowercased with Locale.ROOT, so " ABC۱۲ " contains the query
     * "bc12" once it becomes "abc12"; an empty query matches any text.
     */
    public boolean matches(String text, String query) {
        return normalizeText(text).toLowerCase(Locale.ROOT)
                .contains(normalizeText(query).toLowerCase(Locale.ROOT));
    }

    public static boolean isPriceHidden(Context context, String categoryId) {
        JSONArray categories = AppSettings.getInstance(context).getPriceHiddenCategories();
        for (int i = 0; i < categories.length(); i++) {
            // The comparison ignores case, and a null categoryId never matches, so the method then
            // returns false.
            if (categories.optString(i).equalsIgnoreCase(categoryId)) {
                return true;
            }
        }
        return false;
    }
}
