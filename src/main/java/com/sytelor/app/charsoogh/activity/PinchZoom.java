/*
 * Collects picture URLs from the intent and shows them in a ViewPager, one ZoomImageView per page
 * loaded with Glide. It opens on the requested picture and updates a position counter on each page
 * change. ZoomImageView keeps the user's zoom and pan in a matrix plus a scale factor. Pinch, drag
 * and double tap change them through zoomBy or a translate. apply then combines them with a
 * fit-to-view matrix and corrects the offset before setting the image matrix.
 */
package com.sytelor.app.charsoogh.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.carpetshopping.app.android.R;
import org.json.JSONArray;

// the ad's pictures full screen (image, gallery [{url}], pos as ImageSliderAdapter sends them), starting at the
// picture tapped; each can be pinched to zoom, dragged when zoomed, and double tapped to zoom in or back
public class PinchZoom extends BaseActivity {

    /**
     * Holds the URLs in page order; onCreate fills the list once before the adapter is set, so
     * getCount does not change afterwards.
     */
    private final List<String> images = new ArrayList<>();
    private TextView counterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch_zoom);
        counterText = findViewById(R.id.counter_tv);

        // the slider's order: the main picture, then the gallery
        String image = getIntent().getStringExtra("image");
        // A missing or empty main picture is left out, so the gallery's first picture becomes page
        // 0.
        if (image != null && image.length() > 0) {
            images.add(image);
        }
        try {
            // A missing or malformed gallery, or an entry without "url", ends in the catch and
            // keeps whatever was added up to that point.
            JSONArray gallery = new JSONArray(getIntent().getStringExtra("gallery"));
            for (int i = 0; i < gallery.length(); i++) {
                images.add(gallery.getJSONObject(i).get("url").toString());
            }
        } catch (Exception e) {
        }
        int pos = 0;
        try {
            // pos is clamped into the list: with three pictures, "7" becomes 2 and "-1" becomes 0.
            // With no pictures, size-1 is -1 and the max brings it back to 0. A missing or
            // non-numeric pos leaves 0.
            pos = Math.max(0, Math.min(images.size() - 1, Integer.parseInt(getIntent().getStringExtra("pos"))));
        } catch (Exception e) {
        }

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new view; the view itself is returned as the page key, which
                // isViewFromObject compares by identity.
                ZoomImageView imageView = new ZoomImageView(container.getContext());
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(PinchZoom.this).load(images.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        // Jumps without animation. When pos is 0 there is no page change to report, so the counter
        // is set directly on the next line.
        pager.setCurrentItem(pos, false);
        showCounter(pos);

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showCounter(int position) {
        // With two or more pictures the counter gets the 1-based position and the total, so
        // position 2 of 5 passes "3" and "5". One picture or none hides it.
        if (images.size() > 1) {
            counterText.setText(getString(R.string.picture_counter, String.valueOf(position + 1), String.valueOf(images.size())));
        } else {
            counterText.setVisibility(View.GONE);
        }
    }

    // an image fitted to the view, zoomed between 1x and 4x around the fingers
    static class ZoomImageView extends AppCompatImageView {

        /**
         * Upper bound on the zoom relative to the fitted size; the lower bound, 1, is the fitted
         * size itself.
         */
        private static final float MAX_SCALE = 4f;

        /**
         * Holds user zoom and pan only and is applied after the fit matrix; apply also adds its
         * edge corrections here.
         */
        private final Matrix zoom = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        /**
         * Current zoom relative to the fit, kept in step with the scale inside zoom by zoomBy.
         */
        private float scale = 1f;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    // Drags pan only when zoomed. dx and dy are the distance since the previous
                    // event, so negating them moves the picture with the finger.
                    if (scale > 1f) {
                        zoom.postTranslate(-dx, -dy);
                        apply();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Above 1x, a factor of 1/scale gives a target of 1 and returns to the fit. At
                    // 1x the tap doubles the zoom around the tap point.
                    zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                    return true;
                }
            });
        }

        private void zoomBy(float factor, float focusX, float focusY) {
            // The product is clamped to [1, 4] and only the ratio is applied. At scale 3, a pinch
            // factor of 2 gives target 4, so the matrix scales by 4/3 around the focus point.
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            zoom.postScale(target / scale, target / scale, focusX, focusY);
            scale = target;
            apply();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // the pager swipes only while the picture is not zoomed
            if (getParent() != null) {
                // Two fingers also block interception, so a pinch that starts at 1x is not taken
                // for a swipe.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
            }
            // Consuming every event keeps the rest of each gesture coming to this view and its
            // detectors.
            return true;
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // A new drawable, such as the picture Glide loads, needs the fit recomputed for its
            // own size.
            super.setImageDrawable(drawable);
            apply();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The fit depends on the view's size, which is zero until layout.
            apply();
        }

        // the picture fitted to the view, then zoomed; kept centred or edge to edge
        private void apply() {
            if (zoom == null) {
                return; // the image view's own constructor
            }
            Matrix matrix = new Matrix();
            Drawable drawable = getDrawable();
            // With no sized drawable or no laid-out view there is nothing to fit, so only the user
            // matrix is set.
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                    && getWidth() > 0 && getHeight() > 0) {
                matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                        new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                matrix.postConcat(zoom);
                // Mapping the drawable's bounds through fit-then-zoom gives where the picture
                // lands on screen.
                RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                matrix.mapRect(rect);
                // A picture no wider than the view is centred. A wider one with a gap at one side
                // is shifted to close it. For example, in a view 1000 wide, a picture mapped from
                // 50 to 1550 gets dx -50, so its left edge meets the view's.
                float dx = rect.width() <= getWidth() ? getWidth() / 2f - rect.centerX()
                        : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
                float dy = rect.height() <= getHeight() ? getHeight() / 2f - rect.centerY()
                        : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
                // The correction goes into zoom as well, so it carries into the next drag or
                // scale; matrix takes it for this frame.
                zoom.postTranslate(dx, dy);
                matrix.postTranslate(dx, dy);
            } else {
                matrix.set(zoom);
            }
            setImageMatrix(matrix);
        }
    }
}
