/*
 * Lists report reasons as text rows inside a dialog. Tapping a row dismisses that dialog and
 * passes the row's text to the hosting SinglePage activity's sendReport. The context passed in
 * must therefore be a SinglePage, or the cast in the click handler throws ClassCastException.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytelor.app.charsoogh.activity.SinglePage;

import java.util.List;

import org.carpetshopping.app.android.R;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {
    List<String> items;
    Context context;
    Dialog dialog;

    public ReportAdapter(Dialog dialog, Context context, List<String> items) {
        this.context = context;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ReportViewHolder holder, final int position) {

        holder.titleView.setText(items.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is closed first, and then the reason text itself, not its index, is
                // handed to the activity.
                dialog.dismiss();
                ((SinglePage)context).sendReport(items.get(position));


            }
        });
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the row's layout params
        // while leaving the attaching to RecyclerView.
        return new ReportViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_report_item, parent, false));
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ReportViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title_tv);

        }
    }


}
