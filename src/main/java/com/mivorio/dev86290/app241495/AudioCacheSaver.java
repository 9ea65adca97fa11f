/*
 * Persists one map per request on the IntentService worker thread. It writes the map into a
 * Parcel, marshalls it to bytes and writes them to the named private file, which AudioCacheLoader
 * reads back. The reply carries only the file name.
 */
package com.mivorio.dev86290.app241495;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;

/**
 * Writes the AudioCacheMap it is started with to a file in the app's private files and answers
 * SAVED or ERROR with the same FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
        final AudioCacheMap map = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app241495.extra.AUDIO_CACHE");
        // Stays SAVED unless any step throws, which switches it to ERROR.
        String action = "com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.SAVED";
        final Parcel parcel = Parcel.obtain();
        try {
            map.writeToParcel(parcel, 0);
            // MODE_PRIVATE replaces the whole file each time, so a shorter map leaves no old bytes
            // behind.
            final FileOutputStream out = this.openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            action = "com.mivorio.dev86290.app241495.AudioCacheSaver.broadcast.ERROR";
        } finally {
            // Recycled in finally, whether the write succeeded or not.
            parcel.recycle();
        }
        final Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", fileName);
        this.sendBroadcast(result);
    }
}
