package com.mivorio.dev86290.app241495;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hooks the audio cache service into the activity and the episode list.
 */
final class CacheServiceConnection implements ServiceConnection {
    /**
     * The owning activity
     */
    final Podcast3744 podcast;

    /**
     * Create an instance of this class
     */
    CacheServiceConnection(Podcast3744 podcast) {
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
        podcast.audioCacheService = (AudioCacheService) ((AudioBinder) service).getService();
        podcast.cacheServiceBound = true;

        podcast.audioCacheService.requestCache("Podcast3744_cache.dat");
        // Caching on the audio service is turned on only when this screen's playlist isSameAs the
        // service's playlist.
        if(podcast.audioService != null && podcast.playlist != null) {
            Playlist activePlaylist = podcast.audioService.getPlaylist();
            if(podcast.playlist.isSameAs(activePlaylist)) {
                podcast.audioService.setCachingEnabled(true);
            }
        }

        EpisodeAdapter listAdapter = (EpisodeAdapter) podcast.getListAdapter();
        // With no adapter set, only the cache status is updated.
        if(listAdapter != null) {
            listAdapter.setAudioCache(podcast.audioCacheService);
        }
        podcast.updateCacheStatus();
    }

    /**
     * Called when the connection has been torn down.
     *
     * @param className The class name of the service the connection was closed
     */
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On disconnect, status updates stop and the adapter drops its cache; audioCacheService
        // itself is not cleared.
        podcast.cacheServiceBound = false;
        podcast.cancelCacheStatusUpdate();

        EpisodeAdapter listAdapter = (EpisodeAdapter) podcast.getListAdapter();
        if(listAdapter != null) {
            listAdapter.setAudioCache(null);
        }
    }
}
