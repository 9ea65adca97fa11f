package com.mivorio.dev86290.app241495;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of the episode screen to the audio cache service.
 */
final class CacheConnection implements ServiceConnection {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    CacheConnection(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    /**
     * Keeps the service, asks for the podcast's cache file (answered by LOADED) and shows the
     * shown track's status, saved position and download items.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioCacheService = (AudioCacheService) ((AudioBinder) service).getService();
        episode.cacheBound = true;
        episode.audioCacheService.requestCache("Podcast3744_cache.dat");
        if (episode.playlist != null && episode.trackIndex != -1) {
            episode.updateDownloadStatus(episode.getCurrentFileUrl());
            episode.updateSavedPosition(episode.getCurrentFileUrl());
            episode.updateDownloadItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.cacheBound = false;
        episode.audioCacheService = null;
    }
}
