/*
 * Shows a JSON array of blog posts as rows, each with an HTML-unescaped title and a 200x200
 * thumbnail. Tapping a row opens ActivitySingleBlog with that post's title and id. addItems
 * appends more posts to the same array and redraws the list, and getItemCount grows with it.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.sytelor.app.charsoogh.activity.ActivitySingleBlog;

import org.apache.commons.lang3.StringEscapeUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.BlogViewHolder> {

    Context context;
    /**
     * This is the caller's array object, so posts appended by addItems also show up in it.
     */
    JSONArray items;

    public BlogAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BlogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlogViewHolder(LayoutInflater.from(context).inflate(R.layout.blog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BlogViewHolder holder, final int position) {
        try {
            // Any JSON error while binding, such as a missing title, is swallowed by the outer
            // catch, and the holder's views are left as they were.
            final JSONObject blog = items.getJSONObject(position);

            // Titles may carry HTML entities, and unescapeHtml4 turns, for example, &amp; into &
            // before display.
            holder.title.setText(StringEscapeUtils.unescapeHtml4(blog.get("title").toString()));

            RequestBuilder requestBuilder;

            // optString returns an empty string for a missing key, so a missing image and an empty
            // image both fall back to the bundled placeholder.
            if (blog.optString("image").length() == 0)
            {
                requestBuilder = Glide.with(context).load(R.drawable.no_image_available);
                requestBuilder.apply(new RequestOptions().override(200,200));
            }
            else
            {
                requestBuilder = Glide.with(context).load(blog.get("image").toString());
                requestBuilder.apply(new RequestOptions().override(200,200));
            }
            requestBuilder.into(holder.image);

            // blog is captured on each bind, so a recycled holder gets a new listener tied to its
            // current post.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, ActivitySingleBlog.class);
                        intent.putExtra("title", StringEscapeUtils.unescapeHtml4(blog.get("title").toString()));
                        intent.putExtra("postId", blog.get("id").toString());
                        context.startActivity(intent);

                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void addItems(JSONArray morePosts) {
        try {
            // JSONArray.get declares the checked JSONException, which is why the loop is wrapped.
            for (int i = 0; i < morePosts.length(); i++)
                items.put(morePosts.get(i));
            notifyDataSetChanged();
        } catch (Throwable throwable) {
            // sneakyThrow never returns; the throw keyword here only tells the compiler that this
            // branch ends.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so this rethrows the original throwable unchanged, whether it
        // is checked or not.
        throw (T) thrown;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    public class BlogViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public BlogViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            image = itemView.findViewById(R.id.iv_blog);
        }
    }
}
