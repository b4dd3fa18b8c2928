/*
 * Runs after each edit, rebuilding the field's text from its digits alone and writing it back only
 * when the result differs.
 */
package com.sytelor.app.charsoogh.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

// Shows the number typed into editText with its digits grouped as the locale writes them;
// maxDigits limits how many digits are kept (0: no limit).
public class LocaleTextWatcher implements TextWatcher {

    protected EditText editText;
    protected Locale locale;
    protected int maxDigits;

    public LocaleTextWatcher(EditText editText, Locale locale, int maxDigits) {
        this.editText = editText;
        this.locale = locale;
        this.maxDigits = maxDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.isDigit also accepts Persian and other Unicode digits, and Character.digit
            // gives their 0-9 value, so they come out as Latin digits; digits past maxDigits are
            // dropped.
            if (Character.isDigit(c) && (maxDigits == 0 || digits.length() < maxDigits)) {
                digits.append(Character.digit(c, 10));
            }
        }
        String formatted = digits.length() == 0 ? ""
                : NumberFormat.getIntegerInstance(locale).format(new BigInteger(digits.toString()));
        if (!formatted.equals(text)) {
            // Detaching first keeps setText from running this watcher again; once the text equals
            // its formatted form, the check above stops any further rewrite.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            // The cursor always moves to the end, wherever the user was typing.
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
