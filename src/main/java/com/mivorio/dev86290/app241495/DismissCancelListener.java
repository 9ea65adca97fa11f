package com.mivorio.dev86290.app241495;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so the flag matches what is on screen.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    DismissCancelListener(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Handle cancel
     *
     * @param dialog The dialog that was cancelled
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
