package com.mivorio.dev86290.app241495;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A pinch detector that reports to its listener.
 */
class ScaleDetectorWrapper {
    ScaleGestureDetector.OnScaleGestureListener listener;

    boolean isInProgress() {
        return false;
    }

    boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
