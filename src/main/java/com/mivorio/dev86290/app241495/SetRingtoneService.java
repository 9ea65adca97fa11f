/*
 * Handles each intent on the IntentService worker thread: it reads the audio item, folder and
 * sound type from the extras, opens the sound from app assets, a local file or a URL, inserts a
 * media store audio row flagged for that type, copies the bytes into it and sets it as the
 * default. An IOException anywhere in that sequence turns the reply broadcast into ERROR;
 * otherwise RINGTONE_SET is sent.
 */
package com.mivorio.dev86290.app241495;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an audio item into the media store's ringtone, notification or alarm folder and makes
 * it the default sound of that type. Broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app241495.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app241495.SetRingtoneService.AUDIO_FOLDER");
        // A missing type falls back to ringtone; alarm and notification pick their own folders,
        // and any other value uses the ringtones folder.
        int type = intent.getIntExtra("com.mivorio.dev86290.app241495.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String action = "com.mivorio.dev86290.app241495.SetRingtoneService.RINGTONE_SET";
        try {
            String dirName = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            String uri = item.getUri();
            InputStream in;
            if ( item.isAsset() )
                in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
            else if ( item.isLocal() )
                in = new FileInputStream(uri);
            else
                in = new URL(uri).openStream();
            ContentValues values = new ContentValues();
            // The display name is the text after the last slash, so "x/y/tone.mp3" gives
            // "tone.mp3", and a uri with no slash is used whole.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.substring(uri.lastIndexOf('/') + 1));
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri contentUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = getContentResolver().openOutputStream(contentUri);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies until read reports no more bytes; both streams are closed even when a
                // read or write throws.
                while ( (n = in.read(buffer)) > 0 )
                    out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
            // The new row becomes the default only after the copy has finished.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, contentUri);
        } catch (IOException e) {
            action = "com.mivorio.dev86290.app241495.SetRingtoneService.ERROR";
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
