package com.mivorio.dev86290.app241495;

import android.content.Context;

/**
 * Before SDK 8 there is no pinch detector: no pinch is ever in progress.
 */
final class LegacyScaleDetector extends ScaleDetectorWrapper {
    LegacyScaleDetector(Context context) {
    }
}
