/*
 * Shows purchasable plans and drives their checkout. Each bound row shows a plan's features with
 * tick or cross icons. On tap, the row either hands the purchase to the hosting PlansActivity's
 * Bazaar flow or opens a confirmation dialog. In the dialog, applyCoupon posts checkCoupon to the
 * API and rewrites the final price, and submitPlanOrder posts setPlanOrder and opens the returned
 * payment URL. Both requests go through the shared Volley queue and report failures as toasts.
 * DetailInfo fields carry plan data here: address is the plan index, author the price, category
 * the day count and link the ad count.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DetailInfo;
import com.sytelor.app.charsoogh.activity.PlansActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.carpetshopping.app.android.R;
import org.json.JSONObject;

public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.PlanViewHolder> {

    /**
     * Plans in display order; the position given to the Bazaar purchase is the index into this
     * list.
     */
    List<DetailInfo> plans;
    Context context;

    public PlansAdapter(Context context, List<DetailInfo> plans) {
        this.context = context;
        this.plans = plans;
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new PlanViewHolder(LayoutInflater.from(context).inflate(R.layout.plan_recycler_item, parent, false));
    }

    /**
     * Posts the coupon to the API and, on success, recomputes the final price in the dialog from
     * the plan price and the returned discount. The progress bar stays visible until either
     * listener fires. A rejected coupon shows the server's msg text and clears the field.
     */
    private void applyCoupon(String text, ProgressBar progressBar, EditText couponEdit, String price, Dialog dialog) {
        progressBar.setVisibility(View.VISIBLE);

        // Method 1 is Volley's POST, so the map from getParams below is sent as a form body.
        com.android.volley.Request<String> s = new com.android.volley.toolbox.StringRequest(
                1,
                General.getInstance().getApiUrl(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jo = new JSONObject(response);
                            String status = jo.get("status").toString();
                            if (status.equalsIgnoreCase("true")) {
                                TextView final_price = dialog.findViewById(R.id.final_price);
                                String dtype = jo.get("discount_type").toString();
                                String amount = jo.get("amount").toString();
                                // A percent discount takes that share off the price: price 200000
                                // with amount 10 gives (100 - 10) / 100 * 200000 = 180000, shown
                                // as 180,000 and the currency. An empty amount leaves the shown
                                // price untouched.
                                if (dtype.equalsIgnoreCase("percent")) {
                                    try {
                                        if (!amount.equalsIgnoreCase("")) {
                                            double p_d = Double.parseDouble(price);
                                            double a_d = Double.parseDouble(amount);
                                            double total = (100 - a_d) / 100 * p_d;
                                            try {
                                                final_price.setText(String.format("%,d", (int) total) + " " + (new AppSettings(context)).getCurrency());
                                            } catch (Exception ex) {
                                                final_price.setText((int) total + " " + (new AppSettings(context)).getCurrency());
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } else {
                                    // Any other discount type is taken as a fixed sum, so 200000
                                    // minus 15000 gives 185000. The total is cut to int before
                                    // formatting, dropping any fraction. A parse failure here
                                    // falls to the outer catch and shows the connection error
                                    // toast.
                                    double p_d = Double.parseDouble(price);
                                    double a_d = Double.parseDouble(amount);
                                    double total = p_d - a_d;
                                    try {
                                        final_price.setText(String.format("%,d", (int) total) + " " + (new AppSettings(context)).getCurrency());
                                    } catch (Exception ex) {
                                        final_price.setText((int) total + " " + (new AppSettings(context)).getCurrency());
                                    }
                                }

                                try {
                                    // After a successful check the coupon_ll row is hidden. The
                                    // text in the coupon field is still read when the order is
                                    // confirmed.
                                    dialog.findViewById(R.id.coupon_ll).setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, jo.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                couponEdit.setText("");
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "checkCoupon");
                params.put("coupon", text);
                return params;
            }
        };
        // A zero initial timeout and a retry count of -1 mean Volley makes no retry after a
        // failure. Caching is turned off, so every check reaches the server.
        int socketTimeout = 0;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, -1, 1f);
        s.setRetryPolicy(policy);
        s.setShouldCache(false);

        General.getInstance().addToRequestQueue(s);
    }

    /**
     * Sends the order for the chosen plan with the coupon (an empty string when there is none) and
     * the stored user id. When the server answers with status true, it opens the returned url and
     * closes the dialog; otherwise the server message is shown and the dialog stays open.
     */
    private void submitPlanOrder(String planIndex, String coupon, ProgressBar progressBar, Dialog dialog) {
        progressBar.setVisibility(View.VISIBLE);

        com.android.volley.Request<String> s = new com.android.volley.toolbox.StringRequest(
                1,
                General.getInstance().getApiUrl(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jo = new JSONObject(response);
                            String status = jo.get("status").toString();
                            if (status.equalsIgnoreCase("true")) {
                                String url = jo.get("url").toString();

                                // Open the payment page in the app that handles web links by default
                                final Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                                // Resolving a bare https URI finds the activity set to open web
                                // links by default, and its package and class are then pinned on
                                // the payment intent. If nothing resolves, the null ResolveInfo
                                // throws inside this try and the user sees the connection error
                                // toast.
                                ResolveInfo resInfo = context.getPackageManager().resolveActivity(httpIntent, PackageManager.MATCH_DEFAULT_ONLY);

                                Intent secondIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                secondIntent.setComponent(new ComponentName(
                                        resInfo.activityInfo.applicationInfo.packageName,
                                        resInfo.activityInfo.name));
                                context.startActivity(secondIntent);

                                // The dialog closes only after the payment page has been started.
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, jo.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "setPlanOrder");
                params.put("planIndex", planIndex);
                params.put("coupon", coupon);
                // The user id is read when Volley builds the body, not when the confirm button was
                // pressed.
                params.put("userId", (new AppSettings(context)).getUserId());
                return params;
            }
        };
        s.setShouldCache(false);

        // Uses the same no-retry policy as the coupon check, so Volley never sends a failed order
        // a second time.
        int socketTimeout = 0;
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(socketTimeout, -1, 1f);
        s.setRetryPolicy(policy);

        General.getInstance().addToRequestQueue(s);
    }

    /**
     * Builds the confirmation dialog for one plan. planIndex, price and days come straight from
     * the tapped plan and are captured by the button listeners.
     */
    private void showPurchaseDialog(String planIndex, String planName, String price, String days) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_submit_plan);

        TextView desc = dialog.findViewById(R.id.desc_tv);

        final EditText couponEdit = dialog.findViewById(R.id.coupon_et);
        final ProgressBar progressBar = dialog.findViewById(R.id.progress_bar);
        TextView final_price = dialog.findViewById(R.id.final_price);


        CardView c = (CardView) dialog.findViewById(R.id.card_apply);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text, spaces included, is normalized and sent. The keyboard is
                // hidden only when a request goes out.
                if (couponEdit.getText().toString().length() > 0) {
                    applyCoupon(General.getInstance().normalizeText(couponEdit.getText().toString()), progressBar, couponEdit, price, dialog);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Integer prices get grouping separators; a price that does not parse as an int keeps its
        // raw text for both the description and the final price.
        String price_show = price;
        try {
            price_show = String.format("%,d", Integer.parseInt(price));
        } catch (Exception ex) {

        }

        desc.setText(context.getString(R.string.buy_plan_confirm)
                .replace("xxx", planName)
                .replace("yyy", days + " " + context.getString(R.string.days))
                .replace("www", price_show + " " + new AppSettings(context).getCurrency()));

        // The final price starts as the undiscounted price and is rewritten by applyCoupon when a
        // coupon is accepted.
        final_price.setText(price_show + " " + new AppSettings(context).getCurrency());

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The coupon is sent only when the text is non-blank after trimming; otherwise an
                // empty string goes with the order. It is the untrimmed text that gets normalized.
                String coupon = "";
                if (couponEdit.getText().toString().trim().length() > 0) {
                    String whatIsEntered = couponEdit.getText().toString();
                    coupon = General.getInstance().normalizeText(whatIsEntered);
                }

                // The order can be sent without pressing apply first; the coupon text goes along
                // either way.
                submitPlanOrder(planIndex, coupon, progressBar, dialog);

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Clearing the window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which maps to
     * false; any other outcome counts as installed.
     */
    private boolean isPackageInstalled(String myPackage, PackageManager packageManager) {
        boolean status;
        try {
            packageManager.getPackageInfo(myPackage, 0);
            status = true;
        } catch (PackageManager.NameNotFoundException e) {
            status = false;
        }
        return status;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, final int position) {

        final AppSettings settings = new AppSettings(context);
        final DetailInfo plan = plans.get(position);

        holder.planNameText.setText(plan.getTitle());
        // The link field holds the ad allowance, and an empty value or "0" means no limit. For
        // example, "20" shows 20 followed by the ad unit text.
        if (plan.getLink().equalsIgnoreCase("") || plan.getLink().equalsIgnoreCase("0")) {
            holder.advAmountText.setText(R.string.unlimited);
        } else {
            holder.advAmountText.setText(plan.getLink() + " " + context.getString(R.string.ad));
        }
        // Category holds the plan length in days, and date holds the description text shown in the
        // row.
        holder.daysText.setText(plan.getCategory() + " " + context.getString(R.string.days));
        holder.descText.setText(plan.getDate());
        // Author holds the price, so "250000" becomes 250,000 plus the currency, while a price
        // that is not an int is shown as stored.
        String price_show = plan.getAuthor();
        try {
            price_show = String.format("%,d", Integer.parseInt(plan.getAuthor()));
            holder.priceText.setText(price_show + " " + settings.getCurrency());
        } catch (Exception ex) {
            holder.priceText.setText(price_show + " " + settings.getCurrency());
        }

        // The header and buy cards take the primary colour setting, a hex string stored without #;
        // parseColor throws on a malformed value.
        holder.headerCard.setCardBackgroundColor(
                Color.parseColor("#" + settings.getPrimaryColor()));
        holder.buyCard.setCardBackgroundColor(
                Color.parseColor("#" + settings.getPrimaryColor()));

        // image, description and phone act as yes/no flags for posting ads, contact and profile.
        // "yes" gets a green tick, and anything else gets a cross tinted with colorPrimary. A plan
        // without ad posting also replaces the ad count set above with a dash.
        if (plan.getImage().equalsIgnoreCase("yes")) {
            holder.addAdvIcon.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
            holder.addAdvIcon.setImageResource(R.drawable.tik_ic);

        } else {
            holder.addAdvIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            holder.addAdvIcon.setImageResource(R.drawable.ic_remove_cross);

            holder.advAmountText.setText("-");

        }

        if (plan.getDescription().equalsIgnoreCase("yes")) {
            holder.contactIcon.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
            holder.contactIcon.setImageResource(R.drawable.tik_ic);

        } else {
            holder.contactIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            holder.contactIcon.setImageResource(R.drawable.ic_remove_cross);

        }

        // The profile row appears unless the profile setting is "no", which hides it whatever the
        // plan's flag says.
        if (settings.getProfileEnabled().equalsIgnoreCase("no")) {
            holder.hasProfileLayout.setVisibility(View.GONE);
        } else {

            holder.hasProfileLayout.setVisibility(View.VISIBLE);

            if (plan.getPhone().equalsIgnoreCase("yes")) {
                holder.profileIcon.setColorFilter(context.getResources().getColor(R.color.selected_green_dark));
                holder.profileIcon.setImageResource(R.drawable.tik_ic);

            } else {
                holder.profileIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
                holder.profileIcon.setImageResource(R.drawable.ic_remove_cross);

            }
        }

        // Both purchase paths use the plan and position captured from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bazaar builds buy through the market app when it is installed
                if (settings.getMarket().equalsIgnoreCase("bazaar") &&
                        isPackageInstalled("com.farsitel.bazaar", context.getPackageManager())) {
                    // On this path the adapter's context must be a PlansActivity, since it is cast
                    // to reach bazaarConnected and buyWithBazaar. When the market app is present
                    // but not connected, the user is asked to register instead of getting the
                    // dialog.
                    if (((PlansActivity) context).bazaarConnected) {
                        ((PlansActivity) context).buyWithBazaar(position);
                    } else {
                        Toast.makeText(context, context.getString(R.string.please_register_to_bazar), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Other markets, and Bazaar builds without the market app installed, go
                    // through the dialog and the setPlanOrder request.
                    showPurchaseDialog(plan.getAddress(),
                            plan.getTitle(),
                            plan.getAuthor(),
                            plan.getCategory());
                }
            }
        });
    }

    /**
     * Caches every view the plan row binds, looked up once per inflated row.
     */
    public class PlanViewHolder extends RecyclerView.ViewHolder {

        public TextView planNameText;
        public TextView daysText;
        public TextView descText;
        public TextView priceText;
        public LinearLayout advAmountLayout;
        public TextView advAmountText;
        public ImageView contactIcon;
        public ImageView addAdvIcon;
        public ImageView profileIcon;
        public CardView headerCard;
        public CardView buyCard;
        public LinearLayout hasProfileLayout;

        public PlanViewHolder(@NonNull View ui) {
            super(ui);

            planNameText = ui.findViewById(R.id.plan_name_tv);
            daysText = ui.findViewById(R.id.days_tv);
            advAmountText = ui.findViewById(R.id.adv_amount_tv);
            advAmountLayout = ui.findViewById(R.id.adv_amount_ll);
            contactIcon = ui.findViewById(R.id.sign_contact_iv);
            descText = ui.findViewById(R.id.desc_tv);
            addAdvIcon = ui.findViewById(R.id.sign_add_adv_iv);
            priceText = ui.findViewById(R.id.price_tv);
            headerCard = ui.findViewById(R.id.header_card);
            buyCard = ui.findViewById(R.id.card_buy);
            profileIcon = ui.findViewById(R.id.sign_has_profile);
            hasProfileLayout = ui.findViewById(R.id.has_profile_ll);

        }
    }
}
