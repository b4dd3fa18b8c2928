/*
 * Robolectric tests of category archives, their filter and sort dialogs, and search, all against
 * the stub server. Before each test, the settings are fetched by a direct HTTP request and saved
 * as SplashActivity keeps them, so screens can be built straight from intents. The helpers read
 * the posts, loading and adapter fields that the archive and search screens share as SortActivity.
 * shown holds only when a load has finished with exactly the expected post ids in order. Filter
 * and sort dialogs are driven through their RecyclerView rows, and the main looper is idled so
 * those rows are bound before they are touched.
 */
package com.sytelor.app.charsoogh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FieldAdapter;
import app.adapters.PostAdapter;

import com.google.gson.JsonObject;
import com.sytelor.app.charsoogh.ServerTest;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BrowseTest extends ServerTest {

    AppSettings settings;

    // the settings as SplashActivity keeps them, the user in Tehran
    @Before
    public void keepSettings() throws Exception {
        // setDoOutput makes this a POST, and its body is the form-encoded getSettings request for
        // city 1.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("action=getSettings&city=1".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole reply; try-with-resources closes both streams.
            in.transferTo(body);
        }
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // The city is set after the settings are saved, so every test starts in Tehran unless it
        // changes this itself.
        settings.saveSettings(new JSONObject(body.toString("UTF-8")));
        settings.setCityId("1");
        settings.setCityName("تهران");
    }

    // as CategoryTreeAdapter opens a leaf
    private ActivityCatArchive archive(String catId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCatArchive.class);
        intent.putExtra("catId", catId);
        intent.putExtra("title", "t");
        return Robolectric.buildActivity(ActivityCatArchive.class, intent).setup().get();
    }

    private static List<String> ids(SortActivity screen) {
        List<String> ids = new ArrayList<>();
        // Ids of the loaded posts in list order.
        for (int i = 0; i < screen.posts.length(); i++) {
            ids.add(screen.posts.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    private static boolean shown(SortActivity screen, String... ids) {
        // Checks order and count exactly: three posts in a different order do not match.
        return screen.loading == false && screen.adapter != null && ids(screen).equals(Arrays.asList(ids));
    }

    // the filter dialog of a loaded archive, its rows bound
    private static RecyclerView filterDialog(ActivityCatArchive screen) {
        // The filter dialog is opened only once the archive's field rows have loaded. The idle
        // binds the dialog's rows.
        waitFor(() -> screen.fieldRows != null);
        screen.findViewById(R.id.filter_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.recycler_fields);
    }

    private static ViewGroup row(RecyclerView fields, int position) {
        // Scrolling and idling lays out the row; otherwise findViewHolderForAdapterPosition can
        // return null.
        fields.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) fields.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void archiveListsPagesAndShowsEmpty() {
        // Adds eleven copies of post 1016 in Tehran with ids 2001 to 2011, each created later than
        // the one before. Category 13 then holds eleven posts: a first page of 10, newest first,
        // so 2011 leads.
        for (int i = 1; i <= 11; i++) {
            JsonObject post = server.getStore().findPost("1016").deepCopy();
            post.addProperty("id", String.valueOf(2000 + i));
            post.addProperty("city_id", "1");
            post.addProperty("created", "2024-06-" + (10 + i) + " 10:00:00");
            server.getStore().posts().add(post);
        }
        ActivityCatArchive screen = archive("13");
        waitFor(() -> screen.posts != null && screen.posts.length() == 10);
        assertEquals("2011", ids(screen).get(0));

        RecyclerView list = screen.findViewById(R.id.recycler_main);
        // Scrolling to the last row loads the next page, which holds only 2001, the oldest, and
        // sets endReached.
        list.scrollToPosition(9);
        waitFor(() -> screen.adapter.getItemCount() == 11 && screen.endReached);
        assertEquals("2001", screen.posts.optJSONObject(10).optString("id"));

        ActivityCatArchive empty = archive("22");
        // Category 22 has no posts: the empty view shows and the list is hidden.
        waitFor(() -> empty.findViewById(R.id.ll_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.recycler_main).getVisibility());
    }

    @Test
    public void appliedFilterSendsFieldsAndServerFilters() {
        // All cities, so category 11 shows three posts.
        settings.setCityId("-1");
        ActivityCatArchive screen = archive("11");
        waitFor(() -> shown(screen, "1019", "1009", "1001"));

        RecyclerView fields = filterDialog(screen);
        ((Spinner) row(fields, 1).getChildAt(1)).setSelection(3);
        row(fields, 2).<ViewGroup>findViewById(R.id.radioGroup).getChildAt(1).performClick();
        row(fields, 3).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_filter).performClick();

        waitFor(() -> shown(screen, "1001"));
        assertTrue(screen.filters.contains("\"rooms\":\"دو\""));
    }

    @Test
    public void noneMatterAndEmptyValuesSendNoFilter() {
        settings.setCityId("-1");
        ActivityCatArchive screen = archive("11");
        waitFor(() -> shown(screen, "1019", "1009", "1001"));

        RecyclerView fields = filterDialog(screen);
        EditText area = (EditText) row(fields, 0).getChildAt(1);
        // A value typed and then cleared must not be sent.
        area.setText("85");
        area.setText("");
        View amenity = row(fields, 3).getChildAt(1);
        amenity.performClick();
        // Checked and unchecked again, so it sends nothing either. An empty filters string and the
        // unchanged three posts show no filter reached the server.
        amenity.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_filter).performClick();

        waitFor(() -> shown(screen, "1019", "1009", "1001"));
        assertEquals("", screen.filters);
    }

    @Test
    public void numericFieldSendsPersianDigitsThatTheServerReads() {
        settings.setCityId("-1");
        ActivityCatArchive screen = archive("12");
        waitFor(() -> shown(screen, "1014", "1002"));

        RecyclerView fields = filterDialog(screen);
        EditText deposit = (EditText) row(fields, 0).getChildAt(1);
        deposit.setText("500000000");
        // Latin digits typed into the numeric field display as Persian digits with thousands
        // separators. The server reads that form back and keeps only 1002.
        assertEquals("۵۰۰٬۰۰۰٬۰۰۰", deposit.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.apply_filter).performClick();

        waitFor(() -> shown(screen, "1002"));
    }

    @Test
    public void aReusedFilterRowShowsAndChangesOnlyItsOwnValue() throws Exception {
        // Builds a FieldAdapter over seven rows given in PostingTest's spec strings and sets
        // values for fields 0, 3 and 4. The checks then show that a rebound row shows only its new
        // field's value and options, and that typing changes only the field it is bound to: field
        // 0 keeps "a" and field 3 keeps "e".
        FieldAdapter adapter = new FieldAdapter(archive("11"),
                PostingTest.rows("textbox:", "textbox:", "checkbox:a,b,c,d", "checkbox:e,,f", "dropdown:,x,y", "radio:p", "radio:p,q,r"));
        adapter.fields.get(0).value = "a";
        adapter.fields.get(3).value = "e";
        adapter.fields.get(4).value = "y";
        EditText text = (EditText) PostingTest.reuse(adapter, 0, 1).getChildAt(1);
        assertEquals("", text.getText().toString());
        text.setText("z");
        ViewGroup boxes = PostingTest.reuse(adapter, 3, 2);
        assertFalse(((CheckBox) boxes.getChildAt(1)).isChecked());
        assertEquals(View.VISIBLE, boxes.getChildAt(4).getVisibility());
        assertEquals(View.VISIBLE, PostingTest.reuse(adapter, 5, 6).<ViewGroup>findViewById(R.id.radioGroup).getChildAt(3).getVisibility());
        assertEquals("y", ((Spinner) PostingTest.reuse(adapter, 4).getChildAt(1)).getSelectedItem());
        assertEquals("a z e", adapter.fields.get(0).value + " " + adapter.fields.get(1).value + " " + adapter.fields.get(3).value);
    }

    @Test
    public void sortDialogFiltersResetsAndReloadsSorted() {
        settings.setCityId("-1");
        ActivityCatArchive screen = archive("11");
        waitFor(() -> shown(screen, "1019", "1009", "1001"));

        screen.findViewById(R.id.sort_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView orders = dialog.findViewById(R.id.recyclerCity);
        EditText filter = dialog.findViewById(R.id.editText_dialog);
        // The dialog's text box narrows the three orders to the one containing "گران", and
        // clearing it brings back all three.
        filter.setText("گران");
        assertEquals(1, orders.getAdapter().getItemCount());
        filter.setText("");
        assertEquals(3, orders.getAdapter().getItemCount());
        filter.setText("گران");
        // Lets the narrowed list lay out its row before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        orders.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(screen.getString(R.string.sort_price_desc), ((TextView) screen.findViewById(R.id.sort_tv)).getText().toString());
        // Price descending reloads the list in the reverse of the default order.
        waitFor(() -> shown(screen, "1001", "1009", "1019"));
    }

    @Test
    public void searchRunsAtOnceWhenForcedInTheChosenCity() {
        // as the home tab's search bar opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // A forced search runs as soon as the screen is created, in the stored city; each spinner
        // item is a String[] whose index 1 is the city name.
        intent.putExtra("term", "آپارتمان");
        intent.putExtra("force", "true");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Spinner cities = screen.findViewById(R.id.city_spinner);
        assertEquals("تهران", ((String[]) cities.getSelectedItem())[1]);
        waitFor(() -> shown(screen, "1002", "1001"));

        // Position 0 of the city spinner widens the search to all cities, giving five posts.
        cities.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.goForSearch).performClick();
        waitFor(() -> shown(screen, "1019", "1014", "1009", "1002", "1001"));

        // as MainActivity's search button opens it: nothing is searched until asked
        intent.putExtra("term", "").putExtra("force", "false");
        SearchActivity waiting = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // With force "false" nothing loads: no loading view and no adapter.
        assertEquals(View.GONE, waiting.findViewById(R.id.loading_ll).getVisibility());
        assertEquals(null, waiting.adapter);
    }

    @Test
    public void aReusedRowShowsThePriceOfItsNewPost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("term", "").putExtra("force", "true");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        waitFor(() -> !screen.loading && screen.adapter != null);
        // one row bound first to a post whose category hides the price (and without districts), then to one
        // with a price and a district
        screen.posts.optJSONObject(ids(screen).indexOf("1006")).remove("city_categories");
        PostAdapter.PostViewHolder row = screen.adapter.createViewHolder(screen.findViewById(R.id.recycler_main), 0);
        screen.adapter.bindViewHolder(row, ids(screen).indexOf("1006"));
        assertEquals(View.INVISIBLE, row.priceCard.getVisibility());
        assertEquals(View.GONE, row.districtTv.getVisibility());
        screen.adapter.bindViewHolder(row, ids(screen).indexOf("1001"));
        assertEquals(View.VISIBLE, row.priceCard.getVisibility());
        assertEquals(View.VISIBLE, row.districtTv.getVisibility());
    }
}
