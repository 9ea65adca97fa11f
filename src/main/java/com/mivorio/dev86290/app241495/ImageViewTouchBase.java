/*
 * Zooms the shown image about the view's centre through its own matrix, whose X scale is the
 * current zoom. zoomTo either applies a scale at once or animates it by reposting a runnable on
 * the view's queue. Each step goes through applyScale, which updates the ImageView and reports the
 * new scale to onScaleChanged for subclasses.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is zoomed about the view's centre through its image matrix.
 */
public abstract class ImageViewTouchBase extends ImageView {
    /**
     * Starts as the identity matrix, so the scale reads 1.0 until the first zoom.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private static final float MAX_ZOOM = 3.0f;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // The ImageView only draws through setImageMatrix when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
    }

    protected void onScaleChanged(float scale) {
    }

    /**
     * Shows the image; a transient image keeps the current zoom, any other starts unzoomed.
     */
    public void onImageChanged(ImageState image, boolean setTransient) {
        // A non-transient image resets at once to 1.0, since a zero duration skips the animation.
        setImageBitmap(image.bitmap);
        if (!setTransient)
            zoomTo(1.0f, 0f);
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public float getScale() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale over durationMs, easing out.
     */
    public void zoomTo(final float scale, final float durationMs) {
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        if (durationMs <= 0) {
            applyScale(scale);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is capped at durationMs, so the last frame lands on the eased end
                // value and stops reposting.
                final float t = Math.min(durationMs, System.currentTimeMillis() - startTime);
                applyScale(startScale + Easing.easeOutCubic(t, scale - startScale, durationMs));
                if (t < durationMs)
                    post(this);
            }
        });
    }

    private void applyScale(float scale) {
        // Turns the absolute target into a relative factor: going from 2.0 to 3.0 gives 1.5, and
        // postScale about the centre then yields 3.0.
        final float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(zoomMatrix);
        onScaleChanged(scale);
    }
}
