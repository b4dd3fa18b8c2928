/*
 * Keeps app state in two SharedPreferences files: site_settings for the server's settings reply,
 * and user_settings for the user's id, phone, email, city, language and favorites. saveSettings
 * writes each reply field as a string. The getters read these back, most giving "" when missing,
 * and some parse or wrap the stored JSON text. getInstance builds a new object on every call, but
 * all instances read the same preference files, so a value saved through one is seen by the
 * others. Writes use apply, which updates memory at once and the disk in the background.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    // the site's settings: each field of the server's settings reply under its own name
    private final SharedPreferences site;
    // the user's own state
    private final SharedPreferences user;

    public AppSettings(Context context) {
        site = context.getSharedPreferences("site_settings", Context.MODE_PRIVATE);
        user = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    // keeps every field of the settings reply; objects and arrays as their JSON text
    public void saveSettings(JSONObject reply) {
        SharedPreferences.Editor editor = site.edit();
        Iterator<String> keys = reply.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Null fields are stored as "", which the getters treat as missing; other values are
            // stored through toString, so 5 becomes "5" and an array its JSON text. Keys absent
            // from a later reply keep their old values, since nothing is cleared.
            editor.putString(key, reply.isNull(key) ? "" : reply.opt(key).toString());
        }
        editor.apply();
    }

    private String get(String key) {
        // A missing key reads as "".
        return site.getString(key, "");
    }

    private String get(String key, String def) {
        // A missing or empty value gives def; for example, an empty primary_color returns
        // "3F51B5".
        String value = site.getString(key, "");
        return value.length() > 0 ? value : def;
    }

    private JSONArray getArray(SharedPreferences prefs, String key) {
        try {
            // A missing key parses as "[]", and unreadable text gives an empty array, so callers
            // never get null.
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONObject getObject(String key) {
        try {
            // Same rule for objects: missing or empty gives "{}", and unreadable text gives an
            // empty object.
            return new JSONObject(get(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // site settings

    public String getCategoriesJson() {
        // Wraps the stored array as the "categories" value; for example, [{"id":1}] becomes
        // {"categories":[{"id":1}]}.
        return "{\"categories\":" + get("categories", "[]") + "}";
    }

    public String getCachedHomeJson() {
        // Wraps the stored feed the same way, under "feed".
        return "{\"feed\":" + get("feed", "[]") + "}";
    }

    public String getBannersJson() {
        return get("banners", "[]");
    }

    public String getCitiesJson() {
        return get("cities", "[]");
    }

    public JSONObject getLanguages() {
        return getObject("languages");
    }

    public JSONArray getReportReasons() {
        return getArray(site, "report_reasons");
    }

    public JSONObject getAdvertiseBox() {
        return getObject("advertise_box");
    }

    public JSONArray getPriceHiddenCategories() {
        return getArray(site, "price_hidden_categories");
    }

    public String getPrimaryColor() {
        return get("primary_color", "3F51B5");
    }

    public String getTextColorHex() {
        return get("text_color", "000000");
    }

    public String getCurrency() {
        return get("currency");
    }

    public String getDateFormat() {
        return get("date_format");
    }

    public String getNoPriceText() {
        return get("no_price_text");
    }

    public String getListStyle() {
        return get("list_style");
    }

    public String getFeaturedTitle() {
        return get("featured_title");
    }

    public String getFixedSearch() {
        return get("fixed_search");
    }

    public String getLanguageEnabled() {
        return get("language_enabled");
    }

    public String getPlansStatus() {
        return get("plans_status");
    }

    public String getFreeContactStatus() {
        return get("free_contact_status");
    }

    public String getFreeProfileStatus() {
        return get("free_profile_status");
    }

    public String getFreeSubmitStatus() {
        return get("free_submit_status");
    }

    public String getMarket() {
        return get("market");
    }

    public String getProfileEnabled() {
        return get("profile_enabled");
    }

    public String getUpgradeMode() {
        return get("upgrade_mode");
    }

    public String getContactAccess() {
        return get("contact_access");
    }

    public String getWarningText() {
        return get("warning_text");
    }

    public String getShowVisits() {
        return get("show_visits");
    }

    public String getShowAuthor() {
        return get("show_author");
    }

    public String getShowAuthorCard() {
        return get("show_author_card");
    }

    public String getRelatedStatus() {
        return get("related_status");
    }

    public String getRelatedTitle() {
        return get("related_title");
    }

    public String getOtherAdsStatus() {
        return get("other_ads_status");
    }

    public boolean isMapEnabled() {
        // Only "on", in any case, enables the map; an empty value means off.
        return get("map_status").equalsIgnoreCase("on");
    }

    public String getMapboxToken() {
        return get("mapbox_token");
    }

    public String getDefaultLatitude() {
        return get("default_latitude");
    }

    public String getDefaultLongitude() {
        return get("default_longitude");
    }

    public String getCityLabel() {
        return get("city_label");
    }

    public String getSupportText() {
        return get("support_text");
    }

    public String getRulesPageId() {
        return get("rules_page_id");
    }

    public String getAboutPageId() {
        return get("about_page_id");
    }

    public String getBlogStatus() {
        return get("blog_status");
    }

    public String getBlogTitle() {
        return get("blog_title");
    }

    public String getFacebookUrl() {
        return get("facebook_url");
    }

    public String getAparatUrl() {
        return get("aparat_url");
    }

    public String getWhatsappUrl() {
        return get("whatsapp_url");
    }

    public String getTwitterUrl() {
        return get("twitter_url");
    }

    public String getTelegramUrl() {
        return get("telegram_url");
    }

    public String getInstagramUrl() {
        return get("instagram_url");
    }

    // the user's state

    public String getUserId() {
        return user.getString("user_id", "");
    }

    public void setUserId(String userId) {
        user.edit().putString("user_id", userId).apply();
    }

    public boolean isLoggedIn() {
        // Any non-empty stored user id counts as logged in.
        return getUserId().length() > 0;
    }

    public String getPhoneNumber() {
        return user.getString("phone", "");
    }

    public void setPhone(String phone) {
        user.edit().putString("phone", phone).apply();
    }

    // the SMS sign-in's username is the phone number
    public void setUsername(String username) {
        setPhone(username);
    }

    public void setEmail(String email) {
        user.edit().putString("email", email).apply();
    }

    public void logout() {
        // Only the id, phone and email are removed; the city, language and favorites remain after
        // logout.
        user.edit().remove("user_id").remove("phone").remove("email").apply();
    }

    public String getCityId() {
        return user.getString("city_id", "");
    }

    public void setCityId(String cityId) {
        user.edit().putString("city_id", cityId).apply();
    }

    public String getCityName() {
        return user.getString("city_name", "");
    }

    public void setCityName(String cityName) {
        user.edit().putString("city_name", cityName).apply();
    }

    public String getLanguage() {
        return user.getString("language", "");
    }

    public void setLanguage(String language) {
        user.edit().putString("language", language).apply();
    }

    public JSONArray getFavorites() {
        return getArray(user, "favorites");
    }

    public void addFavorite(String postId) {
        JSONArray favorites = getFavorites();
        // Appends without checking whether the id is already present, so adding it twice stores
        // two copies; removeFavorite drops every copy.
        favorites.put(postId);
        user.edit().putString("favorites", favorites.toString()).apply();
    }

    public void removeFavorite(String postId) {
        JSONArray favorites = getFavorites();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < favorites.length(); i++) {
            // Entries are compared as strings ignoring case, and the ones kept are copied as their
            // original values.
            if (!favorites.optString(i).equalsIgnoreCase(postId)) {
                kept.put(favorites.opt(i));
            }
        }
        user.edit().putString("favorites", kept.toString()).apply();
    }
}
