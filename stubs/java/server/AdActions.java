// Stand-in for the site's server: the actions of one ad (the single page, reports, favourites, comments) and of
// the advertiser's profile.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class AdActions {

    private AdActions() {
    }

    static void register(SiteServer s, Store store) {

        // getSinglePost (city, postId, userForPlan?) -> {postData:[post], userData}; postData is empty for a post
        // that is gone; userData is the plan data of userForPlan, or null without it
        s.register("getSinglePost", p -> {
            JsonObject out = new JsonObject();
            JsonArray postData = new JsonArray();
            JsonObject post = store.findPost(p.get("postId"));
            if (post != null) {
                String visit = Store.normalizeNumber(Store.str(post, "visit"));
                post.addProperty("visit", String.valueOf((visit.matches("\\d+") ? Integer.parseInt(visit) : 0) + 1));
                postData.add(full(store, post, p.get("city")));
            }
            out.add("postData", postData);
            String user = p.get("userForPlan");
            out.add("userData", user == null || user.trim().isEmpty() ? JsonNull.INSTANCE : store.planData(user.trim()));
            return out;
        });

        // reportPost (msg, postId) -> {status:{type:"ok"}} or {status:{type:"error", reason}}
        s.register("reportPost", p -> {
            JsonObject status = new JsonObject();
            String msg = p.get("msg") == null ? "" : p.get("msg").trim();
            if (store.findPost(p.get("postId")) == null) {
                status.addProperty("type", "error");
                status.addProperty("reason", "آگهی یافت نشد");
            } else if (msg.isEmpty()) {
                status.addProperty("type", "error");
                status.addProperty("reason", "متن گزارش خالی است");
            } else {
                JsonObject report = new JsonObject();
                report.addProperty("id", Store.nextId(store.reports(), 1));
                report.addProperty("post_id", p.get("postId").trim());
                report.addProperty("msg", msg);
                report.addProperty("created", Store.now());
                store.reports().add(report);
                status.addProperty("type", "ok");
            }
            JsonObject out = new JsonObject();
            out.add("status", status);
            return out;
        });

        // getFavorite (city, ids: JSON array of post ids) -> the published posts among them, in the given order
        s.register("getFavorite", p -> {
            JsonArray out = new JsonArray();
            JsonArray ids;
            try {
                ids = JsonParser.parseString(p.get("ids") == null ? "[]" : p.get("ids")).getAsJsonArray();
            } catch (Exception e) {
                return out;
            }
            for (JsonElement id : ids) {
                JsonObject post = id.isJsonPrimitive() ? store.findPost(id.getAsString()) : null;
                if (post != null && Store.str(post, "post_status").equals("publish")) {
                    out.add(store.summary(post));
                }
            }
            return out;
        });

        // getComments (postId) -> {comments:[{id, author, date, human_diff, content, rating (null = none)}] newest
        // first, average, rating_count}
        s.register("getComments", p -> {
            String postId = p.get("postId") == null ? "" : p.get("postId").trim();
            JsonArray list = new JsonArray();
            List<JsonObject> comments = store.commentsOf(postId);
            comments.sort((a, b) -> {
                int c = Store.str(b, "date").compareTo(Store.str(a, "date"));
                return c != 0 ? c : Integer.compare(Integer.parseInt(Store.str(b, "id")), Integer.parseInt(Store.str(a, "id")));
            });
            for (JsonObject c : comments) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(c, "id"));
                o.addProperty("author", Store.str(c, "author"));
                o.addProperty("date", Store.persianDate(Store.str(c, "date")));
                o.addProperty("human_diff", Store.humanDiff(Store.str(c, "date")));
                o.addProperty("content", Store.str(c, "content"));
                o.add("rating", Store.str(c, "rating").isEmpty() ? JsonNull.INSTANCE : c.get("rating"));
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("comments", list);
            addRatings(out, store.commentsOf(postId));
            return out;
        });

        // addComment (postId, userId, content, rating) -> {status:"true"|"false", msg}; a published post open to
        // comments, a known user, some text; a rating 1-5 is required when the post's rating is open (else ignored)
        s.register("addComment", p -> {
            JsonObject post = store.findPost(p.get("postId"));
            JsonObject user = store.findUser(p.get("userId"));
            String content = p.get("content") == null ? "" : p.get("content").trim();
            String rating = Store.normalizeNumber(p.get("rating"));
            boolean rated = post != null && Store.str(post, "rating_is_open").equals("yes");
            String error = null;
            if (post == null || !Store.str(post, "post_status").equals("publish")) {
                error = "آگهی یافت نشد";
            } else if (!Store.str(post, "comment_is_open").equals("yes")) {
                error = "نظرات این آگهی بسته است";
            } else if (user == null) {
                error = "برای ثبت نظر وارد شوید";
            } else if (content.length() < 2) {
                error = "متن نظر خیلی کوتاه است";
            } else if (rated && !rating.matches("[1-5]")) {
                error = "امتیاز را انتخاب کنید";
            }
            JsonObject out = new JsonObject();
            if (error != null) {
                out.addProperty("status", "false");
                out.addProperty("msg", error);
                return out;
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", Store.nextId(store.comments(), 801));
            comment.addProperty("post_id", Store.str(post, "id"));
            comment.addProperty("user_id", Store.str(user, "id"));
            comment.addProperty("author", maskPhone(Store.str(user, "display_name")));
            comment.addProperty("date", Store.now());
            comment.addProperty("content", content);
            if (rated) {
                comment.addProperty("rating", rating);
            } else {
                comment.add("rating", JsonNull.INSTANCE);
            }
            store.comments().add(comment);
            out.addProperty("status", "true");
            out.addProperty("msg", "نظر شما ثبت شد");
            return out;
        });

        // getUserProfile (id) -> {status:"true", id, display_name, avatar, posts:[list items, newest first]} with the
        // user's published posts in every city; an unknown user: {status:"false", msg}
        s.register("getUserProfile", p -> {
            JsonObject user = store.findUser(p.get("id"));
            JsonObject out = new JsonObject();
            if (user == null) {
                out.addProperty("status", "false");
                out.addProperty("msg", "کاربر یافت نشد");
                return out;
            }
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject post : store.published(null)) {
                if (Store.str(post, "author").equals(Store.str(user, "id"))) {
                    own.add(post);
                }
            }
            out.addProperty("status", "true");
            out.addProperty("id", Store.str(user, "id"));
            out.addProperty("display_name", Store.str(user, "display_name"));
            out.addProperty("avatar", store.abs(Store.str(user, "avatar")));
            out.add("posts", store.summaries(own));
            return out;
        });
    }

    /** average ("0" when unrated, one decimal) and rating_count of the comments' ratings. */
    static void addRatings(JsonObject o, List<JsonObject> comments) {
        int rated = 0;
        double sum = 0;
        for (JsonObject c : comments) {
            String rating = Store.str(c, "rating");
            if (!rating.isEmpty()) {
                rated++;
                sum += Double.parseDouble(rating);
            }
        }
        o.addProperty("average", rated == 0 ? "0" : String.format(Locale.ENGLISH, "%.1f", sum / rated));
        o.addProperty("rating_count", String.valueOf(rated));
    }

    /** A name that is an 11-digit phone number shows only its ends, as SinglePage shows it. */
    static String maskPhone(String name) {
        return name.matches("\\d{11}") ? name.substring(0, 4) + "XXXX" + name.substring(8) : name;
    }

    /** The post as SinglePage reads it. */
    static JsonObject full(Store store, JsonObject post, String city) {
        String id = Store.str(post, "id");
        JsonObject o = store.summary(post);
        o.addProperty("content", store.absHtml(Store.str(post, "content")));
        JsonArray gallery = new JsonArray();
        if (post.has("gallery")) {
            for (JsonElement g : post.getAsJsonArray("gallery")) {
                JsonObject image = new JsonObject();
                image.addProperty("url", store.abs(g.getAsString()));
                gallery.add(image);
            }
        }
        o.add("gallery", gallery);
        o.add("fields", store.fieldRows(post));

        JsonObject author = store.findUser(Store.str(post, "author"));
        JsonObject contact = new JsonObject();
        contact.addProperty("phone", post.has("phone") ? Store.str(post, "phone") : Store.str(author, "phone"));
        contact.addProperty("email", Store.str(author, "email"));
        o.add("contact", contact);
        o.addProperty("show_email", Store.str(post, "show_email"));
        o.addProperty("lat", Store.str(post, "lat"));
        o.addProperty("long", Store.str(post, "long"));

        // related: the same category in the city first, then its sibling categories
        JsonArray related = new JsonArray();
        List<String> siblings = store.categoryAndBelow(store.parentCategoryId(Store.str(post, "cat_id")));
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject other : store.published(city)) {
                String cat = Store.str(other, "cat_id");
                boolean match = pass == 0 ? cat.equals(Store.str(post, "cat_id"))
                        : !cat.equals(Store.str(post, "cat_id")) && siblings.contains(cat);
                if (related.size() < 6 && match && !Store.str(other, "id").equals(id)) {
                    related.add(store.shortPost(other));
                }
            }
        }
        o.add("related", related);
        JsonArray otherAds = new JsonArray();
        for (JsonObject other : store.published(null)) {
            if (otherAds.size() < 6 && !Store.str(other, "id").equals(id)
                    && Store.str(other, "author").equals(Store.str(post, "author"))) {
                otherAds.add(store.shortPost(other));
            }
        }
        o.add("other_ads", otherAds);

        List<JsonObject> comments = store.commentsOf(id);
        addRatings(o, comments);
        o.addProperty("comment_count", String.valueOf(comments.size()));
        o.addProperty("rating_is_open", Store.str(post, "rating_is_open"));
        o.addProperty("comment_is_open", Store.str(post, "comment_is_open"));

        JsonObject profile = new JsonObject();
        profile.addProperty("id", Store.str(author, "id"));
        profile.addProperty("display_name", Store.str(author, "display_name"));
        profile.addProperty("avatar", store.abs(Store.str(author, "avatar")));
        JsonObject settings = new JsonObject();
        settings.addProperty("charsoogh_profile_avatar", Store.str(author, "avatar").isEmpty() ? "no" : "yes");
        profile.add("settings", settings);
        profile.add("owner_plan", store.planData(Store.str(author, "id")));
        o.add("profile", profile);

        o.addProperty("author", Store.str(post, "author"));
        o.addProperty("city_id", Store.str(post, "city_id"));
        o.add("districts", post.has("districts") ? post.get("districts").deepCopy() : new JsonArray());
        return o;
    }
}
