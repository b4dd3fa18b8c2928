/*
 * Shows sort options as [id, name] rows in a dialog, reusing the city_row layout. A tap reports
 * the chosen id, together with the full unfiltered option list, to a SortActivity host and then
 * closes the dialog. filter and reset narrow and restore the shown rows.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.SortActivity;
import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortViewHolder> {

    Context context;
    List<String[]> allItems;
    List<String[]> items;
    Dialog dialog;

    public SortAdapter(Context context, List<String[]> items, Dialog dialog) {

        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.allItems = items;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SortViewHolder(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position) {

        final String[] item = items.get(position);
        holder.title.setText(item[1]);
        final String id = item[0];

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // allItems is passed instead of items, so the host gets every option even while a
                // filter is active.
                if (context instanceof SortActivity) {
                    ((SortActivity) context).onSortSelected(allItems, id);
                }
                // The dialog is dismissed whether or not the context is a SortActivity.
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public void filter(String text) {

        List<String[]> temp = new ArrayList<>();
        // Works on the shown list, so successive filters compound until reset restores allItems.
        for (int o = 0; o < items.size(); o++) {
            if (General.getInstance().matches(items.get(o)[1], text)) {

                temp.add(items.get(o));
            }
        }
        items = temp;
        notifyDataSetChanged();
    }

    public class SortViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SortViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
        }
    }

    public void reset() {
        items = allItems;
        notifyDataSetChanged();
    }
}
