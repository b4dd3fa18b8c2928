/*
 * Shows a list of bitmaps through Glide, each row with a delete icon that removes it. bitmaps and
 * titles are parallel lists: addImage appends to both and removeImage removes the same index from
 * both, each followed by a full refresh. The bitmap list is the caller's own and is changed in
 * place.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

    Context context;
    List<Bitmap> bitmaps;
    /**
     * Starts empty; only addImage adds to it, alongside a bitmap.
     */
    public List<String> titles = new ArrayList<>();

    public ImageAdapter(Context context, List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public void addImage(Bitmap bitmap, String title) {

        bitmaps.add(bitmap);
        titles.add(title);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {

        Glide.with(context).load(bitmaps.get(position)).into(holder.image);
        // The click uses the position captured at bind; removeImage refreshes the whole list, so
        // every remaining row is rebound with its new position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(position);
            }
        });



    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.images_row, parent, false));
    }

    public void removeImage(int position) {
        bitmaps.remove(position);
        titles.remove(position);
        notifyDataSetChanged();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_main);
            deleteButton = itemView.findViewById(R.id.delete_ic);
        }
    }



}
