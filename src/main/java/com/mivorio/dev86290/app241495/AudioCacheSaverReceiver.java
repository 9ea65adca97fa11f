/*
 * Handles the cache saver's result broadcasts for an AudioCacheService. A save can be the first
 * half of a cache switch started by requestCache, so success, cancel and error all end the same
 * way. After the outgoing broadcast, the saving state is reset and any file waiting in pendingLoad
 * is handed to startLoading. Broadcasts whose FILENAME differs from the service's savingFile are
 * ignored.
 */
package com.mivorio.dev86290.app241495;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver
{
    public AudioCacheSaverReceiver(final AudioCacheService service) {
        super();
        this.service = service;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastSaved(fileName);
                // The saving state is reset before the pending load starts, so a later startSaving
                // with the same name is no longer refused.
                this.service.saving = false;
                this.service.savingFile = "";
                // A pending load proceeds whatever the save outcome, so a switch requested through
                // requestCache is not lost. For example, with loadedFile a.dat and pendingLoad
                // b.dat, any result for a.dat starts loading b.dat.
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.startLoading(this.service.pendingLoad);
                    // startLoading already clears pendingLoad when it starts that file. This line
                    // also clears it when startLoading's guard refused, for example because the
                    // same file is already loading.
                    this.service.pendingLoad = "";
                }
            }
        }
        else if ("com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(fileName);
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.startLoading(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        }
        else if ("com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {
                    this.service.startLoading(this.service.pendingLoad);
                    this.service.pendingLoad = "";
                }
            }
        }
    }
    
    final AudioCacheService service;
}
