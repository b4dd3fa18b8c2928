package com.smarteist.autoimageslider.Transformations;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Implementation of a ViewPager.PageTransformer used for "Zoom Out". It animates view properties such as scale and alpha.
 */

public class ZoomOutTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || !(position <= 1)) {
            page.setAlpha(0);
        } else {
            page.setScaleX(Math.max(0.65f, 1 - Math.abs(position)));
            page.setScaleY(Math.max(0.65f, 1 - Math.abs(position)));
            page.setAlpha(Math.max(0.3f, 1 - Math.abs(position)));
        }
    }
}
