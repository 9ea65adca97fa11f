/*
 * Image view that adds pinch zoom and gesture handling to ImageViewTouchBase. init picks a scale
 * detector by SDK level, a legacy one below Froyo, and connects it and the gesture detector to
 * their listeners. onTouchEvent feeds every event to the scale detector, passes it to the gesture
 * detector only when no pinch is in progress, and on finger release snaps the scale back into the
 * range from 1 to getMaxZoom. computeNextScale steps the zoom up in thirds of the maximum and then
 * back to 1.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected GestureDetector gestureDetector;
    ScaleDetectorWrapper scaleDetector;
    /**
     * Follows the current scale whenever it changes outside a pinch.
     */
    protected float minScale;
    /**
     * One third of the maximum zoom, recomputed for each new image.
     */
    protected float maxZoomStep;
    /**
     * 1 while stepping up; -1 makes the next computeNextScale call reset to 1.
     */
    protected int zoomDirection;
    protected int touchSlop;
    protected boolean touchHandled;
    protected ScaleListener scaleListener;
    protected GestureListener gestureListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
        super.init();

        touchSlop = ViewConfiguration.getTouchSlop();
        gestureListener = new GestureListener(this);
        scaleListener = new ScaleListener(this);

        Context context = getContext();
        ScaleDetectorWrapper detector;
        // Build.VERSION.SDK is a string, so it is parsed before comparing with the Froyo API
        // level.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
            detector = new LegacyScaleDetector(context);
        else
            detector = new ScaleDetector(context);
        detector.listener = scaleListener;
        scaleDetector = detector;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        else
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);

        minScale = 1.0f;
        zoomDirection = 1;
    }

    @Override
    protected final void onScaleChanged(float scale) {
        super.onScaleChanged(scale);
        // During a pinch minScale keeps the scale the pinch started from.
        if (!scaleDetector.isInProgress())
            minScale = scale;
    }

    @Override
    public final void onImageChanged(ImageState image, boolean setTransient) {
        super.onImageChanged(image, setTransient);
        maxZoomStep = getMaxZoom() / 3;
    }

    /**
     * With getMaxZoom 9 the step is 3: from 1 with target 9, 1+6 ≤ 9 gives 4; from 4, 4+6 > 9
     * flips the direction and returns 9; the next call returns 1.
     */
    protected final float computeNextScale(float currentScale, float targetScale) {
        float nextScale = targetScale;

        // Step up while there is room, then flip direction and reset to 1.0 on the next call
        if (zoomDirection == 1 && currentScale + maxZoomStep * 2 <= targetScale) {
            nextScale = currentScale + maxZoomStep;
        }
        else if (zoomDirection == 1)
            zoomDirection = -1;
        else {
            nextScale = 1.0f;
            zoomDirection = 1;
        }

        return nextScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Skipped during a pinch so the fingers are not also treated as scrolls or flings.
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);

        // The mask strips the pointer index, so secondary fingers match the POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            touchHandled = false;
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // On release, a scale below 1 is animated back to 1 with duration argument 50, and one
            // above the maximum back to the maximum with 500.
            if (getScale() < 1.0f)
                zoomTo(1.0f, 50.0f);
            if (getScale() > getMaxZoom())
                zoomTo(getMaxZoom(), 500.0f);
            break;
        }

        // Every event is consumed, including those neither detector acted on.
        return true;
    }
}
