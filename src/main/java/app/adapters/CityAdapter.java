/*
 * Shows cities as [id, name] rows, with a text filter and a reset. Tapping a city saves its id and
 * name in AppSettings and dismisses the dialog. With no action it then resumes startup on the
 * SplashActivity host; with an action it starts SplashActivity again and finishes the current
 * activity.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.SplashActivity;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.General;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    Context context;
    /**
     * The full list passed to the constructor, which reset restores after filtering. In each row,
     * index 0 is the city id and index 1 the display name.
     */
    List<String[]> allItems;
    List<String[]> items;
    Dialog dialog;
    /**
     * Only whether this is null matters; its text is never read.
     */
    String action = null;

    public CityAdapter(Context context, List<String[]> items, Dialog dialog) {

        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.allItems = items;
    }

    public CityAdapter(Context context, List<String[]> items, Dialog dialog, String action) {

        this.context = context;
        this.items = items;
        this.dialog = dialog;
        this.allItems = items;
        this.action = action;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CityViewHolder(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {

        final String[] item = items.get(position);
        holder.title.setText(item[1]);
        final String id = item[0];

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without an action the context must be a SplashActivity, because continueStartup
                // is reached by casting to it.
                if (action == null) {
                    AppSettings settings = new AppSettings(context);
                    settings.setCityId(id);
                    settings.setCityName(item[1]);
                    dialog.dismiss();
                    ((SplashActivity) context).continueStartup();

                } else {
                    // A new AppSettings is built on each tap, so nothing here is cached across
                    // clicks.
                    AppSettings settings = new AppSettings(context);
                    settings.setCityId(id);
                    settings.setCityName(item[1]);
                    Intent intent = new Intent(context, SplashActivity.class);
                    dialog.dismiss();
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public void filter(String text) {

        List<String[]> temp = new ArrayList<>();
        // Filters the list currently shown, not allItems, so each call narrows the previous result
        // until reset brings back the full list.
        for (int o = 0; o < items.size(); o++) {
            if (General.getInstance().matches(items.get(o)[1], text)) {

                temp.add(items.get(o));
            }
        }
        items = temp;
        notifyDataSetChanged();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public CityViewHolder(View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
        }
    }

    public void reset() {
        items = allItems;
        notifyDataSetChanged();
    }
}
