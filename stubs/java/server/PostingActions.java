// Stand-in for the site's server: the actions of posting and of the user's own ads (plan check, delete).
package server;

import com.google.gson.JsonObject;

final class PostingActions {

    private PostingActions() {
    }

    static void register(SiteServer s, Store store) {

        // deletePost (postId, userId) -> {state, msg}; only the owner's post is deleted
        s.register("deletePost", p -> {
            JsonObject out = new JsonObject();
            JsonObject post = store.findPost(p.get("postId"));
            String userId = p.get("userId") == null ? "" : p.get("userId").trim();
            if (post == null) {
                out.addProperty("state", "false");
                out.addProperty("msg", "آگهی یافت نشد");
            } else if (userId.isEmpty() || !Store.str(post, "author").equals(userId)) {
                out.addProperty("state", "false");
                out.addProperty("msg", "فقط صاحب آگهی می‌تواند آن را حذف کند");
            } else {
                store.posts().remove(post);
                out.addProperty("state", "true");
                out.addProperty("msg", "آگهی حذف شد");
            }
            return out;
        });

        // checkUserPlanData (userId) -> {status, time, user_plan (JSON text), amount} (Store.planData)
        s.register("checkUserPlanData", p -> store.planData(p.get("userId") == null ? "" : p.get("userId").trim()));
    }
}
