package com.mivorio.dev86290.app241495;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap steps the zoom towards the maximum, then back to 1.0.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch view;

    GestureListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        view.zoomTo(view.computeNextScale(view.getScale(), view.getMaxZoom()), 200f);
        view.touchHandled = true;
        return true;
    }
}
