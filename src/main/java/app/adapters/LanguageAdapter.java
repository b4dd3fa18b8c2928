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

import java.util.List;

import org.carpetshopping.app.android.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.CityHolder> {

    Context context;
    List<String[]> cities;
    Dialog dialog;
    String redirectTarget = null;

    public LanguageAdapter(Context context, List<String[]> cities, Dialog dialog) {
        this.context = context;
        this.cities = cities;
        this.dialog = dialog;
    }

    public LanguageAdapter(Context context, List<String[]> cities, Dialog dialog, String redirectTarget) {
        this.context = context;
        this.cities = cities;
        this.dialog = dialog;
        this.redirectTarget = redirectTarget;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        final String[] city = cities.get(position);
        holder.title.setText(city[1]);

        final String code = city[0];

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSettings prefs = AppSettings.getInstance(context);
                prefs.setLanguage(code);

                if (redirectTarget == null) {
                    ((Activity) context).recreate();
                } else {
                    Intent landingPage = new Intent(context, SplashActivity.class);
                    dialog.dismiss();
                    context.startActivity(landingPage);
                    ((Activity) context).finish();
                }

            }
        });


    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityHolder(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
    }

    public class CityHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public CityHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);

        }
    }

}
