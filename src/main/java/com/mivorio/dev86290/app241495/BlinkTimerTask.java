package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * While playback is paused, each run flips the current time label between visible and invisible;
 * stopBlinkTimer shows it again.
 */
final class BlinkTimerTask implements Runnable {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    BlinkTimerTask(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            episode.currentTimeText.setVisibility(
                    episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
