/*
 * Holds the ad form's state and sends the form for both subclasses. setupForm must run first: it
 * inflates the layout, finds the views and wires the city, districts, location, picture and submit
 * buttons. The city, district ids and coordinates live in fields that the show methods render, and
 * each choice updates them. District rows load in the background after a city is chosen. submit
 * checks the form, collects every value with each picture either as its server URL or as JPEG
 * base64 text, and hands the map to the subclass's send. That in turn calls post with its action,
 * and post closes the screen when the server accepts it.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CityPickerAdapter;
import app.adapters.FormFieldAdapter;
import app.adapters.ImageAdapter;
import app.adapters.MultiChoiceAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.LocaleTextWatcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad form that ActivityNewAdvertise and ActivityEditAdvertise share: title, description, price, the
 * category's fields (FormFieldAdapter), the city (dialog_city with CityPickerAdapter, which calls setCity), its
 * districts (MultiChoiceAdapter, ids joined with "zZ"), the location (ActivityMapPicker) and pictures from the
 * gallery (ImageAdapter).
 */
public abstract class AdFormActivity extends BaseActivity {

    /**
     * Request codes telling the map picker's result from the gallery's in onActivityResult.
     */
    static final int REQUEST_LOCATION = 3;
    static final int REQUEST_PICTURE = 4;
    /**
     * Longest side, in pixels, that an added picture keeps.
     */
    static final int MAX_PICTURE_SIZE = 1280;

    /**
     * Set by the subclass before setupForm, which calls showPrice and so reads it.
     */
    String catId = "";
    /**
     * "" means no city chosen; submit and the districts button both check it.
     */
    String cityId = "";
    String cityName = "";
    // the chosen district ids joined with "zZ"
    String districts = "";
    // the city's districts {id, name}; null until loaded
    List<String[]> districtRows;
    String latitude = "";
    String longitude = "";

    EditText titleEdit;
    EditText descEdit;
    EditText priceEdit;
    RecyclerView fieldsRecycler;
    TextView cityText;
    TextView districtsText;
    TextView locationText;
    FormFieldAdapter fieldAdapter;
    ImageAdapter imageAdapter;
    /**
     * Shared with ImageAdapter, which adds to it; submit reads it with imageAdapter.titles at the
     * same index, so both lists stay in step.
     */
    final List<Bitmap> bitmaps = new ArrayList<>();
    // urls of pictures already on the server (their ImageAdapter titles); sent back as they are
    final Set<String> serverPictures = new HashSet<>();

    // sends the form (submitPost or editPost)
    abstract void send(Map<String, String> params);

    void setupForm(String title, String subtitle) {
        setContentView(R.layout.activity_new_advertise);
        setupToolbar(this, title, subtitle);
        setupNavigation();

        titleEdit = findViewById(R.id.title_et);
        descEdit = findViewById(R.id.desc_et);
        priceEdit = findViewById(R.id.price_et);
        // The first call to showPrice runs with the catId the subclass has set by now.
        priceEdit.addTextChangedListener(new LocaleTextWatcher(priceEdit, getResources().getConfiguration().locale, 0));
        showPrice();

        fieldsRecycler = findViewById(R.id.recycler_fields);
        fieldsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        cityText = findViewById(R.id.city_tv);
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityDialog();
            }
        });
        districtsText = findViewById(R.id.districts_tv);
        districtsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Districts belong to a city, so none can be picked before one is chosen.
                if (cityId.length() == 0) {
                    Toast.makeText(AdFormActivity.this, R.string.please_select_city_first, Toast.LENGTH_SHORT).show();
                } else if (districtRows == null) {
                    loadDistricts(true);
                } else {
                    showDistrictsDialog();
                }
            }
        });

        locationText = findViewById(R.id.location_tv);
        // The location row is hidden when the session has the map turned off.
        locationText.setVisibility(session.isMapEnabled() ? View.VISIBLE : View.GONE);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdFormActivity.this, ActivityMapPicker.class);
                // An existing location is passed to the picker so it opens there.
                if (latitude.length() > 0) {
                    intent.putExtra("lat", latitude);
                    intent.putExtra("long", longitude);
                }
                startActivityForResult(intent, REQUEST_LOCATION);
            }
        });

        RecyclerView imagesRecycler = findViewById(R.id.recycler_images);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        imageAdapter = new ImageAdapter(this, bitmaps);
        imagesRecycler.setAdapter(imageAdapter);
        findViewById(R.id.add_image_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the gallery return several pictures, read in
                // onActivityResult from ClipData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                try {
                    startActivityForResult(intent, REQUEST_PICTURE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AdFormActivity.this, R.string.posting_no_gallery, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    void showPrice() {
        // General decides from the category whether the price is hidden; submit then sends an
        // empty price.
        priceEdit.setVisibility(General.isPriceHidden(this, catId) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each call builds a new adapter, so the fields lose any values typed before.
     */
    void setFields(JSONArray fields) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            rows.add(fields.getJSONObject(i));
        }
        fieldAdapter = new FormFieldAdapter(this, rows);
        fieldsRecycler.setAdapter(fieldAdapter);
    }

    // called by CityPickerAdapter; another city drops the chosen districts
    public void setCity(String id, String name) {
        // For example moving from city 5 to city 7 clears the districts and their rows, while
        // choosing city 5 again keeps both and loads nothing.
        if (!id.equals(cityId)) {
            districts = "";
            districtRows = null;
        }
        cityId = id;
        cityName = name;
        showCity();
        if (districtRows == null) {
            loadDistricts(false);
        }
    }

    void showCity() {
        // The city label shows the prompt while cityId is empty, otherwise the prefix followed by
        // cityName.
        cityText.setText(cityId.length() == 0 ? getString(R.string.posting_choose_city) : getString(R.string.posting_city_) + cityName);
        showDistricts();
    }

    void showDistricts() {
        // No chosen districts shows the prompt instead of a list.
        if (districts.length() == 0) {
            districtsText.setText(R.string.posting_choose_districts);
            return;
        }
        List<String> names = new ArrayList<>();
        // StringUtils.split treats each of the characters z and Z as a separator and drops empty
        // pieces, so "12zZ15" gives 12 and 15; ids must not contain those letters.
        for (String id : StringUtils.split(districts, "zZ")) {
            String name = id;
            // Before the rows arrive the raw ids are shown, and after they arrive the names
            // replace them.
            if (districtRows != null) {
                for (String[] row : districtRows) {
                    // An id with no matching row keeps the id itself as its label.
                    if (row[0].equals(id)) {
                        name = row[1];
                    }
                }
            }
            names.add(name);
        }
        districtsText.setText(getString(R.string.posting_districts_) + StringUtils.join(names, "، "));
    }

    void showLocation() {
        locationText.setText(latitude.length() > 0 ? R.string.posting_location_chosen : R.string.posting_choose_location);
    }

    void showCityDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_city);
        List<String[]> items = new ArrayList<>();
        try {
            // The city list comes from JSON kept in the session; a parse failure leaves whatever
            // rows were read before it.
            JSONArray cities = new JSONArray(session.getCitiesJson());
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                items.add(new String[]{city.get("id").toString(), city.get("name").toString()});
            }
        } catch (Exception e) {
        }
        RecyclerView recycler = dialog.findViewById(R.id.recyclerCity);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given the dialog, and it calls setCity when a city is picked.
        final CityPickerAdapter adapter = new CityPickerAdapter(this, items, dialog);
        recycler.setAdapter(adapter);
        ((EditText) dialog.findViewById(R.id.editText_dialog)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change resets the list to all cities first, and a non-empty text then
                // filters it.
                adapter.reset();
                if (s.length() > 0) {
                    adapter.filter(s.toString());
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void showDistrictsDialog() {
        // Callers open this only once districtRows is set; a city with no districts gets a message
        // instead of an empty dialog.
        if (districtRows.isEmpty()) {
            Toast.makeText(this, R.string.posting_no_districts, Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_districts);
        RecyclerView recycler = dialog.findViewById(R.id.recycler_districts);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The current ids are passed in so the dialog starts with them ticked.
        final MultiChoiceAdapter adapter = new MultiChoiceAdapter(this, districtRows, dialog, districts);
        recycler.setAdapter(adapter);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ticked ids are stored in the same "zZ" form that showDistricts splits.
                districts = StringUtils.join(adapter.getSelected(), "zZ");
                showDistricts();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // the city's districts from the server; the dialog opens after them when asked for
    void loadDistricts(final boolean thenShow) {
        // The city at the time of the call; the reply is dropped if the user has chosen another
        // city since.
        final String city = cityId;
        if (thenShow) {
            showLoading();
        }
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before the city check, because a dropped reply must not leave the loading
                // view up.
                hideLoading();
                if (!city.equals(cityId)) {
                    return;
                }
                try {
                    JSONArray array = new JSONArray(response);
                    List<String[]> rows = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        rows.add(new String[]{array.getJSONObject(i).get("id").toString(), array.getJSONObject(i).get("name").toString()});
                    }
                    // Rows are set only from a reply for the current city, and showDistricts then
                    // turns ids into names.
                    districtRows = rows;
                    showDistricts();
                    if (thenShow) {
                        showDistrictsDialog();
                    }
                } catch (Exception e) {
                    // A background load fails silently; only a load the user asked for shows an
                    // error.
                    if (thenShow) {
                        Toast.makeText(AdFormActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                if (thenShow) {
                    Toast.makeText(AdFormActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getDistricts");
                params.put("cityId", city);
                return params;
            }
        };
        queue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one that returns no data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The location is taken only when the picker returned a latitude.
        if (requestCode == REQUEST_LOCATION && data.getStringExtra("lat") != null) {
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("long");
            showLocation();
        } else if (requestCode == REQUEST_PICTURE) {
            // Several pictures arrive as ClipData and a single one as the data URI, and each is
            // added in turn.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addPicture(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addPicture(data.getData());
            }
        }
    }

    void addPicture(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Any read error is treated like an undecodable picture and reported to the user.
            bitmap = readPicture(uri);
        } catch (Exception e) {
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.posting_picture_unreadable, Toast.LENGTH_SHORT).show();
        } else {
            // The URI text becomes the picture's title; as it is not in serverPictures, submit
            // sends the picture as data.
            imageAdapter.addImage(bitmap, uri.toString());
        }
    }

    // the picture at most MAX_PICTURE_SIZE pixels on its longer side
    Bitmap readPicture(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size, so choosing the sample size does not decode the
        // whole image.
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Sample sizes are powers of two, doubled until the longer side is at most twice the
        // limit; for 5000 by 3000 that is 2, decoding about 2500 by 1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_PICTURE_SIZE * 2) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, 1280 / 2500 = 0.512 gives about 1280 by 768; a picture already
        // within the limit keeps a scale of 1 and is left as it is.
        float scale = Math.min(1f, (float) MAX_PICTURE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    // checks the form; a required field left empty is marked and nothing is sent
    void submit() {
        // Checks run in order (title, city, then required fields) and stop at the first problem.
        if (titleEdit.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.posting_enter_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (cityId.length() == 0) {
            Toast.makeText(this, R.string.please_select_city_first, Toast.LENGTH_SHORT).show();
            return;
        }
        if (fieldAdapter != null) {
            int invalid = fieldAdapter.findFirstEmptyRequired();
            if (invalid >= 0) {
                // A new adapter with the invalid index marks that field, and it keeps the typed
                // values from getItems.
                fieldAdapter = new FormFieldAdapter(this, fieldAdapter.rows, fieldAdapter.getItems(), invalid);
                fieldsRecycler.setAdapter(fieldAdapter);
                fieldsRecycler.scrollToPosition(invalid);
                // The message has its "xxx" placeholder replaced by the field's row_name.
                Toast.makeText(this, getString(R.string.posting_fill_field).replace("xxx", fieldAdapter.rows.get(invalid).optString("row_name")), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", session.getUserId());
        params.put("title", titleEdit.getText().toString().trim());
        params.put("content", descEdit.getText().toString().trim());
        // A hidden price is sent as "" so no stale value goes with a category that has no price.
        params.put("price", priceEdit.getVisibility() == View.VISIBLE ? priceEdit.getText().toString() : "");
        params.put("city", cityId);
        params.put("districts", districts);
        params.put("lat", latitude);
        params.put("long", longitude);
        JSONObject fields = new JSONObject();
        JSONArray images = new JSONArray();
        try {
            // Rows and items are read by the same index, so each value goes under its row's
            // meta_key; a missing meta_key ends the loop early.
            for (int i = 0; fieldAdapter != null && i < fieldAdapter.rows.size(); i++) {
                fields.put(fieldAdapter.rows.get(i).get("meta_key").toString(), fieldAdapter.getItems().get(i).value);
            }
        } catch (Exception e) {
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            String title = imageAdapter.titles.get(i);
            // Pictures already on the server go back as their URLs, and new ones as JPEG at
            // quality 85 in base64 without line breaks.
            if (serverPictures.contains(title)) {
                images.put(title);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 85, out);
                images.put(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            }
        }
        params.put("fields", fields.toString());
        params.put("images", images.toString());
        // The subclass adds its own keys and chooses the action.
        send(params);
    }

    // posts the form with the given action; the reply {status, msg} is shown, and a stored one ends the screen
    void post(final String action, final Map<String, String> params) {
        showLoading();
        Request<String> request = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                try {
                    JSONObject reply = new JSONObject(response);
                    Toast.makeText(AdFormActivity.this, reply.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    // The message is shown whatever the status; only "true" ends the screen with
                    // RESULT_OK for the caller.
                    if (reply.get("status").toString().equalsIgnoreCase("true")) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(AdFormActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(AdFormActivity.this, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // A copy is made so the caller's map is not changed, and the action is added on
                // top.
                Map<String, String> all = new HashMap<String, String>(params);
                all.put("action", action);
                return all;
            }
        };
        queue(request);
    }

    /**
     * Every form request goes here, with caching off.
     */
    void queue(Request<String> request) {
        request.setShouldCache(false);
        // In Volley a negative retry count means a failed request is not sent again, so a submit
        // is not repeated behind the user's back.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));
        General.getInstance().addToRequestQueue(request);
    }
}
