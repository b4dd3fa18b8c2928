// Stand-in for the site's server: the actions of posting and of the user's own ads (plan check, districts, new
// post, the user's posts, edit, delete, upgrade orders). Pictures come as base64 text; they are kept as PNG and
// served under /images/. The category's form rows come from BrowseActions' getCategoryFields.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class PostingActions {

    // upgrade kinds (upgrade_mode "featured" or "ladder" allows only that one, "none" none, else both) and prices
    static final String[] UPGRADES = {"featured", "ladder"};
    static final String[] UPGRADE_TITLES = {"ویژه کردن آگهی", "نردبان آگهی"};
    static final String[] UPGRADE_PRICES = {"30000", "15000"};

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

        // getDistricts (cityId) -> the city's districts [{id, name}]; [] for an unknown city
        s.register("getDistricts", p -> store.districts(p.get("cityId") == null ? "" : p.get("cityId").trim()));

        // submitPost (userId, catId, title, content, price, city, districts ("zZ" joined ids), lat, long,
        // fields (JSON text {meta_key: value}), images (JSON array of base64 pictures)) -> {status, msg, postId};
        // the user's plan must allow one more ad (plans on, free submit off), and the stored post counts against it
        int[] pictureCount = {0};
        s.register("submitPost", p -> {
            JsonObject user = store.findUser(p.get("userId"));
            JsonObject category = store.findCategory(p.get("catId") == null ? "" : p.get("catId").trim());
            String error = null;
            if (user == null) {
                error = "ابتدا وارد حساب کاربری شوید";
            } else if (planNeeded(store)) {
                error = planError(store.planData(Store.str(user, "id")));
            }
            if (error == null && (category == null || category.getAsJsonArray("children").size() > 0)) {
                error = "دسته‌بندی نامعتبر است";
            }
            JsonObject post = new JsonObject();
            List<byte[]> pictures = new ArrayList<>();
            if (error == null) {
                post.addProperty("cat_id", Store.str(category, "id"));
                error = readForm(store, p, post, new JsonObject());
            }
            if (error == null) {
                error = readPictures(p.get("images"), new ArrayList<>(), pictures, new ArrayList<>());
            }
            JsonObject out = new JsonObject();
            if (error != null) {
                out.addProperty("status", "false");
                out.addProperty("msg", error);
                return out;
            }
            String id = Store.nextId(store.posts(), 1001);
            post.addProperty("id", id);
            post.addProperty("author", Store.str(user, "id"));
            post.addProperty("featured", false);
            post.addProperty("is_ladder", "no");
            post.addProperty("show_email", "off");
            post.addProperty("comment_is_open", "yes");
            post.addProperty("rating_is_open", "no");
            post.addProperty("visit", "0");
            post.addProperty("post_status", "publish");
            post.addProperty("paid_status", "paid");
            post.addProperty("created", Store.now());
            setPictures(s, post, new ArrayList<>(), pictures, pictureCount);
            store.posts().add(post);
            if (planNeeded(store)) {
                store.useAdOfPlan(Store.str(user, "id"));
            }
            out.addProperty("status", "true");
            out.addProperty("msg", "آگهی شما با موفقیت ثبت شد");
            out.addProperty("postId", id);
            return out;
        });

        // getMyPosts (userId) -> the user's posts of every status, newest first, as the lists show them
        s.register("getMyPosts", p -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject post : store.posts()) {
                if (p.get("userId") != null && Store.str(post, "author").equals(p.get("userId").trim())) {
                    mine.add(post);
                }
            }
            Store.newestFirst(mine);
            return store.summaries(mine);
        });

        // getPostForEdit (postId, userId) -> {status, msg, post:{id, title, content, price, cat_id, cat_title, city_id,
        // city_name, districts ("zZ" joined), lat, long, images [urls], fields (the form rows, each with "selected":
        // the post's value; an array for checkboxes)}}; the owner only
        s.register("getPostForEdit", p -> {
            JsonObject post = store.findPost(p.get("postId"));
            JsonObject out = new JsonObject();
            if (post == null || p.get("userId") == null || !Store.str(post, "author").equals(p.get("userId").trim())) {
                out.addProperty("status", "false");
                out.addProperty("msg", "آگهی یافت نشد");
                return out;
            }
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "title", "content", "price", "cat_id", "city_id", "lat", "long"}) {
                o.addProperty(key, Store.str(post, key));
            }
            o.addProperty("cat_title", store.categoryTitle(Store.str(post, "cat_id")));
            o.addProperty("city_name", store.termName(Store.str(post, "city_id")));
            List<String> districts = new ArrayList<>();
            if (post.has("districts")) {
                for (JsonElement d : post.getAsJsonArray("districts")) {
                    districts.add(d.getAsString());
                }
            }
            o.addProperty("districts", String.join("zZ", districts));
            JsonArray images = new JsonArray();
            for (String path : pictures(post)) {
                images.add(store.abs(path));
            }
            o.add("images", images);
            JsonObject values = post.has("fields") && post.get("fields").isJsonObject() ? post.getAsJsonObject("fields") : new JsonObject();
            JsonArray rows = new JsonArray();
            for (JsonObject field : userFields(store, Store.str(post, "cat_id"))) {
                String value = Store.str(values, Store.str(field, "meta_key"));
                if (!value.isEmpty()) {
                    if (Store.str(field, "row_type").equals("checkbox")) {
                        JsonArray selected = new JsonArray();
                        for (String v : value.split(",")) {
                            selected.add(v.trim());
                        }
                        field.add("selected", selected);
                    } else {
                        field.addProperty("selected", value);
                    }
                }
                rows.add(field);
            }
            o.add("fields", rows);
            out.addProperty("status", "true");
            out.addProperty("msg", "");
            out.add("post", o);
            return out;
        });

        // editPost (postId, userId, title, content, price, city, districts, lat, long, fields, images: JSON array
        // whose items are the urls of the post's pictures to keep or base64 new ones, in order) -> {status, msg};
        // the owner only; the category, status and fields only the admin sets stay
        s.register("editPost", p -> {
            JsonObject post = store.findPost(p.get("postId"));
            String error = null;
            if (post == null || p.get("userId") == null || !Store.str(post, "author").equals(p.get("userId").trim())) {
                error = "آگهی یافت نشد";
            }
            JsonObject edited = new JsonObject();
            List<byte[]> pictures = new ArrayList<>();
            List<Integer> order = new ArrayList<>();
            if (error == null) {
                edited.addProperty("cat_id", Store.str(post, "cat_id"));
                JsonObject old = post.has("fields") && post.get("fields").isJsonObject() ? post.getAsJsonObject("fields") : new JsonObject();
                error = readForm(store, p, edited, old);
            }
            if (error == null) {
                List<String> current = new ArrayList<>();
                for (String path : pictures(post)) {
                    current.add(store.abs(path));
                }
                error = readPictures(p.get("images"), current, pictures, order);
            }
            JsonObject out = new JsonObject();
            if (error != null) {
                out.addProperty("status", "false");
                out.addProperty("msg", error);
                return out;
            }
            List<String> paths = new ArrayList<>();
            for (int i : order) {
                paths.add(i >= 0 ? pictures(post).get(i) : null);
            }
            for (String key : edited.keySet()) {
                post.add(key, edited.get(key));
            }
            setPictures(s, post, paths, pictures, pictureCount);
            out.addProperty("status", "true");
            out.addProperty("msg", "تغییرات آگهی ذخیره شد");
            return out;
        });

        // upgradePost (postId, userId, upgrade: featured|ladder) -> {status, url, msg, order_id}; the kinds the
        // settings' upgrade_mode allows, for the owner; the order is kept unpaid (payment page stand-in)
        s.register("upgradePost", p -> {
            JsonObject post = store.findPost(p.get("postId"));
            int kind = Arrays.asList(UPGRADES).indexOf(p.get("upgrade") == null ? "" : p.get("upgrade").trim());
            String error = null;
            if (post == null || p.get("userId") == null || !Store.str(post, "author").equals(p.get("userId").trim())) {
                error = "آگهی یافت نشد";
            } else if (kind < 0 || !upgradeAllowed(Store.str(store.settings(), "upgrade_mode"), UPGRADES[kind])) {
                error = "این نوع ارتقا در دسترس نیست";
            }
            JsonObject out = new JsonObject();
            if (error != null) {
                out.addProperty("status", "false");
                out.addProperty("url", "");
                out.addProperty("msg", error);
                return out;
            }
            JsonObject order = new JsonObject();
            String id = Store.nextId(store.orders(), 9001);
            order.addProperty("id", id);
            order.addProperty("user_id", Store.str(post, "author"));
            order.addProperty("post_id", Store.str(post, "id"));
            order.addProperty("upgrade", UPGRADES[kind]);
            order.addProperty("plan_name", "");
            order.addProperty("title", UPGRADE_TITLES[kind]);
            order.addProperty("price", UPGRADE_PRICES[kind]);
            order.addProperty("coupon", "");
            order.addProperty("amount", UPGRADE_PRICES[kind]);
            order.addProperty("status", "unpaid");
            order.addProperty("created", Store.now());
            store.orders().add(order);
            out.addProperty("status", "true");
            out.addProperty("url", store.getBaseUrl() + "/pay/" + id);
            out.addProperty("msg", "در حال انتقال به درگاه پرداخت");
            out.addProperty("order_id", id);
            return out;
        });
    }

    static boolean upgradeAllowed(String mode, String upgrade) {
        return !mode.equals("none") && (mode.equals(upgrade) || !Arrays.asList(UPGRADES).contains(mode));
    }

    private static boolean planNeeded(Store store) {
        return Store.str(store.settings(), "plans_status").equals("on")
                && !Store.str(store.settings(), "free_submit_status").equals("on");
    }

    /** Why the plan data does not allow one more ad, or null. */
    private static String planError(JsonObject plan) {
        if (!Store.str(plan, "status").equals("true")) {
            return "اطلاعات کاربر یافت نشد";
        }
        if (Store.str(plan, "time").equals("finish")) {
            return "زمان پلن شما به پایان رسیده است";
        }
        if (!JsonParser.parseString(Store.str(plan, "user_plan")).getAsJsonObject().get("submit_ad_status").getAsString().equals("yes")) {
            return "پلن شما امکان ثبت آگهی ندارد";
        }
        String amount = Store.str(plan, "amount");
        return amount.equals("unlimited") || Integer.parseInt(amount) > 0 ? null : "تعداد آگهی‌های مجاز پلن شما به پایان رسیده است";
    }

    /** The category's rows a user fills (those only the admin sets are left out), copies. */
    private static List<JsonObject> userFields(Store store, String catId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.categoryFields(catId)) {
            if (!Store.str(e.getAsJsonObject(), "only_admin").equals("yes")) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Reads title, content, price, city, districts, location and fields into post (whose cat_id is set); old holds
     *  the field values kept for the rows a user does not fill. Returns the first error, or null. */
    private static String readForm(Store store, Map<String, String> p, JsonObject post, JsonObject old) {
        String title = p.get("title") == null ? "" : p.get("title").trim();
        if (title.isEmpty()) {
            return "عنوان آگهی را وارد کنید";
        }
        String price = Store.normalizeNumber(p.get("price"));
        if (!price.matches("\\d*")) {
            return "قیمت نامعتبر است";
        }
        String cityId = p.get("city") == null ? "" : p.get("city").trim();
        if (store.findCity(cityId) == null) {
            return "شهر را انتخاب کنید";
        }
        JsonArray districts = new JsonArray();
        List<String> allowed = new ArrayList<>();
        for (JsonElement d : store.districts(cityId)) {
            allowed.add(Store.str(d.getAsJsonObject(), "id"));
        }
        for (String d : (p.get("districts") == null ? "" : p.get("districts")).split("zZ")) {
            if (d.trim().isEmpty()) {
                continue;
            }
            if (!allowed.contains(d.trim())) {
                return "محله انتخاب‌شده در این شهر نیست";
            }
            districts.add(d.trim());
        }
        String lat = p.get("lat") == null ? "" : p.get("lat").trim();
        String lng = p.get("long") == null ? "" : p.get("long").trim();
        if (lat.isEmpty() != lng.isEmpty()) {
            return "موقعیت نامعتبر است";
        }
        if (!lat.isEmpty()) {
            try {
                if (Math.abs(Double.parseDouble(lat)) > 90 || Math.abs(Double.parseDouble(lng)) > 180) {
                    return "موقعیت نامعتبر است";
                }
            } catch (NumberFormatException e) {
                return "موقعیت نامعتبر است";
            }
        }
        JsonObject given;
        try {
            given = JsonParser.parseString(p.get("fields") == null || p.get("fields").trim().isEmpty() ? "{}" : p.get("fields")).getAsJsonObject();
        } catch (Exception e) {
            return "اطلاعات فیلدها نامعتبر است";
        }
        String catId = Store.str(post, "cat_id");
        JsonObject fields = new JsonObject();
        for (JsonElement e : store.categoryFields(catId)) {
            JsonObject field = e.getAsJsonObject();
            String key = Store.str(field, "meta_key");
            if (Store.str(field, "only_admin").equals("yes")) {
                if (!Store.str(old, key).isEmpty()) {
                    fields.addProperty(key, Store.str(old, key));
                }
                continue;
            }
            String value = Store.str(given, key).trim();
            String error = checkField(field, value);
            if (error != null) {
                return error;
            }
            if (!value.isEmpty()) {
                fields.addProperty(key, Store.str(field, "is_numeric").equals("yes") ? Store.normalizeNumber(value) : value);
            }
        }
        post.addProperty("title", title);
        post.addProperty("content", p.get("content") == null ? "" : p.get("content").trim());
        post.addProperty("price", priceHidden(store, catId) ? "" : price);
        post.addProperty("city_id", cityId);
        post.add("districts", districts);
        post.addProperty("lat", lat);
        post.addProperty("long", lng);
        post.add("fields", fields);
        return null;
    }

    private static boolean priceHidden(Store store, String catId) {
        for (JsonElement e : store.settings().getAsJsonArray("price_hidden_categories")) {
            if (e.getAsString().equals(catId)) {
                return true;
            }
        }
        return false;
    }

    /** A value of a form row: required ones filled, numbers digits, choices among the row's values. */
    private static String checkField(JsonObject field, String value) {
        String name = Store.str(field, "row_name");
        if (value.isEmpty()) {
            return Store.str(field, "is_force").equals("yes") ? "فیلد «" + name + "» الزامی است" : null;
        }
        if (Store.str(field, "is_numeric").equals("yes") && !Store.normalizeNumber(value).matches("\\d+")) {
            return "فیلد «" + name + "» باید عدد باشد";
        }
        String type = Store.str(field, "row_type");
        if (type.equals("dropdown") || type.equals("radio") || type.equals("checkbox")) {
            List<String> options = new ArrayList<>();
            for (JsonElement o : field.getAsJsonArray("row_values")) {
                options.add(o.getAsString().trim());
            }
            for (String v : type.equals("checkbox") ? value.split(",") : new String[]{value}) {
                if (!options.contains(v.trim())) {
                    return "مقدار فیلد «" + name + "» نامعتبر است";
                }
            }
        }
        return null;
    }

    /** The post's pictures: its image, then its gallery. */
    private static List<String> pictures(JsonObject post) {
        List<String> out = new ArrayList<>();
        if (!Store.str(post, "image").isEmpty()) {
            out.add(Store.str(post, "image"));
        }
        if (post.has("gallery")) {
            for (JsonElement g : post.getAsJsonArray("gallery")) {
                out.add(g.getAsString());
            }
        }
        return out;
    }

    /** Reads the images parameter: each item is one of the current urls (its index goes to order) or a base64
     *  picture (decoded to PNG into pictures; -1 goes to order). Returns the first error, or null. */
    private static String readPictures(String images, List<String> current, List<byte[]> pictures, List<Integer> order) {
        JsonArray list;
        try {
            list = images == null || images.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(images).getAsJsonArray();
        } catch (Exception e) {
            return "تصاویر نامعتبر است";
        }
        for (JsonElement e : list) {
            String item = e.getAsString();
            if (current.contains(item)) {
                order.add(current.indexOf(item));
                continue;
            }
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(item)));
                if (image == null) {
                    return "تصویر نامعتبر است";
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                order.add(-1);
                pictures.add(png.toByteArray());
            } catch (Exception ex) {
                return "تصویر نامعتبر است";
            }
        }
        return null;
    }

    /** Sets the post's image and gallery: the given paths (null = the next new picture), then any new pictures
     *  left; the new ones are served under /images/upload_<postId>_<n>.png. */
    private static void setPictures(SiteServer s, JsonObject post, List<String> paths, List<byte[]> pictures, int[] count) {
        List<String> all = new ArrayList<>();
        int next = 0;
        for (String path : paths) {
            all.add(path != null ? path : upload(s, post, pictures.get(next++), count));
        }
        while (next < pictures.size()) {
            all.add(upload(s, post, pictures.get(next++), count));
        }
        post.addProperty("image", all.isEmpty() ? "" : all.get(0));
        JsonArray gallery = new JsonArray();
        for (int i = 1; i < all.size(); i++) {
            gallery.add(all.get(i));
        }
        post.add("gallery", gallery);
    }

    private static String upload(SiteServer s, JsonObject post, byte[] png, int[] count) {
        String name = "upload_" + Store.str(post, "id") + "_" + (++count[0]) + ".png";
        s.putImage(name, png);
        return "/images/" + name;
    }
}
