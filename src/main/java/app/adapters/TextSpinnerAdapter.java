/*
 * Spinner adapter for plain strings that uses one layout for the closed spinner and another for
 * the open dropdown. Each layout must contain a TextView with id title_tv, which gets the string
 * at the row's position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.carpetshopping.app.android.R;

public class TextSpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    List<String> items;
    /**
     * The resource id goes to ArrayAdapter, but the two view methods below inflate their own
     * layouts instead.
     */
    public TextSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {

        // A new row is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.city_row,parent,false);
        TextView textView = view.findViewById(R.id.title_tv);

        textView.setText(items.get(position));

        return view;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView,@NonNull ViewGroup parent) {

        // The closed spinner shows the selected item through spinner_row_arrow.
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_row_arrow,parent,false);
        TextView textView = view.findViewById(R.id.title_tv);

        textView.setText(items.get(position));

        return view;
    }
}
