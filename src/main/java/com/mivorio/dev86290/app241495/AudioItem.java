package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist, built by AudioItemBuilder. getUri returns its source string, which is
 * also the item's cache key; streamUrl is the stream resolved from it.
 */
public final class AudioItem implements Parcelable
{
	public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String title;
	final String url;
	final String streamUrl;
	final String artist;
	final PlaylistSource sourceType;
	final String album;
	final String coverUrl;
	final String genre;
	final String description;
	final String date;
	final int duration;

	AudioItem(final AudioItemBuilder builder)
	{
		this.title = builder.title;
		this.url = builder.url;
		this.streamUrl = builder.streamUrl;
		this.artist = builder.artist;
		this.sourceType = builder.sourceType;
		this.album = builder.album;
		this.coverUrl = builder.coverUrl;
		this.genre = builder.genre;
		this.description = builder.description;
		this.date = builder.date;
		this.duration = builder.duration;
	}

	AudioItem(final Parcel in)
	{
		this.title = in.readString();
		this.url = in.readString();
		this.streamUrl = in.readString();
		this.artist = in.readString();
		this.sourceType = PlaylistSource.valueOf(in.readString());
		this.album = in.readString();
		this.coverUrl = in.readString();
		this.genre = in.readString();
		this.description = in.readString();
		this.date = in.readString();
		this.duration = in.readInt();
	}

	public final void writeToParcel(final Parcel out, final int flags)
	{
		out.writeString(title);
		out.writeString(url);
		out.writeString(streamUrl);
		out.writeString(artist);
		out.writeString(sourceType.name());
		out.writeString(album);
		out.writeString(coverUrl);
		out.writeString(genre);
		out.writeString(description);
		out.writeString(date);
		out.writeInt(duration);
	}

	public final int describeContents() { return 0; }

	/** An item with empty strings, which matches no playlist track. */
	static AudioItem empty() { return EMPTY; }

	/** Both items stand for the same source; false when the first is null. */
	static boolean isSameItem(final AudioItem first, final AudioItem second)
	{
		return first != null && first.isSameAs(second);
	}

	/** The same source, perhaps another instance of it. */
	final boolean isSameAs(final AudioItem other)
	{
		return other != null && url.equals(other.url);
	}

	public final String getUri() { return url; }


	public final String getStreamUrl() { return streamUrl; }

	public final String getTitle() { return title; }

	public final String getArtist() { return artist; }

	public final String getAlbum() { return album; }

	public final String getDescription() { return description; }

	public final String getDate() { return date; }

	/** Duration in seconds; 0 when unknown. */
	public final int getDuration() { return duration; }

	public final PlaylistSource getSource() { return sourceType; }

	final boolean isRemote() { return sourceType == PlaylistSource.URI || sourceType == PlaylistSource.STREAM; }

	final boolean isLocal() { return sourceType == PlaylistSource.FILE; }

	final boolean isAsset() { return sourceType == PlaylistSource.ASSET; }

	final boolean isLiveStream() { return sourceType.isLiveStream(); }

	/** Only a remote file can be downloaded into the cache; a live stream has no end. */
	final boolean isCacheable() { return sourceType == PlaylistSource.URI; }

	/** A podcast item is its own enclosure: the media file at its url. */
	final boolean hasEnclosure() { return isCacheable(); }

	final AudioItem getEnclosure() { return this; }

	/** A file on the device needs no download. */
	final boolean isDownloaded() { return isLocal(); }
}
