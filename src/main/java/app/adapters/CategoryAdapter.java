/*
 * Lists KeyValue categories as cards tinted with the app's primary colour, and tapping a card
 * hands its key and value to the hosting ActivityBlog. The adapter holds the caller's context and
 * list directly and keeps no other state.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.KeyValue;

import com.sytelor.app.charsoogh.activity.ActivityBlog;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.util.List;

import org.carpetshopping.app.android.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public Context context;
    public List<KeyValue> categories;

    public CategoryAdapter(Context context, List<KeyValue> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.title.setText(categories.get(position).value);

        // A "#" is prefixed before Color.parseColor, so getPrimaryColor must return bare hex such
        // as "3F51B5"; otherwise parseColor throws IllegalArgumentException.
        holder.card.setCardBackgroundColor(Color.parseColor("#" + AppSettings.getInstance(context).getPrimaryColor()));

        // The tap casts the context to ActivityBlog, so any other host fails with
        // ClassCastException. The position is captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityBlog) context).selectCategory(categories.get(position).key, categories.get(position).value);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CardView card;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card_cat);
            title = itemView.findViewById(R.id.category_row_tv);
        }
    }
}
