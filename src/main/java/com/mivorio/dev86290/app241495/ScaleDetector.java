/*
 * Builds the platform ScaleGestureDetector only at the first touch event, so listener must be set
 * before that event; until then no pinch is ever in progress.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection through the platform's ScaleGestureDetector, made once the listener is set.
 */
final class ScaleDetector extends ScaleDetectorWrapper {
    private final Context context;
    private ScaleGestureDetector detector;

    ScaleDetector(Context context) {
        this.context = context;
    }

    @Override
    final boolean isInProgress() {
        return detector != null && detector.isInProgress();
    }

    @Override
    final boolean onTouchEvent(MotionEvent event) {
        // The listener is read once here, so assigning it later does not change this detector.
        if (detector == null)
            detector = new ScaleGestureDetector(context, listener);
        return detector.onTouchEvent(event);
    }
}
