/*
 * Turns the file downloader's broadcasts into status changes on the service's cache and relays
 * some of them as AudioCache broadcasts. Every branch acts only for a non-empty FROM_URI that the
 * cache already holds as a key, so a URI the cache does not hold is left untouched. A progress
 * broadcast sets DOWNLOADING, and completion marks the entry cached and DOWNLOADED. Cancel and
 * error set CANCELLED or ERROR, and only the error is relayed.
 */
package com.mivorio.dev86290.app241495;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
    public FileDownloaderReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
            // Reads service.cache directly rather than through the service's null-checking
            // wrappers. This relies on onDestroy unregistering this receiver before it nulls the
            // cache.
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasKey(fromUri)) {
                final String toPath = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }
        }
        // This starts a new if rather than an else-if, but the actions differ, so at most one
        // branch runs for each broadcast.
        if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasKey(fromUri)) {
                final String toPath = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.TO_PATH");
                // A successful download is the only place here that marks an entry cached, which
                // is what download and deleteCache later test with isCached.
                this.service.cache.setCached(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        }
        else if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasKey(fromUri)) {
                // A cancel only changes the status; no AudioCache broadcast is sent for it.
                this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            }
        }
        else if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.hasKey(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheStatus.ERROR);
                final String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE goes out through broadcastFileError. Otherwise the
                // generic error with an empty FILE extra is sent.
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastFileError(errorMessage);
                }
                else {
                    this.service.broadcastError();
                }
            }
        }
    }
    
    final AudioCacheService service;
}
