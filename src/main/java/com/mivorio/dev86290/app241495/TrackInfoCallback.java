package com.mivorio.dev86290.app241495;

/**
 * Listener that shows the track info dialog with the stream status.
 */
final class TrackInfoCallback implements TrackInfoListener {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;
    /**
     * Audio item this is for
     */
    final AudioItem item;

    /**
     * Create an instance of this class
     *
     * @param item The audio item
     */
    TrackInfoCallback(Podcast3744 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    /**
     * Handle track info
     *
     * @param info The track info
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        podcast.removeDialog(3);

        podcast.clearInfoItem();

        // A null result and the shared empty() instance get the same fallback: the item title
        // alone and a blank status.
        if(info == null || info == TrackInfo.empty()) {
            podcast.infoTitle = item.getTitle();
            podcast.infoShoutcast = "";
        }else {
            // The platform line separator joins the item title, the song title and the status
            // lines.
            String ls = System.getProperty("line.separator");
            // The song title is added after a blank line only when it is non-empty.
            if(info.getSongTitle().length() > 0) {
                podcast.infoTitle = item.getTitle() + ls + ls + info.getSongTitle();
            }else {
                podcast.infoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            // Any nonzero status counts as online.
            if(info.getStatus() != 0) {
                sb.append("Status: online");
            }else {
                sb.append("Status: offline");
            }
            sb.append(ls).append("Current Listeners: ").append(info.getCurrentListeners()).append(" (")
                .append(info.getUniqueListeners()).append(" unique)");
            sb.append(ls).append("Peak Listeners: ").append(info.getPeakListeners());
            sb.append(ls).append("Max Listeners: ").append(info.getMaxListeners());
            sb.append(ls).append("Bitrate: ").append(info.getBitrate());
            podcast.infoShoutcast = sb.toString();
        }

        // Always cleared here, so values from an earlier track do not remain.
        podcast.infoArtist = "";
        podcast.infoAlbum = "";
        podcast.infoYear = "";
        podcast.infoDescription = item.getDescription();

        // The dialog scrolls back to the top once every info field above has been assigned.
        podcast.resetTrackInfoScroll();

        podcast.showingTrackInfo = true;
        podcast.clearTrackInfoTask();

        podcast.showDialog(2);

        Analytics.trackCustomEvent("Podcast", "Show Track Info", "7.html");
    }
}
