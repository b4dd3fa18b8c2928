/*
 * Browses a category tree one level at a time, with each row showing a category's title and image.
 * Tapping a category that has children replaces the shown list with those children. Tapping a leaf
 * opens either the new-advert screen or the category archive. stack records the categories entered
 * so far, and popCategory rebuilds the parent level from it. Each level's rows are parsed on
 * demand from the JSON children array held in the category above.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Category;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.sytelor.app.charsoogh.activity.ActivityCatArchive;
import com.sytelor.app.charsoogh.activity.ActivityNewAdvertise;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTreeAdapter extends RecyclerView.Adapter<CategoryTreeAdapter.CategoryTreeViewHolder> {

    public Context context;
    public List<Category> items;
    /**
     * Path of entered categories. Both constructors place a placeholder at index 0, and the last
     * entry is the category whose children are on screen.
     */
    public List<Category> stack;
    /**
     * Only "new", in any case, sends leaf taps to ActivityNewAdvertise; null or any other value
     * opens ActivityCatArchive.
     */
    public String action;
    /**
     * Optional; set through setScrollView and scrolled back to the top on every tap.
     */
    NestedScrollView scrollView;

    public CategoryTreeAdapter(Context context, List<Category> items) {
        this.items = items;
        this.context = context;
        stack = new ArrayList<>();
        stack.add(new Category(null, "0", null, null, null));
    }

    public CategoryTreeAdapter(Context context, List<Category> items, String action) {
        this.items = items;
        this.context = context;
        this.action = action;
        stack = new ArrayList<>();
        stack.add(new Category(null, "0", null, null, null));
    }

    @Override
    public CategoryTreeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryTreeViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryTreeViewHolder holder, int position) {
        final Category category = items.get(position);
        AppSettings.getInstance(context);

        holder.title.setText(category.title);

        // An image of "false" (any case) or an empty one counts as none. In that case nothing is
        // loaded, and the view is tinted black and padded by 8 px.
        if (!category.image.equalsIgnoreCase("false") && category.image.length() != 0) {
            // Padding and the colour filter are reset here because a recycled holder may still
            // carry the no-image styling.
            holder.image.setPadding(0, 0, 0, 0);
            holder.image.clearColorFilter();
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(category.image);
            requestBuilder.apply(new RequestOptions().override(150, 150));
            requestBuilder.into(holder.image);

        } else {
            holder.image.setColorFilter(context.getResources().getColor(R.color.black));
            holder.image.setPadding(8, 8, 8, 8);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollView != null) {
                    scrollView.setScrollX(0);
                    scrollView.setScrollY(0);
                }
                // A null or empty children array marks a leaf.
                if (category.children != null && category.children.length() > 0) {
                    List<Category> list = new ArrayList<>();
                    for (int i = 0; i < category.children.length(); i++) {
                        try {
                            JSONObject obj = category.children.getJSONObject(i);
                            // Each child needs title, id, image, children and count; a child
                            // missing any of them is skipped with a logged stack trace, and the
                            // rest of the level still loads.
                            list.add(new Category(obj.get("title").toString(), obj.get("id").toString(), obj.get("image").toString(), obj.getJSONArray("children"), obj.get("count").toString()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The category is pushed so that popCategory can later return to the level
                    // that listed it.
                    stack.add(category);
                    items = list;
                    notifyDataSetChanged();
                } else {
                    if (action != null && action.equalsIgnoreCase("new")) {
                        Intent intent = new Intent(context, ActivityNewAdvertise.class);
                        intent.putExtra("catId", category.id);
                        intent.putExtra("title", category.title);
                        // finish is reached by casting the context to Activity, so this path needs
                        // an Activity host.
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    } else {
                        Intent intent = new Intent(context, ActivityCatArchive.class);
                        intent.putExtra("catId", category.id);
                        intent.putExtra("title", category.title);
                        context.startActivity(intent);

                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Example: with stack [placeholder, A, B] showing B's children, a call drops B, shows A's
     * children and returns true. The next call drops A, leaves one entry and returns false without
     * changing items, so the top-level list is not rebuilt here.
     */
    public boolean popCategory() {
        int index = stack.size() - 1;
        stack.remove(index);

        if (stack.size() == 1 || stack.size() == 0) {
            return false;
        } else {
            Category selected = stack.get(stack.size() - 1);
            List<Category> list = new ArrayList<>();
            for (int i = 0; i < selected.children.length(); i++) {
                try {
                    JSONObject obj = selected.children.getJSONObject(i);
                    list.add(new Category(obj.get("title").toString(), obj.get("id").toString(), obj.get("image").toString(), obj.getJSONArray("children"), obj.get("count").toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            items = list;
            notifyDataSetChanged();
        }
        return true;
    }

    public void setScrollView(NestedScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public class CategoryTreeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        public CategoryTreeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_cat);
            image = itemView.findViewById(R.id.iv_cat);
        }
    }
}
