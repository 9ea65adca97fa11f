/*
 * Collects metadata tags through chained setters, then passes itself to the MediaMetadata
 * constructor, which copies every field.
 */
package com.mivorio.dev86290.app241495;

final class MediaMetadataBuilder
{
	/**
	 * Every field starts as an empty string, so a tag that was never set reads "" rather than
	 * null; a setter given null still stores null.
	 */
	String title = "";
	String artist = "";
	String album = "";
	String year = "";
	String duration = "";
	String genre = "";
	String streamUrl = "";

	final MediaMetadataBuilder title(final String title) { this.title = title; return this; }

	final MediaMetadataBuilder artist(final String artist) { this.artist = artist; return this; }

	final MediaMetadataBuilder album(final String album) { this.album = album; return this; }

	final MediaMetadataBuilder year(final String year) { this.year = year; return this; }

	final MediaMetadataBuilder duration(final String duration) { this.duration = duration; return this; }

	final MediaMetadataBuilder genre(final String genre) { this.genre = genre; return this; }

	final MediaMetadataBuilder streamUrl(final String streamUrl) { this.streamUrl = streamUrl; return this; }

	final MediaMetadata build() { return new MediaMetadata(this); }
}
