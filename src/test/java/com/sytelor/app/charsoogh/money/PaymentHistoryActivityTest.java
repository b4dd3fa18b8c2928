/*
 * Checks the payment history screen. A paid order of the signed-in user is listed with a Persian
 * date and a grouped amount, and a user with no orders gets the empty view. The settings and user
 * 7 come from PlansActivityTest.start. The order is added to the store directly, under its lock,
 * before the screen is built.
 */
package com.sytelor.app.charsoogh.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.activity.PaymentHistoryActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;

import org.carpetshopping.app.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PaymentHistoryActivityTest extends ServerTest {

    /**
     * Builds a new activity on each call, so it reads whatever user id is set at that time.
     */
    private static PaymentHistoryActivity history() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentHistoryActivity.class);
        return Robolectric.buildActivity(PaymentHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void paymentsShowPersianDatesAndNoneGivesAnEmptyList() throws Exception {
        PlansActivityTest.start(null);
        JsonObject paid = new JsonObject();
        paid.addProperty("id", "9500");
        paid.addProperty("user_id", "7");
        paid.addProperty("plan_name", "برنزی");
        paid.addProperty("amount", "40000");
        paid.addProperty("status", "paid");
        paid.addProperty("created", "2024-05-02 10:00:00");
        synchronized (server.getStore()) {
            server.getStore().orders().add(paid);
        }

        PaymentHistoryActivity screen = history();
        RecyclerView list = screen.findViewById(R.id.payments_rv);
        // row waits for the adapter to hold position 0 before it lays the list out.
        View row = PlansActivityTest.row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // 2024-05-02 was Thursday 13 Ordibehesht 1403
        assertEquals("پنجشنبه 13 اردیبهشت", ((TextView) row.findViewById(R.id.ui_date_tv)).getText().toString());
        String text = ((TextView) row.findViewById(R.id.textView)).getText().toString();
        // The amount 40000 is shown grouped as 40,000 next to the plan name; the full text is
        // passed as the failure message.
        assertTrue(text, text.contains("40,000 تومان") && text.contains("پلن برنزی"));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_tv).getVisibility());

        // User 8 has no orders in the store, so the second screen lists nothing.
        AppSettings.getInstance(screen).setUserId("8");
        PaymentHistoryActivity none = history();
        RecyclerView empty = none.findViewById(R.id.payments_rv);
        // The adapter is set even when the list is empty, so waiting for it marks the end of the
        // load.
        waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_tv).getVisibility());
    }
}
