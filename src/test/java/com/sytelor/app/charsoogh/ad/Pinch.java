/*
 * Builds a two-finger spread gesture by hand: one finger down, a second finger down, ten moves
 * that push the fingers apart, then the second finger up.
 */
package com.sytelor.app.charsoogh.ad;

import android.view.MotionEvent;
import android.view.View;

/** Two fingers spreading apart over the middle of a view. */
final class Pinch {

    static void spread(View view) {
        // The pointer index is stored above ACTION_POINTER_INDEX_SHIFT, so this value marks
        // pointer 1, the second finger, in the POINTER_DOWN and POINTER_UP actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(event(view, 0, MotionEvent.ACTION_DOWN, 1, 0));
        view.dispatchTouchEvent(event(view, 10, MotionEvent.ACTION_POINTER_DOWN | second, 2, 20));
        for (int i = 1; i <= 10; i++) {
            // Each step widens the half-gap by 15 px, from 20 to 170 after ten moves, so the
            // fingers go from 40 px to 340 px apart.
            view.dispatchTouchEvent(event(view, 10 + i * 20, MotionEvent.ACTION_MOVE, 2, 20 + i * 15));
        }
        view.dispatchTouchEvent(event(view, 250, MotionEvent.ACTION_POINTER_UP | second, 2, 170));
    }

    private static MotionEvent event(View view, long time, int action, int fingers, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half to the left of the centre and finger 1 half to the right, both on
            // the horizontal centre line.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -half : half);
            coords[i].y = view.getHeight() / 2f;
            coords[i].pressure = 1;
        }
        // All events share down time 100, and each is timed at 100 plus the given offset.
        return MotionEvent.obtain(100, 100 + time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
