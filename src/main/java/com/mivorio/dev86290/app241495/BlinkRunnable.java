package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * Each run flips blinkView between visible and invisible. It does nothing when no view is set.
 */
final class BlinkRunnable implements Runnable {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class.
     */
    BlinkRunnable(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Toggles the visibility of the blinking view
     */
    @Override
    public final void run() {
        if (podcast.blinkView != null) {
            if (podcast.blinkShow) {
                podcast.blinkView.setVisibility(View.VISIBLE);
            } else {
                podcast.blinkView.setVisibility(View.INVISIBLE);
            }

            // Toggled after applying, so blinkShow holds the state for the next run.
            podcast.blinkShow = !podcast.blinkShow;
        }
    }
}
