/*
 * Lists languages and, on a tap, stores the chosen language code in AppSettings and restarts the
 * UI so it takes effect. Each entry is a String array whose index 0 is the code and index 1 the
 * displayed name. Without a redirect target the current activity is recreated; with one the dialog
 * is dismissed, the splash activity is started and the current activity finishes.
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

import java.util.List;

import org.carpetshopping.app.android.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    Context context;
    List<String[]> languages;
    Dialog dialog;
    /**
     * Only checked for null; its text is never read.
     */
    String redirectTarget = null;

    public LanguageAdapter(Context context, List<String[]> languages, Dialog dialog) {
        this.context = context;
        this.languages = languages;
        this.dialog = dialog;
    }

    public LanguageAdapter(Context context, List<String[]> languages, Dialog dialog, String redirectTarget) {
        this.context = context;
        this.languages = languages;
        this.dialog = dialog;
        this.redirectTarget = redirectTarget;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        final String[] language = languages.get(position);
        holder.title.setText(language[1]);

        final String code = language[0];

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSettings prefs = AppSettings.getInstance(context);
                prefs.setLanguage(code);

                // The context must be an Activity, since both branches cast it to one.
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
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the city_row layout, which supplies the title_tv text view.
        return new LanguageHolder(LayoutInflater.from(context).inflate(R.layout.city_row, parent, false));
    }

    public class LanguageHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public LanguageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);

        }
    }

}
