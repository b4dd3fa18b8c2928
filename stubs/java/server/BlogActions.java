// Stand-in for the site's server: the actions of the blog (categories, posts, one post).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class BlogActions {

    private BlogActions() {
    }

    static void register(SiteServer s, Store store) {

        // getBlogCategories -> [{id, name}]
        s.register("getBlogCategories", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : store.blogCategories()) {
                out.add(c.deepCopy());
            }
            return out;
        });

        // getBlogPosts (cat: "" = all, page) -> a page (10) of the posts, newest first: [{id, title, image, date}]
        s.register("getBlogPosts", p -> {
            String cat = p.get("cat") == null ? "" : p.get("cat").trim();
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : store.blogPosts()) {
                if (cat.isEmpty() || Store.str(post, "cat_id").equals(cat)) {
                    posts.add(post);
                }
            }
            Store.newestFirst(posts);
            JsonArray out = new JsonArray();
            for (JsonObject post : Store.page(posts, Store.pageParam(p.get("page")))) {
                out.add(item(store, post));
            }
            return out;
        });

        // getBlogPost (postId) -> {id, title, image, date, content (HTML)}; {} for an unknown post
        s.register("getBlogPost", p -> {
            JsonObject post = Store.byId(store.blogPosts(), p.get("postId"));
            if (post == null) {
                return new JsonObject();
            }
            JsonObject out = item(store, post);
            out.addProperty("content", store.absHtml(Store.str(post, "content")));
            return out;
        });
    }

    private static JsonObject item(Store store, JsonObject post) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(post, "id"));
        o.addProperty("title", Store.str(post, "title"));
        o.addProperty("image", store.abs(Store.str(post, "image")));
        o.addProperty("date", Store.persianDate(Store.str(post, "created")));
        return o;
    }
}
