// Stand-in for the site's server: the actions of the app's start and main lists (settings, home and premium pages).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartActions {

    private StartActions() {
    }

    static void register(SiteServer s, Store store) {

        // getSettings (city?) -> the settings object that AppSettings.saveSettings keeps, with the categories tree,
        // cities, banners, the home feed (first page for the city), languages, report reasons and advertise box
        s.register("getSettings", p -> {
            JsonObject out = store.settings().deepCopy();
            out.add("categories", store.categoryTree());
            out.add("cities", store.citiesJson());
            JsonArray banners = new JsonArray();
            for (JsonElement e : store.seed().getAsJsonArray("banners")) {
                JsonObject b = new JsonObject();
                b.addProperty("image", store.abs(Store.str(e.getAsJsonObject(), "image")));
                b.addProperty("link", Store.str(e.getAsJsonObject(), "link"));
                banners.add(b);
            }
            out.add("banners", banners);
            out.add("feed", store.summaries(Store.page(store.published(p.get("city")), 1)));
            out.add("languages", store.seed().getAsJsonObject("languages").deepCopy());
            out.add("report_reasons", store.seed().getAsJsonArray("report_reasons").deepCopy());
            JsonObject box = store.seed().getAsJsonObject("advertise_box");
            JsonObject ad = new JsonObject();
            ad.addProperty("img", store.abs(Store.str(box, "img")));
            ad.addProperty("link", Store.str(box, "link"));
            out.add("advertise_box", ad);
            return out;
        });

        // getHomePosts (page, city) -> a page (10) of the city's latest posts
        s.register("getHomePosts", p ->
                store.summaries(Store.page(store.published(p.get("city")), Store.pageParam(p.get("page")))));

        // getPremiumPosts (page, city) -> a page (10) of the city's featured posts
        s.register("getPremiumPosts", p -> {
            List<JsonObject> featured = new ArrayList<>();
            for (JsonObject post : store.published(p.get("city"))) {
                if (post.has("featured") && post.get("featured").getAsBoolean()) {
                    featured.add(post);
                }
            }
            return store.summaries(Store.page(featured, Store.pageParam(p.get("page"))));
        });
    }
}
