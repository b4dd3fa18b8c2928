// Stand-in for the Auto Image Slider library's SliderView: an androidx ViewPager showing a SliderViewAdapter's pages.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.Transformations.ZoomOutTransformation;

public class SliderView extends ViewPager {

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ZoomOutTransformation());
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        setAdapter(sliderAdapter);
    }
}
