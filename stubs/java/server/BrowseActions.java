// Stand-in for the site's server: the actions of browsing (category archive and its filter fields, search).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BrowseActions {

    private BrowseActions() {
    }

    static void register(SiteServer s, Store store) {

        // getCategoryFields (catId) -> the category's fields the public may filter by (FieldAdapter's rows)
        s.register("getCategoryFields", p -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.categoryFields(p.get("catId"))) {
                if (!Store.str(e.getAsJsonObject(), "only_admin").equals("yes")) {
                    out.add(e);
                }
            }
            return out;
        });

        // getCategoryPosts (catId, city, page, sort, filters: JSON text {meta_key: value}, "" = none) -> a page (10)
        // of the published posts of the category and those below it in the city, filtered and sorted
        s.register("getCategoryPosts", p -> {
            List<String> cats = store.categoryAndBelow(p.get("catId"));
            JsonObject filters = parseFilters(p.get("filters"));
            JsonArray fields = store.categoryFields(p.get("catId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject post : store.published(p.get("city"))) {
                if (cats.contains(Store.str(post, "cat_id")) && matchesFilters(post, filters, fields)) {
                    out.add(post);
                }
            }
            sort(out, p.get("sort"));
            return store.summaries(Store.page(out, Store.pageParam(p.get("page"))));
        });

        // searchPosts (term, city, page, sort) -> a page (10) of the published posts in the city whose title or
        // text holds the term ("" = all)
        s.register("searchPosts", p -> {
            String term = text(p.get("term"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject post : store.published(p.get("city"))) {
                if (text(Store.str(post, "title")).contains(term) || text(Store.str(post, "content")).contains(term)) {
                    out.add(post);
                }
            }
            sort(out, p.get("sort"));
            return store.summaries(Store.page(out, Store.pageParam(p.get("page"))));
        });
    }

    private static JsonObject parseFilters(String filters) {
        try {
            return filters == null || filters.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(filters).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** Every filter holds: checkbox values all among the post's, numeric values equal as numbers, dropdown and
     *  radio values equal, other text contained in the post's value. */
    static boolean matchesFilters(JsonObject post, JsonObject filters, JsonArray fields) {
        JsonObject values = post.has("fields") && post.get("fields").isJsonObject() ? post.getAsJsonObject("fields") : new JsonObject();
        for (Map.Entry<String, JsonElement> filter : filters.entrySet()) {
            String wanted = filter.getValue().isJsonPrimitive() ? filter.getValue().getAsString().trim() : "";
            if (wanted.isEmpty()) {
                continue;
            }
            JsonObject field = new JsonObject();
            for (JsonElement e : fields) {
                if (Store.str(e.getAsJsonObject(), "meta_key").equals(filter.getKey())) {
                    field = e.getAsJsonObject();
                }
            }
            String value = Store.str(values, filter.getKey()).trim();
            String type = Store.str(field, "row_type");
            boolean match;
            if (type.equals("checkbox")) {
                List<String> have = new ArrayList<>();
                for (String v : value.split(",")) {
                    have.add(v.trim());
                }
                match = true;
                for (String v : wanted.split(",")) {
                    match &= v.trim().isEmpty() || have.contains(v.trim());
                }
            } else if (Store.str(field, "is_numeric").equals("yes")) {
                match = Store.normalizeNumber(value).equals(Store.normalizeNumber(wanted));
            } else if (type.equals("dropdown") || type.equals("radio")) {
                match = value.equals(wanted);
            } else {
                match = text(value).contains(text(wanted));
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /** newest ("" too), price_asc, price_desc; posts without a price come last in the price orders. */
    static void sort(List<JsonObject> posts, String sort) {
        Store.newestFirst(posts);
        String order = sort == null ? "" : sort.trim();
        if (order.equals("price_asc") || order.equals("price_desc")) {
            Comparator<BigDecimal> byPrice = order.equals("price_asc") ? Comparator.naturalOrder() : Comparator.reverseOrder();
            posts.sort(Comparator.comparing(BrowseActions::price, Comparator.nullsLast(byPrice)));
        }
    }

    private static BigDecimal price(JsonObject post) {
        try {
            BigDecimal price = new BigDecimal(Store.normalizeNumber(Store.str(post, "price")));
            return price.signum() > 0 ? price : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** For comparing text: Persian digits and letters in one form, lower case. */
    private static String text(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + c - '\u06F0');
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + c - '\u0660');
            } else if (c == '\u064A') {
                c = '\u06CC';
            } else if (c == '\u0643') {
                c = '\u06A9';
            }
            out.append(c);
        }
        return out.toString().toLowerCase(Locale.ROOT);
    }
}
