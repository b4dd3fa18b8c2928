/*
 * Supplies the drawables for img tags when Html turns markup into text for this TextView. Each
 * call returns an empty 48dp-square placeholder at once while Glide loads the source in the
 * background. When the image arrives, it is scaled down to the view's inner width if it is wider,
 * stored in the placeholder, and the text is set again.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class HtmlImageGetter implements Html.ImageGetter {

    private final TextView textView;
    private final Context context;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final ImageDrawable holder = new ImageDrawable();
        // Density turns dp into pixels, e.g. 48 * 2.0 gives a 96 px square on a density-2 screen.
        int size = (int) (context.getResources().getDisplayMetrics().density * 48);
        holder.setBounds(0, 0, size, size);

        Glide.with(context).load(source).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();
                // This is zero or less before layout, and then the image keeps its own size; a
                // 1000x500 image in a 400 px content area becomes 400x200.
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                resource.setBounds(0, 0, width, height);
                // The holder's bounds are what the text layout measures, and the resource's bounds
                // are where it draws, so both must be set.
                holder.setBounds(0, 0, width, height);
                holder.drawable = resource;
                // set the text again so the layout takes the image's size
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        return holder;
    }

    static class ImageDrawable extends BitmapDrawable {
        /**
         * This stays null until the load completes, so the placeholder draws nothing yet still
         * takes up its bounds.
         */
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
