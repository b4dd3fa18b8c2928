/*
 * Shows a list of posts from a JSON array, opens the detail screen when a row is tapped, and lets
 * callers append more posts. The row layout is picked from the list style in settings when holders
 * are created. Because the layouts differ, the holder fields for the featured badge and the
 * district line may be null, and binding checks them first. Each field binds in its own try block,
 * so one missing field leaves the rest of the row intact.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.activity.SinglePage;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.TextViewPlus;

import org.apache.commons.lang3.StringEscapeUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

    /**
     * This is the same array passed to the constructor; addItems appends into it, so the caller's
     * array grows too.
     */
    public JSONArray items;
    public Context context;

    public PostAdapter(Context context, JSONArray array) {

        this.items = array;
        this.context = context;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        AppSettings appSettings = AppSettings.getInstance(context);

        String catLayoutStyle = appSettings.getListStyle();
        // List style small or pro picks its own layout; any other value falls back to the default
        // rows.
        if (catLayoutStyle.equalsIgnoreCase("small")) {

            return new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_small, parent, false));
        }else if (catLayoutStyle.equalsIgnoreCase("pro")){
            return new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_pro, parent, false));
        }
        else {

            return new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_main_items_rows, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {

        try {

            AppSettings appSettings = new AppSettings(context);

            JSONObject jsonObject = items.getJSONObject(position);

            // A missing id throws out of the outer try, and no other field of the row gets bound.
            final String postId = jsonObject.get("id").toString();

            try {
                // Titles arrive HTML-escaped; unescapeHtml4 turns entities such as &amp; back into
                // characters.
                String title = StringEscapeUtils.unescapeHtml4(jsonObject.get("title").toString());
                holder.titleTv.setText(title);
            } catch (Exception e) {
            }

            try {
                String imageUrl = jsonObject.get("image").toString();

                RequestBuilder<Drawable> requestBuilder;

                if (imageUrl.equalsIgnoreCase("")) {

                    //put a default image
                    requestBuilder = Glide.with(context)
                            .load(R.drawable.no_image_available);
                    // Only the placeholder is resized to 400 by 300; a real image loads with
                    // default options.
                    requestBuilder.apply(new RequestOptions().override(400, 300));

                } else {
                    //put given url image
                    requestBuilder = Glide.with(context)
                            .load(imageUrl);
                    requestBuilder.apply(new RequestOptions());

                }

                requestBuilder.into(holder.imageView);

            } catch (Exception e) {
            }

            try {

                // The featured badge exists only in some layouts; without it this block is
                // skipped.
                if (holder.featuredCard != null) {
                    String featured = jsonObject.get("featured").toString();
                    if (featured.equalsIgnoreCase("true")) {

                        holder.featuredCard.setVisibility(View.VISIBLE);

                        holder.featuredTitleTv.setText(appSettings.getFeaturedTitle());

                        holder.featuredCard.setCardBackgroundColor(
                                Color.parseColor("#" + appSettings.getPrimaryColor()));

                    } else {
                        holder.featuredCard.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){

            }

            try {

                String cat = jsonObject.get("cat").toString();

                holder.catTv.setText(cat);

            } catch (Exception e) {
            }

            try {

                String date = "";
                // Date format normal shows the date field; any other setting shows human_diff.
                if (appSettings.getDateFormat().equalsIgnoreCase("normal")) {
                    date = jsonObject.get("date").toString();
                } else {
                    date = jsonObject.get("human_diff").toString();
                }

                holder.dateTv.setText(date);

            } catch (Exception e) {

            }

            try {

                if (holder.districtTv != null) {

                    // Each entry has a term_id and a name. Entries matching the current city are
                    // left out and the rest are joined with an Arabic comma. With city 5 and
                    // entries 5 X, 7 Y and 9 Z, the text is Y ، Z.
                    JSONArray subCategoriesList = jsonObject.getJSONArray("city_categories");

                    String districtList = "";

                    for (int i = 0; i < subCategoriesList.length(); i++) {
                        JSONObject object = subCategoriesList.getJSONObject(i);
                        String term_id = object.get("term_id").toString();

                        if (!term_id.equalsIgnoreCase(appSettings.getCityId())) {

                            if (districtList.length() == 0) {
                                districtList = districtList + object.get("name").toString();
                            } else {
                                districtList = districtList + " ، " + object.get("name").toString();
                            }
                        }

                    }

                    // An empty result, for example when the only entry is the current city, hides
                    // the line.
                    if (districtList.length() > 0) {

                        holder.districtTv.setText(districtList);
                        holder.districtTv.setVisibility(View.VISIBLE);
                    } else {

                        holder.districtTv.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {

                // A missing or malformed city_categories array also hides the line, but only when
                // the layout has one.
                if (holder.districtTv != null)
                    holder.districtTv.setVisibility(View.GONE);
            }

            try {
                String price = jsonObject.get("price").toString();
                // 0, an empty string and null show the no-price text. Integers get grouping
                // separators, so 25000 becomes 25,000 plus the currency. Anything parseInt rejects
                // is shown as sent.
                if (price.equalsIgnoreCase("0") || price.equalsIgnoreCase("") || price.equalsIgnoreCase("null")) {
                    holder.priceTv.setText(appSettings.getNoPriceText() + "");
                } else {
                    try {
                        holder.priceTv.setText(String.format("%,d", Integer.parseInt(price)) + " " + appSettings.getCurrency() + "");

                    } catch (Exception e) {

                        holder.priceTv.setText(price + " " + appSettings.getCurrency());
                    }
                }
            } catch (Exception e) {
            }

            try {
                String catId = jsonObject.get("cat_id").toString();
                if (General.isPriceHidden(context, catId)) {
                    // INVISIBLE keeps the card's space in the row, unlike GONE.
                    holder.priceCard.setVisibility(View.INVISIBLE);
                } else {
                    holder.priceCard.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            // Tapping anywhere on the row opens the detail screen for this post.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, SinglePage.class);
                    intent.putExtra("postId", postId);
                    context.startActivity(intent);

                }
            });


        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    /**
     * Appends each element of jsonArray to items and redraws the whole list. JSONArray.get may
     * throw the checked JSONException; sneakyThrow rethrows it unchanged, so this method needs no
     * throws clause.
     */
    public void addItems(JSONArray jsonArray) {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                items.put(jsonArray.get(i));
            }

            this.notifyDataSetChanged();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Same as addItems, but declares JSONException so callers must handle it.
     */
    public void addPosts(JSONArray jsonArray) throws JSONException {
        addItems(jsonArray);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Fields are looked up once per holder. featuredCard, featuredTitleTv and districtTv stay null
     * when the inflated layout lacks those ids, and binding checks for that.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public TextViewPlus titleTv, priceTv, dateTv, catTv;

        public TextView districtTv;

        public CardView priceCard;

        public CardView featuredCard;
        public TextViewPlus featuredTitleTv;

        public PostViewHolder(View itemView) {

            super(itemView);

            priceTv = itemView.findViewById(R.id.price_tv);
            catTv = itemView.findViewById(R.id.cat_name);
            dateTv = itemView.findViewById(R.id.tarikh_tv);
            titleTv = itemView.findViewById(R.id.title_tv);
            imageView = itemView.findViewById(R.id.image_main);

            priceCard = itemView.findViewById(R.id.price_card);

            districtTv = itemView.findViewById(R.id.district_name_tv);

            try {

                if (itemView.findViewById(R.id.featuredCard) != null) {

                    featuredCard = itemView.findViewById(R.id.featuredCard);
                    featuredTitleTv = itemView.findViewById(R.id.featured_title);
                }
            } catch (Exception e) {

            }

        }
    }

}
