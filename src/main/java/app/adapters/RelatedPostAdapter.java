/*
 * Shows a list of posts as rows of a title and a picture, and opens SinglePage with the tapped
 * post's id. RecyclerView calls onCreateViewHolder to inflate a row and find its two views once,
 * then onBindViewHolder for each position to fill that row from the list given to the constructor.
 * Glide loads the post's picture into the row, or a bundled placeholder when the post has no
 * picture. The click handler reads the post bound in the same call.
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

import app.model.Post;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.sytelor.app.charsoogh.activity.SinglePage;

import java.util.List;

import org.carpetshopping.app.android.R;

public class RelatedPostAdapter extends RecyclerView.Adapter<RelatedPostAdapter.PostViewHolder> {

    /**
     * Used to inflate rows, to give Glide its lifecycle and to start the post screen.
     */
    Context context;
    /**
     * Read directly by position; the adapter does not copy the list, so a change to it shows only
     * once RecyclerView is told of the change.
     */
    List<Post> items;

    public RelatedPostAdapter(Context context,List<Post> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {

        Post post = items.get(position);
        holder.titleView.setText(post.title);
        // An empty image string means the post has no picture, so the bundled no_image_available
        // drawable is loaded instead of a URL.
        if(post.image.length()>0)
        {
            RequestBuilder imageRequest = Glide.with(context).load(post.image);
            // Glide's override(200) requests 200 by 200 pixels, so rows hold small decoded bitmaps
            // whatever the source size.
            imageRequest.apply(new RequestOptions().override(200));
            imageRequest.into(holder.imageView);
        }
        else
        {
            RequestBuilder imageRequest = Glide.with(context).load(R.drawable.no_image_available);
            imageRequest.apply(new RequestOptions().override(200));
            imageRequest.into(holder.imageView);
        }
        // Set on every bind, so a recycled row replaces the listener of its previous post with one
        // for the post now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SinglePage.class);
                intent.putExtra("postId", post.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new PostViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.relative_item, parent, false));
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView imageView;

        public PostViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title_tv);
            imageView = view.findViewById(R.id.image_iv);

        }
    }
}
