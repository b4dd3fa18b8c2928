/*
 * Feeds an auto image slider in one of two modes, chosen by the constructor used: gallery mode
 * with image URLs, a JSON gallery and a base URL, or banner mode with Banner objects. A non-null
 * baseUrl marks gallery mode and decides both the slide count and how each slide is bound. Gallery
 * slides load their URL through Glide at a screen-derived size and open PinchZoom with the whole
 * gallery on tap. Banner slides load the banner image and open its link through ACTION_VIEW.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.Banner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.sytelor.app.charsoogh.activity.PinchZoom;

import java.util.List;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {

    private Context context;
    List<Banner> banners;
    List<String> images;
    JSONArray gallery;
    String baseUrl;



    public ImageSliderAdapter(Context context,List<String> images,JSONArray gallery,String baseUrl) {
        this.context = context;
        this.images = images;
        this.gallery = gallery;
        this.baseUrl = baseUrl;

    }

    public ImageSliderAdapter(Context context,List<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }



    @Override
    public int getCount() {

        // Banner mode leaves images and baseUrl null, and gallery mode leaves banners null, so the
        // null check on baseUrl picks the list that was actually supplied.
        return baseUrl!=null ? images.size() : banners.size();
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, final int position) {


        if(baseUrl!=null)
        {
            // An empty base URL shows the placeholder for every slide and attaches no click
            // listener, though the count still comes from images.size().
            if(baseUrl.equalsIgnoreCase(""))
            {
                holder.imageView.setImageResource(R.drawable.no_image_available);
            }
            else
            {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                float screenWidth = metrics.widthPixels;
                // Gallery height is half the screen width plus 100 pixels, so a 1080-pixel-wide
                // screen gives 540 + 100 = 640. Glide decodes at that size, and the view gets the
                // same height so the slot matches the bitmap.
                final int height = (int) (screenWidth/2.0f)+100;

                String url = images.get(position);
                RequestBuilder<Drawable> imageRequest = Glide.with(context).load(url);
                imageRequest.apply(new RequestOptions().override((int) screenWidth,height));

                imageRequest.into(holder.imageView);

                holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, PinchZoom.class);
                        // PinchZoom receives the base URL, the full gallery serialized as a JSON
                        // string and the tapped position as a string, so tapping the third slide
                        // sends "2".
                        intent.putExtra("image",baseUrl);
                        intent.putExtra("gallery",gallery.toString());
                        intent.putExtra("pos",""+position);
                        context.startActivity(intent);
                    }
                });
            }
        }
        else
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();


            Banner banner = banners.get(position);
            float screenWidth = metrics.widthPixels;

            // Banners use exactly half the width with no extra padding, so 1080 pixels gives 540.
            int height = (int) (screenWidth/2f);
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));

            RequestBuilder<Drawable> imageRequest = Glide.with(context).load(banner.image);

            imageRequest.apply(new RequestOptions().override((int) screenWidth,height));
            imageRequest.into(holder.imageView);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(banner.link.length()>7)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(banner.link));
                        context.startActivity(intent);
                    }
                }


            });
        }

    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // With a null parent, the inflater applies none of the item root's layout attributes,
        // which is why both bind branches set the image's layout params themselves.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderViewHolder(view);
    }

    /**
     * Keeps the image view for loading and the inflated root as the click target for the whole
     * slide.
     */
    class SliderViewHolder extends SliderViewAdapter.ViewHolder {

        ImageView imageView;
        View root;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            this.root = itemView;
        }
    }


}
