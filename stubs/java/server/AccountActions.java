// Stand-in for the site's server: the account actions (SMS sign-in through the SMS gateway stand-in, which only
// records the code; e-mail sign-up), the user's profile (display name, e-mail) and the rules and about pages.
package server;

import com.google.gson.JsonObject;

import java.util.Map;

final class AccountActions {

    private AccountActions() {
    }

    static void register(SiteServer s, Store store) {

        // registerWithEmail (email, phone, password) -> {state, msg, userId}; a taken number or e-mail is refused
        s.register("registerWithEmail", p -> {
            String phone = Store.normalizeNumber(p.get("phone"));
            String email = p.get("email") == null ? "" : p.get("email").trim();
            String password = p.get("password") == null ? "" : p.get("password");
            if (!validPhone(phone)) {
                return reply(false, "شماره موبایل نامعتبر است", "");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return reply(false, "ایمیل نامعتبر است", "");
            }
            if (password.length() < 6) {
                return reply(false, "رمز عبور باید دست‌کم ۶ نویسه باشد", "");
            }
            if (store.findUserByPhone(phone) != null) {
                return reply(false, "این شماره موبایل قبلا ثبت شده است", "");
            }
            if (store.findUserByEmail(email) != null) {
                return reply(false, "این ایمیل قبلا ثبت شده است", "");
            }
            JsonObject user = store.addUser(phone, email, password);
            return reply(true, "ثبت‌نام انجام شد", Store.str(user, "id"));
        });

        // sendRegisterSms (username = phone number, code) -> {state, msg, userId, exist}; the gateway stand-in
        // records the code (SiteServer.lastSmsCode); exist tells whether the number already has an account
        s.register("sendRegisterSms", p -> {
            String phone = Store.normalizeNumber(p.get("username"));
            String code = Store.normalizeNumber(p.get("code"));
            if (!validPhone(phone)) {
                return reply(false, "شماره موبایل نامعتبر است", "");
            }
            if (code.isEmpty()) {
                return reply(false, "کد خالی است", "");
            }
            store.recordSms(phone, code);
            JsonObject user = store.findUserByPhone(phone);
            JsonObject out = reply(true, "کد تایید ارسال شد", user == null ? "" : Store.str(user, "id"));
            out.addProperty("exist", user == null ? "false" : "true");
            return out;
        });

        // loginUser (username, code) -> {state, msg, userId}; an unknown number or a code that is not the one last
        // sent to it by SMS is refused
        s.register("loginUser", p -> {
            if (!smsCodeMatches(store, p)) {
                return reply(false, "کد تایید نادرست است", "");
            }
            JsonObject user = store.findUserByPhone(p.get("username"));
            if (user == null) {
                return reply(false, "کاربری با این شماره یافت نشد", "");
            }
            return reply(true, "خوش آمدید", Store.str(user, "id"));
        });

        // registerUser (username, password, code) -> {state, msg, userId}; a taken number or a wrong code is refused
        s.register("registerUser", p -> {
            String phone = Store.normalizeNumber(p.get("username"));
            if (!smsCodeMatches(store, p)) {
                return reply(false, "کد تایید نادرست است", "");
            }
            if (!validPhone(phone)) {
                return reply(false, "شماره موبایل نامعتبر است", "");
            }
            if (store.findUserByPhone(phone) != null) {
                return reply(false, "این شماره موبایل قبلا ثبت شده است", "");
            }
            JsonObject user = store.addUser(phone, "", p.get("password"));
            return reply(true, "ثبت‌نام انجام شد", Store.str(user, "id"));
        });

        // getRulesAbout (type = page id) -> {desc (HTML), title}; an unknown page gives an empty desc
        s.register("getRulesAbout", p -> {
            JsonObject page = store.findPage(p.get("type"));
            JsonObject out = new JsonObject();
            out.addProperty("desc", page == null ? "" : store.absHtml(Store.str(page, "content")));
            out.addProperty("title", page == null ? "" : Store.str(page, "title"));
            return out;
        });

        // getProfile (userId) -> {state, display_name, email, phone}; an unknown user gives state "false"
        s.register("getProfile", p -> {
            JsonObject user = store.findUser(p.get("userId"));
            JsonObject out = reply(user != null, user == null ? "کاربر یافت نشد" : "", user == null ? "" : Store.str(user, "id"));
            if (user != null) {
                out.addProperty("display_name", Store.str(user, "display_name"));
                out.addProperty("email", Store.str(user, "email"));
                out.addProperty("phone", Store.str(user, "phone"));
            }
            return out;
        });

        // saveProfile (userId, display_name, email) -> {state, msg, userId}; the e-mail may be empty, else valid and
        // not another user's; an empty name keeps the old one
        s.register("saveProfile", p -> {
            JsonObject user = store.findUser(p.get("userId"));
            String name = p.get("display_name") == null ? "" : p.get("display_name").trim();
            String email = p.get("email") == null ? "" : p.get("email").trim();
            if (user == null) {
                return reply(false, "کاربر یافت نشد", "");
            }
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return reply(false, "ایمیل نامعتبر است", "");
            }
            JsonObject owner = store.findUserByEmail(email);
            if (owner != null && owner != user) {
                return reply(false, "این ایمیل قبلا ثبت شده است", "");
            }
            if (!name.isEmpty()) {
                user.addProperty("display_name", name);
            }
            user.addProperty("email", email);
            return reply(true, "ذخیره شد", Store.str(user, "id"));
        });
    }

    // the code is the one last sent to the number by SMS (sendRegisterSms)
    static boolean smsCodeMatches(Store store, Map<String, String> p) {
        String sent = store.lastSmsCode(p.get("username"));
        return sent != null && sent.equals(Store.normalizeNumber(p.get("code")));
    }

    /** A mobile number as the app checks it: starts with 0, 11 digits. */
    static boolean validPhone(String phone) {
        return phone.matches("0\\d{10}");
    }

    static JsonObject reply(boolean ok, String msg, String userId) {
        JsonObject out = new JsonObject();
        out.addProperty("state", ok ? "true" : "false");
        out.addProperty("msg", msg);
        out.addProperty("userId", userId);
        return out;
    }
}
