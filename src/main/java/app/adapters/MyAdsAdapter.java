/*
 * Lists ads with their publish status and gives each row actions to view, edit, upgrade and delete
 * it. Binding reads each field from the row's JSON object in its own try block, so one missing or
 * bad field skips only its own part. Labels and colors come from AppSettings. A delete first goes
 * through a confirmation dialog, then a Volley POST whose listeners report back to the hosting
 * MyAdsActivity. Retry runnables call deletePost again with the same post id.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.activity.ActivityEditAdvertise;
import com.sytelor.app.charsoogh.activity.MyAdsActivity;
import com.sytelor.app.charsoogh.activity.SinglePage;
import com.sytelor.app.charsoogh.activity.UpgradeActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.TextViewPlus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdsAdapter extends RecyclerView.Adapter<MyAdsAdapter.MyAdViewHolder> {

    /**
     * Rows as JSON objects. Each must have an id; every other field is optional.
     */
    public JSONArray items;
    /**
     * Used to inflate rows, read strings and start activities. The casts below require an
     * Activity, and deletePost requires a MyAdsActivity.
     */
    public Context context;

    public MyAdsAdapter(Context context, JSONArray array) {

        this.items = array;
        this.context = context;
    }

    @Override
    public MyAdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyAdViewHolder(LayoutInflater.from(context).inflate(R.layout.myads_row_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(MyAdViewHolder holder, int position) {

        // An exception that escapes an inner block, such as a missing id or a bad primary color,
        // stops binding for this row, and the holder keeps whatever it showed before.
        try {

            AppSettings appSettings = AppSettings.getInstance(context);

            JSONObject jsonObject = items.getJSONObject(position);

            final String postId = jsonObject.get("id").toString();

            try {
                // The title is HTML-unescaped, then a fixed label and the post id are appended.
                // For example, title Rug with id 42 shows Rug, then the label, then 42.
                String title = StringEscapeUtils.unescapeHtml4(jsonObject.get("title").toString()) + "کد آگهی: " + postId;
                holder.titleTv.setText(title);
            } catch (Exception e) {
            }

            try {
                String imageUrl = jsonObject.get("image").toString();

                RequestBuilder<Drawable> requestBuilder;

                // An empty image field shows the bundled placeholder; both branches request a 400
                // by 300 image.
                if (imageUrl.equalsIgnoreCase("")) {

                    //put a default image
                    requestBuilder = Glide.with(context)
                            .load(R.drawable.no_image_available);
                    requestBuilder.apply(new RequestOptions().override(400, 300));

                } else {
                    //put given url image
                    requestBuilder = Glide.with(context)
                            .load(imageUrl);
                    requestBuilder.apply(new RequestOptions().override(400, 300));

                }
                requestBuilder.into(holder.imageView);

            } catch (Exception e) {
            }

            String catTxt = "";
            try {

                String cat = jsonObject.get("cat").toString();
                // catTxt is kept outside the try so the edit intent gets the category name, or an
                // empty string if cat is missing.
                catTxt = cat;//to pass it for edit page

                holder.catTv.setText(cat);

            } catch (Exception e) {
            }

            // Upgrade mode none hides the upgrade card; any other mode makes the card open
            // UpgradeActivity for this post.
            if (appSettings.getUpgradeMode().equalsIgnoreCase("none")) {
                holder.upgradeCard.setVisibility(View.GONE);
            } else {

                holder.upgradeCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, UpgradeActivity.class);
                        // Uses request code 12, the same code the edit button uses.
                        intent.putExtra("postId", postId);
                        ((Activity) context).startActivityForResult(intent, 12);

                    }
                });
            }

            try {
                String visits = jsonObject.get("visit").toString();
                // A non-empty visit count shows as the count plus the visits label; an empty one
                // hides the view.
                if (!visits.equalsIgnoreCase("")) {

                    holder.visitTv.setText(visits + " " + context.getString(R.string.visits_));
                    holder.visitTv.setVisibility(View.VISIBLE);
                } else {
                    holder.visitTv.setVisibility(View.GONE);

                }
            } catch (Exception e) {

            }

            try {
                // Both cards are made visible first because holders are reused. A card hidden for
                // one ad's status must not stay hidden for the next ad bound to this holder.
                holder.cardShow.setVisibility(View.VISIBLE);
                holder.editCard.setVisibility(View.VISIBLE);
                String postStatus = jsonObject.get("post_status").toString();
                // publish keeps both cards. draft or pending hides the view card. expired hides
                // both the view and edit cards. Any other status hides only the view card.
                if (postStatus.equalsIgnoreCase("publish")) {

                    holder.statusTv.setText(context.getString(R.string.publishedd));
                } else if (postStatus.equalsIgnoreCase("draft") || postStatus.equalsIgnoreCase("pending")) {

                    holder.statusTv.setText(context.getString(R.string.pending__));

                    holder.cardShow.setVisibility(View.GONE);

                } else if (postStatus.equalsIgnoreCase("expired")) {

                    holder.statusTv.setText(context.getString(R.string.expired__));

                    holder.cardShow.setVisibility(View.GONE);
                    holder.editCard.setVisibility(View.GONE);

                } else {

                    holder.cardShow.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            try {
                // A featured ad shows the badge with the configured title, tinted with the primary
                // color. The color is stored as hex without the #, so ff5722 becomes #ff5722.
                String featured = jsonObject.get("featured").toString();
                if (featured.equalsIgnoreCase("true")) {

                    holder.featuredCard.setVisibility(View.VISIBLE);
                    holder.featuredTitleTv.setText(appSettings.getFeaturedTitle());
                    holder.featuredCard.setCardBackgroundColor(Color.parseColor("#" + appSettings.getPrimaryColor()));

                } else {
                    holder.featuredCard.setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }

            // catId stays empty when cat_id is missing; it feeds both the price-hidden check and
            // the edit intent.
            String catId = "";
            try {

                catId = jsonObject.get("cat_id").toString();

            } catch (Exception e) {
            }

            try {

                String date = jsonObject.get("date").toString();

                holder.dateTv.setText(date);

            } catch (Exception e) {

            }

            try {
                String price = jsonObject.get("price").toString();
                // 0, an empty string or the text null all count as no price and show the
                // configured no-price text.
                if (price.equalsIgnoreCase("0") || price.equalsIgnoreCase("") || price.equalsIgnoreCase("null")) {
                    holder.priceTv.setText(appSettings.getNoPriceText());
                } else {
                    try {
                        // Integer prices get grouping separators from the default locale, so
                        // 1500000 becomes 1,500,000 followed by the currency. A decimal, or a
                        // value outside the int range, throws and falls back to the raw text.
                        holder.priceTv.setText(String.format("%,d", Integer.parseInt(price)) + " " + appSettings.getCurrency() + "");

                    } catch (Exception e) {

                        holder.priceTv.setText(price + " " + appSettings.getCurrency());
                    }
                }
            } catch (Exception e) {
            }

            try {

                // For categories where General reports hidden prices, the price card is set to
                // GONE and takes no space.
                if (General.isPriceHidden(context, catId)) {
                    holder.priceCard.setVisibility(View.GONE);
                } else {
                    holder.priceCard.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

            }

            // These final copies are needed because catId and catTxt are reassigned above, and the
            // anonymous listener can only capture effectively final locals.
            final String editCatId = catId;
            final String editCatTitle = catTxt;
            holder.editCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, ActivityEditAdvertise.class);
                    intent.putExtra("postId", postId);
                    intent.putExtra("catId", editCatId);
                    intent.putExtra("catTitle", editCatTitle);
                    ((Activity) context).startActivityForResult(intent, 12);

                }
            });

            holder.cardShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, SinglePage.class);
                    intent.putExtra("postId", postId);
                    context.startActivity(intent);

                }
            });

            String mainColor = appSettings.getPrimaryColor();

            holder.deleteCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deleting always goes through the confirmation dialog first.
                    confirmDelete(context, postId);
                }
            });

            try {
                String paidStatus = jsonObject.get("paid_status").toString();
                // This block runs after the post-status block, so not_paid replaces the status
                // text with the waiting-for-payment label in the primary color. Any other paid
                // status turns the text black.
                String color = "#000000";
                if (paidStatus.equalsIgnoreCase("not_paid")) {

                    holder.statusTv.setText(context.getString(R.string.waiting_for_payment));
                    color = "#" + appSettings.getPrimaryColor();
                }

                holder.statusTv.setTextColor(Color.parseColor(color));
            } catch (Exception e) {

            }

            // The tints are applied last. If the primary color is not valid hex, the first
            // parseColor throws and the outer catch skips the rest.
            holder.deleteCard.setCardBackgroundColor(Color.parseColor("#" + mainColor));
            holder.editCard.setCardBackgroundColor(Color.parseColor("#" + mainColor));
            holder.cardShow.setCardBackgroundColor(Color.parseColor("#" + mainColor));
            holder.upgradeCard.setCardBackgroundColor(Color.parseColor("#" + mainColor));

        } catch (Exception e) {

        }
    }

    /**
     * Shows loading, then POSTs action "deletePost" with the post id and the stored
     * user id. Both listeners hide the loading indicator.
     */
    void deletePost(Context context, String postId) {
        ((MyAdsActivity) context).showLoading();

        // The response and error listeners keep the adapter, context and post id, so their retry
        // runnables can call this method again with the same arguments.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getApiUrl(), new DeleteResponseListener(this, context, postId), new DeleteErrorListener(this, context, postId)) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the form body, so the user id is read from
                // AppSettings at send time, not when deletePost is called.
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "deletePost");
                params.put("postId", postId);
                params.put("userId", new AppSettings(context).getUserId());

                return params;
            }
        };

        // Responses are kept out of Volley's cache.
        stringRequest.setShouldCache(false);
        // A zero timeout and a negative retry count leave Volley with no automatic retry; a second
        // attempt comes only from the retry prompt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                1f));

        General.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds a dialog from the dialog_normal layout, fills in its title and question, and deletes
     * only after the yes button is pressed.
     */
    private void confirmDelete(Context context, String postId) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_normal);

        TextView titleTv = dialog.findViewById(R.id.title_tv);
        TextView descTv = dialog.findViewById(R.id.desc_tv);

        titleTv.setText(context.getString(R.string.delete_advv__));
        descTv.setText(context.getString(R.string.are_you_sure_delete));

        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dismissing first leaves the screen to the loading indicator that deletePost
                // shows.
                dialog.dismiss();
                deletePost(context, postId);
            }
        });

        // A transparent window background lets only the layout's own background show around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }


    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Views are looked up once per holder. Every id must exist in myads_row_adapter, since binding
     * uses these fields without null checks.
     */
    public class MyAdViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public CardView editCard, cardShow, priceCard, featuredCard, upgradeCard, deleteCard;

        public TextView statusTv, featuredTitleTv, visitTv;

        public TextViewPlus titleTv, priceTv, dateTv, catTv;


        public MyAdViewHolder(View itemView) {

            super(itemView);

            priceTv = itemView.findViewById(R.id.price_tv);
            catTv = itemView.findViewById(R.id.cat_name);
            dateTv = itemView.findViewById(R.id.tarikh_tv);
            titleTv = itemView.findViewById(R.id.title_tv);
            imageView = itemView.findViewById(R.id.image_main);
            editCard = itemView.findViewById(R.id.edit_card);
            cardShow = itemView.findViewById(R.id.card_show);
            statusTv = itemView.findViewById(R.id.adv_status_tv);
            upgradeCard = itemView.findViewById(R.id.upgrade_card);
            featuredCard = itemView.findViewById(R.id.featuredCard);
            featuredTitleTv = itemView.findViewById(R.id.featured_title);
            visitTv = itemView.findViewById(R.id.visit_tv);
            deleteCard = itemView.findViewById(R.id.card_delete);

            priceCard = itemView.findViewById(R.id.price_card);
        }
    }

}
