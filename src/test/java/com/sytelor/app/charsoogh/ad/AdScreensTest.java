/*
 * Drives the comments, advertiser-profile and favourites screens of an ad against the test server.
 * Each screen is reached from the intent the previous one starts, the way a user would reach it.
 * Each test reads what is on screen through count, text and shown, then checks what the server's
 * store kept after the screen posted. The settings from AdTest are changed between builds, so a
 * second activity built from the same intent sees a signed-in user.
 */
package com.sytelor.app.charsoogh.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.activity.ActivityFavorite;
import com.sytelor.app.charsoogh.activity.CommentsActivity;
import com.sytelor.app.charsoogh.activity.SinglePage;
import com.sytelor.app.charsoogh.activity.UserProfileActivity;

import java.util.List;

import org.carpetshopping.app.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AdScreensTest extends AdTest {

    /**
     * Returns -1 instead of a size while the screen has no adapter yet, so a condition like count
     * >= 0 only becomes true once the list has loaded, even when it is empty.
     */
    private static int count(Activity screen, int id) {
        RecyclerView recycler = screen.findViewById(id);
        return recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
    }

    @Test
    public void commentsAreListedAndALoggedInUserAddsOne() {
        SinglePage page = open("1001");
        page.findViewById(R.id.comment_card).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        CommentsActivity guest = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        waitFor(() -> count(guest, R.id.recycler) == 3);
        // The stored ratings average 4.5 over 2 votes, and a guest sees a login button instead of
        // the comment form.
        assertEquals("میانگین امتیاز 4.5 از 2 رأی", text(guest, R.id.average_tv));
        assertTrue(shown(guest, R.id.login_btn) && !shown(guest, R.id.add_comment_ll));

        // Signing in changes only the settings, so a fresh activity is built from the same intent;
        // the guest screen stays as it was.
        settings.setUserId("8");
        CommentsActivity user = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        waitFor(() -> count(user, R.id.recycler) == 3);
        ((EditText) user.findViewById(R.id.comment_et)).setText("قیمت نهایی چند است؟");
        user.findViewById(R.id.send_btn).performClick();
        // Sending text with no rating is refused with a toast, and the list stays at 3.
        assertEquals(user.getString(R.string.choose_rating), ShadowToast.getTextOfLatestToast());
        ((RatingBar) user.findViewById(R.id.rating_bar)).setRating(2);
        user.findViewById(R.id.send_btn).performClick();
        waitFor(() -> count(user, R.id.recycler) == 4);
        // The new rating of 2 gives (4.5 × 2 + 2) / 3 = 11 / 3 ≈ 3.67, shown rounded to one place
        // as 3.7 over 3 votes.
        assertEquals("میانگین امتیاز 3.7 از 3 رأی", text(user, R.id.average_tv));
        // The last comment the store holds for ad 1001 is the one just sent, with user 8's name as
        // author.
        List<JsonObject> kept = server.getStore().commentsOf("1001");
        JsonObject added = kept.get(kept.size() - 1);
        assertEquals("مریم احمدی", added.get("author").getAsString());
        assertEquals("2", added.get("rating").getAsString());
    }

    @Test
    public void authorCardOpensTheAdvertisersProfile() {
        grantPlan("9", "2"); // the owner's plan shows the card
        SinglePage page = open("1017");
        assertTrue(shown(page, R.id.card_profile));
        // The advertiser name on the card is a masked phone number.
        assertEquals("0912XXXX333", text(page, R.id.advertiser_name));
        page.findViewById(R.id.card_profile).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("9", intent.getStringExtra("id"));

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // Only waits for the adapter to exist; the exact count is checked afterwards.
        waitFor(() -> count(profile, R.id.recycler) >= 0);
        assertEquals("0912XXXX333", text(profile, R.id.advertiser_name));
        assertEquals(7, count(profile, R.id.recycler)); // 1017-1023; 1024 is pending
    }

    @Test
    public void favouritesListEmptyViewAndRetry() {
        ActivityController<ActivityFavorite> shownEmpty = Robolectric.buildActivity(ActivityFavorite.class).setup();
        ActivityFavorite empty = shownEmpty.get();
        assertTrue(shown(empty, R.id.ll_no_item));

        settings.addFavorite("1005");
        settings.addFavorite("1024"); // pending: the server leaves it out
        // Pointing api_url at port 1 makes the first load fail so the error view shows. The
        // finally block restores the test server's URL before the retry, even if the wait fails.
        System.setProperty("api_url", "http://127.0.0.1:1/CharsooghApp/api");
        ActivityFavorite screen = Robolectric.buildActivity(ActivityFavorite.class).setup().get();
        try {
            waitFor(() -> shown(screen, R.id.error_ll));
        } finally {
            System.setProperty("api_url", server.getApiUrl());
        }
        screen.findViewById(R.id.retry).performClick();
        waitFor(() -> count(screen, R.id.recycler_main) == 1);
        assertFalse(shown(screen, R.id.error_ll) || shown(screen, R.id.ll_no_item));
        // Pausing and resuming makes the first screen load again; it now finds one favourite,
        // since 1024 is left out.
        shownEmpty.pause().resume(); // back to the screen that was empty
        waitFor(() -> count(empty, R.id.recycler_main) == 1);
        assertTrue(shown(empty, R.id.recycler_main) && !shown(empty, R.id.ll_no_item));
    }
}
