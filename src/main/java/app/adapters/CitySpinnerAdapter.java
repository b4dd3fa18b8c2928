/*
 * Shows a list of cities in a spinner, where each entry is a string array and only its second
 * element is displayed as the label. The closed spinner uses a row layout with an arrow, and the
 * open list uses a plain city row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.carpetshopping.app.android.R;

/**
 * The superclass gets the same list instance, so item counts come from it while the views here
 * read the public cities field.
 */
public class CitySpinnerAdapter extends ArrayAdapter<String[]> {

    Context context;
    public List<String[]> cities;
    public CitySpinnerAdapter(Context ctx, int txtViewResourceId, List<String[]> list) {
        super(ctx, txtViewResourceId, list);
        this.context = ctx;
        this.cities = list;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. Each array in the list
        // needs at least two elements, or part[1] throws.
        View v = LayoutInflater.from(context).inflate(R.layout.city_row, parent, false);

        TextView title = v.findViewById(R.id.title_tv);
        String[] part = cities.get(position);
        title.setText(part[1]);
        return v;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(context).inflate(R.layout.spinner_row_arrow, parent, false);

        TextView title = v.findViewById(R.id.title_tv);
        String[] part = cities.get(position);
        title.setText(part[1]);
        return v;

    }
}
