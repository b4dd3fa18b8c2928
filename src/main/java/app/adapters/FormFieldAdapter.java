/*
 * Renders a list of JSON field descriptions as editable form rows in a RecyclerView and collects
 * the answers in a parallel list of FieldValue objects, one per row at the same index.
 * getItemViewType maps each row's row_type to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the widget. The bind restores the stored answer or
 * the row's "selected" default, then attaches listeners that write later changes back into that
 * row's FieldValue. Checkbox answers are kept as comma-joined option text. findFirstEmptyRequired
 * records the first unanswered required row, and the next bind of that row paints its title red.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.model.FieldValue;
import com.sytelor.app.charsoogh.utils.AppSettings;
import com.sytelor.app.charsoogh.utils.LocaleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.carpetshopping.app.android.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class FormFieldAdapter extends RecyclerView.Adapter<FormFieldAdapter.FieldHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other. textAreaType also serves as the fallback for any
     * unrecognised row_type.
     */
    int textType = 12;
    int dropdownType = 14;
    int radioType = 15;
    int checkboxType = 16;
    int textAreaType = 13;
    /**
     * Field descriptions read by key: row_type, meta_key, row_name, is_force, is_numeric,
     * row_values (a JSONArray of option strings) and selected (the default answer).
     */
    public List<JSONObject> rows;
    Context context;
    /**
     * Indexed like rows. The listeners attached in onBindViewHolder mutate these objects directly,
     * so answers outlive view recycling and scrolling.
     */
    public List<FieldValue> values = new ArrayList<>();
    // -2 until validated; otherwise the index of the first empty required field, or -1
    int invalidIndex = -2;

    /**
     * Creates one fresh FieldValue per row so that values.size() equals rows.size(); an empty
     * field list creates none.
     */
    public FormFieldAdapter(Context context, List<JSONObject> fields) {
        this.context = context;
        rows = fields;
        for (int i = 0; i < rows.size(); i++) {
            FieldValue value = new FieldValue();
            values.add(value);
        }
    }

    /**
     * Restores an earlier form state. The given list is held by reference and must have an entry
     * for every row index; passing a validated invalidIndex keeps the red highlight on that row.
     */
    public FormFieldAdapter(Context context, List<JSONObject> rows, List<FieldValue> fieldValues, int invalidIndex) {
        this.context = context;
        this.rows = rows;
        this.values = fieldValues;
        this.invalidIndex = invalidIndex;
    }


    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Called by LocalizedTextWatcher to store numeric input; a position outside values makes get
     * throw IndexOutOfBoundsException.
     */
    public void setValue(int position, String value) {
        FieldValue fieldValue = values.get(position);
        fieldValue.value = value;
    }

    @Override
    public void onBindViewHolder(@NonNull FieldHolder holder, int position) {
        // Any failing JSON lookup, such as a missing key or a non-array row_values, jumps to the
        // catch at the end, which only prints the trace and leaves the row partly bound.
        try {
            JSONObject row = rows.get(position);
            String type = row.get("row_type").toString();
            FieldValue value = values.get(position);
            // Row metadata is copied into the FieldValue on each bind, so metaKey, rowType and
            // isNumeric are filled only for rows that have been bound at least once.
            value.metaKey = row.get("meta_key").toString();
            value.rowType = type;
            // is_numeric defaults to the empty string when it is absent or JSON null, so the later
            // equalsIgnoreCase("yes") check is simply false.
            value.isNumeric = "";
            if (!row.isNull("is_numeric")) {
                value.isNumeric = row.get("is_numeric").toString();
            }

            holder.titleView.setText(row.get("row_name").toString());
            // The colour is set in both cases because a recycled holder may still carry red from
            // another position.
            if (invalidIndex == position) {
                holder.titleView.setTextColor(Color.RED);
            } else {
                holder.titleView.setTextColor(Color.BLACK);
            }
            value.isForce = row.get("is_force").toString();
            if (value.isForce.equalsIgnoreCase("yes")) {
                holder.titleView.setText(holder.titleView.getText().toString()+" * ");
            }


            if (getItemViewType(position)==dropdownType){
                SpinnerFieldHolder spinnerFieldHolder = (SpinnerFieldHolder)holder;
                // The spinner's id is position plus 1024.
                spinnerFieldHolder.spinner.setId(position+1024);
                JSONArray options = row.getJSONArray("row_values");
                List<String> data = new ArrayList();
                for (int i = 0; i <options.length() ; i++) {
                    // Blank options are skipped, so data can be shorter than options and their
                    // indexes can differ; options ["", "A", "B"] give data ["A", "B"].
                    if (options.get(i).toString().trim().length()>0){
                        data.add(options.get(i).toString());
                    }

                }

                spinnerFieldHolder.spinner.setAdapter(new TextSpinnerAdapter(context,R.layout.city_row,data));
                // A selection stores the adapter item's text. onNothingSelected only falls back to
                // the row's "selected" default when nothing is stored yet.
                spinnerFieldHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        value.value = spinnerFieldHolder.spinner.getAdapter().getItem(i).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        if (!row.isNull("selected")){
                            if (value.value.length()==0){
                                try {
                                    value.value = row.get("selected").toString().trim();
                                }catch (Exception e){

                                }

                            }

                        }
                    }
                });
                // With no default and no stored answer, the raw first entry of row_values becomes
                // the answer.
                if (row.isNull("selected") && value.value.length()==0){
                    if (value.value.length()==0){
                        value.value = options.get(0).toString();
                    }

                }else {
                    // A stored answer takes priority over the default. The match ignores case and
                    // surrounding spaces, and srIndex is looked up in the filtered data list; when
                    // nothing matches it stays 0.
                    String selectedText = "";
                    if (value.value.length()>0){
                        selectedText = value.value;
                    }else {
                        selectedText = row.get("selected").toString().trim();
                    }
                    int srIndex = 0;
                    for (int i = 0; i <options.length() ; i++) {
                        if (options.get(i).toString().trim().length()>0 && selectedText.equalsIgnoreCase(options.get(i).toString().trim())){
                            srIndex = data.indexOf(options.get(i).toString());
                            break;
                        }
                    }

                    // value ends up as selectedText rather than the spinner item, so it keeps the
                    // spelling of the stored or default string.
                    spinnerFieldHolder.spinner.setSelection(srIndex);
                    value.value = selectedText;
                }

            }else {
                if (getItemViewType(position)==checkboxType){
                    CheckBoxFieldHolder checkBoxFieldHolder = (CheckBoxFieldHolder)holder;
                    JSONArray options = row.getJSONArray("row_values");
                    JSONArray selecteds = null;
                    if (!row.isNull("selected")){
                        selecteds = row.getJSONArray("selected");
                    }
                    // Checkbox views start at child index 1 of mainLayout2, and each non-blank
                    // option takes the next one. The layout therefore needs one leading child plus
                    // at least as many checkboxes as there are non-blank options.
                    int correctIndex = 1;
                    for (int i = 0; i <options.length() ; i++) {
                        if (options.get(i).toString().trim().length()>0){
                            CheckBox checkBox = (CheckBox) checkBoxFieldHolder.mainLayout2.getChildAt(correctIndex);
                            // The listener is detached before the reset, so unchecking a recycled
                            // box does not remove an entry from this row's value.
                            checkBox.setOnCheckedChangeListener(null);
                            checkBox.setChecked(false);
                            checkBox.setVisibility(View.VISIBLE);
                            checkBox.setText(options.get(i).toString());
                            checkBox.setId(position+i+1024);
                            if (!row.isNull("selected") || value.value.length()>0){
                                JSONArray selected;
                                // Picks the selection list to apply: the JSON default array while
                                // no validation has run (invalidIndex -2), else the stored comma
                                // text split into entries, else the JSON default. After validation
                                // a stored answer therefore wins over the defaults.
                                if (invalidIndex==-2 && selecteds!=null){
                                    selected = selecteds;
                                }else if(value.value.length()>0){
                                    selected = new JSONArray();
                                    String[] keys = value.value.split(",");
                                    for (int j = 0; j <keys.length ; j++) {
                                        selected.put(keys[j]);
                                    }
                                }else {
                                    selected = row.getJSONArray("selected");
                                }
                                for (int j = 0; j <selected.length() ; j++) {
                                    if (options.get(i).toString().trim().equalsIgnoreCase(selected.get(j).toString().trim())){
                                        checkBox.setChecked(true);
                                        // A matched option is appended only if it is not already
                                        // in value. copyOf extends the split array by one null
                                        // slot, which join renders as empty: ["A","B"] becomes
                                        // "A,B," and then "C" is appended, giving "A,B,C".
                                        if (!Arrays.asList(value.value.split(",")).contains(checkBox.getText().toString()))
                                            value.value = value.value.length() == 0 ? selected.get(j).toString() : StringUtils.join(Arrays.copyOf(value.value.split(","), value.value.split(",").length + 1), ",") + checkBox.getText().toString();
                                    }
                                }
                                // drop empty entries from the comma separated value
                                String[] parts = value.value.split(",");
                                // Removes the blank entries that splitting can produce, then
                                // rejoins: "A,,B" becomes "A,B", and an empty value splits to [""]
                                // and comes back as "".
                                List<String> nonEmpty = new ArrayList<>();
                                for (int j = 0; j < parts.length; j++)
                                    nonEmpty.add(parts[j]);
                                for (Iterator<String> iter = nonEmpty.iterator(); iter.hasNext(); ) {
                                    String part = iter.next();
                                    if (part.trim().length() == 0 && part.trim().equalsIgnoreCase(""))
                                        iter.remove();
                                }
                                value.value = StringUtils.join(nonEmpty, ",");
                            }
                            // Attached after the initial checks so they do not fire it. Checking
                            // appends the box's text with the same null-slot join; unchecking
                            // removes every entry equal to the text, ignoring case and surrounding
                            // spaces. Either way, blank entries are then cleaned out.
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    if (b) {
                                        value.value = value.value.length() == 0 ? checkBox.getText().toString() : StringUtils.join(Arrays.copyOf(value.value.split(","), value.value.split(",").length + 1), ",") + checkBox.getText().toString();
                                    } else {
                                        if (value.value.length() > 0) {
                                            String[] keys = value.value.split(",");
                                            List<String> arr = new ArrayList<>();
                                            for (int j = 0; j < keys.length; j++)
                                                arr.add(keys[j]);
                                            for (Iterator<String> iter = arr.iterator(); iter.hasNext(); ) {
                                                if (iter.next().trim().equalsIgnoreCase(checkBox.getText().toString().trim()))
                                                    iter.remove();
                                            }
                                            value.value = StringUtils.join(arr, ",");
                                        }
                                    }
                                    // drop empty entries from the comma separated value
                                    String[] parts = value.value.split(",");
                                    List<String> nonEmpty = new ArrayList<>();
                                    for (int j = 0; j < parts.length; j++)
                                        nonEmpty.add(parts[j]);
                                    for (Iterator<String> iter = nonEmpty.iterator(); iter.hasNext(); ) {
                                        String part = iter.next();
                                        if (part.trim().length() == 0 || part.trim().equalsIgnoreCase(""))
                                            iter.remove();
                                    }
                                    value.value = StringUtils.join(nonEmpty, ",");
                                }
                            });
                            // Counts used child slots; it starts at 1, so after the loop it is one
                            // past the last visible checkbox.
                            correctIndex++;
                        }
                    }

                    // Hides checkboxes left over from a row that had more options. The loop is
                    // bounded by mainLayout2's child count.
                    for (int i = correctIndex; i <checkBoxFieldHolder.mainLayout2.getChildCount() ; i++) {
                        holder.mainLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                }else {
                    if (getItemViewType(position)==radioType){
                        RadioFieldHolder radioFieldHolder = (RadioFieldHolder) holder;
                        JSONArray options = row.getJSONArray("row_values");
                        final RadioGroup radioGroup = radioFieldHolder.radioGroup;
                        String selectedText = null;
                        // A stored answer beats the default. selectedText stays null when neither
                        // exists, which makes the loop below check the first option.
                        if (!row.isNull("selected") || value.value.length()>0){
                            if (value.value.length()>0){
                                selectedText= value.value;
                            }else {
                                selectedText = row.get("selected").toString().trim();
                            }
                            value.value = selectedText;
                        }
                        // Stores the text of the checked button. Each programmatic clearCheck
                        // below runs with this listener detached: a cleared group reports no
                        // checked id, and findViewById then returns no button.
                        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                int selected = radioGroup.getCheckedRadioButtonId();
                                RadioButton radioButton = holder.mainLayout.findViewById(selected);
                                value.value = radioButton.getText().toString();
                            }
                        };
                        radioGroup.setOnCheckedChangeListener(listener);
                        // Radio buttons start at child index 0 of the group, unlike the
                        // checkboxes.
                        int correctIndex = 0;
                        for (int i = 0; i <options.length() ; i++) {
                            if (options.get(i).toString().trim().length()>0){
                                RadioButton radioButton = (RadioButton)radioFieldHolder.radioGroup.getChildAt(correctIndex);
                                radioButton.setVisibility(View.VISIBLE);
                                radioButton.setText(options.get(i).toString().trim());
                                // The id adds the raw option index i, which counts skipped blank
                                // options too.
                                radioButton.setId(i+position+1024);
                                if (selectedText!=null){
                                    // Clearing first leaves only this button checked.
                                    // setChecked(true) runs with the listener attached, so value
                                    // takes the button's trimmed option text in place of the
                                    // stored spelling.
                                    if (options.get(i).toString().trim().equalsIgnoreCase(selectedText.trim())){
                                        radioGroup.setOnCheckedChangeListener(null);
                                        radioGroup.clearCheck();
                                        radioGroup.setOnCheckedChangeListener(listener);
                                        radioButton.setChecked(true);
                                    }
                                }else {
                                    // With no answer and no default, the first non-blank option is
                                    // checked and stored.
                                    if (correctIndex==0){
                                        radioGroup.setOnCheckedChangeListener(null);
                                        radioGroup.clearCheck();
                                        radioGroup.setOnCheckedChangeListener(listener);
                                        radioButton.setChecked(true);
                                        value.value = radioButton.getText().toString();
                                    }
                                }
                                correctIndex++;
                            }
                        }

                        // Hides radio buttons beyond the visible options, for groups reused from
                        // rows with more choices.
                        for (int i = correctIndex; i <radioFieldHolder.radioGroup.getChildCount() ; i++) {
                            radioFieldHolder.radioGroup.getChildAt(i).setVisibility(View.GONE);
                        }
                    }else {
                        TextFieldHolder textFieldHolder = (TextFieldHolder)holder;
                        textFieldHolder.editText.setId(position+1024);
                        // The watcher from the previous bind is removed before setText, so filling
                        // the field does not write into another row's FieldValue.
                        textFieldHolder.editText.removeTextChangedListener(textFieldHolder.watcher);
                        // Same priority as the other types: a stored answer, then the row's
                        // default, otherwise an empty field.
                        if (!row.isNull("selected") || value.value.length()>0){
                            String selectedText = "";
                            if (value.value.length()>0){
                                selectedText = value.value;
                            }else {
                                selectedText = row.get("selected").toString().trim();
                            }
                            value.value = selectedText;
                            textFieldHolder.editText.setText(selectedText.trim());
                        }else {
                            textFieldHolder.editText.setText("");
                        }
                        // Numeric fields get a localized watcher. When language switching is
                        // enabled and a language is set, that language is used, or ENGLISH for
                        // "en". Otherwise the DEFULT_LANG resource chooses between ENGLISH and
                        // "fa". Each branch overwrites the initial "fa".
                        if (value.isNumeric.equalsIgnoreCase("yes")){
                            AppSettings appSettings = AppSettings.getInstance(context);
                            Locale locale = new Locale("fa");
                            if (appSettings.getLanguageEnabled().equalsIgnoreCase("true")){
                                if (!appSettings.getLanguage().equalsIgnoreCase("")){
                                    if (!appSettings.getLanguage().equalsIgnoreCase("en")){
                                        locale = new Locale(appSettings.getLanguage());
                                    }else {
                                        locale = Locale.ENGLISH;
                                    }
                                }else {
                                    if (!context.getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")){
                                        locale = new Locale("fa");
                                    }else {
                                        locale = Locale.ENGLISH;
                                    }
                                }
                            }else {
                                if (!context.getResources().getString(R.string.DEFULT_LANG).equalsIgnoreCase("en")){
                                    locale = new Locale("fa");
                                }else {
                                    locale = Locale.ENGLISH;
                                }
                            }
                            // The new watcher is kept in the holder so the next bind can detach
                            // it.
                            textFieldHolder.editText.addTextChangedListener(textFieldHolder.watcher = new LocalizedTextWatcher(position,textFieldHolder.editText,locale,0));
                        }else {
                            // Plain fields copy every change straight into value.
                            textFieldHolder.editText.addTextChangedListener(textFieldHolder.watcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                    value.value = charSequence.toString();
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }
                            });
                        }

                        // Text areas and unknown types share the text box layout but get three
                        // top-aligned lines. Holders are pooled per view type, so a single-line
                        // text box never inherits these settings.
                        if (getItemViewType(position)!=textType){
                            textFieldHolder.editText.setLines(3);
                            textFieldHolder.editText.setGravity(Gravity.TOP);
                        }
                    }
                }
            }





        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            JSONObject row = rows.get(position);
            if (row.get("row_type").toString().equalsIgnoreCase("textbox")){
                return textType;
            }else {
                if (row.get("row_type").toString().equalsIgnoreCase("dropdown")){
                    return dropdownType;
                }else {
                    if (row.get("row_type").toString().equalsIgnoreCase("checkbox")){
                        return checkboxType;
                    }else {
                        if (row.get("row_type").toString().equalsIgnoreCase("radio")){
                            return radioType;
                        }else {
                            return textAreaType;
                        }
                    }
                }
            }
        }catch (Exception e){
            return textType;
        }

    }

    @NonNull
    @Override
    public FieldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==radioType){
            return new RadioFieldHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_radio,parent,false));
        }else {
            if (viewType==checkboxType){
                return new CheckBoxFieldHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_chechbox,parent,false));
            }else {
                if (viewType==textType){
                    return new TextFieldHolder(LayoutInflater.from(context).inflate(R.layout.fields_text_box,parent,false));
                }else {
                    if (viewType==dropdownType){
                        return new SpinnerFieldHolder(LayoutInflater.from(context).inflate(R.layout.fields_get_spinner,parent,false));
                    }else {
                        return new TextFieldHolder(LayoutInflater.from(context).inflate(R.layout.fields_text_box,parent,false));
                    }
                }
            }
        }
    }


    /**
     * Base holder giving every row its title and main layout. Subclasses look the same ids up
     * again into their own fields.
     */
    public class FieldHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        TextView titleView;

        public FieldHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.linearMain);
            titleView = itemView.findViewById(R.id.title_tv);
        }
    }

    public class TextFieldHolder extends FieldHolder{
        LinearLayout mainLayout5;
        TextView titleView3;
        EditText editText;
        /**
         * The listener currently attached to editText, kept so that rebinding can remove it.
         */
        TextWatcher watcher;
        public TextFieldHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout5 = itemView.findViewById(R.id.linearMain);
            titleView3 = itemView.findViewById(R.id.title_tv);
            editText = itemView.findViewById(R.id.edit_text);
        }
    }
    public class SpinnerFieldHolder extends FieldHolder{
        LinearLayout mainLayout4;
        TextView titleView2;
        Spinner spinner;
        public SpinnerFieldHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout4 = itemView.findViewById(R.id.linearMain);
            titleView2 = itemView.findViewById(R.id.title_tv);
            spinner = itemView.findViewById(R.id.spinner);
        }
    }

    public class RadioFieldHolder extends FieldHolder{
        LinearLayout mainLayout3;
        RadioGroup radioGroup;
        public RadioFieldHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout3 = itemView.findViewById(R.id.linearMain);
            radioGroup = itemView.findViewById(R.id.radioGroup);
        }
    }

    public class CheckBoxFieldHolder extends FieldHolder{
        LinearLayout mainLayout2;
        public CheckBoxFieldHolder(@NonNull View itemView) {
            super(itemView);
            mainLayout2 = itemView.findViewById(R.id.linearMain);
        }
    }

    public List<FieldValue> getItems() {
        return values;
    }

    /**
     * Lets the superclass process the edit first, then reads the resulting text from editText and
     * stores it through setValue at the position fixed at construction.
     */
    public class LocalizedTextWatcher extends LocaleTextWatcher {
        public LocalizedTextWatcher(int position, EditText editText, Locale locale, int maxDigits) {
            super(editText, locale, maxDigits);
            this.position = position;
        }
        int position;

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            String s = editText.getText().toString();
            setValue(position,s);

        }
    }

    /**
     * Starts at -1, so a form with no empty required rows returns -1. Otherwise it stops at the
     * first row whose is_force is "yes" and whose value is empty; optString yields "" when the key
     * is missing. The stored index turns that title red only when the row is next bound.
     */
    public int findFirstEmptyRequired(){
        invalidIndex = -1;
        for (int i = 0; i <values.size() ; i++) {
            FieldValue fieldValue = values.get(i);
            if (rows.get(i).optString("is_force").equalsIgnoreCase("yes")){
                if (fieldValue.value.length()==0){
                    invalidIndex = i;
                    break;
                }
            }
        }
        return invalidIndex;
    }


}
