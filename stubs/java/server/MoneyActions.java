// Stand-in for the site's server: plans, coupons, plan orders and the user's payments; an order's url is the
// payment page stand-in (/pay/<orderId>), where every order stays unpaid.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MoneyActions {

    private MoneyActions() {
    }

    static void register(SiteServer s, Store store) {

        // getPlans -> [{index, name, days, desc, price, submit_ad_status, visit_contact_status, plan_profile_status,
        // ad_amount ("" = unlimited)}]
        s.register("getPlans", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject plan : store.plans()) {
                out.add(plan.deepCopy());
            }
            return out;
        });

        // getPaymentHistory (userId) -> the user's paid orders, newest first: [{title, post_title, amount, date}];
        // date as "yyyy MM dd HH:mm:ss"
        s.register("getPaymentHistory", p -> {
            List<JsonObject> paid = new ArrayList<>();
            for (JsonObject order : store.orders()) {
                if (Store.str(order, "user_id").equals(p.get("userId")) && Store.str(order, "status").equals("paid")) {
                    paid.add(order);
                }
            }
            Store.newestFirst(paid);
            JsonArray out = new JsonArray();
            for (JsonObject order : paid) {
                JsonObject o = new JsonObject();
                String plan = Store.str(order, "plan_name");
                JsonObject post = store.findPost(Store.str(order, "post_id"));
                o.addProperty("title", plan.isEmpty() ? Store.str(order, "title") : "پلن " + plan);
                o.addProperty("post_title", post == null ? "" : Store.str(post, "title"));
                o.addProperty("amount", Store.str(order, "amount"));
                o.addProperty("date", Store.str(order, "created").replace('-', ' '));
                out.add(o);
            }
            return out;
        });

        // checkCoupon (coupon) -> {status, discount_type (percent|fixed), amount, msg}
        s.register("checkCoupon", p -> {
            JsonObject coupon = store.findCoupon(p.get("coupon"));
            JsonObject out = new JsonObject();
            out.addProperty("status", coupon == null ? "false" : "true");
            out.addProperty("discount_type", coupon == null ? "" : Store.str(coupon, "discount_type"));
            out.addProperty("amount", coupon == null ? "0" : Store.str(coupon, "amount"));
            out.addProperty("msg", coupon == null ? "کد تخفیف معتبر نیست" : "کد تخفیف اعمال شد");
            return out;
        });

        // setPlanOrder (planIndex, coupon, userId) -> {status, url, msg, order_id}; the order is kept unpaid
        s.register("setPlanOrder", p -> {
            JsonObject out = new JsonObject();
            JsonObject user = store.findUser(p.get("userId"));
            JsonObject plan = store.findPlan(p.get("planIndex"));
            String code = p.get("coupon") == null ? "" : p.get("coupon").trim();
            JsonObject coupon = store.findCoupon(code);
            String error = null;
            if (user == null) {
                error = "ابتدا وارد حساب کاربری شوید";
            } else if (plan == null) {
                error = "پلن نامعتبر است";
            } else if (!code.isEmpty() && coupon == null) {
                error = "کد تخفیف معتبر نیست";
            }
            if (error != null) {
                out.addProperty("status", "false");
                out.addProperty("url", "");
                out.addProperty("msg", error);
                return out;
            }
            JsonObject order = new JsonObject();
            String id = Store.nextId(store.orders(), 9001);
            order.addProperty("id", id);
            order.addProperty("user_id", Store.str(user, "id"));
            order.addProperty("plan_index", Store.str(plan, "index"));
            order.addProperty("plan_name", Store.str(plan, "name"));
            order.addProperty("price", Store.str(plan, "price"));
            order.addProperty("coupon", coupon == null ? "" : Store.str(coupon, "code"));
            order.addProperty("amount", String.valueOf(Store.discounted(Long.parseLong(Store.str(plan, "price")), coupon)));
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
}
