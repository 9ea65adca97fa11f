/*
 * Handles the cache loader's result broadcasts for an AudioCacheService and writes the outcome
 * into that service's shared fields. A result is acted on only when its FILENAME matches the
 * service's loadingFile, so results from a load that is no longer in progress are dropped. After
 * any matching result the loading flag is cleared and loadingFile is reset to "", which lets
 * startLoading accept that same name again.
 */
package com.mivorio.dev86290.app241495;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver
{
    public AudioCacheLoaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
            // A null FILENAME never matches, and neither does any name while the service is idle,
            // because loadingFile is "" then.
            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                this.service.loadedFile = fileName;
                // The parceled map replaces the service's cache outright, and the service no
                // longer refers to the old map. That is why a listener is attached to the
                // replacement a few lines below.
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app241495.extra.AUDIO_CACHE");
                // When the finished load is the file that was waiting, the pending request is
                // cleared so the saver receiver cannot start it a second time.
                if (fileName.equals(this.service.pendingLoad)) {
                    this.service.pendingLoad = "";
                }
                this.service.cache.setListener(new LoaderResultForwarder(this));
                this.service.broadcastLoaded(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
        else if ("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(fileName);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
        else if ("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }
    
    final AudioCacheService service;
}
