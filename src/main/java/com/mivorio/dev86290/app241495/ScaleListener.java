package com.mivorio.dev86290.app241495;

import android.view.ScaleGestureDetector;

/**
 * A pinch zooms the view by the pinch's factor; the view snaps back into range on lift.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ImageViewTouch view;

    ScaleListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        view.zoomTo(view.getScale() * detector.getScaleFactor(), 0f);
        view.touchHandled = true;
        return true;
    }
}
