package com.mivorio.dev86290.app241495;

import android.widget.SeekBar;

/**
 * Seeks and saves the position for an episode when the user drags the bar.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    /**
     * Constructor
     */
    SeekBarListener(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    /**
     * Handle a progress change
     *
     * @param seekBar  The seekbar that triggered the event
     * @param progress The progress of the bar
     * @param fromUser What triggered the event
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || episode.audioService == null) {
            // Ignore progress caused by the service
            return;
        }

        // The service seeks only if this episode's playlist is active and its track is current.
        // Otherwise only the label and the saved position change.
        boolean current = episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist());
        if (current && episode.audioService.getTrackIndex() == episode.trackIndex) {
            episode.audioService.seekTo(progress);
        }

        String time = TimeFormatter.formatMillis(progress);
        episode.setCurrentTime(time);

        // Save the progress
        if (episode.audioCacheService != null) {
            // Progress is stored on every user move, not only when the drag ends.
            episode.audioCacheService.setSavedPosition(episode.getCurrentFileUrl(), progress);
        }
    }

    /**
     * Handle the start of a touch
     *
     * @param seekBar The seekbar that is being touched
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Handle the end of a touch
     *
     * @param seekBar The seekbar that is being touched
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
