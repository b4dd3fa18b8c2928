/*
 * A RecyclerView subclass with no behaviour of its own, whose three constructors pass everything
 * to RecyclerView, including the two-argument form that XML inflation calls.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouch extends RecyclerView {

    public RecyclerTouch(Context context) {
        super(context);
    }

    public RecyclerTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
