/*
 * Fills the shared ad form with an existing ad and sends it back as an edit. loadPost asks the
 * server for the ad; fill then sets the category, text, price, city, districts, location and
 * fields, and loads the ad's pictures one at a time into the image list. The pictures' URLs go
 * into serverPictures, so submit sends them back as URLs while new pictures go as image data. send
 * refuses to post until every picture has been added, and adds postId to what the form collected.
 */
package com.sytelor.app.charsoogh.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

// Edits the user's ad (postId, catId, catTitle) from MyAdsAdapter: the form filled from the server (getPostForEdit),
// saved there (editPost); MyAdsActivity reloads on the result (request 12)
public class ActivityEditAdvertise extends AdFormActivity {

    /**
     * "" when the intent has no "postId"; sent both to load and to save the ad.
     */
    String postId = "";
    // pictures of the ad still loading into the form
    boolean picturesLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become "" so later string calls do not meet null.
        postId = getIntent().getStringExtra("postId") == null ? "" : getIntent().getStringExtra("postId");
        catId = getIntent().getStringExtra("catId") == null ? "" : getIntent().getStringExtra("catId");
        String catTitle = getIntent().getStringExtra("catTitle") == null ? "" : getIntent().getStringExtra("catTitle");
        setupForm(getString(R.string.posting_edit_title), catTitle);
        ((TextView) findViewById(R.id.submit_btn)).setText(R.string.posting_save);
        loadPost();
    }

    void loadPost() {
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // A status other than "true" shows the server's message and closes the screen,
                    // since there is no ad to edit.
                    if (!reply.get("status").toString().equalsIgnoreCase("true")) {
                        Toast.makeText(ActivityEditAdvertise.this, reply.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    fill(reply.getJSONObject("post"));
                    hideLoading();
                } catch (Exception e) {
                    showRetry(new Runnable() {
                        @Override
                        public void run() {
                            loadPost();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getPostForEdit");
                params.put("postId", postId);
                params.put("userId", session.getUserId());
                return params;
            }
        };
        queue(request);
    }

    void fill(JSONObject post) throws Exception {
        // The category comes from the server and replaces the intent's value; showPrice runs after
        // it because price visibility depends on catId.
        catId = post.get("cat_id").toString();
        showPrice();
        titleEdit.setText(post.get("title").toString());
        descEdit.setText(post.get("content").toString());
        priceEdit.setText(post.get("price").toString());
        // City and districts are set directly rather than through setCity, so the stored district
        // ids are kept while their names load.
        cityId = post.get("city_id").toString();
        cityName = post.get("city_name").toString();
        districts = post.get("districts").toString();
        latitude = post.get("lat").toString();
        longitude = post.get("long").toString();
        showCity();
        showLocation();
        // Fetches the city's district rows without a dialog, so showDistricts can swap ids for
        // names.
        loadDistricts(false);
        setFields(post.getJSONArray("fields"));
        JSONArray images = post.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            // Recorded before loading starts, so each picture added below is known as already on
            // the server.
            serverPictures.add(images.getString(i));
        }
        picturesLoading = true;
        loadPicture(images, 0);
    }

    // the ad's pictures one after another, so they keep their order; one that fails keeps its place blank
    void loadPicture(final JSONArray images, final int index) {
        // Ends the chain after the last picture, or when the screen is closing, and clears the
        // flag that send checks.
        if (index >= images.length() || isFinishing()) {
            picturesLoading = false;
            return;
        }
        final String url = images.optString(index);
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageAdapter.addImage(resource, url);
                // The next picture is requested only after this one is added, so the list keeps
                // the server's order.
                loadPicture(images, index + 1);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A 1 by 1 placeholder still carries the URL as its title; its URL is in
                // serverPictures, so submit sends the URL and the server copy stays.
                imageAdapter.addImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), url);
                loadPicture(images, index + 1);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    void send(Map<String, String> params) {
        // Until every picture is in the adapter the bitmaps list is short, and the missing
        // pictures would not be sent.
        if (picturesLoading) {
            Toast.makeText(this, R.string.posting_pictures_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("postId", postId);
        post("editPost", params);
    }
}
