// Stand-in for the site's server: coupons and plan orders; an order's url is the payment page stand-in
// (/pay/<orderId>), where every order stays unpaid.
package server;

import com.google.gson.JsonObject;

final class MoneyActions {

    private MoneyActions() {
    }

    static void register(SiteServer s, Store store) {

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
