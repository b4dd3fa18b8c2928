/*
 * Shows the posts of one category through SortActivity's list, with an optional filter built from
 * the category's fields. onCreate starts the first page and the field request side by side; the
 * filter button is shown only once fields arrive and there are some. listParams supplies the
 * request parameters for every page, so the filters text set by the dialog applies to each later
 * load. Applying the dialog stores its values, rebuilds filters and reloads from page 1.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.adapters.FieldAdapter;
import app.model.FieldValue;

import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A leaf category's posts, sorted and filtered by the category's fields.
public class ActivityCatArchive extends SortActivity {

    /**
     * Read from the intent's extras, so the starting intent must carry "catId" and "title".
     */
    String catId;
    String title;
    // the category's fields as the server gives them; null until they arrive
    List<JSONObject> fieldRows;
    // the values of the filter last applied; null for none
    List<FieldValue> appliedValues;
    // the applied filter as sent: JSON text {meta_key: value}, "" for none
    String filters = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cat_archive);

        // getExtras() is dereferenced directly, so an intent without extras fails here.
        catId = getIntent().getExtras().getString("catId");
        title = getIntent().getExtras().getString("title");

        setupToolbar(this, title, "");
        setupNavigation();
        initViews();
        initList();

        findViewById(R.id.filter_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields not yet loaded are requested with open set, so the dialog opens once they
                // arrive.
                if (fieldRows == null) {
                    loadFields(true);
                } else {
                    showFilterDialog();
                }
            }
        });

        loadPage(1);
        // Called after loadPage(1), so the list and the fields load at the same time.
        loadFields(false);
    }

    /**
     * Called by SortActivity for each page request; it reads filters at that time, so a new filter
     * reaches every page after it.
     */
    @Override
    protected Map<String, String> listParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "getCategoryPosts");
        params.put("catId", catId);
        // The city selected in the session narrows the posts too.
        params.put("city", session.getCityId());
        params.put("filters", filters);
        return params;
    }

    // the category's fields; a category without any has no filter
    private void loadFields(final boolean open) {
        Request<String> strReq = new StringRequest(Request.Method.POST,
                General.getInstance().getApiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray rows = new JSONArray(response);
                            List<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < rows.length(); i++) {
                                list.add(rows.getJSONObject(i));
                            }
                            fieldRows = list;
                            // The filter button shows only when the category has at least one
                            // field.
                            findViewById(R.id.filter_ll).setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                            if (open && list.size() > 0) {
                                showFilterDialog();
                            }
                        } catch (JSONException e) {
                            // A reply that is not a JSON array leaves fieldRows null, so the next
                            // tap on the filter asks again.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed background load stays silent; only a tap on the filter shows an error.
                if (open) {
                    Toast.makeText(ActivityCatArchive.this, getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "getCategoryFields");
                params.put("catId", catId);
                return params;
            }

        };
        strReq.setShouldCache(false);
        General.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Called only when fieldRows is set, either from the filter button or after loadFields(true).
     */
    public void showFilterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_filter);
        dialog.setTitle(R.string.filter_title);
        RecyclerView fieldsRecycler = dialog.findViewById(R.id.recycler_fields);
        fieldsRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // the dialog edits copies, so closing it without applying keeps the applied filter
        final FieldAdapter fieldAdapter;
        // Without an applied filter the adapter starts from the field rows alone; otherwise it
        // gets the copied values to show.
        if (appliedValues == null) {
            fieldAdapter = new FieldAdapter(this, fieldRows);
        } else {
            List<FieldValue> values = new ArrayList<>();
            for (FieldValue applied : appliedValues) {
                FieldValue value = new FieldValue();
                value.value = applied.value;
                value.metaKey = applied.metaKey;
                value.rowType = applied.rowType;
                value.isNumeric = applied.isNumeric;
                values.add(value);
            }
            fieldAdapter = new FieldAdapter(this, fieldRows, values);
        }
        fieldsRecycler.setAdapter(fieldAdapter);

        dialog.findViewById(R.id.apply_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's values become the applied filter, and later dialogs start from
                // copies of them.
                appliedValues = fieldAdapter.getFields();
                filters = filterText(appliedValues);
                dialog.dismiss();
                // Filtering changes the result set, so the list starts again at page 1.
                loadPage(1);
            }
        });
        dialog.show();
        // The size is set after show(), because the dialog's window takes its layout when shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // the fields with a value; "none matter" and empty values send no filter
    String filterText(List<FieldValue> values) {
        // For example values ("rooms", " 3 ") and ("color", "") give {"rooms":"3"}: the value is
        // trimmed and the empty one skipped.
        JSONObject filter = new JSONObject();
        for (FieldValue field : values) {
            String value = field.value.trim();
            if (field.metaKey.length() == 0 || value.length() == 0
                    || value.equalsIgnoreCase(getString(R.string.none_matter))) {
                continue;
            }
            try {
                filter.put(field.metaKey, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Without a usable value the filter is "", the same as no filter.
        return filter.length() == 0 ? "" : filter.toString();
    }
}
