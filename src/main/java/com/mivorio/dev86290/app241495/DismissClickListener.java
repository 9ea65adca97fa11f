package com.mivorio.dev86290.app241495;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo; the which argument is ignored.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    DismissClickListener(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Handle click
     *
     * @param dialog The dialog whose button was clicked
     * @param which  The button id
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
