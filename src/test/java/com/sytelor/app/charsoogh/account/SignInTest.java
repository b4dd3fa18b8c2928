/*
 * Robolectric tests of SMS sign-in and email sign-up against the stub server. The class also holds
 * the static helpers shared with ProfileTabTest: settings, start, type, next and opens. On the SMS
 * path, LoginActivity sends the number and starts VerifySms with "number", "code" and "exist"
 * extras. VerifySms submits the typed code and, on success, stores the user id and starts
 * MainActivity. server.lastSmsCode reads what the stub sent, so the tests can type the real code.
 */
package com.sytelor.app.charsoogh.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.activity.LoginActivity;
import com.sytelor.app.charsoogh.activity.MainActivity;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.activity.VerifySms;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.time.Duration;

import org.carpetshopping.app.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class SignInTest extends ServerTest {

    static AppSettings settings() {
        // A single AppSettings for the Robolectric application; every helper and screen in a test
        // reads and writes this same instance.
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    // the app's start: SplashActivity keeps the server's settings and returns the MainActivity intent it starts
    static Intent start(String cityId) {
        // Set before the splash is built, so it starts in Persian (the tests compare Persian
        // strings) and for the given city.
        settings().setLanguage("fa");
        settings().setCityId(cityId);
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static Intent next(Activity screen) {
        // peekNextStartedActivity only looks at the queue, so waiting on it consumes nothing.
        // getNextStartedActivity then removes the intent, leaving the following launch for the
        // next call.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static void opens(Activity screen, Class<?> target) {
        // Compares class names of the started component, which ignores the intent's other
        // contents.
        assertEquals(target.getName(), next(screen).getComponent().getClassName());
    }

    // LoginActivity sends the number; the VerifySms intent it opens
    private static Intent sendCode(String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, number);
        login.findViewById(R.id.send_code_card).performClick();
        Intent intent = next(login);
        // The code passed along to VerifySms is the one the server recorded as sent to this
        // number.
        assertEquals(server.lastSmsCode(number), intent.getStringExtra("code"));
        return intent;
    }

    private static VerifySms verify(Intent intent, String code) {
        VerifySms screen = Robolectric.buildActivity(VerifySms.class, intent).setup().get();
        type(screen, R.id.code_et, code);
        screen.findViewById(R.id.submit_card).performClick();
        return screen;
    }

    @Test
    public void smsCodeRegistersANewNumberAndSignsInAKnownOne() {
        start("1");
        Intent intent = sendCode("09124444444");
        // "exist" is "false" for a number with no user, and VerifySms then registers it.
        assertEquals("false", intent.getStringExtra("exist"));
        Intent main = next(verify(intent, server.lastSmsCode("09124444444")));
        JsonObject user = server.getStore().findUserByPhone("09124444444");
        assertEquals(Store.str(user, "id"), settings().getUserId());
        assertTrue(ProfileTabTest.text(ProfileTabTest.profileTab(main), R.id.text_welcome).contains("09124444444"));

        // Signing out between the two flows makes the second sign-in set the user id afresh.
        settings().logout();
        Intent known = sendCode("09121111111");
        assertEquals("true", known.getStringExtra("exist"));
        opens(verify(known, server.lastSmsCode("09121111111")), MainActivity.class);
        assertEquals("7", settings().getUserId());
    }

    @Test
    public void verifyRefusesAWrongCodeResendsChangesNumberAndRetries() {
        start("1");
        String number = "09125555555";
        Intent intent = sendCode(number);
        // Chooses whichever of 1000 and 1001 differs from the sent code: if the server sent 1000
        // this types 1001, otherwise 1000, so the code is always wrong.
        VerifySms screen = verify(intent, server.lastSmsCode(number).equals("1000") ? "1001" : "1000");
        // The toast is checked right after the click, without waitFor.
        assertEquals(screen.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // the resend link wakes after the countdown and sends a new code
        TextView resend = screen.findViewById(R.id.send_again_tv);
        assertFalse(resend.isEnabled());
        // Advances the main looper's virtual clock by 60 s so the resend countdown runs out with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(screen.getString(R.string.click_here_for_resend), resend.getText().toString());
        // The SMS log is counted before the click so the check after it proves exactly one new
        // SMS.
        int sent = server.getStore().smsLog().size();
        resend.performClick();
        waitFor(() -> screen.getString(R.string.new_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent + 1, server.getStore().smsLog().size());

        // a failed request offers retry
        System.setProperty("api_url", "http://127.0.0.1:1/none");
        // lastSmsCode now gives the resent code, the latest one for this number.
        type(screen, R.id.code_et, server.lastSmsCode(number));
        screen.findViewById(R.id.submit_card).performClick();
        waitFor(() -> screen.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE);
        System.setProperty("api_url", server.getApiUrl());
        screen.findViewById(R.id.retry).performClick();
        opens(screen, MainActivity.class);

        // the server signs in only with the code that it sent by SMS
        Intent unsent = new Intent().putExtra("number", "09128888888").putExtra("code", "1234").putExtra("exist", "false");
        VerifySms refused = verify(unsent, "1234");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.registeration_failed)));
        assertNull(server.getStore().findUserByPhone("09128888888"));
        assertNull(shadowOf(refused).peekNextStartedActivity());

        // A fresh screen on the original intent; "change number" goes back to LoginActivity and
        // closes itself.
        VerifySms other = Robolectric.buildActivity(VerifySms.class, intent).setup().get();
        other.findViewById(R.id.change_number_card).performClick();
        opens(other, LoginActivity.class);
        assertTrue(other.isFinishing());
    }

    private static LoginActivity signUp(String phone, String email, String password) {
        // Fills the email sign-up fields and submits, returning the screen so the caller can await
        // its reply or its next activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_et, phone);
        type(login, R.id.email_et, email);
        type(login, R.id.pass_et, password);
        login.findViewById(R.id.sendRegisterToServer).performClick();
        return login;
    }

    @Test
    public void emailSignUpRegistersAndRefusesATakenNumberOrEmail() {
        start("1");
        Intent main = next(signUp("09126666666", "new@example.com", "secret66"));
        JsonObject user = server.getStore().findUserByEmail("new@example.com");
        assertEquals(Store.str(user, "id"), settings().getUserId());
        assertTrue(ProfileTabTest.text(ProfileTabTest.profileTab(main), R.id.text_welcome).contains("09126666666"));

        // One pair reuses user 7's phone with an unused email, the other a new phone with an email
        // already held. The server refuses each with a toast containing "قبلا ثبت شده".
        String[][] taken = {{"09121111111", "other@example.com"}, {"09127777777", "maryam@example.com"}};
        for (String[] t : taken) {
            LoginActivity login = signUp(t[0], t[1], "secret77");
            // The loading view going GONE marks the server reply as handled, so the toast and the
            // empty launch queue can be checked.
            waitFor(() -> login.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("قبلا ثبت شده"));
            assertNull(shadowOf(login).peekNextStartedActivity());
        }
    }

    @Test
    public void wrongNumberEmailAndPasswordAreRefused() {
        start("1");
        // The user count taken here is compared at the end: none of the bad inputs may create a
        // user.
        int users = server.getStore().users().size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits is too short. The refusal toast comes at once and the loading view never
        // shows.
        type(login, R.id.login_phone_et, "0912111");
        login.findViewById(R.id.send_code_card).performClick();
        assertEquals(login.getString(R.string.wrong_number_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.loading_ll).getVisibility());

        // Per case: phone, email and password to submit, plus the expected toast. The three faults
        // are a number without its leading 0, an email with no dot in the domain, and a
        // 5-character password.
        Object[][] cases = {{"9121234567", "a@example.com", "secret1", R.string.wrong_number_notice},
                {"09121234567", "a@example", "secret1", R.string.wrong_email},
                {"09121234567", "a@example.com", "12345", R.string.password_should_be_at_least_6}};
        for (Object[] c : cases) {
            // signUp builds a new LoginActivity for each case; `login` only supplies getString.
            signUp((String) c[0], (String) c[1], (String) c[2]);
            assertEquals(login.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(users, server.getStore().users().size());
    }
}
