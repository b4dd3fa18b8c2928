/*
 * Lists past payments one row each, with a sentence built from string resources and the payment's
 * fields, plus a separate line for the date.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DatedItem;
import com.sytelor.app.charsoogh.utils.AppSettings;

import java.util.List;

import org.carpetshopping.app.android.R;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.PaymentHistoryHolder> {

    List<DatedItem> payments;
    Context context;

    public PaymentHistoryAdapter(Context context, List<DatedItem> payments) {
        this.context = context;
        this.payments = payments;
    }

    @NonNull
    @Override
    public PaymentHistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new PaymentHistoryHolder(LayoutInflater.from(context).inflate(R.layout.payment_history_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentHistoryHolder holder, int position) {

        // The sentence puts the amount from subtitle first, then id after the "forr__" text and
        // name after the "due_to_ad" text, and ends with the date. The currency comes from the app
        // settings, and a newline breaks the sentence after the amount.
        DatedItem payment = payments.get(position);
        AppSettings as = AppSettings.getInstance(context);

        String desc = context.getString(R.string.payment_amount) + " " + payment.subtitle + " "
                + as.getCurrency() + " \n " + context.getString(R.string.forr__)
                + " " + payment.id + " " + context.getString(R.string.due_to_ad) + " " + payment.name
                + " " + context.getString(R.string.in_date_of)
                + " " + payment.date;
        holder.amountText.setText(desc);
        holder.dateText.setText(payment.date);
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    public class PaymentHistoryHolder extends RecyclerView.ViewHolder {

        TextView amountText;
        TextView dateText;

        public PaymentHistoryHolder(@NonNull View itemView) {
            super(itemView);

            // The description goes to the view with the generic textView id and the date to
            // ui_date_tv.
            amountText = itemView.findViewById(R.id.textView);
            dateText = itemView.findViewById(R.id.ui_date_tv);
        }
    }
}
