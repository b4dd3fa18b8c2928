/*
 * Shows one classified ad. onCreate gets the post id from a deep-link path or from the launching
 * intent's extras, binds the views and calls loadPost. loadPost posts a getSinglePost request and
 * fills the screen from the first entry of postData: title, price, gallery, fields, map, contact
 * dialog, related and other ads, comments, advertise box and author card. Most sections are parsed
 * in their own try block, so a missing key hides or skips only that section, while errors outside
 * those blocks fall through to a retry. Favorites, report reasons, plan switches and colours come
 * from the shared session, and the MapView is passed the activity's lifecycle callbacks.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InfoRowAdapter;
import app.adapters.RelatedPostAdapter;
import app.adapters.ReportAdapter;
import app.adapters.ImageSliderAdapter;
import app.model.Post;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.HtmlImageGetter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is the bound views plus postId and isDeepLink. session, showLoading, hideLoading
 * and showRetry are inherited from BaseActivity and used throughout.
 */
public class SinglePage extends BaseActivity {


    View crescentView;
    NestedScrollView nestedScroll;
    LinearLayout toolbar;
    SliderView slider;
    RecyclerView fieldsRecycler;
    CardView contactCard;
    TextView titleText;
    TextView headTitleText;
    TextView dateText;
    TextView priceText;
    TextView descText;
    ImageView bookmarkIcon;

    /**
     * Set once in onCreate. It is sent as postId in both requests, used as the favorites key,
     * passed to the comments screen and appended to the shared link.
     */
    String postId;

    TextView districtText;
    TextView featuredText;
    TextView visitedText;
    TextView warningText;
    /**
     * True only when the activity was opened through a data URI; getParams then sends city -1
     * instead of the session's city.
     */
    boolean isDeepLink = false;
    RecyclerView relatedRecycler;
    TextView relatedNameText;
    LinearLayout navigationLayout;
    //map
    private MapView mapView;
    CardView commentCard;
    LinearLayout commentLayout;
    LinearLayout advertiseBox;
    ImageView advertiseImage;
    TextView advertiseIdText;
    TextView ladderLabel;
    RecyclerView otherAdsRecycler;

    /**
     * Reroutes taps on the contact card: a tap now opens a dialog showing visitLimitText with a
     * button to PlansActivity instead of the contact details. It replaces the listener loadPost
     * set on the same card, so it has effect only because loadPost calls it after binding the
     * contact listener. priceText forwards to the card through callOnClick, so price taps get this
     * dialog too.
     */
    private void showVisitLimitDialog(final String visitLimitText) {

        findViewById(R.id.card_contact).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap, so nothing is carried over from an earlier
                // tap.
                final Dialog dialog = new Dialog(SinglePage.this);
                dialog.setContentView(R.layout.dialog_normal);
                TextView headerTV = dialog.findViewById(R.id.title_tv);
                TextView descTV = dialog.findViewById(R.id.desc_tv);
                TextView yesButton = dialog.findViewById(R.id.yes);
                headerTV.setText(R.string.ad_visit_limit);
                descTV.setText(visitLimitText);
                yesButton.setText(R.string.membership_buyy);

                // The yes button is relabelled to the membership text and leads to the plans
                // screen, closing the dialog first.
                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(SinglePage.this, PlansActivity.class));
                    }
                });
                // Clears the window's default background so that only the inflated layout is
                // drawn; the same step is repeated for every dialog in this class.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });

    }

    /**
     * Scans the session's favorites array in order and compares each entry's string form with
     * postId, ignoring case. For example, a stored number 42 matches "42" because toString gives
     * "42". An empty array gives false, and JSON errors propagate to the caller.
     */
    private boolean isFavorite(final String postId) throws JSONException {
        JSONArray favorites = session.getFavorites();
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.get(i).toString().equalsIgnoreCase(postId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the report reasons stored in the session. The ReportAdapter receives the dialog and
     * the texts; the "other" row switches to the free-text dialog.
     */
    private void showReportDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.show_report_dialog);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler);

        try {
            // Each reason is turned into its string form. If reading fails, the stack trace is
            // printed and the dialog still opens, but the list has no adapter.
            JSONArray reportArray = session.getReportReasons();
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < reportArray.length(); i++) {
                texts.add(reportArray.get(i).toString());
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new ReportAdapter(dialog, this, texts));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog.findViewById(R.id.otherReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before opening the edit dialog keeps only one report dialog on
                // screen.
                dialog.dismiss();
                showReportEditDialog();

            }
        });

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void loadPost() {
        // The loading state is cleared at the start of a successful response; the retry paths
        // below re-run loadPost, which shows it again.
        showLoading();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        JSONObject r = null;
                        try {
                            // Parsing the body or finding postData can throw. That exception, and
                            // any other that no inner block catches, reaches the final catch,
                            // which offers a retry.
                            r = new JSONObject(response);

                            JSONArray posts = r.getJSONArray("postData");
                            // An empty postData array means the post is not available. Only the
                            // not-available block is made visible and no section is filled.
                            if (posts.length() > 0) {

                                // Only the first post is read; any later entries are ignored.
                                JSONObject object = posts.getJSONObject(0);
                                //set title...!
                                try {
                                    // HTML entities are decoded before display, e.g. "A &amp; B"
                                    // becomes "A & B". The head bar and the body title get the
                                    // same text.
                                    String postTitle = object.get("title").toString();
                                    postTitle = StringEscapeUtils.unescapeHtml4(postTitle);
                                    headTitleText.setText(postTitle);
                                    titleText.setText(postTitle);
                                } catch (Exception e) {
                                    //handle if post title was invalid!
                                }

                                try {

                                    // The session's date format selects the source field: "normal"
                                    // uses the absolute date and any other value uses human_diff,
                                    // the relative form sent by the server.
                                    if (session.getDateFormat().equalsIgnoreCase("normal")) {
                                        dateText.setText(object.get("date").toString());
                                    } else {
                                        dateText.setText(object.get("human_diff").toString());
                                    }

                                } catch (Exception e) {

                                }

                                //set price... [if exist..!]
                                try {
                                    // An empty price and "0" both show the session's no-price
                                    // text. Any other value is formatted with thousands grouping
                                    // when it parses as an int.
                                    String priceString = object.get("price").toString();

                                    if (priceString.equalsIgnoreCase("")) {

                                        priceText.setText(session.getNoPriceText());

                                    } else if (priceString.equalsIgnoreCase("0")) {

                                        priceText.setText(session.getNoPriceText());

                                    } else {
                                        try {
                                            // For example, "1500000" becomes "1,500,000" (the
                                            // grouping mark follows the default locale). A value
                                            // above 2147483647, or one that is not a whole number,
                                            // makes parseInt throw, and the raw string is shown
                                            // instead.
                                            priceString = String.format("%,d", Integer.parseInt(priceString));
                                            priceText.setText(getString(R.string.price) + priceString + " " + session.getCurrency());
                                        } catch (Exception e) {
                                            priceText.setText(getString(R.string.price) + priceString + " " + session.getCurrency());
                                        }
                                    }

                                    //set clickable for price
                                    try {
                                        // Tapping the price acts like tapping the contact card, so
                                        // it shows whichever listener the card holds when the tap
                                        // happens.
                                        priceText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    contactCard.callOnClick();
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                } catch (Exception e) {

                                }

                                try {
                                    // Shows the post's id after the advertise-id label.
                                    advertiseIdText.setText(getString(R.string.advertise_id) + object.get("id").toString());
                                } catch (Exception e) {

                                }

                                try {
                                    // The ladder label is shown only for "yes", in any letter
                                    // case; every other value hides it.
                                    String is_ladder = object.get("is_ladder").toString();
                                    if (is_ladder.equalsIgnoreCase("yes"))
                                        ladderLabel.setVisibility(View.VISIBLE);
                                    else
                                        ladderLabel.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }

                                try {
                                    // The featured badge appears only when featured is the string
                                    // "true", ignoring case.
                                    String featured = object.get("featured").toString();
                                    if (featured.equalsIgnoreCase("true"))
                                        featuredText.setVisibility(View.VISIBLE);
                                    else
                                        featuredText.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }

                                try {
                                    // The warning comes from session settings, not from the post.
                                    // It is rendered as HTML with clickable links unless it is
                                    // empty or "false", in which case the view is hidden.
                                    if (session.getWarningText().length() > 0) {
                                        if (!session.getWarningText().equalsIgnoreCase("false")) {
                                            warningText.setText(Html.fromHtml(session.getWarningText()));
                                            warningText.setMovementMethod(LinkMovementMethod.getInstance());
                                        } else {
                                            warningText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        warningText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }

                                try {
                                    // The visit count is hidden when the session says "no";
                                    // otherwise it is shown as the count followed by the visits
                                    // label.
                                    if (session.getShowVisits().equalsIgnoreCase("no")) {
                                        visitedText.setVisibility(View.GONE);
                                    } else {
                                        String visits = object.get("visit").toString();
                                        visitedText.setText(visits + " " + getString(R.string.visits_));
                                    }

                                } catch (Exception e) {
                                }

                                //set image/s, also for the case of no picture
                                try {
                                    // The slider height is half the screen width plus 100 pixels.
                                    // The division is done in integers before the float
                                    // conversion, so a 1080-pixel-wide screen gives 540 and a
                                    // height of 640.
                                    float size = getResources().getDisplayMetrics().widthPixels / 2;

                                    slider.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) size + 100));
                                    String imageUrl = object.get("image").toString();
                                    // The main image is always first, followed by each gallery url
                                    // in order. When image is present, gallery must also be
                                    // present, or getJSONArray throws and the slider gets no
                                    // adapter.
                                    if (!imageUrl.equalsIgnoreCase("false") && !imageUrl.equalsIgnoreCase("")) {

                                        JSONArray imageArray = object.getJSONArray("gallery");

                                        List<String> imageUrls = new ArrayList<>();
                                        imageUrls.add(imageUrl);
                                        if (imageArray.length() > 0) {


                                            for (int i = 0; i < imageArray.length(); i++) {
                                                JSONObject image = imageArray.getJSONObject(i);
                                                imageUrls.add(image.get("url").toString());
                                            }
                                        }

                                        // The adapter receives the merged url list plus the raw
                                        // gallery array and the main url.
                                        slider.setSliderAdapter(new ImageSliderAdapter(SinglePage.this, imageUrls, imageArray, imageUrl));

                                    } else {
                                        // When there is no picture ("false" or empty), a single
                                        // empty entry with a null gallery still gives the slider
                                        // one page.
                                        List<String> list = new ArrayList<String>();
                                        list.add("");
                                        slider.setSliderAdapter(new ImageSliderAdapter(SinglePage.this, list, null, imageUrl));
                                    }
                                } catch (Exception e) {

                                }
                                try {
                                    String content = object.get("content").toString();

                                    // Raw newlines become <br /> before the HTML is parsed,
                                    // because Html.fromHtml treats plain newlines as whitespace.
                                    // Carriage returns are dropped, and entities are decoded so
                                    // that escaped markup is rendered.
                                    content = content.replace("\n", "<br />");
                                    content = content.replace("\r", "");
                                    content = StringEscapeUtils.unescapeHtml4(content);
                                    // HtmlImageGetter is given descText and the activity to supply
                                    // drawables for img tags in the content. LinkMovementMethod
                                    // makes its links tappable.
                                    descText.setText(Html.fromHtml(content, new HtmlImageGetter(descText, SinglePage.this), null));
                                    descText.setMovementMethod(LinkMovementMethod.getInstance());
                                } catch (Exception e) {

                                }

                                //related fields...
                                try {
                                    // Builds the attribute rows. Each value is trimmed and has
                                    // line breaks removed, so a multi-line value shows as a single
                                    // line.
                                    JSONArray fields = object.getJSONArray("fields");
                                    List<String[]> stringList = new ArrayList<>();
                                    for (int i = 0; i < fields.length(); i++) {
                                        JSONObject field = fields.getJSONObject(i);
                                        String fieldName = field.get("name").toString();
                                        String fieldValue = field.get("value").toString();
                                        fieldValue = fieldValue.trim();
                                        fieldValue = fieldValue.replace("\n", "");
                                        fieldValue = fieldValue.replace("\r", "");

                                        // is_only is read without a guard, so a field missing it
                                        // throws and stops the whole list before any adapter is
                                        // set. only_admin and is_numeric are optional and default
                                        // to an empty string when absent or null.
                                        String isOnly = field.get("is_only").toString();
                                        String onlyForAdmin = "";

                                        try {
                                            if (!field.isNull("only_admin")) {
                                                onlyForAdmin = field.get("only_admin").toString();
                                            }
                                        } catch (Exception e) {

                                        }

                                        String isNumeric = "";
                                        try {
                                            if (!field.isNull("is_numeric")) {
                                                isNumeric = field.get("is_numeric").toString();
                                            }
                                        } catch (Exception e) {

                                        }

                                        // Admin-only fields ("yes") and fields whose value is
                                        // blank after trimming are left out of the list.
                                        if (!onlyForAdmin.equalsIgnoreCase("yes")) {
                                            //check if field is empty or has value!
                                            if (fieldValue.trim().length() > 0) {

                                                // The row is positional: name, value, is_only,
                                                // only_admin, is_numeric. InfoRowAdapter receives
                                                // these arrays as they are, so any change to this
                                                // order has to match how the adapter reads them.
                                                String[] fieldArray = new String[]{fieldName, fieldValue, isOnly, onlyForAdmin, isNumeric};
                                                stringList.add(fieldArray);
                                            }
                                        }
                                    }

                                    fieldsRecycler.setLayoutManager(new LinearLayoutManager(SinglePage.this, RecyclerView.VERTICAL, false));
                                    fieldsRecycler.setAdapter(new InfoRowAdapter(SinglePage.this, stringList));

                                } catch (Exception e) {

                                }

                                try {
                                    // Collects the names of the post's city terms, leaving out the
                                    // term whose id matches the session's current city, because
                                    // that city is already known to the user.
                                    JSONArray districts = object.getJSONArray("city_categories");
                                    String districtNames = "";
                                    for (int i = 0; i < districts.length(); i++) {
                                        JSONObject jsonObject = districts.getJSONObject(i);
                                        String city_id = jsonObject.get("term_id").toString();
                                        if (!city_id.equalsIgnoreCase(session.getCityId())) {
                                            if (districtNames.length() == 0) {
                                                districtNames = districtNames + jsonObject.get("name").toString();
                                            } else {
                                                // The first name is added bare; each later one is
                                                // preceded by the separator character with spaces
                                                // around it, e.g. two kept terms give "A ، B".
                                                districtNames = districtNames + " \u060c " + jsonObject.get("name").toString();
                                            }

                                        }


                                    }

                                    if (districtNames.length() > 0) {
                                        districtText.setText(districtNames);
                                    } else {
                                        // If no term is left after filtering, the whole district
                                        // card is hidden. A missing or malformed array also hides
                                        // it, in the catch below.
                                        findViewById(R.id.district_card).setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    findViewById(R.id.district_card).setVisibility(View.GONE);
                                }


                                try {
                                    String category = object.get("cat_id").toString();
                                    // This runs after the price text is set, so a category whose
                                    // price is hidden hides the already filled price view.
                                    if (General.isPriceHidden(SinglePage.this, category)) {
                                        priceText.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }


                                //map integration...
                                try {
                                    // Same gate as in onCreate, which calls mapView.onCreate only
                                    // under this condition; both places must keep matching.
                                    if (session.isMapEnabled() && session.getMapboxToken().length() > 5) {
                                        final String lat = object.get("lat").toString();
                                        final String lng = object.get("long").toString();
                                        if (!lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {


                                            // A non-numeric coordinate makes parseDouble throw
                                            // NumberFormatException, which the outer catch turns
                                            // into a hidden map and navigation row.
                                            final Double latitude = Double.parseDouble(lat);
                                            final Double longitude = Double.parseDouble(lng);

                                            try {
                                                // The response arrives after onCreate has returned,
                                                // so mapView has been assigned by now. The callback
                                                // runs once the map is ready.
                                                mapView.getMapAsync(new OnMapReadyCallback() {
                                                    @Override
                                                    public void onMapReady(final MapboxMap mapboxMap) {

                                                        // The marker and camera are set only after the style
                                                        // finishes loading, inside onStyleLoaded.
                                                        mapboxMap.setStyle("mapbox://styles/mapbox/light-v10", new Style.OnStyleLoaded() {
                                                            @Override
                                                            public void onStyleLoaded(Style style) {

                                                                // Registers the default marker bitmap in the style
                                                                // under "marker-icon-id"; the marker below is added
                                                                // through MarkerOptions on the map itself.
                                                                style.addImage(
                                                                        "marker-icon-id",
                                                                        BitmapFactory.decodeResource(
                                                                                SinglePage.this.getResources(), R.drawable.mapbox_marker_icon_default));

                                                                MarkerOptions markerOptions = new MarkerOptions();
                                                                markerOptions.position(new LatLng(latitude, longitude));
                                                                markerOptions.title(getString(R.string.ad_location_title));
                                                                mapboxMap.addMarker(markerOptions);

                                                                // Centers on the ad's position at zoom 14 with a
                                                                // slight tilt of 10 degrees.
                                                                CameraPosition position = new CameraPosition.Builder()
                                                                        .target(new LatLng(latitude, longitude)) // Sets the new camera position
                                                                        .zoom(14)
                                                                        .tilt(10)
                                                                        .build(); // Creates a CameraPosition from the builder

                                                                mapboxMap.setCameraPosition(position);
                                                            }
                                                        });

                                                        // The navigation row becomes visible only after the
                                                        // map is ready, so a map that never loads leaves it
                                                        // in its layout state.
                                                        navigationLayout.setVisibility(View.VISIBLE);
                                                        navigationLayout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                                String title = getString(R.string.ad_location_title);
                                                                // Builds a geo URI for external map apps, e.g. lat
                                                                // 35.7 and lng 51.4 give "geo:35.7,51.4?q=" followed
                                                                // by the encoded "35.7,51.4(title)" and "&z=16".
                                                                // Uri.encode percent-encodes the comma and any
                                                                // spaces in the title.
                                                                String uri = "geo:" + latitude + "," + longitude;
                                                                String location = latitude + "," + longitude;
                                                                String uriEncoded = uri + "?q=" + Uri.encode(location + "(" + title + ")") + "&z=16";
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriEncoded));
                                                                startActivity(intent);

                                                            }
                                                        });
                                                    }


                                                });

                                            } catch (Exception e) {
                                                // Each failure branch hides both the map and the
                                                // navigation row, so neither is left showing without
                                                // the other.
                                                mapView.setVisibility(View.GONE);
                                                navigationLayout.setVisibility(View.GONE);
                                            }
                                        } else {
                                            mapView.setVisibility(View.GONE);
                                            navigationLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mapView.setVisibility(View.GONE);
                                        navigationLayout.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    mapView.setVisibility(View.GONE);
                                    navigationLayout.setVisibility(View.GONE);
                                }


                                try {
                                    // phone, email and show_email are read once here and captured
                                    // by the listener. If any is missing, no listener is set and
                                    // the card keeps none from this method.
                                    JSONObject contact = object.getJSONObject("contact");
                                    final String show_email = object.get("show_email").toString();
                                    final String phone = contact.get("phone").toString();
                                    final String email = contact.get("email").toString();


                                    contactCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                            // Contact details are open to everyone when the
                                            // setting is "false", empty or "all"; any other value
                                            // requires a logged-in user. Otherwise a centered long
                                            // toast explains the rule.
                                            String showContactInfoToUsers = session.getContactAccess();

                                            if (showContactInfoToUsers.equalsIgnoreCase("false") ||
                                                    showContactInfoToUsers.equalsIgnoreCase("") ||
                                                    showContactInfoToUsers.equalsIgnoreCase("all") || session.isLoggedIn()) {
                                                final Dialog dialog = new Dialog(SinglePage.this);

                                                dialog.setContentView(R.layout.dialog_contact);
                                                TextView header = dialog.findViewById(R.id.header_tv);
                                                TextView callTextView = dialog.findViewById(R.id.yes);
                                                TextView numberTV = dialog.findViewById(R.id.number_tv);
                                                TextView numberTv2 = dialog.findViewById(R.id.number_tv2);
                                                TextView emailTV = dialog.findViewById(R.id.email_tv);

                                                // The same phone number fills both number views.
                                                numberTV.setText(phone);
                                                numberTv2.setText(phone);
                                                emailTV.setText(email);

                                                // The session colour is stored without the '#', so
                                                // it is prefixed here. Color.parseColor throws for
                                                // anything other than 6 or 8 hex digits.
                                                header.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));


                                                callTextView.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));
                                                //just in case that user wants to disable email!
                                                if (email.equalsIgnoreCase("") || email.equalsIgnoreCase("-")) {
                                                    dialog.findViewById(R.id.email_ll).setVisibility(View.GONE);
                                                }
                                                LinearLayout emailLL = dialog.findViewById(R.id.email_ll);

                                                emailLL.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // ACTION_SENDTO with a mailto: URI limits the
                                                        // handlers to email apps; the recipient and a
                                                        // subject label are passed as extras.
                                                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                                                        String[] to = {email};
                                                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                                                        intent.putExtra(Intent.EXTRA_EMAIL, to);
                                                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ad));

                                                        // If no app can handle the intent, a toast is shown
                                                        // instead of starting it, so no chooser is opened
                                                        // without targets.
                                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                                            startActivity(Intent.createChooser(intent, getString(R.string.send_email_using)));
                                                        } else {
                                                            Toast.makeText(SinglePage.this, getString(R.string.email_application_not_found), Toast.LENGTH_SHORT).show();
                                                        }


                                                    }
                                                });

                                                View callLL = dialog.findViewById(R.id.call_ll);

                                                callLL.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // ACTION_DIAL only opens the dialer with the number
                                                        // filled in; the user still has to place the call.
                                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                                        intent.setData(Uri.parse("tel:" + phone));
                                                        startActivity(intent);
                                                    }
                                                });

                                                View smsLL = dialog.findViewById(R.id.sms_ll);
                                                smsLL.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Opens an SMS app addressed to the phone with an
                                                        // empty body.
                                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
                                                        sendIntent.putExtra("sms_body", "");
                                                        startActivity(sendIntent);
                                                    }
                                                });


                                                // In this dialog the bookmark only adds; it never
                                                // removes. It updates the toolbar icon only when it
                                                // adds.
                                                View bookmarkLL = dialog.findViewById(R.id.bookmark_ll);
                                                bookmarkLL.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        try {
                                                            if (isFavorite(postId)) {
                                                                Toast.makeText(SinglePage.this, getString(R.string.already_added_to_favorite), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                session.addFavorite(postId);
                                                                Toast.makeText(SinglePage.this, getString(R.string.added_to_favorite_successfully), Toast.LENGTH_SHORT).show();
                                                                bookmarkIcon.setImageResource(R.drawable.bookmark_filled_ic);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });

                                                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                // show_email equal to "on" hides the email row.
                                                if (show_email.equalsIgnoreCase("on")) {
                                                    dialog.findViewById(R.id.email_ll).setVisibility(View.GONE);
                                                }

                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.show();


                                            } else {
                                                Toast toast_access_denied = Toast.makeText(SinglePage.this, getString(R.string.contact_information_only_for_users), Toast.LENGTH_LONG);
                                                toast_access_denied.setGravity(Gravity.CENTER, 0, 0);
                                                toast_access_denied.show();

                                            }


                                        }

                                    });
                                } catch (Exception e) {

                                }


                                // The share listener is set whenever the post loads, outside any
                                // inner try. It reads titleText and descText at tap time, so it
                                // shares what is on screen.
                                findViewById(R.id.share_iv).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("text/plain");
                                        String textToShare = titleText.getText().toString() + " \n " + descText.getText().toString() + " \n ";
                                        // The site base is everything before the last
                                        // "CharsooghApp" in the API url, and "?p=" plus postId is
                                        // appended. The url must contain that text, or lastIndexOf
                                        // returns -1 and substring throws.
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare + General.getInstance().getApiUrl().substring(0, General.getInstance().getApiUrl().lastIndexOf("CharsooghApp")) + "?p=" + postId);
                                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_wthh)));


                                    }
                                });


                                //related ads.............................!
                                try {
                                    // Related posts are shown only when the session switch is
                                    // "on", under the session's related title.
                                    if (session.getRelatedStatus().equalsIgnoreCase("on")) {
                                        relatedNameText.setText(session.getRelatedTitle());
                                        List<Post> relatedPosts = new ArrayList<>();
                                        JSONArray jsonArrayRelated = object.getJSONArray("related");
                                        for (int i = 0; i < jsonArrayRelated.length(); i++) {
                                            JSONObject relatedObject = jsonArrayRelated.getJSONObject(i);

                                            // These locals shadow the field postId only inside the
                                            // loop; the field is unchanged.
                                            String postId = relatedObject.get("ID").toString();
                                            String title = StringEscapeUtils.unescapeHtml4(relatedObject.get("title").toString());
                                            String imageURL = relatedObject.get("image").toString();
                                            relatedPosts.add(new Post(postId, title, imageURL));

                                        }

                                        // An empty related list hides the whole related section,
                                        // as the switch being off does.
                                        if (relatedPosts.size() > 0) {
                                            relatedRecycler.setLayoutManager(new LinearLayoutManager(SinglePage.this, LinearLayoutManager.HORIZONTAL, false));
                                            relatedRecycler.setAdapter(new RelatedPostAdapter(SinglePage.this, relatedPosts));
                                        } else {
                                            findViewById(R.id.related_LL).setVisibility(View.GONE);
                                        }


                                    } else {
                                        findViewById(R.id.related_LL).setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {

                                }
                                //_________________ other ADS-------------------______________
                                try {
                                    // Other ads from the same advertiser follow the same pattern
                                    // as related posts, but a parsing error here also hides the
                                    // section.
                                    if (session.getOtherAdsStatus().equalsIgnoreCase("on")) {

                                        List<Post> otherPosts = new ArrayList<>();
                                        JSONArray otherAdsArray = object.getJSONArray("other_ads");
                                        for (int i = 0; i < otherAdsArray.length(); i++) {
                                            JSONObject otherAd = otherAdsArray.getJSONObject(i);

                                            String postId = otherAd.get("ID").toString();
                                            String title = otherAd.get("title").toString();
                                            title = StringEscapeUtils.unescapeHtml4(title);
                                            String imageURL = otherAd.get("image").toString();
                                            otherPosts.add(new Post(postId, title, imageURL));

                                        }

                                        if (otherPosts.size() > 0) {
                                            otherAdsRecycler.setLayoutManager(new LinearLayoutManager(SinglePage.this, LinearLayoutManager.HORIZONTAL, false));
                                            otherAdsRecycler.setAdapter(new RelatedPostAdapter(SinglePage.this, otherPosts));
                                        } else {
                                            findViewById(R.id.other_user_ads_LL).setVisibility(View.GONE);
                                        }


                                    } else {
                                        findViewById(R.id.other_user_ads_LL).setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    findViewById(R.id.other_user_ads_LL).setVisibility(View.GONE);
                                }
                                //_________________ other ADS-------------------______________

                                //show or hide comments...!
                                try {
                                    // Every rating and comment key must be present; if any is
                                    // missing, the catch hides the comment layout.
                                    final String title = StringEscapeUtils.unescapeHtml4(object.get("title").toString());
                                    final String average = object.get("average").toString();
                                    final String rating_count = object.get("rating_count").toString();
                                    final String rating_is_open = object.get("rating_is_open").toString();
                                    String comment_is_open = object.get("comment_is_open").toString();

                                    // CommentsActivity receives the title, postId, isWoo set to
                                    // true, and the rating values exactly as the server sent them.
                                    commentCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(SinglePage.this, CommentsActivity.class);
                                            intent.putExtra("title", title);
                                            intent.putExtra("postId", postId);
                                            intent.putExtra("isWoo", true);
                                            intent.putExtra("average", average);
                                            intent.putExtra("rating_count", rating_count);
                                            intent.putExtra("rating_is_open", rating_is_open);
                                            SinglePage.this.startActivity(intent);
                                        }
                                    });
                                    // The comment layout is visible only for "yes"; the card
                                    // listener is set either way.
                                    if (comment_is_open.equalsIgnoreCase("yes")) {
                                        commentLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        commentLayout.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    commentLayout.setVisibility(View.GONE);
                                }
                                //show advertise box
                                try {
                                    // The advertise box comes from session settings and is the
                                    // same for every post. An empty img hides it, and so does a
                                    // missing key, through the catch.
                                    JSONObject ad = session.getAdvertiseBox();
                                    String img = ad.get("img").toString();
                                    final String link = ad.get("link").toString();
                                    if (img.length() > 0) {
                                        advertiseBox.setVisibility(View.VISIBLE);

                                        // The image is scaled to the full screen width and a third
                                        // of it in height, e.g. 1080 gives an override of 1080 by
                                        // 360.
                                        final double size = getResources().getDisplayMetrics().widthPixels;
                                        RequestBuilder<Drawable> builder = Glide.with(SinglePage.this).load(img);
                                        builder.apply(new RequestOptions().override((int) size, (int) (size / 3)));
                                        builder.into(advertiseImage);

                                        // The image is clickable only when the link is longer than
                                        // seven characters; shorter values leave it without a tap
                                        // action.
                                        if (link.length() > 7) {
                                            advertiseImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse(link));
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else {
                                        advertiseBox.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    advertiseBox.setVisibility(View.GONE);
                                }

                                //allow/Restrict visit contact profile for exclusive users
                                if (session.getPlansStatus().equalsIgnoreCase("on") && !session.getFreeContactStatus().equalsIgnoreCase("on") && !r.isNull("userData")) {
                                    final JSONObject userData = r.getJSONObject("userData");
                                    if (userData.get("status").toString().equalsIgnoreCase("true")) {

                                        if (!userData.get("time").toString().equalsIgnoreCase("finish")) {
                                            // user_plan holds a JSON string and is parsed a second
                                            // time. The contact card is rerouted unless the status
                                            // is "true", the time is not "finish" and
                                            // visit_contact_status is "yes"; each failing branch
                                            // passes its own message.
                                            JSONObject userPlan = new JSONObject(userData.get("user_plan").toString());
                                            if (!userPlan.get("visit_contact_status").toString().equalsIgnoreCase("yes")) {
                                                showVisitLimitDialog(getString(R.string.plan_cant_visit_contact));
                                            }
                                        } else {
                                            showVisitLimitDialog(getString(R.string.plan_time_ended));
                                        }
                                    } else {
                                        showVisitLimitDialog(getString(R.string.failed_getting_user_data));
                                    }
                                }


                                //display author on card
                                if (session.getShowAuthor().equalsIgnoreCase("no") || session.getShowAuthorCard().equalsIgnoreCase("no")) {
                                    findViewById(R.id.card_profile).setVisibility(View.GONE);
                                } else {
                                    try {
                                        //we show user card
                                        final JSONObject profile = object.getJSONObject("profile");
                                        final JSONObject settings = profile.getJSONObject("settings");

                                        View card_profile = findViewById(R.id.card_profile);

                                        card_profile.setVisibility(View.VISIBLE);

                                        CircleImageView logo = findViewById(R.id.profile_avatar);
                                        // The avatar view is hidden when the profile setting says
                                        // "no". An empty url loads nothing and leaves the view as
                                        // the layout defines it.
                                        if (settings.get("charsoogh_profile_avatar").toString().equalsIgnoreCase("no")) {
                                            logo.setVisibility(View.GONE);
                                        } else {

                                            String avatarURL = profile.get("avatar").toString();
                                            if (avatarURL.length() > 0)
                                                Glide.with(SinglePage.this).load(profile.get("avatar").toString()).into(logo);
                                        }

                                        TextView name = findViewById(R.id.advertiser_name);
                                        String nameString = profile.get("display_name").toString();
                                        // An all-digit name of exactly 11 characters is masked:
                                        // positions 4 to 7 become XXXX, e.g. "12345678901" becomes
                                        // "1234XXXX901".
                                        if (NumberUtils.isDigits(nameString) && nameString.length() == 11) {
                                            nameString = nameString.substring(0, 4) + "XXXX" + nameString.substring(8);
                                        }
                                        name.setText(nameString);
                                        card_profile.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {


                                                try {
                                                    Intent intent = new Intent(SinglePage.this, UserProfileActivity.class);
                                                    // The profile id is read at tap time. If it is
                                                    // missing, the exception is swallowed and nothing
                                                    // opens.
                                                    intent.putExtra("id", profile.get("id").toString());
                                                    startActivity(intent);

                                                } catch (Exception e) {

                                                }

                                            }
                                        });

                                        //show the profile only if the owner's plan allows it
                                        if (session.getPlansStatus().equalsIgnoreCase("on") && !session.getFreeProfileStatus().equalsIgnoreCase("on")) {
                                            try {

                                                JSONObject owner_plan = profile.getJSONObject("owner_plan");

                                                if (owner_plan.get("status").toString().equalsIgnoreCase("true")) {
                                                    String time = owner_plan.get("time").toString();
                                                    String userPlar = owner_plan.get("user_plan").toString();
                                                    JSONObject planJS = new JSONObject(userPlar);

                                                    if (!time.equalsIgnoreCase("finish") && planJS.get("plan_profile_status").toString().equalsIgnoreCase("yes")) {
                                                        //donothing
                                                    } else {
                                                        throw new Exception("no plan");
                                                    }

                                                } else {
                                                    throw new Exception("no plan");
                                                }

                                            } catch (Exception e) {
                                                findViewById(R.id.card_profile).setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                                //end of user card !!


                            } else {
                                findViewById(R.id.not_available_ll).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // A malformed response or any uncaught error shows a retry control
                            // that runs loadPost again with the same postId.
                            showRetry(new Runnable() {
                                @Override
                                public void run() {
                                    loadPost();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error also offers a retry that repeats the whole
                        // request.
                        showRetry(new Runnable() {
                            @Override
                            public void run() {
                                loadPost();
                            }
                        });

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("action", "getSinglePost");

                // A deep-linked post is requested with city -1 instead of the session's city id.
                MyData.put("city", isDeepLink ? "-1" : session.getCityId());

                // userForPlan is sent only under the same plan conditions that the response
                // handler checks before reading userData.
                if (session.getPlansStatus().equalsIgnoreCase("on") && session.isLoggedIn() && !session.getFreeContactStatus().equalsIgnoreCase("on")) {
                    MyData.put("userForPlan", session.getUserId());
                }

                MyData.put("postId", postId);

                return MyData;
            }
        };
        // Caching is disabled so that each load asks the server again rather than reusing an
        // earlier response.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Free-text report: the text is sent only if it is longer than five characters; otherwise the
     * dialog stays open and a toast asks for more.
     */
    private void showReportEditDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.send_report_edit);
        final EditText editText = dialog.findViewById(R.id.reportEdit);

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check counts raw characters, including spaces, so six spaces pass.
                if (editText.getText().toString().length() > 5) {
                    dialog.dismiss();
                    sendReport(editText.getText().toString());
                } else {
                    Toast.makeText(SinglePage.this, getString(R.string.entered_text_is_too_short), Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Posts a reportPost action with the message and postId. The reply's status object decides the
     * toast: "ok" shows the success text, and anything else shows the server's reason.
     */
    public void sendReport(final String text) {
        showLoading();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject r = new JSONObject(response);
                            JSONObject status = r.getJSONObject("status");

                            if (status.get("type").toString().equalsIgnoreCase("ok")) {
                                Toast.makeText(SinglePage.this, getString(R.string.report_sent_successfully), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(SinglePage.this, status.get("reason").toString(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // A malformed reply only prints the stack trace; the user sees no
                            // toast.
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network error the loading state is cleared and no message is shown.
                        hideLoading();

                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();


                MyData.put("action", "reportPost");
                MyData.put("msg", text);
                MyData.put("postId", postId);


                return MyData;
            }
        };
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * The order of steps matters: Mapbox is initialised before the layout that contains the
     * MapView is inflated, postId is resolved before loadPost, and mapView is assigned after
     * loadPost returns. This works because the response is delivered later on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox instance needs the session token before any MapView is inflated.
        Mapbox.getInstance(this, session.getMapboxToken());
        setContentView(R.layout.single_activty);
        crescentView = findViewById(R.id.cresento);
        nestedScroll = findViewById(R.id.nested);
        toolbar = findViewById(R.id.mToolbar);
        fieldsRecycler = findViewById(R.id.fields_row_recycler);
        contactCard = findViewById(R.id.card_contact);
        titleText = findViewById(R.id.title_tv);
        headTitleText = findViewById(R.id.head_title_tv);
        dateText = findViewById(R.id.tarikh_tv);
        priceText = findViewById(R.id.price_tv);
        descText = findViewById(R.id.desc_tv);
        bookmarkIcon = findViewById(R.id.bookmark_iv);
        districtText = findViewById(R.id.district_tv);
        featuredText = findViewById(R.id.featured_tv);
        visitedText = findViewById(R.id.visited_tv);
        relatedRecycler = findViewById(R.id.recycler_relative);
        warningText = findViewById(R.id.warning_tv);
        relatedNameText = findViewById(R.id.related_name_tv);
        navigationLayout = findViewById(R.id.navigation_ll);
        commentCard = findViewById(R.id.comment_card);
        commentLayout = findViewById(R.id.commentLL);
        advertiseBox = findViewById(R.id.advertiseBoxLL);
        advertiseImage = findViewById(R.id.advIv);
        advertiseIdText = findViewById(R.id.advertise_id);
        ladderLabel = findViewById(R.id.is_laddered_tv);
        otherAdsRecycler = findViewById(R.id.recycler_other_ads);

        //check if data came as deeplink...!
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            isDeepLink = true;

            postId = data.getPath();
            postId = postId.replace("/", "");
        } else {
            // Without a data URI, the launching intent must carry a postId extra; if there are no
            // extras at all, getExtras returns null and this line throws.
            postId = getIntent().getExtras().getString("postId");

        }

        slider = findViewById(R.id.slider);

        // The contact card takes the session's primary colour, prefixed with '#'.
        contactCard.setCardBackgroundColor(Color.parseColor("#" + session.getPrimaryColor()));
        loadPost();

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The bookmark icon reflects the stored favorites before the post loads, since it needs
        // only postId.
        try {
            if (isFavorite(postId)) {
                bookmarkIcon.setImageResource(R.drawable.bookmark_filled_ic);
            } else {
                bookmarkIcon.setImageResource(R.drawable.bookmark_empty_ic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The toolbar bookmark toggles: an existing favorite is removed and the icon emptied,
        // otherwise the post is added and the icon filled.
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (isFavorite(postId)) {
                        session.removeFavorite(postId);
                        bookmarkIcon.setImageResource(R.drawable.bookmark_empty_ic);
                        Toast.makeText(SinglePage.this, getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();

                    } else {
                        session.addFavorite(postId);
                        Toast.makeText(SinglePage.this, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                        bookmarkIcon.setImageResource(R.drawable.bookmark_filled_ic);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        // The report row opens the reason list; the free-text dialog is reached from there.
        findViewById(R.id.reportLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showReportDialog();

            }
        });

        mapView = findViewById(R.id.mapView);
        // Same map gate as in loadPost; when it fails, both the map and the navigation row are
        // hidden from the start.
        if (session.isMapEnabled() && session.getMapboxToken().length() > 5) {
            try {
                // Any exception from the map's onCreate is swallowed, leaving the view as
                // inflated.
                mapView.onCreate(savedInstanceState);
            } catch (Exception e) {
            }
        } else {
            mapView.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.GONE);
        }
        // The ladder and featured labels use the session's primary colour.
        ladderLabel.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));
        featuredText.setTextColor(Color.parseColor("#" + session.getPrimaryColor()));
    }


    /**
     * MapView has to receive the activity's lifecycle events to manage its rendering and
     * resources, so each override first calls super and then forwards the same event.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the map's state into the same bundle lets it be passed back to mapView.onCreate
        // when the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }
}
