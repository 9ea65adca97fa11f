package com.mivorio.dev86290.app241495;

import android.content.pm.ResolveInfo;

/**
 * An activity choice and its score; higher scores sort first.
 */
final class ResolveScore implements Comparable {
    final ResolveInfo info;
    float value;

    ResolveScore(ResolveInfo info) {
        this.info = info;
    }

    @Override
    public final int compareTo(Object other) {
        return Float.compare(((ResolveScore) other).value, value);
    }
}
