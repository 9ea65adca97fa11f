/*
 * Gathers a Playlist's fields through chained setters, then build() copies them into a new
 * Playlist. Tracks come either from the asset file named by id, read through PlaylistSerializer,
 * or from withResources. taskState moves from PENDING to RUNNING to DONE. cancel may set CANCELLED
 * at any time, which stops withResources between tracks and keeps build() from marking the run
 * DONE.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Builds a Playlist, either from its asset path (the path is the playlist's id) or, for the
 * playlist manager, from the four parallel track arrays. cancel() may come from another thread.
 */
public final class PlaylistBuilder {

    String id = "";
    String activityClassName = "";
    String title = "";
    String category = "";
    String description = "";
    String owner = "";
    PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * -1 means there is no current track, and Playlist.getItem gives null for it.
     */
    int currentIndex = -1;
    final ArrayList<AudioItem> items = new ArrayList<AudioItem>();

    /**
     * It is volatile so a cancel from another thread is seen by the loop in withResources. The
     * synchronized blocks keep a check-then-set from overwriting CANCELLED.
     */
    private volatile TaskState taskState = TaskState.PENDING;

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    PlaylistBuilder setAssetPath(String assetPath) {
        id = assetPath;
        return this;
    }

    /** Reads the playlist file at the asset path (the saved playlist's form); none leaves it empty. */
    PlaylistBuilder loadTracks(Context context) {
        try {
            // The id is used as the asset path here, set either by setAssetPath or by the
            // constructor.
            InputStream in = context.getAssets().open(id);
            try {
                PlaylistSerializer.read(PlaylistSerializer.readAll(in), this);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the builder is still returned, so
            // build() still yields a playlist.
            e.printStackTrace();
        }
        return this;
    }

    PlaylistBuilder setTrigger(PlaylistTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setDetailActivity(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    PlaylistBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    PlaylistBuilder withCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder withOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /**
     * Adds one track per entry of files, with the title, description and type (a PlaylistSource
     * name) at the same index. Stops adding once cancelled.
     */
    PlaylistBuilder withResources(String[] files, String[] titles, String[] descriptions, String[] types) {
        synchronized (this) {
            // Only a PENDING builder becomes RUNNING, so a cancel made before this call is kept
            // and the loop adds nothing.
            if (taskState == TaskState.PENDING)
                taskState = TaskState.RUNNING;
        }
        // Every array is read at index i, so titles, descriptions and types must be at least as
        // long as files. Each types entry must be a PlaylistSource name, or valueOf throws
        // IllegalArgumentException.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            AudioItemBuilder item = new AudioItemBuilder();
            item.url = files[i];
            item.title = titles[i];
            item.description = descriptions[i];
            item.sourceType = PlaylistSource.valueOf(types[i]);
            items.add(item.build());
        }
        return this;
    }

    Playlist build() {
        synchronized (this) {
            // A cancelled builder stays CANCELLED, yet still returns a Playlist holding the tracks
            // added before the cancel.
            if (taskState != TaskState.CANCELLED)
                taskState = TaskState.DONE;
        }
        return new Playlist(this);
    }

    synchronized void cancel() {
        taskState = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return taskState == TaskState.CANCELLED;
    }

    boolean isPending() {
        return taskState == TaskState.PENDING;
    }

    boolean isRunning() {
        return taskState == TaskState.RUNNING;
    }
}
