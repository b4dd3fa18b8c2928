/*
 * Shows the first step of posting a new ad, a tree of categories built from the categories JSON
 * cached in the session. When plans are "on" and free submission is not "on", onCreate also asks
 * the API about the user's plan. The screen is closed behind a dialog if the plan has expired,
 * does not allow ads, has no ads left, or the user data could not be read. Back presses walk up
 * the tree through CategoryTreeAdapter.popCategory before leaving the screen.
 */
package com.sytelor.app.charsoogh.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryTreeAdapter;
import app.model.Category;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActvitySelectCategory extends BaseActivity {
  RecyclerView categoryRecycler;
  JSONArray categories;

  /**
   * Every way out of this dialog ends the activity. The button opens PlansActivity and then
   * finishes, and cancelling also finishes, so a blocked user cannot go on to choose a category.
   */
  private void showLimitDialog(String message) {
    final Dialog dialog = new Dialog(this);
    dialog.setContentView(R.layout.dialog_normal);
    TextView title = (TextView) dialog.findViewById(R.id.title_tv);
    TextView description = (TextView) dialog.findViewById(R.id.desc_tv);
    TextView yesBtn = (TextView) dialog.findViewById(R.id.yes);
    title.setText(R.string.ad_limitation);
    description.setText(message);
    yesBtn.setText(R.string.membership_buyy);

    dialog.findViewById(R.id.yes).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(ActvitySelectCategory.this, PlansActivity.class));
            finish();
          }
        });

    dialog.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
  }

  /**
   * POSTs action checkUserPlanData for the session user, then checks the reply in order. "status"
   * must be "true", "time" must not be "finish", user_plan.submit_ad_status must be "yes", and
   * "amount" must be "unlimited" or a positive integer. The first check that fails shows its own
   * limit dialog.
   */
  private void checkUserPlan() {
    showLoading();

    final Request<String> polyLinesRequest = new StringRequest(
      1,
      General.getInstance().getApiUrl(),
      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

          hideLoading();
          try {

            JSONObject objects = new JSONObject(response);

            if (objects.get("status").toString().equalsIgnoreCase("true")) {

              if (!objects.get("time").toString().equalsIgnoreCase("finish")) {

                JSONObject plan = new JSONObject(objects.get("user_plan").toString());

                if (plan.get("submit_ad_status").toString().equalsIgnoreCase("yes")) {

                  String amount = objects.get("amount").toString();

                  try {
                    // For example, amount "3" passes, "0" shows the amount-finished dialog, and a
                    // non-numeric value throws in parseInt and shows the same dialog.
                    if (amount.equalsIgnoreCase("unlimited") || Integer.parseInt(amount) > 0) {

                      // not limited
                      hideLoading();
                    } else {
                      // limited
                      showLimitDialog(getString(R.string.ad_amount_finished));
                    }
                  } catch (Exception e) {
                    showLimitDialog(getString(R.string.ad_amount_finished));
                  }

                } else {
                  // can't submit ads
                  showLimitDialog(getString(R.string.plan_cant_submit_ad));
                }

              } else {
                // time is over
                showLimitDialog(getString(R.string.plan_time_ended));
              }

            } else {
              // error
              showLimitDialog(getString(R.string.failed_getting_user_data));
            }

          } catch (Exception ex) {
            // A reply that cannot be parsed, or lacks one of the expected keys, offers a retry
            // instead of a dialog.
            showRetry(new Runnable() {
              @Override
              public void run() {

                checkUserPlan();
              }
            });
          }
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          showRetry(new Runnable() {
            @Override
            public void run() {

              checkUserPlan();
            }
          });
        }
      }
    ) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("action", "checkUserPlanData");
        params.put("userId", session.getUserId());

        return params;
      }
    };
    // The response is not cached, so each check and each retry asks the server again.
    polyLinesRequest.setShouldCache(false);
    polyLinesRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1));

    General.getInstance().addToRequestQueue(polyLinesRequest);
  }

  CategoryTreeAdapter categoryAdapter;

  /**
   * Rebuilds the list from the top level of the cached JSON. Each entry's "children" array is
   * carried inside its Category so the adapter can open that level. On any parse failure the
   * recycler keeps whatever it showed before.
   */
  private void loadCategories() {

    String cats = session.getCategoriesJson();
    List<Category> items = new ArrayList<>();
    try {

      categories = new JSONObject(cats).getJSONArray("categories");

      for (int i = 0; i < categories.length(); i++) {
        JSONObject obj = categories.getJSONObject(i);
        items.add(
            new Category(
                obj.get("title").toString(),
                obj.get("id").toString(),
                obj.get("image").toString(),
                obj.getJSONArray("children"),
                obj.get("count").toString()));
      }

      categoryRecycler.setLayoutManager(
          new LinearLayoutManager(ActvitySelectCategory.this, RecyclerView.VERTICAL, false));

      // A fresh adapter always starts at the top level. onBackPressed relies on this when it
      // compares item counts.
      categoryAdapter = null;
      categoryAdapter = new CategoryTreeAdapter(this,  items,  "new");
      categoryAdapter.setScrollView((NestedScrollView) findViewById(R.id.nested));
      categoryRecycler.setAdapter(categoryAdapter);

    } catch (Exception ex) {
    }
  }

  @Override
  public void onBackPressed() {
    // The adapter's item count differing from the top-level count is read as a child level being
    // shown. In that case popCategory steps up one level, and when it returns false the top level
    // is reloaded instead. At the top level, or when nothing was loaded, back leaves the screen.
    if (categoryRecycler.getAdapter() != null
        && categories != null
        && ((CategoryTreeAdapter) categoryRecycler.getAdapter()).items.size()
            != categories.length()) {
      if (categoryAdapter != null) {
        if (categoryAdapter.popCategory()) {

        } else {

          loadCategories();
        }
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.select_category);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    categoryRecycler = findViewById(R.id.recycler_category);
    categoryRecycler.setLayoutManager(
        new LinearLayoutManager(ActvitySelectCategory.this, RecyclerView.VERTICAL, false));

    // Categories are shown before the plan check starts, so the list is already present behind the
    // loading view and any limit dialog.
    loadCategories();

    setupToolbar(this, getString(R.string.new_adv_title_), getString(R.string.choose_category));
    setupNavigation();
    // The plan check only runs when plans are "on" and free submission is not "on".
    if (session.getPlansStatus().equalsIgnoreCase("on") && !session.getFreeSubmitStatus().equalsIgnoreCase("on")) {
      checkUserPlan();
    }
  }
}
