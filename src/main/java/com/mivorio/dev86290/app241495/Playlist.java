package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

/**
 * An ordered list of tracks with its current index and its repeat, shuffle and playback state.
 * Built by PlaylistBuilder, or rebuilt from a loaded PlaylistSerializer.
 */
public final class Playlist implements Parcelable {

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        public Playlist createFromParcel(Parcel in) {
            PlaylistBuilder builder = new PlaylistBuilder(in.readString(), in.readString());
            builder.title = in.readString();
            builder.category = in.readString();
            builder.description = in.readString();
            builder.owner = in.readString();
            builder.trigger = PlaylistTrigger.valueOf(in.readString());
            builder.shuffleMode = ShuffleMode.valueOf(in.readString());
            builder.repeatMode = RepeatMode.valueOf(in.readString());
            builder.playbackState = PlaybackState.valueOf(in.readString());
            builder.currentIndex = in.readInt();
            in.readTypedList(builder.items, AudioItem.CREATOR);
            return new Playlist(builder);
        }

        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /** The playback state last set on any playlist. */
    private static volatile PlaybackState savedState = PlaybackState.Stopped;

    private static final Random random = new Random();

    final String id;
    final String activityClassName;
    final String title;
    final String category;
    final String description;
    final String owner;
    final PlaylistTrigger trigger;
    ShuffleMode shuffleMode;
    RepeatMode repeatMode;
    PlaybackState playbackState;
    int currentIndex;
    final ArrayList<AudioItem> items;

    Playlist(PlaylistBuilder builder) {
        id = builder.id;
        activityClassName = builder.activityClassName;
        title = builder.title;
        category = builder.category;
        description = builder.description;
        owner = builder.owner;
        trigger = builder.trigger;
        shuffleMode = builder.shuffleMode;
        repeatMode = builder.repeatMode;
        playbackState = builder.playbackState;
        currentIndex = builder.currentIndex;
        items = new ArrayList<AudioItem>(builder.items);
    }

    /** The playlist that serializer has loaded. */
    Playlist(PlaylistSerializer serializer, Context context) {
        this(serializer.builder);
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(activityClassName);
        out.writeString(title);
        out.writeString(category);
        out.writeString(description);
        out.writeString(owner);
        out.writeString(trigger.name());
        out.writeString(shuffleMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playbackState.name());
        out.writeInt(currentIndex);
        out.writeTypedList(items);
    }

    public int describeContents() {
        return 0;
    }

    /** Whether the podcast's bundled track arrays can be expanded into a playlist. */
    static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Podcast3744_track_files).length > 0;
    }

    static PlaybackState getSavedState() {
        return savedState;
    }

    /** The same object. */
    boolean isIdentical(Object other) {
        return this == other;
    }

    /** The same logical playlist, perhaps another instance of it (another parcel or load). */
    boolean isSameAs(Playlist other) {
        return other != null && id.equals(other.id);
    }

    String getId() {
        return id;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    String getTitle() {
        return title;
    }

    String getCategory() {
        return category;
    }

    String getDescription() {
        return description;
    }

    String getOwner() {
        return owner;
    }

    /** The asset folder of a bundled playlist, whose id is its asset path; "" when none. */
    String getFolder() {
        int slash = id.lastIndexOf('/');
        return slash > 0 ? id.substring(0, slash) : "";
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** The index of this very item object, or -1. */
    int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return currentIndex == index;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track: a random one when shuffling, the same one when a track ended under
     * ONE_TRACK, the first after the last under ALL_TRACKS or when the user asked. Returns false
     * when there is no next track.
     */
    boolean moveToNext(AdvanceTrigger trigger) {
        if (items.isEmpty())
            return false;
        if (trigger == AdvanceTrigger.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
            return true;
        int next = shuffleMode == ShuffleMode.SHUFFLE ? random.nextInt(items.size()) : currentIndex + 1;
        if (next >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS && trigger != AdvanceTrigger.MANUAL)
                return false;
            next = 0;
        }
        currentIndex = next;
        return true;
    }

    /** Moves to the previous track, from the first to the last under ALL_TRACKS. */
    boolean moveToPrevious() {
        if (currentIndex > 0)
            currentIndex--;
        else if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty())
            currentIndex = items.size() - 1;
        else
            return false;
        return true;
    }

    ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    void setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
        savedState = playbackState;
    }
}
