/*
 * Reconciles the cache service's per-episode entries with the real storage and playback state,
 * then refreshes the episode list if anything changed. doInBackground walks the activity's
 * playlist and clears cached flags whose files are unavailable. When the audio service is bound,
 * it also starts queued downloads and syncs each entry's status with the service. The resulting
 * Boolean goes to onPostExecute, which calls notifyDataSetChanged unless the task was cancelled.
 */
package com.mivorio.dev86290.app241495;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask {
    /**
     * The owning activity.
     */
    final Podcast3744 podcast;

    /**
     * Constructor
     */
    public CacheCleanupTask(Podcast3744 podcast) {
        this.podcast = podcast;
    }

    /**
     * Do cache cleanup
     *
     * @param params Not used
     * @return True if the adapter should be reloaded
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        int i;
        int count;
        boolean changed;
        AudioItem currentItem;

        String uri;
        // Without a playlist or a bound cache service there is nothing to reconcile, so the
        // adapter is left alone.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            return new Boolean(false);
        }

        String externalStorageState = Environment.getExternalStorageState();
        // Mounted and read-only mounted storage both count as ready; in any other state every
        // cached entry below loses its flag.
        boolean mediaReady = Environment.MEDIA_MOUNTED.equals(externalStorageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);

        boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        changed = false;

        if (podcast.audioService != null) {
            boolean isCurrentPlaylist = podcast.playlist.isSameAs(podcast.audioService.getPlaylist());
            // If the activity shows a different playlist than the service, the current item falls
            // back to the empty item, so no entry is treated as playing.
            currentItem = isCurrentPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();

            // The size is read once before the loop, and cancellation is checked per item, so a
            // cancelled run stops early with whatever change flag it had reached.
            for (i = 0, count = podcast.playlist.size(); i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    uri = item.getUri();
                    boolean playing = item.isSameAs(currentItem);
                    boolean canClean = false;
                    if (podcast.audioCacheService.hasKey(uri)) {
                        CacheItem cacheEntry = podcast.audioCacheService.getItem(uri);

                        if (cacheEntry.isCached()) {
                            // A cached item keeps its flag only if storage is ready and
                            // isFileCached holds; otherwise the flag is set false.
                            if (!(mediaReady && podcast.isFileCached(uri))) {
                                canClean = true;
                            }
                            if (canClean) {
                                podcast.audioCacheService.setCached(uri, false);
                                changed = true;
                            }
                        }

                        CacheStatus status = cacheEntry.getStatus();
                        // Status comes from the entry fetched before setCached; a QUEUED entry
                        // while the network is up never reaches the stop check below.
                        if (networkAvailable && status == CacheStatus.QUEUED) {
                            if (item.hasEnclosure() && !item.getEnclosure().isDownloaded()) {
                                podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                            // A PLAYING or STREAMING mark on any item other than the service's
                            // current one is stale. For example, after a track switch the old
                            // track's entry becomes STOPPED here.
                            if (!isCurrentPlaylist || !playing) {
                                podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs even for items without a cache key. Streaming takes precedence
                    // over playing, paused gives PAUSED, and a player that is neither leaves the
                    // status unchanged.
                    if (isCurrentPlaylist && playing) {
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                                changed = true;
                            } else {
                                podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                                changed = true;
                            }
                        } else if (podcast.audioService.isPaused()) {
                            podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without the audio service only cached flags are reconciled, because there is no
            // playback state to compare statuses with.
            for (i = 0, count = podcast.playlist.size(); i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = podcast.playlist.getItem(i);
                if (item != null) {
                    uri = item.getUri();
                    if (podcast.audioCacheService.hasKey(uri)) {
                        boolean canClean = false;
                        CacheItem cacheEntry = podcast.audioCacheService.getItem(uri);
                        if (cacheEntry.isCached()) {
                            if (!(mediaReady && podcast.isFileCached(uri))) {
                                canClean = true;
                            }

                            if (canClean) {
                                podcast.audioCacheService.setCached(uri, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    /**
     * Handle cancel
     */
    @Override
    protected final void onCancelled() {
    }

    /**
     * Handle the finished result
     *
     * @param result Whether any cache entries were changed
     */
    @Override
    protected final void onPostExecute(Object result) {
        Boolean boolResult = (Boolean) result;
        if (isCancelled()) {
            return;
        }

        // Every path of doInBackground returns a Boolean, so the unboxing holds; false skips the
        // list refresh.
        if (boolResult) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
