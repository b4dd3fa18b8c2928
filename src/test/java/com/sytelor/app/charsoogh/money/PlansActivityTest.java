/*
 * Drives the plans screen against the test server. It covers listing plans with their prices and
 * ad counts, applying coupons in the purchase dialog, placing an order that opens its payment page
 * in a browser, and the market-billing path. start saves the settings with user 7 signed in and
 * must run before a screen is built. row and buy lay out the list and open a row's purchase
 * dialog, and couponPrice applies a code and reads the resulting price. start and row are also
 * used by PaymentHistoryActivityTest.
 */
package com.sytelor.app.charsoogh.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlansActivityTest extends ServerTest {

    /** The settings kept as SplashActivity keeps them (market changed when given), user 7 signed in. */
    static void start(String market) throws Exception {
        // The settings come from a real POST, so the test server must already be running.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write("action=getSettings".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply;
        try (InputStream in = c.getInputStream()) {
            reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The reply's market value is only overwritten when a market is given, so null keeps the
        // server's own value.
        if (market != null) {
            reply.put("market", market);
        }
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.saveSettings(reply);
        settings.setUserId("7");
    }

    static View row(RecyclerView list, int position) {
        // Waits until the adapter exists and holds the position, then lays the list out at 1080 by
        // 4000 so the row is bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static PlansActivity plans() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlansActivity.class);
        return Robolectric.buildActivity(PlansActivity.class, intent).setup().get();
    }

    private static Dialog buy(PlansActivity screen, int position) {
        // Tapping a plan row opens the purchase dialog, which is then the latest dialog.
        row(screen.findViewById(R.id.plans_rv), position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String couponPrice(Dialog dialog, String coupon) {
        TextView price = dialog.findViewById(R.id.final_price);
        String before = price.getText().toString();
        ((EditText) dialog.findViewById(R.id.coupon_et)).setText(coupon);
        dialog.findViewById(R.id.card_apply).performClick();
        // Waits for either a new price or the progress bar to be gone. A refused code leaves the
        // price unchanged, so waiting on the price alone would never end for NOPE.
        waitFor(() -> !price.getText().toString().equals(before)
                || dialog.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return price.getText().toString();
    }

    @Test
    public void plansAreListedWithTheirPrices() throws Exception {
        start(null);
        PlansActivity screen = plans();
        RecyclerView list = screen.findViewById(R.id.plans_rv);
        View bronze = row(list, 0);
        // There are three plans: bronze at 50000 is shown grouped, and the top plan shows
        // unlimited ads.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("برنزی", ((TextView) bronze.findViewById(R.id.plan_name_tv)).getText().toString());
        assertEquals("50,000 تومان", ((TextView) bronze.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("5 آگهی", ((TextView) bronze.findViewById(R.id.adv_amount_tv)).getText().toString());
        View gold = row(list, 2);
        assertEquals("250,000 تومان", ((TextView) gold.findViewById(R.id.price_tv)).getText().toString());
        assertEquals(screen.getString(R.string.unlimited), ((TextView) gold.findViewById(R.id.adv_amount_tv)).getText().toString());

        // a free plan still holds its count of ads
        JsonObject plan = server.getStore().plans().get(0);
        // The price is changed under the store's lock, and the finally block puts 50000 back so
        // other tests still see a paid plan.
        synchronized (server.getStore()) {
            plan.addProperty("price", "0");
        }
        try {
            // A fresh screen is built so the list reloads with the free price.
            bronze = row(plans().findViewById(R.id.plans_rv), 0);
            assertEquals("5 آگهی", ((TextView) bronze.findViewById(R.id.adv_amount_tv)).getText().toString());
        } finally {
            synchronized (server.getStore()) {
                plan.addProperty("price", "50000");
            }
        }
    }

    @Test
    public void couponsChangeTheFinalPriceAndARefusedOneSaysWhy() throws Exception {
        start(null);
        PlansActivity screen = plans();
        // OFF20 takes 20% off bronze: 50,000 × 0.8 = 40,000. After a code is accepted, the coupon
        // row is hidden.
        assertEquals("40,000 تومان", couponPrice(buy(screen, 0), "OFF20"));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.coupon_ll).getVisibility());
        // MINUS30000 takes a fixed 30,000 off the second plan's 120,000, giving 90,000.
        assertEquals("90,000 تومان", couponPrice(buy(screen, 1), "MINUS30000"));

        Dialog dialog = buy(screen, 1);
        // A refused code keeps the price at 120,000, shows a toast and clears the field.
        assertEquals("120,000 تومان", couponPrice(dialog, "NOPE"));
        assertEquals("کد تخفیف معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) dialog.findViewById(R.id.coupon_et)).getText().toString());
    }

    @Test
    public void anOrderOpensItsPaymentPageInTheBrowserAndStaysUnpaid() throws Exception {
        start(null);
        Application app = RuntimeEnvironment.getApplication();
        // A fake browser is registered for https view intents, so the payment link resolves to a
        // component in that package.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.name = "com.example.browser.Main";
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser);

        PlansActivity screen = plans();
        Dialog dialog = buy(screen, 0);
        ((EditText) dialog.findViewById(R.id.coupon_et)).setText("OFF20");
        // The coupon is only typed, never applied, yet the stored amount is 40000, so the code is
        // sent along with the order. The dialog closes once the order is placed.
        dialog.findViewById(R.id.yes).performClick();
        waitFor(() -> !dialog.isShowing());

        Intent page = shadowOf(screen).getNextStartedActivity();
        JsonObject order = server.getStore().orders().get(server.getStore().orders().size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The payment URL is the base URL plus /pay/ and the id of the new order, which is the
        // last one in the store.
        assertEquals(server.getBaseUrl() + "/pay/" + order.get("id").getAsString(), page.getDataString());
        assertEquals("com.example.browser", page.getComponent().getPackageName());
        assertEquals("7", order.get("user_id").getAsString());
        assertEquals("40000", order.get("amount").getAsString());
        // Opening the payment page does not mark the order as paid.
        assertEquals("unpaid", order.get("status").getAsString());
    }

    @Test
    public void bazaarAnswersUnpaidAndNotConnectedSaysSo() throws Exception {
        start("bazaar");
        // The order count is taken first, to show at the end that no order was added.
        int orders = server.getStore().orders().size();
        // opened before the Bazaar app is there: the billing does not connect
        PlansActivity early = plans();
        // The market app's package is installed only after the first screen was built, so that
        // screen's billing stays unconnected and a tap shows the register toast.
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bazaar);
        row(early.findViewById(R.id.plans_rv), 0).performClick();
        assertEquals(early.getString(R.string.please_register_to_bazar), ShadowToast.getTextOfLatestToast());

        // A screen built after the install does connect, as bazaarConnected shows.
        PlansActivity screen = plans();
        assertTrue(screen.bazaarConnected);
        row(screen.findViewById(R.id.plans_rv), 1).performClick();
        // Buying here reports "not paid" with a toast, opens no dialog and adds no order.
        assertEquals(screen.getString(R.string.bazaar_not_paid), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(orders, server.getStore().orders().size());
    }
}
