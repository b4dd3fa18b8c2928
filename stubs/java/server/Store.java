// Stand-in for the site's server: the data of the small server, loaded from its seed file (the system property
// server.seed, else stubs/data/seed.json under the working directory) and kept in memory, with the helpers its
// actions share (list items as the app's lists read them, city filter, paging, plans, dates).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Store {

    public static final int PAGE_SIZE = 10;

    private final String baseUrl;
    private final JsonObject seed;

    private final List<JsonObject> users;
    private final List<JsonObject> posts;
    private final List<JsonObject> comments;
    private final List<JsonObject> plans;
    private final List<JsonObject> coupons;
    private final List<JsonObject> pages;
    private final List<JsonObject> blogCategories;
    private final List<JsonObject> blogPosts;
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<String[]> smsLog = new ArrayList<>();

    public Store(String baseUrl) {
        this(seedPath(), baseUrl);
    }

    public Store(Path seedFile, String baseUrl) {
        this.baseUrl = baseUrl;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users = list("users");
        posts = list("posts");
        comments = list("comments");
        plans = list("plans");
        coupons = list("coupons");
        pages = list("pages");
        blogCategories = list("blog_categories");
        blogPosts = list("blog_posts");
    }

    static Path seedPath() {
        String path = System.getProperty("server.seed");
        return Paths.get(path != null && !path.isEmpty() ? path : "stubs/data/seed.json");
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    // ---- the live data (mutable; callers hold the store's lock, as the server does around every action)

    public String getBaseUrl() { return baseUrl; }
    public JsonObject seed() { return seed; }
    public JsonObject settings() { return seed.getAsJsonObject("settings"); }
    public List<JsonObject> users() { return users; }
    public List<JsonObject> posts() { return posts; }
    public List<JsonObject> comments() { return comments; }
    public List<JsonObject> plans() { return plans; }
    public List<JsonObject> coupons() { return coupons; }
    public List<JsonObject> pages() { return pages; }
    public List<JsonObject> blogCategories() { return blogCategories; }
    public List<JsonObject> blogPosts() { return blogPosts; }
    /** Reports kept by reportPost: {id, post_id, msg, created}. */
    public List<JsonObject> reports() { return reports; }
    /** Plan orders: {id, user_id, plan_index, plan_name, price, coupon, amount, status ("unpaid"), created}. */
    public List<JsonObject> orders() { return orders; }
    /** Every SMS the gateway stand-in would have sent: {number, code}. */
    public List<String[]> smsLog() { return smsLog; }

    // ---- small JSON helpers

    /** A member as text: "" when missing or null; arrays and objects as their JSON text. */
    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonObject byId(List<JsonObject> list, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject o : list) {
            if (str(o, "id").equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    /** The next free numeric id in a list (max + 1), at least {@code from}. */
    public static String nextId(List<JsonObject> list, int from) {
        int max = from - 1;
        for (JsonObject o : list) {
            try {
                max = Math.max(max, Integer.parseInt(str(o, "id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** A picture or page path of the seed ("/images/x.png") as a full URL of this server; "" stays "". */
    public String abs(String path) {
        if (path == null || path.isEmpty() || !path.startsWith("/")) {
            return path == null ? "" : path;
        }
        return baseUrl + path;
    }

    /** HTML with its relative picture sources made full URLs. */
    public String absHtml(String html) {
        return html.replace("src=\"/", "src=\"" + baseUrl + "/");
    }

    public static int pageParam(String page) {
        try {
            return Math.max(1, Integer.parseInt(normalizeNumber(page)));
        } catch (Exception e) {
            return 1;
        }
    }

    public static <T> List<T> page(List<T> items, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    /** Persian and Arabic digits to Latin ones, grouping separators and spaces dropped. */
    public static String normalizeNumber(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                out.append((char) ('0' + c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                out.append((char) ('0' + c - '\u0660'));
            } else if (c != ',' && c != '\u066C' && c != '\u060C' && c != '\u066B' && !Character.isWhitespace(c)
                    && c != '\u200C' && c != '\u00A0') {
                out.append(c);
            }
        }
        return out.toString();
    }

    // ---- cities

    public JsonArray cityObjects() {
        return seed.getAsJsonArray("cities");
    }

    public JsonObject findCity(String id) {
        for (JsonElement e : cityObjects()) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The cities as the settings give them: [{id, name}]. */
    public JsonArray citiesJson() {
        JsonArray out = new JsonArray();
        for (JsonElement e : cityObjects()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", str(e.getAsJsonObject(), "id"));
            c.addProperty("name", str(e.getAsJsonObject(), "name"));
            out.add(c);
        }
        return out;
    }

    /** A city's districts [{id, name}]; empty for an unknown city. */
    public JsonArray districts(String cityId) {
        JsonObject city = findCity(cityId);
        return city == null ? new JsonArray() : city.getAsJsonArray("districts").deepCopy();
    }

    /** The name of a city or district id, or "". */
    public String termName(String id) {
        for (JsonElement e : cityObjects()) {
            JsonObject city = e.getAsJsonObject();
            if (str(city, "id").equals(id)) {
                return str(city, "name");
            }
            for (JsonElement d : city.getAsJsonArray("districts")) {
                if (str(d.getAsJsonObject(), "id").equals(id)) {
                    return str(d.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    /** No city, "-1" (all cities) or the post's city. */
    public static boolean inCity(JsonObject post, String city) {
        return city == null || city.trim().isEmpty() || city.trim().equals("-1") || str(post, "city_id").equals(city.trim());
    }

    // ---- categories

    public JsonArray categoryObjects() {
        return seed.getAsJsonArray("categories");
    }

    public JsonObject findCategory(String id) {
        return findCategory(categoryObjects(), id);
    }

    private static JsonObject findCategory(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "id").equals(id)) {
                return c;
            }
            JsonObject found = findCategory(c.getAsJsonArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The id of the category above this one, or "" for a top category or an unknown one. */
    public String parentCategoryId(String id) {
        for (JsonElement e : categoryObjects()) {
            JsonObject top = e.getAsJsonObject();
            for (JsonElement child : top.getAsJsonArray("children")) {
                if (str(child.getAsJsonObject(), "id").equals(id)) {
                    return str(top, "id");
                }
            }
        }
        return "";
    }

    public String categoryTitle(String id) {
        JsonObject c = findCategory(id);
        return c == null ? "" : str(c, "title");
    }

    /** The category's form fields, as FieldAdapter and FormFieldAdapter read them:
     *  [{meta_key, row_name, row_type (textbox|dropdown|radio|checkbox), row_values[], is_numeric, is_force,
     *  is_only, only_admin}]; empty for a category without fields or an unknown one. */
    public JsonArray categoryFields(String id) {
        JsonObject c = findCategory(id);
        return c == null || !c.has("fields") ? new JsonArray() : c.getAsJsonArray("fields").deepCopy();
    }

    /** The id itself and the ids of all categories below it. */
    public List<String> categoryAndBelow(String id) {
        List<String> out = new ArrayList<>();
        JsonObject c = findCategory(id);
        if (c != null) {
            collect(c, out);
        }
        return out;
    }

    private static void collect(JsonObject c, List<String> out) {
        out.add(str(c, "id"));
        for (JsonElement e : c.getAsJsonArray("children")) {
            collect(e.getAsJsonObject(), out);
        }
    }

    /** The tree as the settings give it: [{title, id, image, count, children:[...]}]; a leaf has no children. */
    public JsonArray categoryTree() {
        return tree(categoryObjects());
    }

    private JsonArray tree(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", str(c, "title"));
            o.addProperty("id", str(c, "id"));
            o.addProperty("image", abs(str(c, "image")));
            int count = 0;
            List<String> ids = categoryAndBelow(str(c, "id"));
            for (JsonObject p : posts) {
                if (str(p, "post_status").equals("publish") && ids.contains(str(p, "cat_id"))) {
                    count++;
                }
            }
            o.addProperty("count", String.valueOf(count));
            o.add("children", tree(c.getAsJsonArray("children")));
            out.add(o);
        }
        return out;
    }

    // ---- posts

    public JsonObject findPost(String id) {
        return byId(posts, id);
    }

    /** Published posts in the city (none, "-1" = all), newest first. */
    public List<JsonObject> published(String city) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts) {
            if (str(p, "post_status").equals("publish") && inCity(p, city)) {
                out.add(p);
            }
        }
        newestFirst(out);
        return out;
    }

    public static void newestFirst(List<JsonObject> list) {
        Collections.sort(list, (a, b) -> {
            int c = str(b, "created").compareTo(str(a, "created"));
            return c != 0 ? c : Integer.compare(Integer.parseInt(str(b, "id")), Integer.parseInt(str(a, "id")));
        });
    }

    public JsonArray cityCategories(JsonObject post) {
        JsonArray out = new JsonArray();
        JsonObject city = new JsonObject();
        city.addProperty("term_id", str(post, "city_id"));
        city.addProperty("name", termName(str(post, "city_id")));
        out.add(city);
        if (post.has("districts")) {
            for (JsonElement d : post.getAsJsonArray("districts")) {
                JsonObject o = new JsonObject();
                o.addProperty("term_id", d.getAsString());
                o.addProperty("name", termName(d.getAsString()));
                out.add(o);
            }
        }
        return out;
    }

    /** A post as the lists show it (PostAdapter, MainItemsAdapter, MyAdsAdapter). */
    public JsonObject summary(JsonObject post) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(post, "id"));
        o.addProperty("title", str(post, "title"));
        o.addProperty("image", abs(str(post, "image")));
        o.addProperty("featured", post.has("featured") && post.get("featured").getAsBoolean());
        o.addProperty("cat", categoryTitle(str(post, "cat_id")));
        o.addProperty("cat_id", str(post, "cat_id"));
        o.addProperty("date", persianDate(str(post, "created")));
        o.addProperty("human_diff", humanDiff(str(post, "created")));
        o.addProperty("price", str(post, "price"));
        o.add("city_categories", cityCategories(post));
        o.addProperty("visit", str(post, "visit"));
        o.addProperty("post_status", str(post, "post_status"));
        o.addProperty("paid_status", str(post, "paid_status"));
        o.addProperty("is_ladder", str(post, "is_ladder"));
        return o;
    }

    public JsonArray summaries(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            out.add(summary(p));
        }
        return out;
    }

    /** {ID, title, image} as SinglePage's related and other ads read them. */
    public JsonObject shortPost(JsonObject post) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", str(post, "id"));
        o.addProperty("title", str(post, "title"));
        o.addProperty("image", abs(str(post, "image")));
        return o;
    }

    /** The post's field rows for SinglePage: [{name, value, is_only, only_admin, is_numeric}], one per field of its
     *  category, with the post's value ("" when it has none; checkbox values joined with ","). */
    public JsonArray fieldRows(JsonObject post) {
        JsonArray out = new JsonArray();
        JsonObject values = post.has("fields") && post.get("fields").isJsonObject() ? post.getAsJsonObject("fields") : new JsonObject();
        for (JsonElement e : categoryFields(str(post, "cat_id"))) {
            JsonObject f = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("name", str(f, "row_name"));
            row.addProperty("value", str(values, str(f, "meta_key")));
            row.addProperty("is_only", str(f, "is_only"));
            row.addProperty("only_admin", str(f, "only_admin"));
            row.addProperty("is_numeric", str(f, "is_numeric"));
            out.add(row);
        }
        return out;
    }

    public List<JsonObject> commentsOf(String postId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) {
            if (str(c, "post_id").equals(postId)) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- users and plans

    public JsonObject findUser(String id) {
        return byId(users, id);
    }

    public JsonObject findUserByPhone(String phone) {
        String p = normalizeNumber(phone);
        for (JsonObject u : users) {
            if (!p.isEmpty() && str(u, "phone").equals(p)) {
                return u;
            }
        }
        return null;
    }

    public JsonObject findUserByEmail(String email) {
        for (JsonObject u : users) {
            if (email != null && !email.trim().isEmpty() && str(u, "email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public JsonObject addUser(String phone, String email, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId(users, 1));
        u.addProperty("phone", normalizeNumber(phone));
        u.addProperty("email", email == null ? "" : email.trim());
        u.addProperty("password", password == null ? "" : password);
        u.addProperty("display_name", normalizeNumber(phone));
        u.addProperty("avatar", "");
        u.add("plan", JsonNull.INSTANCE);
        u.addProperty("created", now());
        users.add(u);
        return u;
    }

    public JsonObject findPlan(String index) {
        for (JsonObject p : plans) {
            if (str(p, "index").equals(index == null ? "" : normalizeNumber(index))) {
                return p;
            }
        }
        return null;
    }

    /** Counts one ad against the user's plan, if the user holds one. */
    public void useAdOfPlan(String userId) {
        JsonObject user = findUser(userId);
        if (user != null && user.has("plan") && user.get("plan").isJsonObject()) {
            JsonObject plan = user.getAsJsonObject("plan");
            plan.addProperty("used", plan.get("used").getAsInt() + 1);
        }
    }

    /** The user's plan as checkUserPlanData (and getSinglePost's userData, the profile's owner_plan) give it:
     *  {status, time, user_plan, amount}; user_plan is JSON text {submit_ad_status, visit_contact_status,
     *  plan_profile_status}. Unknown user: status "false". No plan: status "true", time "0", all "no", amount "0".
     *  time is the days left or "finish"; amount the ads left or "unlimited". */
    public JsonObject planData(String userId) {
        JsonObject out = new JsonObject();
        JsonObject user = findUser(userId);
        if (user == null) {
            out.addProperty("status", "false");
            out.addProperty("msg", "کاربر یافت نشد");
            return out;
        }
        JsonObject held = user.has("plan") && user.get("plan").isJsonObject() ? user.getAsJsonObject("plan") : null;
        JsonObject plan = held == null ? null : findPlan(str(held, "index"));
        JsonObject flags = new JsonObject();
        out.addProperty("status", "true");
        if (plan == null) {
            flags.addProperty("submit_ad_status", "no");
            flags.addProperty("visit_contact_status", "no");
            flags.addProperty("plan_profile_status", "no");
            out.addProperty("time", "0");
            out.addProperty("user_plan", flags.toString());
            out.addProperty("amount", "0");
            out.addProperty("msg", "کاربر پلن فعالی ندارد");
            return out;
        }
        flags.addProperty("submit_ad_status", str(plan, "submit_ad_status"));
        flags.addProperty("visit_contact_status", str(plan, "visit_contact_status"));
        flags.addProperty("plan_profile_status", str(plan, "plan_profile_status"));
        flags.addProperty("name", str(plan, "name"));
        long left = Integer.parseInt(str(plan, "days")) - daysSince(str(held, "start"));
        out.addProperty("time", left > 0 ? String.valueOf(left) : "finish");
        out.addProperty("user_plan", flags.toString());
        String amount = str(plan, "ad_amount");
        out.addProperty("amount", amount.isEmpty() ? "unlimited"
                : String.valueOf(Math.max(0, Integer.parseInt(amount) - held.get("used").getAsInt())));
        out.addProperty("msg", "");
        return out;
    }

    // ---- money

    public JsonObject findCoupon(String code) {
        String c = code == null ? "" : normalizeNumber(code);
        for (JsonObject o : coupons) {
            if (!c.isEmpty() && str(o, "code").equalsIgnoreCase(c)) {
                return o;
            }
        }
        return null;
    }

    /** The price after the coupon (none: the price itself). */
    public static long discounted(long price, JsonObject coupon) {
        if (coupon == null) {
            return price;
        }
        long amount = Long.parseLong(str(coupon, "amount"));
        if (str(coupon, "discount_type").equals("percent")) {
            return price * (100 - amount) / 100;
        }
        return Math.max(0, price - amount);
    }

    public JsonObject findOrder(String id) {
        return byId(orders, id);
    }

    // ---- pages

    public JsonObject findPage(String id) {
        return byId(pages, id);
    }

    // ---- SMS gateway stand-in

    public void recordSms(String number, String code) {
        smsLog.add(new String[]{normalizeNumber(number), code});
    }

    public String lastSmsCode(String number) {
        String n = normalizeNumber(number);
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i)[0].equals(n)) {
                return smsLog.get(i)[1];
            }
        }
        return null;
    }

    // ---- dates: the seed and the server keep "yyyy-MM-dd HH:mm:ss"

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public static String now() {
        return format().format(new Date());
    }

    static Date parse(String date) {
        try {
            return format().parse(date);
        } catch (Exception e) {
            return new Date();
        }
    }

    static long daysSince(String date) {
        return (System.currentTimeMillis() - parse(date).getTime()) / 86400000L;
    }

    /** Persian digits for the Latin ones. */
    public static String faDigits(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            out.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
        }
        return out.toString();
    }

    /** The Persian (solar hijri) date of a server date, as "1403/02/12" in Persian digits. */
    public static String persianDate(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parse(date));
        int[] j = gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        return faDigits(String.format(Locale.ENGLISH, "%04d/%02d/%02d", j[0], j[1], j[2]));
    }

    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{jy, jm, jd};
    }

    /** How long ago, in Persian ("۳ روز پیش"). */
    public static String humanDiff(String date) {
        long minutes = Math.max(0, (System.currentTimeMillis() - parse(date).getTime()) / 60000L);
        String text;
        if (minutes < 1) {
            return "لحظاتی پیش";
        } else if (minutes < 60) {
            text = minutes + " دقیقه";
        } else if (minutes < 60 * 24) {
            text = minutes / 60 + " ساعت";
        } else if (minutes < 60 * 24 * 30) {
            text = minutes / (60 * 24) + " روز";
        } else if (minutes < 60 * 24 * 365) {
            text = minutes / (60 * 24 * 30) + " ماه";
        } else {
            text = minutes / (60 * 24 * 365) + " سال";
        }
        return faDigits(text) + " پیش";
    }
}
