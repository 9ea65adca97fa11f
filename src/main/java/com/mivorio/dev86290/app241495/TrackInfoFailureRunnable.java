package com.mivorio.dev86290.app241495;

import android.widget.Toast;

/**
 * Runnable used to report failures
 */
final class TrackInfoFailureRunnable implements Runnable {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    TrackInfoFailureRunnable(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Handle the error
     */
    @Override
    public final void run() {
        podcast.removeDialog(3);

        // On failure, dialog 3 is removed and only a toast is shown; no info dialog opens.
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
