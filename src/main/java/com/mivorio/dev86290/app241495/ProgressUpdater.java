/*
 * Updates the seek bar and elapsed-time label from the audio service's position, and re-posts the
 * activity's updateRunnable every second while playback continues.
 */
package com.mivorio.dev86290.app241495;

final class ProgressUpdater implements Runnable {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    ProgressUpdater(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int pos = podcast.audioService.getPosition();

                // A position of -1 is still passed to the seek bar, but the label shows 0:00.
                if (pos != -1) {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    podcast.seekBar.setProgress(pos);
                    podcast.setCurrentTime("0:00");
                }

                // Once the service stops playing, nothing is re-posted and the updates end.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
                }
            }
        }
    }
}
