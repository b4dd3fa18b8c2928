/*
 * Feeds a RecyclerView with posts held in a JSONArray, optionally preceded by one banner row that
 * hosts an image slider. When banners are shown, row 0 binds the slider and every later row binds
 * the post one index earlier, and getItemCount adds that extra row. Each post row fills its title,
 * image, featured badge, category, date, districts and price from JSON fields, each in its own try
 * block, and opens SinglePage with the post id on click. AppSettings values pick the row layout,
 * date style, currency and colours. setPosts, addPosts and setShowBanners change the data and
 * redraw the whole list.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Banner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderView;
import com.sytelor.app.charsoogh.activity.SinglePage;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;
import com.sytelor.app.charsoogh.utils.TextViewPlus;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainItemsAdapter extends RecyclerView.Adapter<MainItemsAdapter.MainItemViewHolder> {

    public JSONArray posts;
    public Context context;
    public List<Banner> sliderItems;
    /**
     * Defaults to true, so a new adapter reserves position 0 for the slider until
     * setShowBanners(false) is called.
     */
    private boolean showBanners = true;

    public MainItemsAdapter(Context context, JSONArray posts, List<Banner> sliderItems) {
        this.posts = posts;
        this.context = context;
        this.sliderItems = sliderItems;
    }

    @NonNull
    @Override
    public MainItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every view type gets the same layout, picked from the list style setting: "small", "pro"
        // (compared ignoring case) or any other value for the default rows. Each of the three
        // layouts must contain both the slider card and the item card, because binding toggles
        // between them.
        AppSettings as = AppSettings.getInstance(context);
        String layout = as.getListStyle();
        if (layout.equalsIgnoreCase("small")) {
            return new MainItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.recycler_item_small, parent, false));
        } else if (layout.equalsIgnoreCase("pro")) {
            return new MainItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.recycler_item_pro, parent, false));
        } else {
            return new MainItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.recycler_main_items_rows, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MainItemViewHolder holder, int position) {

        // The first row holds the banner slider, the rest are posts
        if (showBanners && position == 0) {
            // Both cards live in every row: the banner row shows the slider card and hides the
            // post card, and post rows do the reverse.
            holder.sliderCard.setVisibility(View.VISIBLE);
            holder.itemCard.setVisibility(View.GONE);

            // A new slider adapter is built from the current sliderItems list each time row 0 is
            // bound.
            ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(
                    context, sliderItems);

            if (sliderItems.size() > 0) {
                holder.sliderView.setSliderAdapter(imageSliderAdapter);
                // The slider is sized to half the screen width, so a screen 1080 pixels wide gives
                // a banner 540 pixels high, a 2:1 shape.
                float ratio = 2.0f;
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                float height = displayMetrics.widthPixels / ratio;
                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
                holder.sliderView.setLayoutParams(layoutParams);
            } else {
                // With no banners the slider view is hidden, but row 0 still exists, so posts
                // still start at position 1.
                holder.sliderView.setVisibility(View.GONE);
            }
        } else {
            holder.sliderCard.setVisibility(View.GONE);
            holder.itemCard.setVisibility(View.VISIBLE);

            try {
                AppSettings appSettings = new AppSettings(context);
                // Shifts the position back by one when the banner row is present: with banners on,
                // position 3 reads post index 2, and with them off it reads index 3. A missing
                // post or a failing id lookup jumps to the outer catch.
                JSONObject currentPost = posts.getJSONObject(showBanners ? position - 1 : position);

                // The id is read before the field blocks, so the click listener below can send it
                // even if later fields fail.
                final String id = currentPost.get("id").toString();
                // Each field sits in its own try, so a missing or malformed key leaves only that
                // view unchanged while the rest of the row still binds.
                try {
                    String title = currentPost.optString("title");
                    // HTML entities in the title are decoded to plain characters, for example
                    // &amp; becomes &.
                    title = StringEscapeUtils.unescapeHtml4(title);

                    holder.titleText.setText(title);
                } catch (Exception ex) {
                }
                try {
                    String imageUrl = currentPost.optString("image");
                    RequestBuilder requestBuilder;
                    // optString returns an empty string for a missing key, so a post without an
                    // image gets the bundled placeholder, loaded at 400 by 300 pixels.
                    if (imageUrl.equalsIgnoreCase("")) {
                        requestBuilder = Glide.with(context).load(R.drawable.no_image_available);
                        requestBuilder.apply(new RequestOptions().override(400, 300));
                    } else {
                        requestBuilder = Glide.with(context).load(imageUrl);
                        requestBuilder.apply(new RequestOptions());
                    }
                    requestBuilder.into(holder.imageView);

                } catch (Exception ex) {
                }
                try {
                    // Only some row layouts include the featured badge, so a null card means the
                    // step is skipped. The badge colour comes from the primary colour setting, a
                    // hex string that is stored without the leading #.
                    if (holder.featuredCard != null) {
                        if (currentPost.get("featured").toString().equalsIgnoreCase("true")) {
                            holder.featuredCard.setVisibility(View.VISIBLE);
                            holder.featuredTitle.setText(appSettings.getFeaturedTitle());
                            holder.featuredCard.setCardBackgroundColor(
                                    Color.parseColor("#" + appSettings.getPrimaryColor()));
                        } else {
                            holder.featuredCard.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                }

                try {
                    String text = currentPost.get("cat")
                            .toString();

                    holder.catNameText.setText(text);

                } catch (Exception ex) {
                }

                try {
                    String text = "";
                    // The "normal" date setting shows the raw date field, and any other value
                    // shows the relative human_diff text.
                    if (appSettings.getDateFormat().equalsIgnoreCase("normal")) {
                        text = currentPost.get("date")
                                .toString();
                    } else {
                        text = currentPost.get("human_diff")
                                .toString();
                    }

                    holder.dateText.setText(text);
                } catch (Exception ex) {
                }

                try {
                    // Joins the names of the post's city categories, skipping the one whose
                    // term_id equals the selected city id. With selected city 5 and entries {5, A}
                    // and {12, B}, the text becomes B; with a third entry {20, C} it becomes B ،
                    // C. If nothing is left, or the array is missing, the district view is hidden.
                    if (holder.districtText != null) {
                        JSONArray city_categories = currentPost.getJSONArray("city_categories");

                        String city_name = "";
                        for (int i = 0; i < city_categories.length(); i++) {
                            JSONObject jo = city_categories.getJSONObject(i);
                            if (!jo.get("term_id").toString().equalsIgnoreCase(appSettings.getCityId())) {

                                city_name = city_name.length() == 0 ?
                                        city_name + jo.get("name").toString() :
                                        city_name + " ، " + jo.get("name").toString();
                            }
                        }
                        if (city_name.length() > 0) {
                            holder.districtText.setText(city_name);
                            holder.districtText.setVisibility(View.VISIBLE);
                        } else {
                            holder.districtText.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    if (holder.districtText != null) {
                        holder.districtText.setVisibility(View.GONE);
                    }
                }

                try {
                    String price = currentPost.get("price")
                            .toString();
                    // Zero, an empty string and the literal "null" all mean no price, and the
                    // configured no-price text is shown.
                    if (price.equalsIgnoreCase("0")
                            || price.equalsIgnoreCase("")
                            || price.equalsIgnoreCase("null")) {
                        holder.priceText.setText(appSettings.getNoPriceText() + "");

                    } else {
                        try {
                            // Integer prices get grouping separators in the default locale, so
                            // 1500000 becomes 1,500,000 followed by the currency. Values that are
                            // not plain ints, such as 12.5 or numbers beyond int range, fail
                            // parsing and are shown as received.
                            price = String.format("%,d", Integer.parseInt(price));

                            price = price + " " + appSettings.getCurrency();
                            holder.priceText.setText(price);
                        } catch (Exception ex) {
                            holder.priceText.setText(price + " " + appSettings.getCurrency());
                        }
                    }
                } catch (Exception ex) {
                }

                try {
                    String catId = currentPost.get("cat_id").toString();
                    // INVISIBLE rather than GONE keeps the price card's space, so rows keep the
                    // same layout when a category hides prices.
                    if (General.isPriceHidden(context, catId)) {
                        holder.priceCard.setVisibility(View.INVISIBLE);
                    } else {
                        holder.priceCard.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }

                // The listener is set on every bind, replacing any listener left from the post
                // this recycled holder showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SinglePage.class);
                        intent.putExtra("postId", id);
                        context.startActivity(intent);
                    }
                });

            } catch (Exception ignored) {
                // When the post itself cannot be read, the row is hidden and its click listener
                // cleared, so a recycled holder does not keep opening the previous post.
                holder.itemCard.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the banner slot: 10 posts give 11 rows with banners on and 10 with them
        // off.
        return showBanners ? posts.length() + 1 : posts.length();
    }

    /**
     * Counts posts only, leaving out the banner row that getItemCount may add.
     */
    public int getPostCount() {
        return posts.length();
    }

    public void setShowBanners(boolean showBanners) {
        this.showBanners = showBanners;
        // Every post's row position shifts by one when this flag changes, so the whole list is
        // rebound.
        notifyDataSetChanged();
    }

    public void setPosts(JSONArray posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    /**
     * Appends into the existing posts array, so the array given to the constructor or to setPosts
     * is changed in place. If an element fails partway through the loop, the ones before it stay
     * appended and no redraw happens.
     */
    public void addPosts(JSONArray jsonArray) throws JSONException {

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                posts.put(jsonArray.get(i));
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw here only tells the compiler that this path ends.
            throw rethrow(thrown);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds view lookups for whichever of the three row layouts was inflated; ids absent from that
     * layout stay null.
     */
    public class MainItemViewHolder extends RecyclerView.ViewHolder {

        public TextViewPlus priceText;
        public TextViewPlus catNameText;
        public TextViewPlus dateText;
        public TextViewPlus titleText;
        public ImageView imageView;
        public CardView priceCard;
        public SliderView sliderView;
        public CardView itemCard;
        public CardView sliderCard;
        public CardView featuredCard;
        public TextView districtText;
        public TextViewPlus featuredTitle;

        public MainItemViewHolder(@NonNull View ui) {
            super(ui);

            priceText = ui.findViewById(R.id.price_tv);
            catNameText = ui.findViewById(R.id.cat_name);
            dateText = ui.findViewById(R.id.tarikh_tv);
            titleText = ui.findViewById(R.id.title_tv);
            imageView = ui.findViewById(R.id.image_main);
            priceCard = ui.findViewById(R.id.price_card);
            sliderView = ui.findViewById(R.id.slider);
            itemCard = ui.findViewById(R.id.card_item);
            sliderCard = ui.findViewById(R.id.card_slider);
            districtText = ui.findViewById(R.id.district_name_tv);
            // The featured badge views are looked up only when the layout contains the card,
            // leaving both fields null otherwise, which the bind step checks.
            try {
                if (ui.findViewById(R.id.featuredCard) != null) {
                    featuredCard = ui.findViewById(R.id.featuredCard);
                    featuredTitle = ui.findViewById(R.id.featured_title);
                }
            } catch (Exception ex) {

            }
        }

    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged, and a
        // checked JSONException passes out without the compiler requiring a wrapper.
        throw (T) thrown;
    }
}
