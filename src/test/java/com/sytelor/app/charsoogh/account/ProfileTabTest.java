/*
 * Robolectric tests of the main screen's profile tab, run against the stub server that ServerTest
 * starts for the class. The static helpers imported from SignInTest bring the app through
 * SplashActivity to a MainActivity intent. profileTab builds that screen and switches to the tab,
 * and signedIn first stores a user in AppSettings. Each test clicks an item, then checks the next
 * started activity, the latest dialog or the latest toast, with waitFor pumping the main looper
 * until server replies land. AppSettings is one shared instance, so language, city or login
 * changes made in a step carry into every screen built after it.
 */
package com.sytelor.app.charsoogh.account;

import static com.sytelor.app.charsoogh.account.SignInTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.activity.*;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class ProfileTabTest extends ServerTest {

    // MainActivity as SplashActivity opens it, on the profile tab
    static MainActivity profileTab(Intent main) {
        // setup() takes the activity through create, start and resume, so the tab bar's views
        // exist before the click.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        screen.findViewById(R.id.tab_profile).performClick();
        // Runs the work the click posted to the main looper, so the profile tab is shown when the
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static MainActivity signedIn(String cityId) {
        // The user is stored after the splash has produced its intent but before MainActivity is
        // built, so the tab renders as signed in. User "7" is the seeded owner of 09121111111, as
        // SignInTest confirms.
        Intent main = start(cityId);
        settings().setUserId("7");
        settings().setPhone("09121111111");
        return profileTab(main);
    }

    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void shown(Activity screen, boolean shown, int... ids) {
        for (int id : ids) {
            // Anything but VISIBLE, whether GONE or INVISIBLE, counts as hidden.
            assertEquals(shown, screen.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    // a row of the latest dialog's list and its title
    private static View row(int listId, int position, String title) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // A dialog's RecyclerView gets no layout pass by itself here. Measuring at an exact width
        // of 1080 with an unspecified height, then laying it out 4000 px tall, binds enough rows
        // for findViewHolderForAdapterPosition to return non-null at positions such as 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Checking the title pins down which row the caller is about to click.
        assertEquals(title, text(row.findViewById(R.id.title_tv)));
        return row;
    }

    @Test
    public void guestAndSignedInUserSeeTheirItems() throws Exception {
        // No user id is set before this screen, so it renders the guest layout.
        MainActivity guest = profileTab(start("1"));
        assertEquals(guest.getString(R.string.still_doesnt_register), text(guest, R.id.text_welcome));
        shown(guest, true, R.id.loginLL, R.id.blog_ll, R.id.globeLL, R.id.telegram_iv, R.id.insta_iv, R.id.advertiseBoxLL);
        shown(guest, false, R.id.profile_ll, R.id.membership_plans_ll, R.id.logout_ll, R.id.payment_history_ll, R.id.facebook_iv);
        assertEquals("مجله آگهی", text(guest, R.id.blog_text));
        // For a guest, "my ads" leads to LoginActivity just as the login item does.
        click(guest, R.id.myAds);
        opens(guest, LoginActivity.class);
        click(guest, R.id.loginLL);
        opens(guest, LoginActivity.class);

        MainActivity user = signedIn("1");
        assertTrue(text(user, R.id.text_welcome).contains("09121111111"));
        shown(user, true, R.id.profile_ll, R.id.membership_plans_ll, R.id.logout_ll, R.id.payment_history_ll);
        shown(user, false, R.id.loginLL);
        // Only a newly built MainActivity is checked, since the switched-off plans flag is read
        // when the tab is built.
        settings().saveSettings(new JSONObject().put("plans_status", "off"));
        shown(profileTab(new Intent(user, MainActivity.class)), false, R.id.membership_plans_ll);
    }

    @Test
    public void itemsOpenTheirScreensDialogsAndLinks() {
        MainActivity tab = signedIn("1");
        // Pairs of item view id and expected screen. Each opens() takes one started intent off the
        // queue, so one item's launch can't satisfy the next.
        Object[][] items = {{R.id.myAds, MyAdsActivity.class}, {R.id.favorite_ll, ActivityFavorite.class},
                {R.id.membership_plans_ll, PlansActivity.class}, {R.id.profile_ll, ProfileActivity.class},
                {R.id.payment_history_ll, PaymentHistoryActivity.class}, {R.id.blog_ll, ActivityBlog.class}};
        for (Object[] item : items) {
            click(tab, (Integer) item[0]);
            opens(tab, (Class<?>) item[1]);
        }
        click(tab, R.id.telegram_iv);
        // The Telegram item starts a chooser, so the link sits in its EXTRA_INTENT. The advertise
        // icon starts the view intent directly.
        Intent chooser = next(tab);
        assertEquals("https://t.me/example_channel", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
        click(tab, R.id.advIv);
        assertEquals("https://example.com/advertise", next(tab).getDataString());

        click(tab, R.id.support_ll);
        assertEquals(settings().getSupportText(), text(ShadowDialog.getLatestDialog().findViewById(R.id.desc_tv)));
    }

    @Test
    public void rulesAndAboutShowTheServersPages() {
        MainActivity tab = profileTab(start("1"));
        Object[][] pages = {{R.id.rules_ll, "قوانین ثبت آگهی"}, {R.id.about_us_ll, "بستری برای خرید و فروش"}};
        for (Object[] p : pages) {
            click(tab, (Integer) p[0]);
            // Each page screen is built from the intent the click started, and its text comes from
            // the server, hence the wait for a phrase of the stub page.
            ActivityRulesAbout page = Robolectric.buildActivity(ActivityRulesAbout.class, next(tab)).setup().get();
            waitFor(() -> text(page, R.id.textView).contains((String) p[1]));
        }
    }

    @Test
    public void myAdsAsksForACityUnderAllAndCityChangeRestarts() {
        // City "-1" stands for all cities, which makes "my ads" ask for a city and open the picker
        // instead.
        MainActivity tab = signedIn("-1");
        click(tab, R.id.myAds);
        assertEquals(tab.getString(R.string.please_select_city_first), ShadowToast.getTextOfLatestToast());
        // In this picker Tehran is row 0, while the picker opened from the city item starts with
        // an "all of" row, which puts Mashhad at position 2.
        row(R.id.recyclerCity, 0, "تهران");
        ShadowDialog.getLatestDialog().dismiss();

        click(tab, R.id.city_ll);
        row(R.id.recyclerCity, 0, tab.getString(R.string.all_of));
        row(R.id.recyclerCity, 2, "مشهد").performClick();
        assertEquals("2", settings().getCityId());
        assertEquals("مشهد", settings().getCityName());
        // Picking a city stores its id and name, then restarts the app at the splash and finishes
        // this screen.
        opens(tab, SplashActivity.class);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void languageChoiceRestartsAtSplashInThatLanguage() {
        MainActivity tab = profileTab(start("1"));
        click(tab, R.id.globeLL);
        // Row 1 of the language list is English. The splash built from the restart intent applies
        // the stored language to its resources, and the following MainActivity shows English
        // labels.
        row(R.id.recyclerLang, 1, "English").performClick();
        assertEquals("en", settings().getLanguage());
        assertTrue(tab.isFinishing());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next(tab)).setup().get();
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("My account", text(profileTab(next(splash)), R.id.tab_profile));
    }

    @Test
    public void logoutAsksThenRestartsAsAGuest() {
        MainActivity tab = signedIn("1");
        click(tab, R.id.logout_ll);
        // "No" keeps the session and starts nothing. getNextStartedActivity is null only because
        // nothing is queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(settings().isLoggedIn());
        assertNull(shadowOf(tab).getNextStartedActivity());

        click(tab, R.id.logout_ll);
        // "Yes" clears the login and the stored phone, then restarts at the splash as a guest.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(settings().isLoggedIn());
        assertEquals("", settings().getPhoneNumber());
        opens(tab, SplashActivity.class);
        assertTrue(tab.isFinishing());
    }

    @Test
    public void profileShowsAndSavesTheNameAndEmail() {
        MainActivity tab = signedIn("1");
        click(tab, R.id.profile_ll);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next(tab)).setup().get();
        // ProfileActivity fills its fields from user 7's server record once the reply arrives.
        waitFor(() -> text(profile, R.id.display_name_et).equals("علی رضایی"));
        assertEquals("ali@example.com", text(profile, R.id.profile_email_et));

        // The stub server holds this email for another user, so the save is refused with its own
        // toast text.
        type(profile, R.id.profile_email_et, "maryam@example.com");
        click(profile, R.id.save_profile_card);
        waitFor(() -> "این ایمیل قبلا ثبت شده است".equals(ShadowToast.getTextOfLatestToast()));

        type(profile, R.id.display_name_et, "علی رضایی‌نیا");
        type(profile, R.id.profile_email_et, "ali.r@example.com");
        click(profile, R.id.save_profile_card);
        waitFor(() -> profile.getString(R.string.account_profile_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The server's store is read directly, which proves the save reached the server and not
        // only the screen.
        assertEquals("علی رضایی‌نیا", Store.str(server.getStore().findUser("7"), "display_name"));
        assertEquals("ali.r@example.com", Store.str(server.getStore().findUser("7"), "email"));
    }
}
