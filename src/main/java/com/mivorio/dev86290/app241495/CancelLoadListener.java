package com.mivorio.dev86290.app241495;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    CancelLoadListener(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Handle cancel
     *
     * @param dialog The dialog that was cancelled
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Stops the running task, allowing interrupt, then clears track state and dialog 3. With
        // no task, cancelling does nothing.
        if (podcast.cancellable != null) {
            podcast.cancellable.cancel(true);
            podcast.clearTrackInfoTask();
            podcast.clearInfoItem();
            podcast.removeDialog(3);
        }
    }
}
