// Stand-in for the phone: starts the site's server (stubs/java/server) and runs the app under Robolectric, then plays
// the user's part (commands on stdin, the top screen or dialog printed as text after each) and the other apps' part
// (browser, dialer, SMS, mail, maps, share and gallery receive and print the intents that leave the app).
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.utils.General;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import server.SiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class Phone {

    /** The same session with Robolectric's native graphics, which `shot` needs. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Native extends Phone {
    }

    public static void main(String[] args) {
        SiteServer server = new SiteServer(0);
        server.start();
        System.setProperty("api_url", server.getApiUrl());
        System.getProperties().put("phone.sms", server.getStore().smsLog()); // the SMS gateway's messages
        List<Failure> failures = new JUnitCore().run(Native.class).getFailures();
        if (System.getProperty("phone.running") == null) { // native graphics did not load: run without them
            failures = new JUnitCore().run(Phone.class).getFailures();
        }
        for (Failure f : failures) {
            System.err.println(f.getTrace());
        }
        server.stop();
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    /** One activity of the app's task, as the phone runs it. */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Activity requester, Intent intent, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private Activity last;
    private Entry pendingPick;
    private Intent pendingPickIntent;
    private ShadowActivity.PermissionsRequest askedPermission;
    private int toasts;
    private int sms;
    private int picked;
    private boolean nativeGraphics;

    @Test
    public void session() throws Exception {
        System.setProperty("phone.running", "true");
        nativeGraphics = getClass() == Native.class;
        app = RuntimeEnvironment.getApplication();
        ShadowView.setUseRealViewAnimations(true); // view animations run as the phone draws the screen
        registerApps();
        out.println("phone: server " + System.getProperty("api_url") + "; commands: screen, tap ID-or-TEXT [X Y],"
                + " type ID-or-\"LABEL\" TEXT, scroll ID [up], back, link URI, pick FILE, allow, gps LAT LONG, shot FILE.png, quit");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        step(() -> open(launch, null, -1));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (echo) {
                out.println("> " + line);
            }
            String[] w = line.split("\\s+", 3);
            if (w[0].equals("quit")) {
                break;
            }
            String rest = line.substring(w[0].length()).trim();
            step(() -> command(w, rest));
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Does one thing, lets time pass, prints the screen; the app's crash is printed, as a phone would report it. */
    private void step(Step step) {
        try {
            step.run();
            settle();
        } catch (Throwable t) {
            out.println("(the app failed: " + t + ")");
            t.printStackTrace(out);
        }
        print();
    }

    private void command(String[] w, String rest) throws Exception {
        if (w[0].equals("screen")) {
            return;
        }
        if (w[0].equals("link")) {
            // The link opens only when the app itself claims it; if it does not, nothing is
            // started and a note is printed, whereas a phone would hand the link to the browser or
            // another app that takes it.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (ResolveInfo r : app.getPackageManager().queryIntentActivities(link, 0)) {
                if (r.activityInfo.packageName.equals(app.getPackageName())) {
                    open(link.setClassName(app, r.activityInfo.name), null, -1);
                    return;
                }
            }
            out.println("(the app does not open this link)");
            return;
        }
        if (stack.isEmpty()) {
            out.println("(the app is closed; `link URI` opens it)");
            return;
        }
        Activity top = top().controller.get();
        Dialog dialog = topDialog(top);
        View root = root(top, dialog);
        switch (w[0]) {
            case "tap":
                tap(root, rest);
                break;
            case "type": {
                // the field by its id, or by the label shown in its row, in quotes when it has spaces
                boolean quoted = rest.startsWith("\"") && rest.indexOf('"', 1) > 0;
                String name = quoted ? rest.substring(1, rest.indexOf('"', 1)) : w.length > 1 ? w[1] : "";
                String text = quoted ? rest.substring(name.length() + 2).trim() : w.length > 2 ? w[2] : "";
                View v = find(root, name, 1);
                View label = v instanceof EditText ? null : find(root, name, 3);
                if (label != null && label.getParent() instanceof View) {
                    List<View> row = new ArrayList<>();
                    collect((View) label.getParent(), row);
                    v = row.stream().filter(f -> f instanceof EditText).findFirst().orElse(null);
                }
                if (!(v instanceof EditText)) {
                    out.println("(no text field " + name + ")");
                    return;
                }
                // Text is set in one call, replacing the field's contents, with no key events or
                // keyboard; on a phone, typing sends the characters one by one through the input
                // method.
                v.requestFocus();
                ((EditText) v).setText(text);
                break;
            }
            case "gps":
                if (!rest.matches("-?[\\d.]+\\s+-?[\\d.]+")) {
                    out.println("(gps takes LAT LONG)");
                    return;
                }
                gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                break;
            case "scroll":
                scroll(root, dialog != null ? dialog : top, w.length > 1 ? w[1] : "", w.length > 2 && w[2].equals("up"));
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
                break;
            case "pick":
                pick(rest);
                break;
            case "allow":
                allow(top);
                break;
            case "shot":
                shot(top, dialog, rest);
                break;
            default:
                out.println("(unknown command " + w[0] + ")");
        }
    }

    // ---- the other apps on the phone

    private void registerApps() {
        // Each other app is only a component name with intent filters and no activity behind it,
        // so an intent sent to it is printed by `deliver` and never runs; on a phone the chosen
        // app would start and take the screen.
        app("browser", filter(Intent.ACTION_VIEW, null, "http", "https"));
        app("dialer", filter(Intent.ACTION_DIAL, null, "tel"), filter(Intent.ACTION_VIEW, null, "tel"),
                filter(Intent.ACTION_CALL, null, "tel"));
        app("sms", filter(Intent.ACTION_VIEW, null, "sms", "smsto"), filter(Intent.ACTION_SENDTO, null, "sms", "smsto"));
        app("mail", filter(Intent.ACTION_SENDTO, null, "mailto"), filter(Intent.ACTION_SEND, "message/rfc822"));
        app("maps", filter(Intent.ACTION_VIEW, null, "geo", "google.navigation"));
        app("share", filter(Intent.ACTION_SEND, "text/*"), filter(Intent.ACTION_SEND, "image/*"));
        app("gallery", filter(Intent.ACTION_PICK, "image/*"), filter(Intent.ACTION_GET_CONTENT, "image/*"),
                filter(Intent.ACTION_PICK, null, "content"));
    }

    private void app(String name, IntentFilter... filters) {
        ComponentName c = new ComponentName("phone." + name, "phone." + name + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        for (IntentFilter f : filters) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
    }

    private static IntentFilter filter(String action, String type, String... schemes) {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String s : schemes) {
            f.addDataScheme(s);
        }
        try {
            if (type != null) {
                f.addDataType(type);
            }
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        return f;
    }

    // ---- the activity stack

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void open(Intent intent, Activity requester, int requestCode) throws ClassNotFoundException {
        Entry below = top();
        if (below != null) {
            below.controller.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requester, intent, requestCode));
        last = top().controller.get();
        if (below != null) {
            below.controller.saveInstanceState(new Bundle()).stop();
            below.stopped = true;
        }
    }

    private void close(Entry e) {
        boolean wasTop = e == top();
        stack.remove(e);
        Entry below = top();
        if (wasTop) {
            e.controller.pause();
            if (below != null) {
                below.controller.restart();
                below.stopped = false;
                ShadowActivity finished = shadowOf(e.controller.get());
                if (e.requestCode >= 0 && e.requester == below.controller.get()) {
                    out.println("[" + e.controller.get().getClass().getSimpleName() + " answers "
                            + (finished.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "code " + finished.getResultCode())
                            + (finished.getResultIntent() == null ? "" : extras(finished.getResultIntent())) + "]");
                    shadowOf(below.controller.get()).receiveResult(e.intent, finished.getResultCode(),
                            finished.getResultIntent());
                }
                below.controller.resume();
                last = below.controller.get();
            }
        }
        if (!e.stopped) {
            e.controller.stop();
        }
        e.controller.destroy();
        if (stack.isEmpty()) {
            out.println("(the app closed: the phone shows its home screen)");
        }
    }

    /** Follows what the app did: activities it started (its own, or another app's), finished ones, permission asks. */
    private boolean follow() throws ClassNotFoundException {
        boolean changed = false;
        if (last != null) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(last).getNextStartedActivityForResult()) != null; ) {
                shadowOf(app).getNextStartedActivity();
                started.add(0, r);
            }
            for (ShadowActivity.IntentForResult r : started) {
                Activity requester = top() == null ? null : top().controller.get();
                deliver(r.intent, requester, r.requestCode);
                changed = true;
            }
        }
        for (Entry e : new ArrayList<>(stack)) {
            if (e.controller.get().isFinishing()) {
                close(e);
                changed = true;
            }
        }
        List<?> messages = (List<?>) System.getProperties().get("phone.sms");
        while (messages != null && sms < messages.size()) {
            String[] m = (String[]) messages.get(sms++);
            out.println("[SMS to " + m[0] + ": code " + m[1] + "]");
        }
        Entry t = top();
        if (t != null) {
            ShadowActivity.PermissionsRequest asked = shadowOf(t.controller.get()).getLastRequestedPermission();
            if (asked != null && asked != askedPermission) {
                askedPermission = asked;
                out.println("[the app asks for " + String.join(", ", asked.requestedPermissions) + ": `allow` grants]");
            }
        }
        return changed;
    }

    private void deliver(Intent intent, Activity requester, int requestCode) throws ClassNotFoundException {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return; // the system's permission dialog: see `allow`
        }
        String via = "";
        Intent target = intent;
        // The chooser is unwrapped at once and its inner intent is sent on; a phone would show the
        // chooser and let the user pick the app.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            via = " (through the chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\")";
        }
        String own = app.getPackageName();
        ComponentName c = target.getComponent();
        // When several activities take the intent, the last other app in the query order wins and
        // no choice is offered; a phone with more than one match shows its resolver so the user
        // can pick, or uses a default the user has set.
        if (c == null) { // another app that takes it comes first, as the app itself meant to leave
            for (ResolveInfo r : app.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (c == null || c.getPackageName().equals(own)) {
                    c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                }
            }
        }
        if (c != null && c.getPackageName().equals(own)) {
            out.println("[opens " + c.getShortClassName().replaceFirst(".*\\.", "") + extras(target) + "]");
            open(new Intent(target).setComponent(c), requester, requestCode);
            return;
        }
        String to = c == null ? "no app on the phone" : "the " + c.getPackageName().replace("phone.", "") + " app";
        out.println("[leaves the app" + via + " for " + to + ": action=" + target.getAction()
                + (target.getData() != null ? " data=" + target.getData() : "")
                + (target.getType() != null ? " type=" + target.getType() : "") + extras(target) + "]");
        // Only the gallery gives back an answer, and only once `pick` is typed; an intent sent for
        // a result to any other app's component gets no answer at all.
        if (c != null && c.getPackageName().equals("phone.gallery") && requestCode >= 0) {
            pendingPick = requester == null ? null : entryOf(requester);
            pendingPickIntent = intent;
            out.println("[the gallery waits: `pick FILE` answers]");
        }
    }

    private Entry entryOf(Activity a) {
        for (Entry e : stack) {
            if (e.controller.get() == a) {
                return e;
            }
        }
        return null;
    }

    private static String extras(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null || b.isEmpty()) {
            return "";
        }
        StringBuilder s = new StringBuilder(" extras={");
        for (String key : b.keySet()) {
            Object v = b.get(key);
            s.append(s.length() > 9 ? ", " : "").append(key).append('=')
                    .append((v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v)).replace("\n", "\\n"));
        }
        return s.append('}').toString();
    }

    // ---- time passing: the main looper runs while network replies arrive

    private void settle() throws Exception {
        long start = SystemClock.uptimeMillis();
        long real = System.currentTimeMillis();
        long quiet = real;
        String seen = null;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = follow();
            String now = stack.isEmpty() ? "" : dump(root(top().controller.get(), topDialog(top().controller.get())));
            long t = System.currentTimeMillis();
            if (changed || !now.equals(seen) || requestsInFlight() > 0) {
                seen = now;
                quiet = t;
            }
            // Time runs in 50 ms steps of the main looper, so timers fire in those slices. The
            // wait ends after 400 ms of real time with no change, or after 10 s of real time, or
            // after 60 s of looper time. A reply that arrives later shows up only on the next
            // command.
            if (t - quiet > 400 || t - real > 10000 || SystemClock.uptimeMillis() - start > 60000) {
                return;
            }
            Thread.sleep(25);
        }
    }

    private static int requestsInFlight() {
        try {
            for (Field f : General.class.getDeclaredFields()) {
                if (f.getType() == RequestQueue.class) {
                    f.setAccessible(true);
                    Object queue = f.get(General.getInstance());
                    if (queue == null) {
                        return 0;
                    }
                    Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                    current.setAccessible(true);
                    Collection<?> requests = (Collection<?>) current.get(queue);
                    synchronized (requests) {
                        return requests.size();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // unknown queue: rely on the screen settling
        }
        return 0;
    }

    // ---- the screen as text

    private static Dialog topDialog(Activity top) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == top) {
                return d;
            }
        }
        return null;
    }

    private static View root(Activity top, Dialog dialog) {
        return dialog != null ? dialog.getWindow().getDecorView() : top.findViewById(android.R.id.content);
    }

    private void print() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("[toast: " + ShadowToast.getTextOfLatestToast() + "]");
        }
        if (stack.isEmpty()) {
            return;
        }
        Activity top = top().controller.get();
        Dialog dialog = topDialog(top);
        String name = top.getClass().getSimpleName();
        CharSequence title = dialog == null ? null : shadowOf(dialog).getTitle();
        out.println(dialog == null ? "== " + name + " ==" : "== dialog over " + name
                + (title != null && title.length() > 0 ? ": " + title : "") + " ==");
        out.print(dump(root(top, dialog)));
        out.println("==");
    }

    private static String dump(View root) {
        StringBuilder s = new StringBuilder();
        dump(root, "", s);
        return s.toString();
    }

    private static void dump(View v, String indent, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = text(v);
        if (id != null || text != null) {
            s.append(indent).append(id == null ? "" : id).append(id != null && text != null ? ": " : "")
                    .append(text == null ? "" : text).append('\n');
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent, s);
            }
        }
    }

    private static String idName(View v) {
        // ids the code makes itself (no resource package) have no name
        if (v.getId() == View.NO_ID || v.getId() == android.R.id.content || (v.getId() >>> 24) == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(View v) {
        String prefix = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
        String suffix = v.isEnabled() ? "" : " (disabled)";
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            return (e.length() > 0 ? "[" + e.getText() + "]" : "[] (hint: " + (e.getHint() == null ? "" : e.getHint()) + ")")
                    + suffix;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 || !(prefix + suffix).isEmpty() ? prefix + t.toString().replace("\n", " / ") + suffix : null;
        }
        if (v instanceof Spinner) {
            return "(spinner: " + String.join(" | ", options((Spinner) v)) + ")" + suffix;
        }
        return suffix.isEmpty() ? null : suffix.trim();
    }

    private static List<String> options(AdapterView<?> spinner) {
        List<String> all = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            String t = dump(spinner.getAdapter().getView(i, null, spinner)).trim();
            all.add(t.replaceAll("\\s*\\n\\s*", " ").replaceAll("\\w+: ", ""));
        }
        return all;
    }

    // ---- the user's hands

    /** The first shown view named by id, else (passes 2) by its exact text, else (passes 3) by a text containing it. */
    private static View find(View root, String name, int passes) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (name.equals(idName(v))) {
                return v;
            }
        }
        for (int pass = 0; pass < passes - 1; pass++) {
            for (View v : all) {
                if (v instanceof TextView && !(v instanceof EditText)) {
                    String t = ((TextView) v).getText().toString();
                    if (pass == 0 ? t.equals(name) : t.contains(name)) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<View> all) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), all);
            }
        }
    }

    private void tap(View root, String name) {
        String[] at = name.split("\\s+");
        View touched = at.length == 3 && at[1].matches("\\d+") && at[2].matches("\\d+") ? find(root, at[0], 1) : null;
        if (touched != null) {
            finger(touched, touched.getWidth() * Integer.parseInt(at[1]) / 100f, touched.getHeight() * Integer.parseInt(at[2]) / 100f);
            return;
        }
        View v = find(root, name, 2);
        if (v == null) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View s : all) {
                if (s instanceof Spinner && options((Spinner) s).contains(name)) {
                    ((Spinner) s).setSelection(options((Spinner) s).indexOf(name));
                    return;
                }
            }
            v = find(root, name, 3);
        }
        if (v == null) {
            out.println("(nothing to tap called " + name + ")");
            return;
        }
        View target = v;
        // The click goes straight to the nearest clickable ancestor through `performClick`, with
        // no touch events, so touch listeners and pressed states never see it; a phone delivers
        // down and up touches to the view under the finger.
        while (target != null && !target.isClickable() && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target != null) {
            target.performClick();
        } else { // a view that takes no clicks (the map) feels the finger at its centre
            finger(v, v.getWidth() / 2f, v.getHeight() / 2f);
        }
    }

    /** A finger put down and lifted at a point of the view. */
    private static void finger(View v, float x, float y) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The phone's position, as its GPS reports it to Android's location service. */
    private void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix has an accuracy of exactly 5 metres and comes as a single reading, whereas a
        // real GPS gives a stream of fixes whose accuracy varies.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        out.println("[the phone is at " + latitude + ", " + longitude + "]");
    }

    /** A finger's drag over the view: up the screen to scroll down, down the screen (`up`) to scroll up or refresh. */
    private void scroll(View root, Object window, String name, boolean up) {
        View v = find(root, name, 1);
        if (v == null) {
            out.println("(nothing to scroll called " + name + ")");
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float from = at[1] + v.getHeight() * (up ? 0.15f : 0.85f);
        float to = at[1] + v.getHeight() * (up ? 0.85f : 0.15f);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = from + (to - from) * Math.min(i, 9) / 9f;
            MotionEvent e = MotionEvent.obtain(down, down + i * 100L, action, x, y, 0);
            if (window instanceof Dialog) {
                ((Dialog) window).dispatchTouchEvent(e);
            } else {
                ((Activity) window).dispatchTouchEvent(e);
            }
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View parent = v;
        while (up && parent != null && !(parent instanceof SwipeRefreshLayout)) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        if (parent instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) parent).isRefreshing()) {
            SwipeRefreshLayout layout = (SwipeRefreshLayout) parent;
            SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
            boolean[] refreshed = {false};
            layout.setOnRefreshListener(() -> {
                refreshed[0] = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            });
            // the spinner's animation runs as the screen is drawn; at its end the layout calls its listener
            View screen = v.getRootView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            for (int frame = 0; frame < 60 && !refreshed[0]; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                screen.draw(canvas);
            }
            ReflectionHelpers.setField(layout, "mListener", listener);
            if (refreshed[0]) {
                out.println("[pulled to refresh]");
            }
        }
    }

    private void pick(String path) {
        File f = new File(path).getAbsoluteFile();
        if (pendingPick == null || !stack.contains(pendingPick)) {
            out.println("(no app is waiting for a picture)");
            return;
        }
        if (!f.isFile()) {
            out.println("(no file " + f + ")");
            return;
        }
        // Each picked file gets a new content URI whose stream is opened from the file on disk,
        // with no type or other columns registered for it.
        Uri uri = Uri.parse("content://phone.gallery/" + picked++);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        Intent data = new Intent().setData(uri);
        shadowOf(pendingPick.controller.get()).receiveResult(pendingPickIntent, Activity.RESULT_OK, data);
        out.println("[the gallery answers " + uri + " (" + f.getName() + ")]");
        pendingPick = null;
    }

    private void allow(Activity top) {
        ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        if (asked == null) {
            out.println("(no permission was asked)");
            return;
        }
        // Every requested permission is granted at once; a phone's dialog lets the user deny, and
        // some permissions (such as approximate location) can be granted on their own.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        out.println("[granted " + String.join(", ", asked.requestedPermissions) + "]");
    }

    private void shot(Activity top, Dialog dialog, String path) throws Exception {
        if (!nativeGraphics) {
            out.println("(no picture: Robolectric's native graphics did not load on this machine)");
            return;
        }
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            // The dialog is always drawn centred over a fixed dim, whatever its window's gravity,
            // offsets or dim amount; a phone places the dialog window by those settings.
            canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.println("[saved " + new File(path).getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")]");
    }
}
