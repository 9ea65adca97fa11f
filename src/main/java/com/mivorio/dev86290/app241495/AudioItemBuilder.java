/*
 * Mutable, package-visible fields for an AudioItem, defaulting to empty strings, URI source and
 * zero duration. Callers copy an existing item, change fields such as streamUrl, then call
 * build(), which passes the builder to AudioItem's constructor.
 */
package com.mivorio.dev86290.app241495;

public final class AudioItemBuilder
{
	String title = "";
	String url = "";
	String streamUrl = "";
	String artist = "";
	PlaylistSource sourceType = PlaylistSource.URI;
	String album = "";
	String coverUrl = "";
	String genre = "";
	String description = "";
	String date = "";
	int duration = 0;

	public AudioItemBuilder() { }

	/**
	 * A null audioItem throws NullPointerException at the first field read.
	 */
	public AudioItemBuilder(final AudioItem audioItem) {
		this.title = audioItem.title;
		this.url = audioItem.url;
		this.streamUrl = audioItem.streamUrl;
		this.artist = audioItem.artist;
		this.sourceType = audioItem.sourceType;
		this.album = audioItem.album;
		this.coverUrl = audioItem.coverUrl;
		this.genre = audioItem.genre;
		this.description = audioItem.description;
		this.date = audioItem.date;
		this.duration = audioItem.duration;
	}

	public final AudioItem build()
	{
		return new AudioItem(this);
	}
}
