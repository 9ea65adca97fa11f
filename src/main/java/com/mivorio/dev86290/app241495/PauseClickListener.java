package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * Pauses the shown episode when the pause button is tapped.
 */
final class PauseClickListener implements View.OnClickListener {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    PauseClickListener(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
