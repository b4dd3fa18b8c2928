package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.sytelor.app.charsoogh.utils.AppSettings;
import org.carpetshopping.app.android.R;

public class InfoRowAdapter extends RecyclerView.Adapter<InfoRowAdapter.InfoRowHolder> {
    /**
     * Every array needs at least three entries; index 2 may be null.
     */
    List<String[]> rows;
    Context context;
    public InfoRowAdapter(Context context, List<String[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
    @Override
    public void onBindViewHolder(@NonNull InfoRowHolder holder, int position) {
        AppSettings appSettings = AppSettings.getInstance(context);
        String[] pair = rows.get(position);

        // Odd positions get a different background from even ones, giving striped rows.
        if (position%2==1){
            holder.rowLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
            holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        holder.nameView.setText(pair[0]);
        // Cleared first because a recycled holder may still carry a link listener from another
        // row.
        holder.valueView.setOnClickListener(null);

        if (pair[1].length()>0 && !pair[1].equalsIgnoreCase("[]")){
            String value = pair[1];
            holder.valueView.setText(value);
            holder.valueView.setTextColor(Color.parseColor("#"+appSettings.getTextColorHex()));
            if (value.contains("http") || value.contains("www.")){
                holder.valueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(value.startsWith("http") ? value : "http://" + value));
                        context.startActivity(viewIntent);
                    }
                });
            }

        }else {
            holder.valueView.setText("-");

        }

        if(pair[2]!=null){
            // Runs after the value is set, so for logged-out users it overrides the text and drops
            // any link listener.
            if (pair[2].equalsIgnoreCase("yes") && appSettings.isLoggedIn()==false){
                holder.valueView.setText(context.getString(R.string.just_for_users));
                holder.valueView.setTextColor(Color.parseColor("#"+appSettings.getTextColorHex()));
                holder.valueView.setOnClickListener(null);
            }
        }
    }


    @NonNull
    @Override
    public InfoRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InfoRowHolder(LayoutInflater.from(context).inflate(R.layout.fields_row,parent,false));
    }

    public class InfoRowHolder extends RecyclerView.ViewHolder {
        TextView nameView,valueView;
        RelativeLayout rowLayout;
        public InfoRowHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            valueView = itemView.findViewById(R.id.value_tv);
            rowLayout = itemView.findViewById(R.id.main_row_LL);
        }
    }
}
