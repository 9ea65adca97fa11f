package com.mivorio.dev86290.app241495;

/**
 * The tags extracted from a media source (any of them may be null), built by MediaMetadataBuilder.
 */
final class MediaMetadata
{
	private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;
	final String streamUrl;

	MediaMetadata(final MediaMetadataBuilder builder)
	{
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		year = builder.year;
		duration = builder.duration;
		genre = builder.genre;
		streamUrl = builder.streamUrl;
	}

	/** The shared instance for "no metadata". */
	static MediaMetadata empty() { return EMPTY; }

	final String getArtist() { return artist; }

	final String getAlbum() { return album; }

	final String getGenre() { return genre; }

	/** The source the metadata was read from. */
	final String getStreamUrl() { return streamUrl; }
}
