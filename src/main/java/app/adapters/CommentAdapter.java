/*
 * Binds a list of ItemInfo records to comment rows by reusing the record's general fields. id
 * fills the user name, name the date, type the comment text, and value the star rating.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ItemInfo;

import java.util.List;

import org.carpetshopping.app.android.R;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    Context context;
    /**
     * The caller's list is read directly, so the caller must send a notify call before changes
     * appear.
     */
    List<ItemInfo> comments;

    public CommentAdapter(Context context, List<ItemInfo> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        ItemInfo item = comments.get(position);
        holder.userName.setText(item.id);
        holder.date.setText(item.name);
        holder.description.setText(item.type);
        // A null value hides the whole star block. Visibility is set in both branches because a
        // recycled holder may come from a row in the opposite state.
        if (item.value == null) {
            holder.starLayout.setVisibility(View.GONE);
        } else {
            holder.starLayout.setVisibility(View.VISIBLE);
            holder.star.setText(item.value);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Looks up the five views of comment_row once per holder, so binding only has to set text and
     * visibility.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView date;
        public TextView description;
        public TextView star;
        public FrameLayout starLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name_tv);
            date = itemView.findViewById(R.id.date_tv);
            description = itemView.findViewById(R.id.comment_desc_tv);
            star = itemView.findViewById(R.id.star_tv);
            starLayout = itemView.findViewById(R.id.star_rl);
        }
    }
}
