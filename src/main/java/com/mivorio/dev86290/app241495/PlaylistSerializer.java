/*
 * Serializes a Playlist and its AudioItem list into one UTF-8 JSON object stamped with the write
 * time, and parses such text back into a PlaylistBuilder. writeTo needs the Playlist given to the
 * constructor. load opens a private app file by name, fills builder and timestamp, and moves
 * taskState from RUNNING to DONE, or to ERROR before rethrowing. read is static, so it parses any
 * text into any builder. JSON errors and unknown enum names both surface as IOException.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a playlist as JSON with the time it was written, and loads it back from a private file.
 * load throws FileNotFoundException when the file is missing.
 */
final class PlaylistSerializer {

    /** Set by the owner while writing, and by load. */
    volatile TaskState taskState = TaskState.PENDING;

    /** When the playlist was written, in ms since the epoch. */
    long timestamp;

    /** The loaded playlist's parts; Playlist(PlaylistSerializer, Context) builds from them. */
    final PlaylistBuilder builder;

    /**
     * Null when built by the no-argument constructor; only writeTo reads it, so that instance is
     * for load alone.
     */
    private final Playlist playlist;

    PlaylistSerializer() {
        this(null);
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        // Empty id and activity are the fallbacks read keeps when the JSON has no "id" or
        // "activity" key.
        this.builder = new PlaylistBuilder("", "");
    }

    /** True when the work was cancelled, so it holds nothing. */
    boolean isCancelled() {
        // taskState is volatile, so a state set on another thread is seen here.
        return taskState == TaskState.CANCELLED;
    }

    void writeTo(DataOutputStream out) throws IOException {
        try {
            // Kept on the instance as well as in the JSON, so the caller can read the stamp of
            // what was just written.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject()
                    .put("timestamp", timestamp)
                    .put("id", playlist.id)
                    .put("activity", playlist.activityClassName)
                    .put("title", playlist.title)
                    .put("category", playlist.category)
                    .put("description", playlist.description)
                    .put("owner", playlist.owner)
                    .put("trigger", playlist.trigger.name())
                    .put("shuffle", playlist.shuffleMode.name())
                    .put("repeat", playlist.repeatMode.name())
                    .put("state", playlist.playbackState.name())
                    .put("current", playlist.currentIndex);
            // Enum fields go out by name(), and read turns them back with valueOf; a renamed
            // constant makes files written earlier fail to load with IOException.
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.items) {
                tracks.put(new JSONObject()
                        .put("url", item.url)
                        .put("title", item.title)
                        .put("description", item.description)
                        .put("source", item.sourceType.name())
                        .put("streamUrl", item.streamUrl)
                        .put("artist", item.artist)
                        .put("album", item.album)
                        .put("date", item.date)
                        .put("duration", item.duration));
            }
            // The bytes carry no length prefix, so a reader must take the whole stream, as readAll
            // does.
            out.write(json.put("tracks", tracks).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // Wrapped so callers deal with one exception type.
            throw new IOException(e);
        }
    }

    void load(Context context, String filename) throws IOException {
        taskState = TaskState.RUNNING;
        try {
            InputStream in = context.openFileInput(filename);
            try {
                // The stream is closed in finally even when read throws, and DONE is set only
                // after a full read and close.
                timestamp = read(readAll(in), builder);
            } finally {
                in.close();
            }
            taskState = TaskState.DONE;
        } catch (IOException e) {
            // Covers a missing file, since FileNotFoundException is an IOException, and any parse
            // failure wrapped by read.
            taskState = TaskState.ERROR;
            throw e;
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies in 8 KB chunks until read returns -1, then decodes all bytes at once, so a
        // multi-byte character split across two chunks still decodes whole.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    /** Fills builder from the JSON text and returns its timestamp. */
    static long read(String text, PlaylistBuilder builder) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            // With a fallback, an absent key keeps the builder's current value instead of
            // replacing it.
            builder.id = json.optString("id", builder.id);
            builder.activityClassName = json.optString("activity", builder.activityClassName);
            // Without a fallback, optString gives "" for an absent key.
            builder.title = json.optString("title");
            builder.category = json.optString("category");
            builder.description = json.optString("description");
            builder.owner = json.optString("owner");
            // An absent key keeps the builder's constant; a name matching no constant makes
            // valueOf throw IllegalArgumentException, caught below.
            builder.trigger = PlaylistTrigger.valueOf(json.optString("trigger", builder.trigger.name()));
            builder.shuffleMode = ShuffleMode.valueOf(json.optString("shuffle", builder.shuffleMode.name()));
            builder.repeatMode = RepeatMode.valueOf(json.optString("repeat", builder.repeatMode.name()));
            builder.playbackState = PlaybackState.valueOf(json.optString("state", builder.playbackState.name()));
            // -1 when the file has no "current" key.
            builder.currentIndex = json.optInt("current", -1);
            // "tracks" is required: getJSONArray throws when it is absent, and the whole read
            // fails.
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItemBuilder item = new AudioItemBuilder();
                // Each track must have a url; the other fields are optional, and duration falls
                // back to 0.
                item.url = track.getString("url");
                item.title = track.optString("title");
                item.description = track.optString("description");
                item.sourceType = PlaylistSource.valueOf(track.optString("source", item.sourceType.name()));
                item.streamUrl = track.optString("streamUrl");
                item.artist = track.optString("artist");
                item.album = track.optString("album");
                item.date = track.optString("date");
                item.duration = track.optInt("duration");
                // Items are appended, so reading twice into one builder holds both lists.
                builder.items.add(item.build());
            }
            // 0 when the file has no "timestamp" key.
            return json.optLong("timestamp");
        } catch (JSONException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
