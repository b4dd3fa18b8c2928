/*
 * Robolectric tests drive the signed-in user's ad list against the test server from ServerTest.
 * They cover listing the ads, deleting one after a refused first attempt and a retry, editing an
 * ad through the edit form and reloading the list, buying an upgrade that opens a payment page,
 * and rebinding a reused row. Each test reaches its post's row through row(). On its first call,
 * row() signs in user 7 and builds one MyAdsActivity, which later calls in the same test reuse.
 * The server store is edited while holding its lock.
 */
package com.sytelor.app.charsoogh.activity;

import static com.sytelor.app.charsoogh.activity.PostingTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MyAdsAdapter;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.net.URL;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import server.Store;

// MyAdsActivity and MyAdsAdapter's actions: delete, edit (ActivityEditAdvertise), upgrade (UpgradeActivity)
public class MyAdsTest extends ServerTest {

    /**
     * Null until row() first runs; JUnit 4 makes a new test instance per test method, so each test
     * starts with its own screen.
     */
    private MyAdsActivity screen;

    // the post's row in the user's list, scrolled into view
    private View row(String postId) throws Exception {
        // Guarded so a second row() call in the same test keeps the same activity and list instead
        // of building a new one.
        if (screen == null) {
            PostingTest.signIn("7");
            screen = Robolectric.buildActivity(MyAdsActivity.class).setup().get();
        }
        RecyclerView list = screen.findViewById(R.id.recycler_my_ads);
        // The adapter is set only once the screen has loaded the user's ads from the server, so
        // items can't be read before this.
        waitFor(() -> list.getAdapter() != null);
        int position = 0;
        // Scans items by id; if the id is absent, getJSONObject throws once position passes the
        // end, which fails the test.
        while (!((MyAdsAdapter) list.getAdapter()).items.getJSONObject(position).getString("id").equals(postId)) {
            position++;
        }
        // Copied into a variable that is never reassigned because the lambdas below may only
        // capture such variables.
        int at = position;
        list.scrollToPosition(at);
        // Scrolling alone doesn't create the holder; it exists only after the next layout pass
        // places the row.
        waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    @Test
    public void myAdsListTheUserAdsAndDeleteAfterConfirmWithRetry() throws Exception {
        View row = row("1008");
        // User 7 owns eight posts in the store, and the list shows all of them.
        assertEquals(8, ((RecyclerView) screen.findViewById(R.id.recycler_my_ads)).getAdapter().getItemCount());
        // Status and visit texts are joined so one assertion checks both, for example "published
        // 106 visits".
        assertEquals(screen.getString(R.string.publishedd) + " 106 " + screen.getString(R.string.visits_),
                ((TextView) row.findViewById(R.id.adv_status_tv)).getText() + " " + ((TextView) row.findViewById(R.id.visit_tv)).getText());

        // Opens the confirm dialog; nothing is sent until yes is clicked.
        click(row, R.id.card_delete);
        // While the post's author is 8, the delete sent for user 7 is refused, which makes the
        // screen show its error panel.
        JsonObject post = server.getStore().findPost("1008");
        synchronized (server.getStore()) {
            post.addProperty("author", "8");
        }
        click(ShadowDialog.getLatestDialog(), R.id.yes);
        waitFor(() -> screen.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        synchronized (server.getStore()) {
            // Author restored to 7, so the retry below is accepted.
            post.addProperty("author", "7");
        }
        click(screen, R.id.retry);
        waitFor(() -> screen.getString(R.string.your_ad_deleted_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The deletion reached the store and didn't just remove the row.
        assertNull(server.getStore().findPost("1008"));
    }

    @Test
    public void editIsFilledFromTheServerSavedThereAndTheListReloads() throws Exception {
        click(row("1006"), R.id.edit_card);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The list screen starts the edit form for result with request code 12; the same intent is
        // answered below to trigger the reload.
        assertEquals(12, started.requestCode);
        ActivityEditAdvertise form = Robolectric.buildActivity(ActivityEditAdvertise.class, started.intent).setup().get();
        EditText title = form.findViewById(R.id.title_et);
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        // The form fills asynchronously: the title, pictures, district list and both field rows
        // must all be in place before asserting.
        waitFor(() -> title.length() > 0 && !form.picturesLoading && form.districtRows != null && fields.getChildCount() == 2);
        assertEquals("ریاضی", ((EditText) ((LinearLayout) fields.getChildAt(0)).getChildAt(1)).getText().toString());
        click(form, R.id.districts_tv);
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_districts);
        waitFor(() -> choices.getChildCount() == 4);
        // Of the four districts only positions 1 and 2 come checked, which matches the post's
        // saved districts 102 and 103 asserted later.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1 || i == 2, ((CheckBox) choices.getChildAt(i).findViewById(R.id.title_cb)).isChecked());
        }

        title.setText(title.getText() + " و فیزیک");
        click(form, R.id.submit_btn);
        waitFor(form::isFinishing);
        // The form reports RESULT_OK only after the server accepted the save.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject post = server.getStore().findPost("1006");
        // Only the title changed; districts, fields and the first image are stored as they were
        // loaded.
        assertEquals("تدریس خصوصی ریاضی کنکور و فیزیک [\"102\",\"103\"] {\"subject\":\"ریاضی\",\"mode\":\"آنلاین\"} /images/post_1006_1.png",
                Store.str(post, "title") + " " + post.get("districts") + " " + post.get("fields") + " " + Store.str(post, "image"));

        // Delivering the result to the list screen makes it fetch again; the wait passes once the
        // reloaded items hold the new title.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> ((MyAdsAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_my_ads)).getAdapter()).items.toString().contains("و فیزیک"));
    }

    @Test
    public void upgradeOrdersTheChoiceAndOpensThePaymentPageUnpaid() throws Exception {
        click(row("1007"), R.id.upgrade_card);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        RadioGroup choices = upgrade.findViewById(R.id.upgrade_group);
        // The server offers two upgrade choices for this post.
        assertEquals(2, choices.getChildCount());
        choices.check(choices.getChildAt(1).getId());
        click(upgrade, R.id.pay_btn);
        // Paying finishes the upgrade screen after it starts a view of the order's payment page.
        waitFor(upgrade::isFinishing);

        String page = shadowOf(upgrade).getNextStartedActivity().getDataString();
        // The last stored order is the one this click created.
        JsonObject order = server.getStore().orders().get(server.getStore().orders().size() - 1);
        // The page URL carries the order id, and the order records post 1007 and the second
        // choice, ladder.
        assertEquals(server.getBaseUrl() + "/pay/" + Store.str(order, "id") + " 1007 ladder", page + " " + Store.str(order, "post_id") + " " + Store.str(order, "upgrade"));
        // The page is fetched over HTTP and shows the order as unpaid, since nothing was paid.
        assertTrue(new String(new URL(page).openStream().readAllBytes(), "UTF-8").contains("<p id=\"status\">unpaid</p>"));

        // With upgrade_mode set to none, a new upgrade screen built from the same intent hides its
        // pay button.
        AppSettings.getInstance(upgrade).saveSettings(new JSONObject().put("upgrade_mode", "none"));
        upgrade = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        assertEquals(View.GONE, upgrade.findViewById(R.id.pay_btn).getVisibility());
    }

    @Test
    public void aReusedRowShowsThePriceOfItsNewPost() throws Exception {
        View priced = row("1003");
        RecyclerView list = screen.findViewById(R.id.recycler_my_ads);
        MyAdsAdapter.MyAdViewHolder holder = (MyAdsAdapter.MyAdViewHolder) list.getChildViewHolder(row("1006"));
        // the post has expired: neither shown nor edited
        ((MyAdsAdapter) list.getAdapter()).items.getJSONObject(holder.getAdapterPosition()).put("post_status", "expired");
        // Binds the same holder again after its item became expired, as the list does when data
        // changes.
        list.getAdapter().bindViewHolder(holder, holder.getAdapterPosition());
        assertEquals(View.GONE, holder.priceCard.getVisibility());
        assertEquals(View.GONE, holder.editCard.getVisibility());
        // the row is reused for a published post with a price
        list.getAdapter().bindViewHolder(holder, list.getChildAdapterPosition(priced));
        // Binding must set each card's visibility both ways; otherwise the cards hidden for the
        // expired post would stay hidden on the reused row.
        assertEquals(View.VISIBLE, holder.priceCard.getVisibility());
        assertEquals(View.VISIBLE, holder.editCard.getVisibility());
        assertEquals(View.VISIBLE, holder.cardShow.getVisibility());
    }
}
