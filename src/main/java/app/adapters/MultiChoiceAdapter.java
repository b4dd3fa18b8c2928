/*
 * RecyclerView adapter for a list of checkboxes in a dialog, tracking which row values are
 * selected. Each row is a value and a label. The starting selection comes from one string of
 * values joined by zZ. Toggling a checkbox adds or removes its value in a shared list that
 * getSelected exposes.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.carpetshopping.app.android.R;

public class MultiChoiceAdapter extends RecyclerView.Adapter<MultiChoiceAdapter.ChoiceViewHolder> {

    Context context;
    List<String[]> rows;
    Dialog dialog;

    /**
     * Selected values, compared without regard to case; the checkbox listeners edit this list in
     * place.
     */
    List<String> selected;

    public MultiChoiceAdapter(Context context, List<String[]> rows , Dialog dialog, String numbers) {

        this.context = context;
        this.rows = rows;
        this.dialog = dialog;
        selected = new ArrayList<>();

        // numbers must not be null; an empty string starts with nothing selected.
        // StringUtils.split treats z and Z each as a separator and merges runs of them, so 12zZ34
        // yields 12 and 34.
        if (numbers.length() > 0){
            if (numbers.contains("zZ")){

                String[] parts = StringUtils.split(numbers,"zZ");
                for (int i = 0;i< parts.length;i++){
                    selected.add(parts[i]);
                }
            }else{
                selected.add(numbers);
            }
        }

    }
    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        return new ChoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.multi_choice_row, parent, false));
    }

    @Override
    public long getItemId( int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {

        // Index 0 is the stored value and index 1 is the label shown beside the checkbox.
        String[] objects = rows.get(position);

        holder.checkBox.setText(objects[1]);

        String value = objects[0];

        boolean checked = false;
        for (int a=0;a < selected.size();a++){

            if (selected.get(a).toString().equalsIgnoreCase(value)){
                checked = true;
            }
        }
        // The checked state is set from the selection before this row's new listener is attached.
        holder.checkBox.setChecked(checked);

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b){

                    boolean exists = false;
                    for (int a=0;a < selected.size();a++){

                        if (selected.get(a).toString().equalsIgnoreCase(value)){
                            exists = true;
                        }
                    }

                    // Adding only when the value is absent keeps the list free of duplicates that
                    // differ only in case.
                    if (!exists){
                        selected.add(value);
                    }

                }else{

                    for (int a=0;a < selected.size();a++){
                        if (selected.get(a).toString().equalsIgnoreCase(value)){
                            selected.remove(a);
                        }
                    }
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // does not move a holder from one position to another.
        return position;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }


    /**
     * Returns the live list, not a copy, so later toggles show through it.
     */
    public List<String> getSelected(){
        return selected;
    }


    public class ChoiceViewHolder extends RecyclerView.ViewHolder{

        public CheckBox checkBox;
        public ChoiceViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.title_cb);

        }
    }
}
