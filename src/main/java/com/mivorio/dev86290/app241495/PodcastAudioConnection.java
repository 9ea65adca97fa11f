package com.mivorio.dev86290.app241495;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to audio service
 */
final class PodcastAudioConnection implements ServiceConnection {
    /**
     * The owning activity.
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    PodcastAudioConnection(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Called when the connection has been established.
     *
     * @param className The class name of the service the connection was
     *                  established to
     * @param service   The service itself
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be an AudioBinder; any other binder throws ClassCastException.
        podcast.audioService = (AudioService) ((AudioBinder) service).getService();
        podcast.serviceBound = true;

        // Without a playlist on this screen, the service playlist is left untouched.
        if(podcast.playlist != null && podcast.audioService != null) {
            Playlist activePlaylist = podcast.audioService.getPlaylist();

            // An empty or absent service playlist is replaced by this screen's playlist. A
            // non-empty one is adopted only if it has the same feed; otherwise both stay as they
            // are.
            if(activePlaylist != null && activePlaylist.size() != 0) {
                if(podcast.playlist.isSameAs(activePlaylist)) {
                    // After this, the screen and the service share one Playlist object.
                    podcast.playlist = activePlaylist;
                    podcast.audioService.refreshState();
                    podcast.audioService.setCachingEnabled(Podcast3744.isCachingEnabled());
                    EpisodeAdapter adapter = (EpisodeAdapter) podcast.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            }else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refreshState();
                podcast.audioService.setCachingEnabled(Podcast3744.isCachingEnabled());
            }

            podcast.updateCacheStatus();
        }

        // Runs on every connection, even when no playlist is set.
        podcast.invalidateOptionsMenu();
    }

    /**
     * Called when the connection has been torn down.
     *
     * @param className The class name of the service the connection was closed
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        podcast.serviceBound = false;
    }
}
