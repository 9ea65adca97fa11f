/*
 * Runs each load request on the IntentService worker thread. It reads the whole file into memory
 * and unmarshalls the bytes into a Parcel. It then rebuilds the map with the same layout that
 * AudioCacheMap.writeToParcel and AudioCacheSaver produce. Every request ends in exactly one
 * broadcast.
 */
package com.mivorio.dev86290.app241495;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads an AudioCacheMap from a file in the app's private files and answers LOADED with it (an
 * empty map when there is no file yet), or ERROR, with the same FILENAME.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String fileName = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
        // The action starts as LOADED and becomes ERROR on failure, so one intent carries FILENAME
        // either way.
        final Intent result = new Intent("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.LOADED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", fileName);
        try {
            result.putExtra("com.mivorio.dev86290.app241495.extra.AUDIO_CACHE", this.read(fileName));
        } catch (final FileNotFoundException e) {
            result.putExtra("com.mivorio.dev86290.app241495.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (final Exception e) {
            e.printStackTrace();
            result.setAction("com.mivorio.dev86290.app241495.AudioCacheLoader.broadcast.ERROR");
        }
        this.sendBroadcast(result);
    }

    private AudioCacheMap read(final String fileName) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final FileInputStream in = this.openFileInput(fileName);
        try {
            final byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        final Parcel parcel = Parcel.obtain();
        try {
            final byte[] data = bytes.toByteArray();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data; without this rewind, the
            // count and entries would be read from past the data.
            parcel.setDataPosition(0);
            return new AudioCacheMap(parcel, (byte) 0);
        } finally {
            // In finally, so the parcel goes back to the pool even when decoding throws.
            parcel.recycle();
        }
    }
}
