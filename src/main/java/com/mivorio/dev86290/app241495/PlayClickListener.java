package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * Plays the shown episode in the preferred play mode when the play button is tapped.
 */
final class PlayClickListener implements View.OnClickListener {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    PlayClickListener(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.playWithMode(episode.playMode);
    }
}
