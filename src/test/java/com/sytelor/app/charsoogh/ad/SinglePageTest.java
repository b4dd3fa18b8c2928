/*
 * Opens single ad pages for posts held by the test server and checks what each part shows and what
 * each tap starts: fields, prices, pictures, map, contact, bookmarks, sharing and reports. Pages
 * are opened through AdTest.open, which waits for the load. Lists are laid out by hand through
 * list so their rows exist as children. Signing in and granting plans happen between opens, so
 * each page reads the access in force when it is built. Effects on the server side are checked in
 * the store it keeps.
 */
package com.sytelor.app.charsoogh.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.InfoRowAdapter;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.sytelor.app.charsoogh.activity.PinchZoom;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.activity.SinglePage;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class SinglePageTest extends AdTest {

    /**
     * Measures with spec 0, which is UNSPECIFIED, then lays the list out at 1000 by 5000 so its
     * rows are attached and getChildCount and getChildAt can see them.
     */
    private static RecyclerView list(View root, int id) {
        RecyclerView recycler = root.findViewById(id);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        return recycler;
    }

    /**
     * Works like AdTest.text but from any view, so rows and dialog windows can be read.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostFromAListShowsItsParts() {
        SinglePage page = open("1001");
        View root = page.getWindow().getDecorView();
        assertEquals("آپارتمان ۸۵ متری نوساز در ونک", text(page, R.id.title_tv));
        // The date is compared with the store's own conversion rather than a fixed string.
        assertEquals(Store.persianDate("2024-05-01 09:00:00"), text(page, R.id.tarikh_tv));
        // 8,500,000,000 is larger than the int maximum of 2,147,483,647.
        assertEquals("قیمت: 8500000000 تومان", text(page, R.id.price_tv)); // beyond int: no grouping
        assertTrue(text(page, R.id.advertise_id).endsWith("1001"));
        assertTrue(shown(page, R.id.featured_tv) && !shown(page, R.id.is_laddered_tv));
        assertEquals(Store.str(server.getStore().findPost("1001"), "visit") + " بازدید", text(page, R.id.visited_tv));
        assertTrue(text(page, R.id.warning_tv).startsWith("هشدار:") && text(page, R.id.desc_tv).contains("نورگیر"));
        assertEquals("ونک", text(page, R.id.district_tv));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.slider)).getAdapter().getCount());
        // a guest: the members-only value hidden, the admin-only field left out
        RecyclerView fields = list(root, R.id.fields_row_recycler);
        // Five rows remain once the admin-only field is dropped; index 4 is the members-only one,
        // showing a placeholder in place of its value.
        assertEquals(5, fields.getChildCount());
        assertEquals("نشانی دقیق", text(fields.getChildAt(4), R.id.name_tv));
        assertEquals(page.getString(R.string.just_for_users), text(fields.getChildAt(4), R.id.value_tv));
        assertTrue(list(root, R.id.recycler_relative).getChildCount() > 0);
        assertEquals(6, list(root, R.id.recycler_other_ads).getChildCount());
        assertTrue(shown(page, R.id.commentLL) && shown(page, R.id.advertiseBoxLL));
        assertFalse(shown(page, R.id.card_profile)); // the owner holds no plan
    }

    @Test
    public void aLinkValueOpensInTheBrowserAndNotFromAReusedRow() {
        SinglePage page = open("1001");
        // Two hand-made rows, a link then plain text, are bound one after the other into the same
        // holder.
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"سایت", "www.example.com", "no"});
        rows.add(new String[]{"رنگ", "سفید", "no"});
        InfoRowAdapter adapter = new InfoRowAdapter(page, rows);
        InfoRowAdapter.InfoRowHolder row = adapter.createViewHolder(page.findViewById(R.id.fields_row_recycler), 0);
        // Clears the intents started while the page loaded, so the next check sees only the intent
        // from the click.
        shadowOf(page).clearNextStartedActivities();
        adapter.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.value_tv).performClick();
        assertEquals("http://www.example.com", shadowOf(page).getNextStartedActivity().getDataString());
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.value_tv).performClick();
        // After the same holder is rebound to plain text, a click starts nothing.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void deepLinkPricesPicturesAndGonePost() {
        // The manifest must route this http link to SinglePage, which takes the post id from the
        // path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/1003"));
        assertEquals(SinglePage.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SinglePage laddered = open(link);
        assertTrue(shown(laddered, R.id.is_laddered_tv));
        // Post 1003 is laddered, and its price fits in an int, so it is grouped with commas.
        assertEquals("قیمت: 620,000,000 تومان", text(laddered, R.id.price_tv));

        // Editing the stored post before opening it puts a relative img tag into the content.
        server.getStore().findPost("1002").addProperty("content", "نقشه:<img src=\"/images/plan.png\">");
        SinglePage free = open("1002");
        assertEquals("توافقی", text(free, R.id.price_tv));
        Spanned content = (Spanned) ((TextView) free.findViewById(R.id.desc_tv)).getText();
        // The relative src is resolved against the server's base URL. The range 0 to 9 covers the
        // image's place right after the five-character label.
        assertEquals(server.getBaseUrl() + "/images/plan.png", content.getSpans(0, 9, ImageSpan.class)[0].getSource());

        SinglePage hidden = open("1012"); // price-hidden category; no picture: the placeholder, not clickable
        assertFalse(shown(hidden, R.id.price_tv) || ((ViewPager) hidden.findViewById(R.id.slider)).getChildAt(0).hasOnClickListeners());
        // An id with no post behind it shows the not-available view.
        assertTrue(shown(open("9999"), R.id.not_available_ll));
    }

    @Test
    public void sliderOpensThePictureToPinch() {
        SinglePage page = open("1001");
        ViewPager slider = page.findViewById(R.id.slider);
        slider.setCurrentItem(1, false);
        // ViewPager children are not kept in page order, so the child whose left edge equals the
        // scroll position is the page in view, here page 1.
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i).getLeft() == slider.getScrollX()) {
                slider.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The position travels as a string extra. The zoom screen counts from 1, so position 1
        // shows as 2 of 2.
        assertEquals("1", intent.getStringExtra("pos"));

        PinchZoom zoom = Robolectric.buildActivity(PinchZoom.class, intent).setup().get();
        ViewPager pager = zoom.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 از 2", text(zoom, R.id.counter_tv));
        ImageView picture = (ImageView) pager.getChildAt(0);
        waitFor(() -> picture.getDrawable() != null);
        // Index 0 of Matrix.getValues is MSCALE_X, the horizontal scale; the spread must raise it
        // above 1.5 times the fitted scale.
        float[] fitted = new float[9], zoomed = new float[9];
        picture.getImageMatrix().getValues(fitted);
        Pinch.spread(picture);
        picture.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[0] > fitted[0] * 1.5f);
    }

    @Test
    public void mapShowsThePointAndNavigates() {
        SinglePage page = open("1001");
        waitFor(() -> shown(page, R.id.navigation_ll));
        List<LatLng> markers = new ArrayList<>();
        ((MapView) page.findViewById(R.id.mapView)).getMapAsync(map -> map.getMarkers().forEach(m -> markers.add(m.getPosition())));
        // getMapAsync hands over the map later, so the markers list is filled in a callback and
        // waited on.
        waitFor(() -> markers.size() == 1);
        assertEquals(35.6852, markers.get(0).getLatitude(), 1e-6);
        page.findViewById(R.id.navigation_ll).performClick();
        // Navigation starts a geo: URI built from the ad's latitude and longitude.
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().startsWith("geo:35.6852,51.393"));

        SinglePage noPlace = open("1006");
        // Post 1006 has no location, so the map and the navigation button are both hidden.
        assertFalse(shown(noPlace, R.id.mapView) || shown(noPlace, R.id.navigation_ll));
    }

    @Test
    public void contactCardFollowsAccessAndPlan() {
        // A guest tapping contact only gets a toast saying contact details are shown to signed-in
        // users.
        open("1001").findViewById(R.id.card_contact).performClick();
        assertEquals("اطلاعات تماس فقط به کاربران واردشده نمایش داده می‌شود", ShadowToast.getTextOfLatestToast());

        settings.setUserId("9"); // no plan: the plan's limit, which offers the plans
        SinglePage limited = open("1001");
        limited.findViewById(R.id.card_contact).performClick();
        // The limit dialog's yes button leads to the plans screen.
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals(limited.getString(R.string.plan_cant_visit_contact), text(limit.getWindow().getDecorView(), R.id.desc_tv));
        limit.findViewById(R.id.yes).performClick();
        assertEquals(PlansActivity.class.getName(), shadowOf(limited).getNextStartedActivity().getComponent().getClassName());

        // User 8 is granted plan 1 before signing in, so the page opened next allows the contact
        // dialog.
        grantPlan("8", "1");
        settings.setUserId("8");
        open("1004").findViewById(R.id.card_contact).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("09121111111", text(contact.getWindow().getDecorView(), R.id.number_tv));
        assertFalse(contact.findViewById(R.id.email_ll).isShown()); // the ad's show_email hides it
        contact.findViewById(R.id.bookmark_ll).performClick();
        // Bookmarking from the contact dialog stores the id in favourites, which print as a JSON
        // array.
        assertEquals("[\"1004\"]", settings.getFavorites().toString());
    }

    @Test
    public void bookmarkAndShare() {
        SinglePage page = open("1001");
        page.findViewById(R.id.bookmark_iv).performClick();
        // A second tap removes the id again, leaving an empty array.
        assertEquals("[\"1001\"]", settings.getFavorites().toString());
        page.findViewById(R.id.bookmark_iv).performClick();
        assertEquals(0, settings.getFavorites().length());

        page.findViewById(R.id.share_iv).performClick();
        // The started intent is a chooser, which carries the share intent in EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(text(page, R.id.title_tv)) && text.endsWith(server.getBaseUrl() + "/?p=1001"));
    }

    @Test
    public void reportsAreKeptByTheServer() {
        SinglePage page = open("1005");
        page.findViewById(R.id.reportLL).performClick();
        // The report dialog lists five reasons, and tapping the second one sends its text as the
        // report message.
        RecyclerView reasons = list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recycler);
        assertEquals(5, reasons.getChildCount());
        reasons.getChildAt(1).performClick();
        // The test waits on the store's report list before reading it.
        waitFor(() -> server.getStore().reports().size() == 1);
        assertEquals("قیمت نادرست است", server.getStore().reports().get(0).get("msg").getAsString());

        page.findViewById(R.id.reportLL).performClick();
        // The other-reason entry opens a second dialog with a free text field.
        ShadowDialog.getLatestDialog().findViewById(R.id.otherReport).performClick();
        Dialog own = ShadowDialog.getLatestDialog();
        ((EditText) own.findViewById(R.id.reportEdit)).setText("بد");
        own.findViewById(R.id.yes).performClick();
        // A two-letter text is refused with a too-short toast; the later count of exactly 2 shows
        // it was not stored.
        assertEquals(page.getString(R.string.entered_text_is_too_short), ShadowToast.getTextOfLatestToast());
        ((EditText) own.findViewById(R.id.reportEdit)).setText("شماره تماس اشتباه است");
        own.findViewById(R.id.yes).performClick();
        waitFor(() -> server.getStore().reports().size() == 2);
        assertEquals("شماره تماس اشتباه است", server.getStore().reports().get(1).get("msg").getAsString());
    }
}
