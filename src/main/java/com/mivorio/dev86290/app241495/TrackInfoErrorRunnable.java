package com.mivorio.dev86290.app241495;

/**
 * Runnable that shows the track info dialog without extra info after an error
 */
final class TrackInfoErrorRunnable implements Runnable {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;
    /**
     * The item this is for
     */
    final AudioItem item;

    /**
     * Create an instance of this class
     *
     * @param item The item
     */
    TrackInfoErrorRunnable(Podcast3744 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Handle the error
     */
    @Override
    public final void run() {
        podcast.removeDialog(3);
        
        podcast.clearInfoItem();
        // The task is cleared first. Every text field except title and description is then
        // blanked.
        podcast.clearTrackInfoTask();

        podcast.infoTitle = item.getTitle();
        podcast.infoArtist = "";
        podcast.infoAlbum = "";
        podcast.infoYear = "";
        podcast.infoShoutcast = "";
        podcast.infoDescription = item.getDescription();

        podcast.resetTrackInfoScroll();

        podcast.showingTrackInfo = true;
        podcast.showDialog(2);

        // The label is a fixed literal, so every error reports the same text.
        Analytics.trackCustomEvent("Podcast", "Show Track Info", "Error (" + "AssetFileDescriptor" + ")");
    }
}
