/*
 * Robolectric tests cover posting an ad against the test server. They check the category screen's
 * plan check and its tree, and the new-ad form's validation, field rows, city, district, location
 * and picture pickers and submission. They also check the map picker's starting marker, taps, GPS
 * fix and place search. The static helpers are shared, and MyAdsTest imports click and calls
 * signIn. call posts to the API directly, signIn stores the session the screens read, and click
 * finds and clicks a view under an activity, dialog or view. NATIVE graphics mode gives real
 * bitmap encoding and decoding, so a picture's width survives upload. The map tests idle the main
 * looper so taps and location updates take effect.
 */
package com.sytelor.app.charsoogh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FormFieldAdapter;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.*;
import com.mapbox.mapboxsdk.plugins.places.autocomplete.ui.PlaceAutocompleteActivity;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import server.Store;

// ActvitySelectCategory's plan check and tree, ActivityNewAdvertise and ActivityMapPicker against the server
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingTest extends ServerTest {

    /**
     * Takes alternating names and values and sends them URL-encoded as a request body; for example
     * ("action", "getSettings") becomes "&action=getSettings". An odd count throws when form[i +
     * 1] runs past the end.
     */
    static String call(String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        URLConnection c = new URL(server.getApiUrl()).openConnection();
        // Enabling output makes the HTTP connection send the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Reading the input stream completes the request and returns the response body decoded as
        // UTF-8.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    // the settings kept as SplashActivity keeps them, the user signed in, Tehran chosen
    static Context signIn(String userId) throws Exception {
        AppSettings session = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // The settings come fresh from the server, so the screens see whatever plan and upgrade
        // options the store currently holds.
        session.saveSettings(new JSONObject(call("action", "getSettings")));
        session.setUserId(userId);
        session.setCityId("1");
        session.setCityName("تهران");
        // The application context is returned so tests can read activities started from it, such
        // as the plans screen.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Casts root to View when it is neither an Activity nor a Dialog, and throws if the id isn't
     * found because performClick is called on null.
     */
    static void click(Object root, int id) {
        (root instanceof Activity ? ((Activity) root).findViewById(id) : root instanceof Dialog
                ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id)).performClick();
    }

    static View row(RecyclerView list, int position) {
        // Returns only laid-out rows; for a position not on screen the holder is null and this
        // throws, so callers wait first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // required form rows, each "type:value,value"
    static List<JSONObject> rows(String... rows) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String row : rows) {
            // The limit of -1 keeps empty parts, so "textbox:" still yields an empty value list
            // entry and "checkbox:e,,f" keeps its empty middle option.
            String[] parts = row.split(":", -1);
            // Every row is marked required, with the same key and name, so only type and values
            // differ between rows.
            out.add(new JSONObject().put("meta_key", "k").put("row_name", "n").put("is_force", "yes")
                    .put("row_type", parts[0]).put("row_values", new JSONArray(parts[1].split(",", -1))));
        }
        return out;
    }

    // one row view bound to each position in turn, as scrolling reuses it
    static ViewGroup reuse(RecyclerView.Adapter adapter, int... positions) {
        // One holder is created with the first position's view type and rebound to each position
        // in order; its view after the last bind is returned.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new LinearLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(positions[0]));
        for (int position : positions) {
            adapter.bindViewHolder(holder, position);
        }
        return (ViewGroup) holder.itemView;
    }

    private static String limitDialog() {
        // Cleared first so a dialog from an earlier screen can't satisfy the wait below.
        ShadowDialog.reset();
        // Building the category screen starts the plan check, which shows a dialog when the user
        // can't post.
        Robolectric.buildActivity(ActvitySelectCategory.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc_tv)).getText().toString();
    }

    @Test
    public void selectCategoryChecksThePlanThenALeafOpensTheForm() throws Exception {
        Context app = signIn("7");
        String limit = limitDialog();
        // User 7 has no plan yet, so the dialog says an ad can't be submitted.
        assertEquals(ShadowDialog.getLatestDialog().getContext().getString(R.string.plan_cant_submit_ad), limit);
        click(ShadowDialog.getLatestDialog(), R.id.yes);
        // Agreeing opens the plans screen, started through the application context.
        assertEquals(PlansActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());

        synchronized (server.getStore()) {
            grantPlan("7", "0");
        }
        // With a plan granted, a new category screen loads without any dialog.
        ShadowDialog.reset();
        ActvitySelectCategory screen = Robolectric.buildActivity(ActvitySelectCategory.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView tree = screen.findViewById(R.id.recycler_category);
        // Tapping a top-level category replaces the list with its three children, so position 0
        // then refers to the first child.
        row(tree, 0).performClick();
        waitFor(() -> tree.getAdapter().getItemCount() == 3 && tree.findViewHolderForAdapterPosition(0) != null);
        // The first child is a leaf, so tapping it opens the form with its category id 11.
        row(tree, 0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityNewAdvertise.class.getName() + " 11", next.getComponent().getClassName() + " " + next.getStringExtra("catId"));
    }

    private static ActivityNewAdvertise form() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNewAdvertise.class)
                .putExtra("catId", "11").putExtra("title", "فروش آپارتمان");
        ActivityNewAdvertise form = Robolectric.buildActivity(ActivityNewAdvertise.class, intent).setup().get();
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        // Category 11 has five field rows, and the district list must be loaded before the form is
        // used.
        waitFor(() -> fields.getChildCount() == 5 && form.districtRows != null);
        ((EditText) form.findViewById(R.id.title_et)).setText("آپارتمان ۷۰ متری");
        return form;
    }

    private static void pickPicture(ActivityNewAdvertise form, int width) {
        click(form, R.id.add_image_tv);
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Each picture is a PNG whose width is given and whose height is 40; the width tells later
        // which picture the server kept.
        Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The width in the URI keeps each picked picture's content URI distinct.
        Uri uri = Uri.parse("content://media/external/images/" + width);
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Answering the pick with the URI makes the form read the registered bytes as the chosen
        // image.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aRequiredFieldLeftEmptyIsMarkedAndNothingIsSent() throws Exception {
        signIn("9");
        int posts = server.getStore().posts().size();
        // Only the title is filled, so every required field row is still empty.
        ActivityNewAdvertise form = form();
        click(form, R.id.submit_btn);
        // The toast names the first empty required field, the area row.
        assertEquals(form.getString(R.string.posting_fill_field).replace("xxx", "متراژ (متر مربع)"), ShadowToast.getTextOfLatestToast());
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        waitFor(() -> fields.findViewHolderForAdapterPosition(0) != null);
        // That row's title turns red, and since no post was added, validation stopped the submit
        // before any request.
        assertEquals(Color.RED, ((TextView) row(fields, 0).findViewById(R.id.title_tv)).getCurrentTextColor());
        assertEquals(posts, server.getStore().posts().size());
    }

    @Test
    public void aReusedFieldRowShowsAndChangesOnlyItsOwnValue() throws Exception {
        // A single empty required text row is reported at index 0.
        assertEquals(0, new FormFieldAdapter(RuntimeEnvironment.getApplication(), rows("textbox:")).findFirstEmptyRequired());
        FormFieldAdapter adapter = new FormFieldAdapter(RuntimeEnvironment.getApplication(),
                rows("textbox:", "textbox:", "checkbox:a,b,c,d", "checkbox:e,,f", "dropdown:,x,y", "radio:p", "radio:p,q,r"));
        // Values are preset for rows 0, 3 and 4, and row 2 gets "b" as its selected option, so
        // each reused bind has its own data to show.
        adapter.values.get(0).value = "a";
        adapter.values.get(3).value = "e";
        adapter.values.get(4).value = "y";
        adapter.rows.get(2).put("selected", new JSONArray().put("b"));
        // A holder that first showed row 0's "a" must show row 1's empty value; typing "z" must
        // then change row 1 only.
        EditText text = (EditText) reuse(adapter, 0, 1).getChildAt(1);
        assertEquals("", text.getText().toString());
        text.setText("z");
        // The holder shows the three-option checkbox row 3 and then row 2 twice, so boxes left
        // from the earlier bind must be reset.
        ViewGroup boxes = reuse(adapter, 3, 2, 2);
        assertFalse(((CheckBox) boxes.getChildAt(1)).isChecked());
        // The fourth option of row 2 stays visible even though the holder last showed a row with
        // fewer options.
        assertEquals(View.VISIBLE, boxes.getChildAt(4).getVisibility());
        // After binding the one-option radio row, binding the three-option row makes its third
        // button visible.
        assertEquals(View.VISIBLE, reuse(adapter, 5, 6).<ViewGroup>findViewById(R.id.radioGroup).getChildAt(2).getVisibility());
        assertEquals("y", ((Spinner) reuse(adapter, 4).getChildAt(1)).getSelectedItem());
        // Each row keeps its own value: the typed "z" went to row 1 only, and row 2's value reads
        // "b" from its selected list.
        assertEquals("a z b e", adapter.values.get(0).value + " " + adapter.values.get(1).value + " " + adapter.values.get(2).value + " " + adapter.values.get(3).value);
    }

    @Test
    public void aFullAdIsStoredWithItsPartsAndCountedAgainstThePlan() throws Exception {
        signIn("8");
        synchronized (server.getStore()) {
            // User 8 is granted a plan so the submit passes the plan check.
            grantPlan("8", "1");
        }
        ActivityNewAdvertise form = form();
        ((EditText) form.findViewById(R.id.price_et)).setText("1200000");
        RecyclerView fields = form.findViewById(R.id.recycler_fields);
        ((EditText) ((ViewGroup) row(fields, 0)).getChildAt(1)).setText("70");
        ((CheckBox) ((ViewGroup) row(fields, 3)).getChildAt(2)).setChecked(true);

        click(form, R.id.city_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_dialog)).setText("مشه");
        RecyclerView cities = dialog.findViewById(R.id.recyclerCity);
        // The filter "مشه" leaves one city; choosing it reloads that city's three districts.
        waitFor(() -> cities.getChildCount() == 1);
        cities.getChildAt(0).performClick();
        waitFor(() -> form.districtRows != null && form.districtRows.size() == 3);

        click(form, R.id.districts_tv);
        Dialog districts = ShadowDialog.getLatestDialog();
        RecyclerView choices = districts.findViewById(R.id.recycler_districts);
        waitFor(() -> choices.getChildCount() == 3);
        ((CheckBox) choices.getChildAt(0).findViewById(R.id.title_cb)).setChecked(true);
        ((CheckBox) choices.getChildAt(2).findViewById(R.id.title_cb)).setChecked(true);
        click(districts, R.id.yes);

        click(form, R.id.location_tv);
        // The location screen is answered directly with a point instead of being run.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("lat", "36.29").putExtra("long", "59.61"));

        pickPicture(form, 64);
        pickPicture(form, 30);
        RecyclerView images = form.findViewById(R.id.recycler_images);
        waitFor(() -> images.getChildCount() == 2);
        // Deleting the second picture, the 30-wide one, leaves only the first, so the gallery is
        // empty and the main image is the 64-wide picture.
        click(images.getChildAt(1), R.id.delete_ic);

        click(form, R.id.submit_btn);
        waitFor(form::isFinishing);
        JsonObject post = server.getStore().posts().get(server.getStore().posts().size() - 1);
        // Title, price, city 2, point, districts and the empty gallery are stored as entered.
        assertEquals("آپارتمان ۷۰ متری 1200000 2 36.29 59.61 [\"201\",\"203\"] []", Store.str(post, "title") + " "
                + Store.str(post, "price") + " " + Store.str(post, "city_id") + " " + Store.str(post, "lat") + " "
                + Store.str(post, "long") + " " + post.get("districts") + " " + post.get("gallery"));
        // The fields map holds a value for each row: the typed area, the checked amenity, and the
        // two rows the test never touched.
        assertEquals("{\"area\":\"70\",\"rooms\":\"بدون اتاق\",\"deed\":\"تک‌برگ\",\"amenities\":\"پارکینگ\"}", post.get("fields").toString());
        // The stored main image decodes to width 64, proving it is the first picture that was
        // kept.
        assertEquals(64, BitmapFactory.decodeStream(new URL(server.getBaseUrl() + Store.str(post, "image")).openStream()).getWidth());
        // After posting, the server reports the user's plan amount as 19.
        assertEquals("19", new JSONObject(call("action", "checkUserPlanData", "userId", "8")).getString("amount"));
    }

    private static String marker(ActivityMapPicker picker) {
        // A one-element array lets the callback hand the map out of the lambda.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) picker.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Markers exist only after the map and its style have loaded.
        waitFor(() -> map[0] != null && map[0].getStyle() != null);
        LatLng point = map[0].getMarkers().get(0).getPosition();
        return point.getLatitude() + " " + point.getLongitude();
    }

    private static String confirm(ActivityMapPicker picker) {
        click(picker, R.id.fab_success);
        // A null result means the picker refused to close, so the toast it showed is returned
        // instead of a point.
        Intent result = shadowOf(picker).getResultIntent();
        return result == null ? ShadowToast.getTextOfLatestToast() : result.getStringExtra("lat") + " " + result.getStringExtra("long");
    }

    @Test
    public void mapPickerStartsAtThePointATapMovesTheMarkerAndConfirmWithoutMarkerIsRefused() throws Exception {
        signIn("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMapPicker.class).putExtra("lat", "36.3").putExtra("long", "59.6");
        ActivityMapPicker picker = Robolectric.buildActivity(ActivityMapPicker.class, intent).setup().get();
        assertEquals("36.3 59.6", marker(picker));
        long t = SystemClock.uptimeMillis();
        // A down and up at pixel (10, 10), near the view's top-left corner, make a tap north-west
        // of the starting point.
        picker.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picker.findViewById(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling for a second lets the map process the tap and move the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] tapped = confirm(picker).split(" ");
        // North-west of (36.3, 59.6) means a larger latitude and a smaller longitude.
        assertTrue(Double.parseDouble(tapped[0]) > 36.3 && Double.parseDouble(tapped[1]) < 59.6);

        picker = Robolectric.buildActivity(ActivityMapPicker.class).setup().get();
        // Without lat and long extras the picker starts at its default point.
        assertEquals("35.6892 51.389", marker(picker));
        ((MapView) picker.findViewById(R.id.mapView)).getMapAsync(MapboxMap::clear);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picker.getString(R.string.please_select_location), confirm(picker));
    }

    private static void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The shadow location manager hands the fix to listeners registered on the main looper,
        // and idling delivers it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGpsFixKeepsTheGivenPointTheLocateButtonGoesToTheFixAndClosingStopsUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMapPicker.class).putExtra("lat", "36.3").putExtra("long", "59.6");
        ActivityController<ActivityMapPicker> controller =
                Robolectric.buildActivity(ActivityMapPicker.class, intent).setup();
        assertEquals("36.3 59.6", marker(controller.get()));
        gps(35.75, 51.41);
        // A fix on its own doesn't move the marker away from the point the picker was given.
        assertEquals("36.3 59.6", marker(controller.get()));
        click(controller.get(), R.id.get_location);
        shadowOf(Looper.getMainLooper()).idle();
        // The locate button moves the marker to the last fix.
        assertEquals("35.75 51.41", marker(controller.get()));
        controller.destroy();
        // Destroying the activity must unregister its location listener, leaving none behind.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .getLocationUpdateListeners().size());
    }

    @Test
    public void placeSearchMovesTheCameraToTheChosenPlace() {
        ActivityMapPicker picker = Robolectric.buildActivity(ActivityMapPicker.class).setup().get();
        marker(picker);
        click(picker, R.id.fab);
        ShadowActivity.IntentForResult search = shadowOf(picker).getNextStartedActivityForResult();
        // The place search is started for result with request code 1, which the picker matches
        // when the result comes back.
        assertEquals(1, search.requestCode);
        Activity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search.intent).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("حافظ");
        ((ViewGroup) places.findViewById(android.R.id.list)).getChildAt(0).performClick();
        shadowOf(picker).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        MapboxMap[] map = new MapboxMap[1];
        ((MapView) picker.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera target is compared as text with the chosen place's coordinates.
        assertEquals(new LatLng(29.625, 52.558).toString(), map[0].getCameraPosition().target.toString());
    }
}
