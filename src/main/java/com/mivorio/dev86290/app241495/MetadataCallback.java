package com.mivorio.dev86290.app241495;

/**
 * Listener that shows the track info dialog from the item's metadata
 */
final class MetadataCallback implements MediaMetadataListener {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * The audio item this is for
     */
    final AudioItem item;

    /**
     * Create an instance of this class
     *
     * @param item The audio item
     */
    MetadataCallback(Podcast3744 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Handle metadata
     *
     * @param metadata The metadata
     */
    @Override
    public final void onMetadataLoaded(MediaMetadata metadata) {
        // Dialog 3 is removed before dialog 2 is shown below.
        podcast.removeDialog(3);
        
        podcast.clearInfoItem();
        podcast.infoTitle = item.getTitle();

        // Null metadata falls back to empty artist, album and genre rather than keeping earlier
        // values.
        if (metadata != null) {
            podcast.infoArtist = metadata.getArtist();
            podcast.infoAlbum = metadata.getAlbum();
            podcast.infoYear = metadata.getGenre();
        } else {
            podcast.infoArtist = "";
            podcast.infoAlbum = "";
            podcast.infoYear = "";
        }

        // Status is always blank on this path.
        podcast.infoShoutcast = "";
        podcast.infoDescription = item.getDescription();

        podcast.resetTrackInfoScroll();

        podcast.showingTrackInfo = true;
        // The task reference is cleared before dialog 2 is shown.
        podcast.clearTrackInfoTask();
        podcast.showDialog(2);

        Analytics.trackCustomEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
