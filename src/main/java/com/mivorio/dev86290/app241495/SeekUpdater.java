package com.mivorio.dev86290.app241495;

/**
 * Moves the seek bar and the time label to the service position, once a second while playing.
 */
final class SeekUpdater implements Runnable {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    SeekUpdater(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.audioService != null && episode.seekBar != null) {
            int position = episode.audioService.getPosition();
            episode.seekBar.setProgress(position);
            episode.setCurrentTime(TimeFormatter.formatMillis(position));
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.seekUpdater, 1000L);
            }
        }
    }
}
