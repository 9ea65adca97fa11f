package com.mivorio.dev86290.app241495;

import android.graphics.Bitmap;

/**
 * The image an {@link ImageViewTouchBase} shows.
 */
public final class ImageState {
    final Bitmap bitmap;

    public ImageState(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
