/*
 * Renders a list of form fields described by JSON rows as text boxes, text areas, dropdowns,
 * checkbox groups or radio groups, and records what the user enters. Each row position has a
 * matching FieldValue in fields. Every widget listener writes into that FieldValue rather than
 * into the row, so values survive view recycling and can be read back through getFields.
 * getItemViewType maps the row_type string to a numeric view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the recycled widgets and restores any saved value.
 * Checkbox selections are kept as one comma-joined string.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.FieldValue;

import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.LocaleTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.FieldHolder> {

    /**
     * One JSON object per field; binding reads the keys row_type, meta_key, row_name, row_values,
     * is_numeric and selected.
     */
    public List<JSONObject> rows;
    Context context;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; the adapter only relies on their being distinct.
     */
    int textType = 12;
    int dropdownType = 14;
    int radioType = 15;
    int checkBoxType = 16;
    int textAreaType = 13;
    /**
     * Parallel to rows: index i holds the value for row i. It needs at least as many entries as
     * rows, or the fields.get call in binding throws and that row is left unbound.
     */
    public List<FieldValue> fields = new ArrayList<>();

    public FieldAdapter(Context context, List<JSONObject> rows) {
        this.context = context;
        this.rows = rows;
        // One empty holder per row keeps fields index-aligned with rows.
        for (int i = 0; i < rows.size(); i++) {
            fields.add(new FieldValue());
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so values it already holds are restored
     * on bind and later edits are visible to the caller.
     */
    public FieldAdapter(Context context, List<JSONObject> rows,List<FieldValue> allfields) {
        this.context = context;
        this.rows = rows;
        this.fields = allfields;


    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Used by FieldTextWatcher, which only knows its row position, not the FieldValue.
     */
    public void setFieldValue(int position, String value) {
        FieldValue field = fields.get(position);
        field.value = value;
    }

    @Override
    public void onBindViewHolder(final FieldHolder holder, final int position) {
        // A missing JSON key or failed lookup anywhere below jumps to the catch at the end, which
        // only prints the stack trace, so the row stays partly bound.
        try {
            final JSONObject row = rows.get(position);
            String rowType = row.get("row_type").toString();
            final FieldValue field = fields.get(position);
            // Copies the row's key and type into its FieldValue on every bind; isNumeric falls
            // back to an empty string when is_numeric is absent or JSON null.
            field.metaKey = row.get("meta_key").toString();
            field.rowType = rowType;
            field.isNumeric ="";

            if(!row.isNull("is_numeric")){
                field.isNumeric =row.get("is_numeric").toString();
            }

            holder.title.setText(row.get("row_name").toString());
            //set color title
            holder.title.setTextColor(Color.BLACK);

            if (getItemViewType(position) == dropdownType) {


                SpinnerHolder spinnerHolder = (SpinnerHolder) holder;
                spinnerHolder.spinner.setId(position + 1024);

                JSONArray options = row.getJSONArray("row_values");
                List<String> values = new ArrayList<>();
                // The localized none_matter entry sits at spinner index 0, so every real option is
                // shifted one place right in values.
                values.add(context.getString(R.string.none_matter));



                // Blank options are left out of values but stay in options, so indexes into the
                // two lists can differ.
                for (int i = 0; i < options.length(); i++) {
                    if(options.get(i).toString().trim().length() > 0)
                    values.add(options.get(i).toString());
                }
                spinnerHolder.spinner.setAdapter(new TextSpinnerAdapter(context, R.layout.city_row, values));
                spinnerHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the displayed text, which is the none_matter string when the
                        // first entry is picked.
                        field.value = spinnerHolder.spinner.getAdapter().getItem(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Falls back to the row's selected entry only when nothing is stored yet;
                        // a failure reading it is ignored.
                        if (!row.isNull("selected") && field.value.length() == 0) {
                            try {
                                field.value = row.get("selected").toString().trim();
                            } catch (Exception r) {
                            }
                        }
                    }
                });

                // A saved value is matched against the options ignoring case and surrounding
                // spaces, and the spinner index is looked up in values, not options. Example:
                // options ["A", "", "B"] give values [none_matter, "A", "B"]; a saved "b" matches
                // option 2 and selects values index 2. With no match the spinner stays on index 0,
                // none_matter.
                if (field.value.length() > 0) {
                    String savedValue = field.value;
                    int selected = 0;

                    for (int i = 0; i < options.length(); i++) {
                        String value = options.get(i).toString().trim();
                        if(options.get(i).toString().trim().length() > 0)
                        if (savedValue.trim().equalsIgnoreCase(options.get(i).toString().trim())) {
                            selected = values.indexOf(options.get(i).toString());
                            break;
                        }
                    }
                    spinnerHolder.spinner.setSelection(selected);
                    field.value = savedValue;
                } else {
                    // With nothing saved the value defaults to the first raw option while the
                    // spinner is not moved; an empty row_values array makes get(0) throw into the
                    // catch below.
                    field.value = options.get(0).toString();
                }

            } else if (getItemViewType(position) == checkBoxType) {
                CheckBoxHolder checkBoxHolder = (CheckBoxHolder) holder;
                JSONArray options = row.getJSONArray("row_values");
                // Child 0 of the container is skipped, so checkboxes are filled from child index
                // 1, one per non-blank option. The layout needs enough CheckBox children, or the
                // call on a missing child throws.
                int counter = 1;
                for (int i = 0; i < options.length(); i++) {
                    if(options.get(i).toString().trim().length() > 0) {
                        CheckBox checkBox = (CheckBox) checkBoxHolder.container2.getChildAt(counter);
                        // Detaches the old listener first so that resetting a recycled box does
                        // not edit the value of this row or of the row it was last bound to.
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(false);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setText(options.get(i).toString());
                        checkBox.setId(position + i + 1024);


                        int selected = 0;
                        // Rebuilds the checked state from the comma-joined value: if any saved
                        // entry equals this option, ignoring case and spaces, the box is checked
                        // and the option's own text is added to the list unless it is already
                        // there.
                        if (field.value.length() > 0) {
                            String savedValue;
                            JSONArray _rows = new JSONArray();
                            savedValue = field.value;
                            String[] row_item = savedValue.split(",");
                            for (int h = selected; h < row_item.length; h++) {
                                _rows.put(row_item[h]);
                            }

                            for (int h = 0; h < _rows.length(); h++) {

                                if (options.get(i).toString().trim().equalsIgnoreCase(_rows.get(h).toString().trim())) {
                                    checkBox.setChecked(true);
                                    String checkedval = field.value;
                                    if (checkedval.length() == 0) {
                                        checkedval = _rows.get(h).toString();
                                    } else {
                                        String[] c_rows = checkedval.split(",");
                                        if (!ArrayUtils.contains(c_rows, checkBox.getText().toString())) {
                                            c_rows = Arrays.copyOf(c_rows, c_rows.length + 1);
                                            c_rows[c_rows.length - 1] = checkBox.getText().toString();
                                            checkedval = StringUtils.join(c_rows, ",");
                                        }

                                    }
                                    field.value = checkedval;

                                }
                            }
                            // Drops empty entries, such as those left by a leading or doubled
                            // comma, before rejoining; "a,,b" becomes "a,b".
                            String[] arrays = field.value.split(",");
                            List<String> entries = new ArrayList<>();
                            for (int g = 0; g < arrays.length; g++) {
                                entries.add(arrays[g]);
                            }

                          for (Iterator<String> iter = entries.iterator(); iter.hasNext(); ) {
                                String to_rem = iter.next();
                                if (to_rem.trim().length() == 0) {

                                    if(to_rem.trim().equalsIgnoreCase(""))
                                    iter.remove();
                                }
                            }

                            field.value = StringUtils.join(entries, ",");

                        }

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checking appends the box's text to the list, so "Red" plus a
                                // checked "Blue" gives "Red,Blue".
                                if (isChecked) {
                                    String checkedval = field.value;
                                    if (checkedval.length() == 0) {
                                        checkedval = checkBox.getText().toString();
                                    } else {
                                        String[] c_rows = checkedval.split(",");
                                        c_rows = Arrays.copyOf(c_rows, c_rows.length + 1);
                                        c_rows[c_rows.length - 1] = checkBox.getText().toString();
                                        checkedval = StringUtils.join(c_rows, ",");
                                    }
                                    field.value = checkedval;

                                } else {

                                    String checkedval =field.value;

                                    // Unchecking removes every entry equal to the box's text,
                                    // ignoring case and spaces, so "Red,Blue" after unchecking
                                    // "blue" becomes "Red".
                                    if( checkedval.length() > 0){


                                            String[] arrays = field.value.split(",");

                                            List<String> entries = new ArrayList<>();
                                            for (int g = 0; g < arrays.length; g++) {
                                                entries.add(arrays[g]);
                                            }
                                            for (Iterator<String> iter = entries.iterator(); iter.hasNext(); ) {
                                                String to_rem = iter.next();
                                                if (to_rem.trim().equalsIgnoreCase(checkBox.getText().toString().trim())) {
                                                    iter.remove();
                                                }
                                            }

                                            field.value = StringUtils.join(entries, ",");

                                    }

                                }

                                // Same blank-entry cleanup as during binding, run after every
                                // toggle.
                                String[] arrays = field.value.split(",");
                                List<String> entries = new ArrayList<>();
                                for (int g = 0; g < arrays.length; g++) {
                                    entries.add(arrays[g]);
                                }


                                for (Iterator<String> iter = entries.iterator(); iter.hasNext(); ) {
                                    String to_rem = iter.next();
                                    if (to_rem.trim().length() == 0) {
                                        if(to_rem.trim().equalsIgnoreCase(""))
                                            iter.remove();
                                    }
                                }

                                field.value = StringUtils.join(entries, ",");
                            }
                        });

                        counter++;
                    }
                }

                // Hides spare boxes, including ones shown for an earlier row on this recycled
                // view; container and container2 are the same linearMain view looked up twice, so
                // the child count and children match.
                for (int j = counter; j < checkBoxHolder.container2.getChildCount(); j++) {
                    holder.container.getChildAt(j).setVisibility(View.GONE);
                }

            } else if (getItemViewType(position) == radioType) {
                final RadioHolder radioHolder = (RadioHolder) holder;
                JSONArray options = row.getJSONArray("row_values");
                // As in the dropdown, none_matter is prepended, so it becomes the first button;
                // blank options are skipped below.
                JSONArray main_rows = new JSONArray();
                main_rows.put(context.getResources().getString(R.string.none_matter));
                for (int i = 0; i < options.length(); i++) {
                    main_rows.put(options.get(i).toString());

                }
                options = main_rows;

                final RadioGroup radioGroup = radioHolder.radioGroup;

                RadioGroup.OnCheckedChangeListener radioListener = null;
                String savedValue = null;
                // Remembers a non-empty stored value so the matching button can be re-checked;
                // savedValue stays null otherwise.
                if (field.value.length() > 0) {
                    savedValue = field.value;
                    field.value = savedValue;

                }
                radioListener = new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {


                        // Reads the checked button back from the container by id and stores its
                        // trimmed option text, so checking a button shown as "Red" stores "Red"
                        // even if the saved value was "red".
                        int id = group.getCheckedRadioButtonId();
                        RadioButton radioButton = holder.container.findViewById(id);
                        field.value = radioButton.getText().toString();


                    }
                };
                radioGroup.setOnCheckedChangeListener(radioListener);
                // Radio buttons are direct children of the group from index 0, one per non-blank
                // option including none_matter.
                int counter = 0;
                for (int i = 0; i < options.length(); i++) {
                    if(options.get(i).toString().trim().length() > 0) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(counter);
                        radioButton.setVisibility(View.VISIBLE);
                        radioButton.setText(options.get(i).toString().trim());
                        radioButton.setId(i + position + 1024);
                        if (savedValue != null) {

                            if (options.get(i).toString().trim().equalsIgnoreCase(savedValue.trim())) {
                                // The listener is detached around clearCheck because clearing
                                // reports id -1, for which findViewById returns no button; it is
                                // reattached first so the following setChecked stores the matched
                                // text.
                                radioGroup.setOnCheckedChangeListener(null);
                                radioGroup.clearCheck();
                                radioGroup.setOnCheckedChangeListener(radioListener);
                                radioButton.setChecked(true);
                            }
                        } else {
                            // With no saved value the first visible button, the none_matter entry,
                            // is checked and stored as the default.
                            if (counter == 0) {
                                radioGroup.setOnCheckedChangeListener(null);
                                radioGroup.clearCheck();
                                radioGroup.setOnCheckedChangeListener(radioListener);
                                radioButton.setChecked(true);
                                field.value = radioButton.getText().toString();
                            }
                        }
                        counter++;
                    }
                }
                // Hides buttons beyond the options, including ones made visible for an earlier row
                // on this recycled view.
                for (int j = counter; j < radioHolder.radioGroup.getChildCount(); j++) {
                    radioHolder.radioGroup.getChildAt(j).setVisibility(View.GONE);


                }
            } else {
                final EditTextHolder editTextHolder = (EditTextHolder) holder;
                editTextHolder.editText.setId(position + 1024);
                // Removes the watcher attached when this holder was last bound, so the setText
                // below does not write into the previous row's FieldValue.
                editTextHolder.editText.removeTextChangedListener(editTextHolder.watcher);

                if (field.value.length() > 0) {
                    field.value = field.value;
                    editTextHolder.editText.setText(field.value.trim());
                } else {
                    editTextHolder.editText.setText("");
                }
                // Numeric fields get a LocaleTextWatcher whose locale starts as fa. If language
                // switching is enabled ("true"), a non-empty stored language is used, with "en"
                // mapped to English. Otherwise the DEFULT_LANG resource decides: "en" gives
                // English, anything else fa.
                if (field.isNumeric.equalsIgnoreCase("yes")) {


                    AppSettings prf = AppSettings.getInstance(context);
                    Locale myLocale = new Locale("fa");
                    if (prf.getLanguageEnabled().equalsIgnoreCase("true")) {
                        if (!prf.getLanguage().equalsIgnoreCase("")) {
                            if (!prf.getLanguage().equalsIgnoreCase("en")) {
                                myLocale = new Locale(prf.getLanguage());
                            } else {
                                myLocale = Locale.ENGLISH;
                            }
                        } else {
                            if (!context.getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
                                myLocale = new Locale("fa");
                            } else {
                                myLocale = Locale.ENGLISH;
                            }

                        }
                    } else {
                        if (!context.getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")) {
                            myLocale = new Locale("fa");
                        } else {
                            myLocale = Locale.ENGLISH;
                        }
                    }
                    // maxDigits is passed as 0; the watcher is kept on the holder so the next bind
                    // can remove it.
                    editTextHolder.editText.addTextChangedListener(editTextHolder.watcher = new FieldTextWatcher(position, editTextHolder.editText, myLocale, 0));


                } else {
                    editTextHolder.editText.addTextChangedListener(editTextHolder.watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Plain fields store the full text on every change, without trimming.
                            field.value = s.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }


                // Only rows of the text area type, an unrecognized row_type, get three top-aligned
                // lines; textbox rows keep the layout's default.
                if (getItemViewType(position) != textType) {
                    editTextHolder.editText.setLines(3);
                    editTextHolder.editText.setGravity(Gravity.TOP);
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Writes the EditText's current text into fields at the position captured when it was created,
     * after the base class has handled the change.
     */
    public class FieldTextWatcher extends LocaleTextWatcher {
        int position;

        public FieldTextWatcher(int position, EditText editText, Locale locale, int maxDigits) {
            super(editText, locale, maxDigits);
            this.position = position;
        }



        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String val = editText.getText().toString();

            setFieldValue(position, val);
        }


    }

    @Override
    public int getItemViewType(int position) {

        // row_type is compared ignoring case; an unrecognized type falls through to the text area
        // type, while an exception reading the row, such as a missing row_type, yields the text
        // type.
        try {
            JSONObject row = rows.get(position);

            if (row.get("row_type").toString().equalsIgnoreCase("textbox")) {
                return textType;
            }
            if (row.get("row_type").toString().equalsIgnoreCase("dropdown")) {
                return dropdownType;
            }
            if (row.get("row_type").toString().equalsIgnoreCase("checkbox")) {
                return checkBoxType;
            }
            if (row.get("row_type").toString().equalsIgnoreCase("radio")) {
                return radioType;
            }
        } catch (Exception e) {
            return textType;
        }
        return textAreaType;

    }

    /**
     * Text areas share the text box layout with the text type; onBindViewHolder gives them their
     * line count.
     */
    @Override
    public FieldHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == radioType) {
            return new RadioHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_radio, parent, false));
        } else if (viewType == checkBoxType) {
            return new CheckBoxHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_chechbox, parent, false));
        } else if (viewType == textType) {
            return new EditTextHolder(LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false));

        } else if (viewType == dropdownType) {
        return new SpinnerHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_spinner, parent, false));

    }else{
            return new EditTextHolder(LayoutInflater.from(context).inflate(R.layout.fields_text_box, parent, false));

        }
    }

    /**
     * Returns the live list, not a copy, so callers see values as they are edited.
     */
    public List<FieldValue> getFields() {
        return fields;
    }

    //Define text holder
    public class EditTextHolder extends FieldHolder {
        LinearLayout container5;
        TextView title3;
        EditText editText;
        /**
         * The watcher currently attached to editText, kept so a rebind can remove it before
         * attaching a new one.
         */
        TextWatcher watcher;

        public EditTextHolder(View itemView) {
            super(itemView);
            container5 = itemView.findViewById(R.id.linearMain);
            title3 = itemView.findViewById(R.id.title_tv);
            editText = itemView.findViewById(R.id.edit_text);

        }
    }

    //SPINNER

    //creat a holder for spinner object
    public class SpinnerHolder extends FieldHolder {
        LinearLayout container4;
        TextView title2;
        Spinner spinner;

        public SpinnerHolder(View itemView) {
            super(itemView);
            container4 = itemView.findViewById(R.id.linearMain);
            title2 = itemView.findViewById(R.id.title_tv);
            spinner = itemView.findViewById(R.id.spinner);

        }
    }

    //Parent holder
    public class FieldHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout container;

        /**
         * title and container are looked up here for every holder type; subclasses look up
         * linearMain again under their own field names.
         */
        public FieldHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.linearMain);
            title = itemView.findViewById(R.id.title_tv);

        }
    }

    //Define a holder for Checkbox
    public class CheckBoxHolder extends FieldHolder {
        /**
         * Same view as the inherited container; checkbox binding fills its children from index 1.
         */
        LinearLayout container2;

        public CheckBoxHolder(View itemView) {
            super(itemView);
            container2 = itemView.findViewById(R.id.linearMain);

        }
    }

    //Define holder for radio buttons
    public class RadioHolder extends FieldHolder {
        LinearLayout container3;
        RadioGroup radioGroup;

        public RadioHolder(View itemView) {
            super(itemView);
            container3 = itemView.findViewById(R.id.linearMain);
            radioGroup = itemView.findViewById(R.id.radioGroup);

        }
    }


}
